package com.welterio.base.utils;

/**
 * Type codes for base objects. Each group owns a numeric band whose bounds are written into the
 * constant name: 300 starts the band 300 to 1300. Only the start is defined. New codes must stay
 * inside their group's band, and bands must not overlap. The -1 code and the 100 and 101 codes lie
 * below the lowest band.
 */
public final class OBJECT_TYPES
{
	//----------------------
	// 基础对象类型

	// 未定义类型
	public static final int UNDEFINED_OBJECT = -1;
	// 版本类型
	public static final int VERSION_OBJECT = 100;
	// 环境类型
	public static final int BASE_ENV_OBJECT = 101;



	//-------------------------------------------------
	// 杂类型 范围300-1300

	//杂项对象范围起点
	public static final int MISC_OBJECTS_300_1300 = 300 ;



	//-------------------------------------------------
	// RMDB对象 范围1500-2500

	//RMDB对象范围起点
	public static final int RMDB_OBJECTS_1500_2500 = 1500 ;



	//-------------------------------------------------
	// QUERY对象 范围2600-3600

	//查询对象范围起点
	public static final int QUERY_OBJECTS_2600_3600 = 2600 ;



	//-------------------------------------------------
	// VIEW对象 范围4000-5000

	//视图对象范围起点
	public static final int VIEW_OBJECTS_4000_5000 = 4000 ;



	//-------------------------------------------------
	// BOTTLE对象 范围5600-6000

	//BOTTLE对象范围起点
	public static final int BOTTLE_OBJECTS_5600_6000 = 5600 ;



	//-------------------------------------------------
	// USER_MGR对象 范围6100-6900

	//USER_MGR对象范围起点
	public static final int USER_MGR_OBJECTS_6100_6900 = 6100 ;



	//-------------------------------------------------
	// PROCESSOR对象 范围7000-8000

	//PROCESSOR对象范围起点
	public static final int PROCESSOR_OBJECTS_7000_8000 = 7000 ;



	//-------------------------------------------------
	// MESSAGE对象 范围8100-9500

	//MESSAGE对象范围起点
	public static final int MESSAGE_OBJECTS_8100_9500 = 8100 ;



	//-------------------------------------------------
	// NETWORK对象 范围9600-11000

	//NETWORK对象范围起点
	public static final int NETWORK_OBJECTS_9600_11000 = 9600 ;



	//-------------------------------------------------
	// EVENT对象 范围12000-12500

	//EVENT对象范围起点
	public static final int EVENT_OBJECTS_12000_12500 = 12000 ;



	//-------------------------------------------------
	// CACHE对象 范围12600-13200

	//CACHE对象范围起点
	public static final int CACHE_OBJECTS_12600_13200 = 12600 ;
}
