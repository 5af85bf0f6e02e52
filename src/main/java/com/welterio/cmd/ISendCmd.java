/*
 * Wraps a command for sending, together with a count of commands and a SendType that says whether
 * they go one after another or concurrently. DecrementCmdCount lowers that count and returns how
 * many remain.
 */
package com.welterio.cmd;

public interface ISendCmd
{
	int DecrementCmdCount() ;	// 减少命令数量,返回剩余命令数量

	/**
	 * Same conversion scheme as the other enums here: serial is 1, concurrence is 2, and unknown
	 * is -1 and "unknow". Lookups by name are case-sensitive, and null arguments throw
	 * NullPointerException.
	 */
	public enum SendType
	{
		stUnknow,

		stSerial,
		stConcurrence;

		public static final int UNKNOW = -1 ;

		public static final int SERIAL = 1;
		public static final int CONCURRENCE = 2;

		public static final String STR_UNKNOW = "unknow";

		public static final String STR_SERIAL = "serial";
		public static final String STR_CONCURRENCE = "concurrence";




		public static SendType ConvertTo(String type)
		{
			if ( type.equals(STR_SERIAL) )
			{
				return stSerial ;
			}
			else if ( type.equals(STR_CONCURRENCE) )
			{
				return stConcurrence ;
			}

			// else
			return stUnknow ;
		}

		public static SendType ConvertTo(int type)
		{
			switch ( type )
			{
				case SERIAL :
					return stSerial ;
				case CONCURRENCE :
					return stConcurrence ;

				default:
					return stUnknow ;
			}
		}

		public static String ConvertToString(SendType type)
		{
			switch ( type )
			{
				case stSerial :
					return STR_SERIAL ;
				case stConcurrence :
					return STR_CONCURRENCE ;

				default:
					return STR_UNKNOW ;
			}
		}

		public static int ConvertToInt(SendType type)
		{
			switch ( type )
			{
				case stSerial :
					return SERIAL ;
				case stConcurrence :
					return CONCURRENCE ;

				default:
					return UNKNOW ;
			}
		}
	}

	void setSendType(SendType sType) ;	// 设置顺序类型
	SendType getSendType() ;

	void setCmd(ICmd command) ;	// 设置命令
	ICmd getCmd() ;

	int getCmdCount() ;
}
