/*
 * Tags a command result with a ResultType; subinterfaces add the payload, such as a boolean, a
 * string or messages. ResultType converts among its constants, integer codes 1 to 5 and lowercase
 * names, with -1 and "unknow" standing for anything unrecognized.
 */
package com.welterio.cmd;

public interface ICmdResult
{
	public enum ResultType
	{
		rtUnknow,

		rtString,
		rtStringList,
		rtMessage,
		rtMessageList,
		rtBoolean;

		public static final int UNKNOW = -1 ;

		public static final int STRING = 1;
		public static final int STRING_LIST = 2;
		public static final int MESSAGE = 3;
		public static final int MESSAGE_LIST = 4;
		public static final int BOOLEAN = 5;

		public static final String STR_UNKNOW = "unknow";

		public static final String STR_STRING = "string";
		public static final String STR_STRING_LIST = "stringlist";
		public static final String STR_MESSAGE = "message";
		public static final String STR_MESSAGE_LIST = "messagelist";
		public static final String STR_BOOLEAN = "boolean";




		/**
		 * Checks the names in turn with exact, case-sensitive equals, so "Boolean" gives rtUnknow
		 * and a null argument throws NullPointerException.
		 */
		public static ResultType ConvertTo(String type)
		{
			if ( type.equals(STR_STRING) )
			{
				return rtString ;
			}
			else if ( type.equals(STR_STRING_LIST) )
			{
				return rtStringList ;
			}
			else if ( type.equals(STR_MESSAGE) )
			{
				return rtMessage ;
			}
			else if ( type.equals(STR_MESSAGE_LIST) )
			{
				return rtMessageList ;
			}
			else if ( type.equals(STR_BOOLEAN) )
			{
				return rtBoolean ;
			}

			// else
			return rtUnknow ;
		}

		/**
		 * For example 4 gives rtMessageList; any code outside 1 to 5 gives rtUnknow.
		 */
		public static ResultType ConvertTo(int type)
		{
			switch ( type )
			{
				case STRING :
					return rtString ;
				case STRING_LIST :
					return rtStringList ;

				case MESSAGE :
					return rtMessage ;
				case MESSAGE_LIST :
					return rtMessageList ;

				case BOOLEAN :
					return rtBoolean ;

				default:
					return rtUnknow ;
			}
		}

		/**
		 * A null argument throws NullPointerException from the switch; rtUnknow falls to the
		 * default and yields "unknow", which ConvertTo(String) maps back to rtUnknow.
		 */
		public static String ConvertToString(ResultType type)
		{
			switch ( type )
			{
				case rtString :
					return STR_STRING ;
				case rtStringList :
					return STR_STRING_LIST ;

				case rtMessage :
					return STR_MESSAGE ;
				case rtMessageList :
					return STR_MESSAGE_LIST ;

				case rtBoolean :
					return STR_BOOLEAN ;

				default:
					return STR_UNKNOW ;
			}
		}

		/**
		 * Inverse of ConvertTo(int) for every constant: rtBoolean gives 5 and 5 gives rtBoolean
		 * back, while rtUnknow gives -1.
		 */
		public static int ConvertToInt(ResultType type)
		{
			switch ( type )
			{
				case rtString :
					return STRING ;
				case rtStringList :
					return STRING_LIST ;

				case rtMessage :
					return MESSAGE ;
				case rtMessageList :
					return MESSAGE_LIST ;

				case rtBoolean :
					return BOOLEAN ;

				default:
					return UNKNOW ;
			}
		}
	}

	ResultType getResultType() ;
}
