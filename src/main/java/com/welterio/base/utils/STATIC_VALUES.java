/*
 * Gathers shared constants: date and time patterns, durations in milliseconds, punctuation and
 * comparison tokens, platform properties, sentinel minimum values, default identifiers, boolean
 * codes and money scales. The platform properties are read from system properties once, when the
 * class initializes. Most fields are final, but the three default identifiers are plain statics
 * that any code can reassign. The two methods ask the running JVM for its default charset and time
 * zone on each call.
 */
package com.welterio.base.utils;

import java.nio.charset.Charset;
import java.util.TimeZone;

public final class STATIC_VALUES
{
	//-----------------------------------------
	public static final String SYSTEM_DATE_FORMAT = "yyyy-MM-dd" ;
	public static final String SYSTEM_TIME_FORMAT = "HH:mm:ss" ;
	/**
	 * Joins the two patterns with a space, giving "yyyy-MM-dd HH:mm:ss".
	 */
	public static final String SYSTEM_DATE_TIME_FORMAT = SYSTEM_DATE_FORMAT+" "+SYSTEM_TIME_FORMAT ;

	//毫秒为单位的时间常数
	public static final long SECOND_MILLISECOND = 1000 ;
	/**
	 * Each unit builds on the one before: 60 * 1000 = 60,000 ms per minute, 3,600,000 per hour,
	 * 86,400,000 per day and 604,800,000 per week.
	 */
	public static final long MINUTE_MILLISECOND = SECOND_MILLISECOND*60 ;	//60*1000
	public static final long HOUR_MILLISECOND = MINUTE_MILLISECOND*60 ;	//60*1000*60
	public static final long DAY_MILLISECOND = HOUR_MILLISECOND*24 ;	//60*1000*60*24
	public static final long WEEK_MILLISECOND = DAY_MILLISECOND*7 ;	//60*1000*60*24*7

	/**
	 * 365 days come to 31,536,000,000 ms, beyond the int range, so these have to be long; the leap
	 * year adds one more day, giving 31,622,400,000.
	 */
	public static final long YEAR_MILLISECOND = DAY_MILLISECOND*365 ;	//60*1000*60*24*365
	public static final long LEAP_YEAR_MILLISECOND = DAY_MILLISECOND*366 ;	//60*1000*60*24*366

	//-----------------------------------------
	public static final char COLON = ':' ;	//冒号
	public static final char COMMA = ',' ;	//逗号
	public static final char WHITE_SPACE = ' ' ;	//空格
	public static final char LEFT_BRACKET = '(' ;	//左括弧
	public static final char RIGHT_BRACKET = ')' ;	//右括弧

	public static final char QUESTION_MARK = '?' ;	//问号

	public static final char AT = '@' ;	//AT

	public static final char SEMICOLON = ';' ;	//分号

	public static final char DIV_CHAR = ',' ;	//逗号分隔
	public static final String COMMA_STR = String.valueOf(COMMA) ;	//逗号
	public static final String STR_AT = String.valueOf(AT) ;	//AT
	public static final String STR_SEMICOLON = String.valueOf(SEMICOLON) ;	//分号

	public static final char LEFT_SQUARE_BRACKET = '[' ;	//左方括号
	public static final char RIGHT_SQUARE_BRACKET = ']' ;	//右方括号
	public static final char EQUAL_SIGN = '=' ;	//等号
	public static final char DOT_MARK = '.' ;	//用点表示小数点
	public static final String NOT_EQUAL_SIGN = "!=" ;	//不等于号
	public static final String LIKE_SIGN = "LIKE" ;	//字串匹配号
	public static final String LESS_EQUAL_SIGN = "<=" ;	//小于等于号
	public static final char LESS_SIGN = '<' ;	//小于号
	public static final String GREATER_EQUAL_SIGN = ">=" ;	//大于等于号
	public static final char GREATER_SIGN = '>' ;	//大于号
	public static final char EXCLAMATION = '!' ;	//感叹号
	public static final String STR_EXCLAMATION = String.valueOf(EXCLAMATION) ;	//感叹号
	public static final char STAR_MARK = '*' ;	//星号

	public static final char QUOTATION_MARKS = '\"' ;	//引号
	public static final String TAB = "\t" ;	//水平制表符

	/**
	 * The value depends on the platform the JVM runs on, for example a single line feed on most
	 * Unix-like systems.
	 */
	public static final String LINE_END = System.getProperty("line.separator") ;	//行结束符

	public static final String OS_PATH_DIV = System.getProperty("path.separator") ;	//路径分隔符
	public static final String OS_NAME = System.getProperty("os.name") ;	//操作系统名称
	public static final String OS_VERSION = System.getProperty("os.version") ;	//操作系统版本号

	//最小值
	public static final int SYS_R_INT_NUMBER = Integer.MIN_VALUE+1 ;	//最小整数
	/**
	 * Negating this value stays within the long range, whereas negating Long.MIN_VALUE overflows
	 * back to itself.
	 */
	public static final long SYS_R_LONG_NUMBER = Long.MIN_VALUE+1 ;	//最小长整数
	/**
	 * -Double.MAX_VALUE is the most negative finite double; Double.MIN_VALUE would instead be the
	 * smallest positive one.
	 */
	public static final double SYS_R_DOUBLE_NUMBER = -Double.MAX_VALUE ;	//最小浮点数
	public static final float SYS_R_FLOAT_NUMBER = -Float.MAX_VALUE ;	//最小单精度

	//系统默认标识
	public static int SYS_R_INT_ID = -1 ;
	public static long SYS_R_LONG_ID = -1 ;
	public static String SYS_R_STRING_ID = "" ;


	public static final int SYS_R_BOOLEAN_TRUE = 1 ;	//真
	public static final int SYS_R_BOOLEAN_FALSE = 0 ;	//假

	public static final String SYS_R_BOOLEAN_STRING_TRUE = "true" ;
	public static final String SYS_R_BOOLEAN_STRING_FALSE = "false" ;


	//货币精度换算为双浮点(小数位数)
	public static final int NORMAL_MONEY_SCALE = 2 ;
	/**
	 * Twice the normal scale, so 4 decimal places.
	 */
	public static final int DOUBLE_MONEY_SCALE = NORMAL_MONEY_SCALE*2 ;
	public static final int MONEY_PRECISION = 32 ;


	// 程序单一入口锁对象
	public static final Object SingleAppLockObj = new Object() ;


	// 获取Java虚拟机缺省字符集名称
	public static String getDefaultCharsetName()
	{
		Charset cs = Charset.defaultCharset();
		// displayName() gives the charset's canonical name in the default locale, such as UTF-8.
		return cs.displayName();
	}


	// 获取Java虚拟机缺省时区名称
	public static String getDefaultTimezoneName()
	{
		// Returns the zone's long, localized name rather than its ID, and reflects any change to
		// the default zone made before the call.
		return TimeZone.getDefault().getDisplayName();
	}
}
