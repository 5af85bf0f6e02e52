/*
 * Command that targets a URI in post or get mode and carries data whose form getDataType reports:
 * a name-value pair list, a file parameter, or -1 when unknown. UriMode converts among its
 * constants, the codes 1 and 2, and the names "post" and "get".
 */
package com.welterio.cmd;

public interface IUriCmd extends ICmd
{
	public enum UriMode
	{
		umUnknow,

		umPost,
		umGet;

		public static final int UNKNOW = -1 ;

		public static final int POST = 1;
		public static final int GET = 2;

		public static final String STR_UNKNOW = "unknow";

		public static final String STR_POST = "post";
		public static final String STR_GET = "get";




		/**
		 * Case-sensitive, so "POST" gives umUnknow; a null argument throws NullPointerException.
		 */
		public static UriMode ConvertTo(String type)
		{
			if ( type.equals(STR_POST) )
			{
				return umPost ;
			}
			else if ( type.equals(STR_GET) )
			{
				return umGet ;
			}

			// else
			return umUnknow ;
		}

		public static UriMode ConvertTo(int type)
		{
			switch ( type )
			{
				case POST :
					return umPost ;
				case GET :
					return umGet ;

				default:
					return umUnknow ;
			}
		}

		public static String ConvertToString(UriMode type)
		{
			switch ( type )
			{
				case umPost :
					return STR_POST ;
				case umGet :
					return STR_GET ;

				default:
					return STR_UNKNOW ;
			}
		}

		public static int ConvertToInt(UriMode type)
		{
			switch ( type )
			{
				case umPost :
					return POST ;
				case umGet :
					return GET ;

				default:
					return UNKNOW ;
			}
		}
	}

	UriMode getUriMode() ;	// 获取URI模式

	String getURI() ;	// 获得该命令所发动的URI

	/**
	 * getData returns a plain Object, so this code is what tells which form of data it holds.
	 */
	int UNKNOW_DATE_TYPE = -1 ;
	int DT_LIST_NAMEVALUEPAIR = 1 ;	// PostMethod类型名值对
	int DT_PARAM_KEYFORFILE_FILE = 2 ;	// PostMethod文件类型

	int getDataType() ;	// 获得该命令所传递的数据类型

	Object getData() ;	// 获得该命令所传递的数据

}
