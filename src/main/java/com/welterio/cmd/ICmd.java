/*
 * Describes a command by its serial number, type, mode and mark. The unknown serial and mark
 * values are copied from STATIC_VALUES.SYS_R_INT_ID. The nested CmdType and CmdMode enums
 * translate between their constants, integer codes and lowercase names. Any unrecognized code or
 * name maps to the unknown constant rather than failing; a null argument throws.
 */
package com.welterio.cmd;

import com.welterio.base.utils.STATIC_VALUES;

public interface ICmd
{
	/**
	 * SYS_R_INT_ID is not a compile-time constant, so its value (-1 unless reassigned) is copied
	 * when ICmd initializes, and later changes to it do not show here.
	 */
	int UNKNOW_SERIAL = STATIC_VALUES.SYS_R_INT_ID ;
	int getSerial() ;

	/**
	 * Each constant pairs with an int code and a string name, and the four converters keep them in
	 * step. ConvertTo(ConvertToString(t)) returns t for every value, ctUnknow included, because
	 * "unknow" matches no name.
	 */
	public enum CmdType
	{
		ctUnknow,

		ctUri,
		ctUriList,
		ctGetMsg,
		ctSendMsg;

		public static final int UNKNOW = -1 ;

		public static final int URI= 1;
		public static final int URI_LIST= 2;
		public static final int GET_MSG = 3;
		public static final int SEND_MSG = 4;

		public static final String STR_UNKNOW = "unknow" ;

		public static final String STR_URI= "uri";

		public static final String STR_URI_LIST= "urilist";
		public static final String STR_GET_MSG = "getmsg";
		public static final String STR_SEND_MSG = "sendmsg";




		/**
		 * Matching is exact and case-sensitive, so "URI" gives ctUnknow; a null argument throws
		 * NullPointerException because equals is called on it.
		 */
		public static CmdType ConvertTo(String type)
		{
			if ( type.equals(STR_URI) )
			{
				return ctUri ;
			}
			else if ( type.equals(STR_URI_LIST) )
			{
				return ctUriList ;
			}
			else if ( type.equals(STR_SEND_MSG) )
			{
				return ctSendMsg ;
			}
			else if ( type.equals(STR_GET_MSG) )
			{
				return ctGetMsg ;
			}

			// else
			return ctUnknow ;
		}

		/**
		 * For example 3 gives ctGetMsg, while 0, -1 or any other unlisted code gives ctUnknow.
		 */
		public static CmdType ConvertTo(int type)
		{
			switch ( type )
			{
				case URI :
					return ctUri ;
				case URI_LIST :
					return ctUriList ;
				case GET_MSG :
					return ctGetMsg ;
				case SEND_MSG :
					return ctSendMsg ;

				default:
					return ctUnknow ;
			}
		}

		/**
		 * Switching on a null enum throws NullPointerException, and only ctUnknow reaches the
		 * default branch.
		 */
		public static String ConvertToString(CmdType type)
		{
			switch ( type )
			{
				case ctUri :
					return STR_URI ;
				case ctUriList :
					return STR_URI_LIST ;

				case ctSendMsg :
					return STR_SEND_MSG ;
				case ctGetMsg :
					return STR_GET_MSG ;

				default:
					return STR_UNKNOW ;
			}
		}

		public static int ConvertToInt(CmdType type)
		{
			switch ( type )
			{
				case ctUri :
					return URI ;
				case ctUriList :
					return URI_LIST ;

				case ctGetMsg :
					return GET_MSG ;
				case ctSendMsg :
					return SEND_MSG ;

				default:
					return UNKNOW ;
			}
		}
	}

	CmdType getCmdType() ;


	/**
	 * Same scheme as CmdType but with two real modes: single is 1, list is 2, and unknown is -1
	 * and "unknow".
	 */
	public enum CmdMode
	{
		cmUnknow,

		cmSingle,
		cmList;

		public static final int UNKNOW = -1 ;

		public static final int SINGLE = 1;
		public static final int LIST = 2;

		public static final String STR_UNKNOW = "unknow" ;

		public static final String STR_SINGLE = "single";
		public static final String STR_LIST = "list";





		/**
		 * Exact, case-sensitive match; a null argument throws NullPointerException.
		 */
		public static CmdMode ConvertTo(String type)
		{
			if ( type.equals(STR_SINGLE) )
			{
				return cmSingle ;
			}
			else if ( type.equals(STR_LIST) )
			{
				return cmList ;
			}

			// else
			return cmUnknow ;
		}

		public static CmdMode ConvertTo(int type)
		{
			switch ( type )
			{
				case SINGLE :
					return cmSingle ;
				case LIST :
					return cmList ;

				default:
					return cmUnknow ;
			}
		}

		public static String ConvertToString(CmdMode type)
		{
			switch ( type )
			{
				case cmSingle :
					return STR_SINGLE ;
				case cmList :
					return STR_LIST ;

				default:
					return STR_UNKNOW ;
			}
		}

		public static int ConvertToInt(CmdMode type)
		{
			switch ( type )
			{
				case cmSingle :
					return SINGLE ;
				case cmList :
					return LIST ;

				default:
					return UNKNOW ;
			}
		}
	}

	CmdMode getCmdMode() ;

	/**
	 * Copied from SYS_R_INT_ID when the interface initializes, like UNKNOW_SERIAL.
	 */
	int UNKNOW_MARK = STATIC_VALUES.SYS_R_INT_ID ;
	int getMark() ;		// 获得该命令的标志
}
