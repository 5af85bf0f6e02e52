/*
 * Shared numeric and string codes for users, messages, warnings, orders, symptoms and RSA sizes,
 * which other code compares stored or sent values against. Several groups reuse the same small
 * numbers, so a value means something only together with its field: 2 is an image message, a
 * symptom warning type, a paid consult order and a paid goods order.
 */
package com.welterio.utils;

import com.welterio.base.utils.STATIC_VALUES;

public class DEFINE_VALUES {
	
	/**
	 * A one-character separator; String.split takes a regular expression, in which | is a
	 * metacharacter, so splitting on it needs Pattern.quote or an escaped form.
	 */
	public final static String DIFFERENCE_USER_PWD="|";
	
	/**
	 * Both values come from the base module's constants, so checks against either class see the
	 * same number.
	 */
	public final static long UNKNOW_LONG_ID=STATIC_VALUES.SYS_R_LONG_ID;
	public final static int UNKNOW_INT_ID=STATIC_VALUES.SYS_R_INT_ID;
	
	public final static int USER_TYPE_ADMIN=1;
	public final static int USER_TYPE_SERVICE=2;
	public final static int USER_TYPE_DOCTOR=3;
	public final static int USER_TYPE_PATIENT=4;
	
	//不与数据库关联的数据
	public final static int UNKNOW_SEX_TYPE=9;
	//==================
	
	/*******************作用于 通讯方式 *******************/
	public final static int MSG_TYPE_TEXT=1;
	public final static int MSG_TYPE_IMG=2;
	public final static int MSG_TYPE_VOICE=3;
	public final static int MSG_TYPE_ADVERT=4;
	public final static int MSG_TYPE_SN=5;    //服务通知
	public final static int MSG_TYPE_WARNING=6;   //警告信息
	public final static int MSG_TYPE_MSGCENTER=7;
	/**
	 * The doctor variants repeat text, image and voice shifted by 7: text 1 becomes 8, image 2
	 * becomes 9 and voice 3 becomes 10.
	 */
	public final static int MSG_TYPE_DOCTOR_TEXT=8;
	public final static int MSG_TYPE_DOCTOR_IMG=9;
	public final static int MSG_TYPE_DOCTOR_VOICE=10;
	//==================
	
	/*******************作用于 警告信息********************/
	//Int类型
	public final static int WARNING_STATUS_DONE=0;		//完成
	/**
	 * Done is 0, so an int field left at Java's default value reads as done, not as undone.
	 */
	public final static int WARNING_STATUS_NODONE=1;	//未完成
	public final static int WARNING_STATUS_FORMATE=2;	//失效
	
	/**
	 * The same value in string and int form, for fields that hold it as text and fields that hold
	 * it as a number; compare the string form with equals.
	 */
	public final static String WARNING_STR_VALUES_SYP_FORMATE="0";
	//Int类型
	public final static int WARNING_INT_VALUES_SYP_FORMATE=0;
	//==================
	
	/****************作用于 警告信息类型**********************/
	public final static int MSG_TYPE_WARNING_BLOOD=1;
	public final static int MSG_TYPE_WARNING_SYMPTOM=2;
	public final static int MSG_TYPE_WARNING_BLOODPRESS=3;
	//==================
	
	public final static int SYSTOLIC_BLOOD_PRESS_HIGH=1;	//血压高压
	public final static int SYSTOLIC_BLOOD_PRESS_LOW=2;		//血压低压
	public final static int DIASTOLIC_BLOOD_PRESS_HIGH=3;	//脉压高压
	public final static int DIASTOLIC_BLOOD_PRESS_LOW=4;	//脉压低压
	
	/**
	 * Eight measuring times, each with an odd UP code and an even DOWN code: for the time at
	 * position k counting from 0, UP is 2k+1 and DOWN is 2k+2, so before lunch (k = 2) gives 5 and
	 * 6, and daybreak (k = 7) gives 15 and 16.
	 */
	public final static int WARNING_BEFOREBREAKFASTUP=1;
	public final static int WARNING_BEFOREBREAKFASTDOWN=2;
	public final static int WARNING_AFTERBREAKFASTUP=3;
	public final static int WARNING_AFTERBREAKFASTDOWN=4;
	public final static int WARNING_BEFORELUNCHUP=5;
	public final static int WARNING_BEFORELUNCHDOWN=6;
	public final static int WARNING_AFTERLUNCHUP=7;
	public final static int WARNING_AFTERLUNCHDOWN=8;
	public final static int WARNING_BEFORESUPPERUP=9;
	public final static int WARNING_BEFORESUPPERDOWN=10;
	public final static int WARNING_AFTERSUPPERUP=11;
	public final static int WARNING_AFTERSUPPERDOWN=12;
	public final static int WARNING_BEFORESLEEPUP=13;
	public final static int WARNING_BEFORESLEEPDOWN=14;
	public final static int WARNING_DAYBREAKUP=15;				//黎明高血糖
	public final static int WARNING_DAYBREAKDOWN=16;
	
	public final static int GROUP_ID_DOCTOR=1;
	public final static int GROUP_ID_PATIENT=2;
	public final static int GROUP_ID_EXPERT=3;
	
	public final static int INSPECT_BLOODSUGAR=1;
	public final static int INSPECT_HEMOGLOBIN=2;	
	public final static int INSPECT_ROUTINEBLOOD=3;	
	public final static int INSPECT_URINE=4;		
	public final static int INSPECT_BLOODFAT=5;
	public final static int INSPECT_LIVER=6;
	public final static int INSPECT_KIDNEY=7;
	public final static int INSPECT_CREATININE=8;	//肌酐
	public final static int INSPECT_ALBUMIN=9;		//白蛋白
	public final static int INSPECT_PROTEINQUANTITY=10;
	public final static int INSPECT_INSULIN=11;
	public final static int INSPECT_ELECTROMYOGRAPHY=12;
	public final static int INSPECT_ARTERIOSCLEROSIS=13;
	public final static int INSPECT_FUNDUS=14;
	public final static int INSPECT_OTHER=15;
	
	/**
	 * A reading is multiplied by this to be stored as an integer and divided by it when read back:
	 * 6.5 becomes 650, and digits past the second decimal place are lost.
	 */
	public final static int SCALE_BLOOD_SUGAR=100;	//血糖值放大倍数
	public final static int SCALE_BODY=100;			//身高体重的放大倍数
	
	public final static int MSG_CENTER_ROLE_DOCTOR=0;
	public final static int MSG_CENTER_ROLE_SERVICE=1;
	/**
	 * The all-roles value is 9 rather than 2, so it cannot be reached by counting past the single
	 * roles; test it by equality.
	 */
	public final static int MSG_CENTER_ROLE_ALL=9;
	
	/**
	 * These codes are neither contiguous nor ordered (4, 23, 2, 27), so they are matched one by
	 * one rather than by range.
	 */
	public final static int TYPE_PATIENT_SEND_WORD=4;			//病人发送文字信息类型（微信）
	public final static int TYPE_PATIENT_SEND_PICTURE=23;		//病人发送图片信息类型（微信）
	public final static int TYPE_PATIENT_SEND_WARNING=2;		//病人发送警告信息（微信）
	public final static int TYPE_PATIENT_SEND_VOICE=27;			//病人发送咨询时语音信息类型（微信）
	
	public final static int TYPE_DOCTOR_SEND_WORD=7;			//医生发送文字信息类型（微信）
	public final static int TYPE_DOCTOR_SEND_PICTURE=24;		//医生发送图片信息类型（微信）
	public final static int TYPE_DOCTOR_SEND_VOICE=28;			//医生发送语音信息类型（微信）
	
	public final static int TYPE_DOCTOR_CONSULT_WORD=30;		//医生咨询时发送文字消息类型（微信）
	public final static int TYPE_DOCTOR_CONSULT_PICTURE=31;		//医生咨询时发送图片消息类型（微信）
	public final static int TYPE_DOCTOR_CONSULT_VOICE=32;
	
	public final static int TYPE_MSG_CENTER_DOCTOR_USER=1;
	public final static int TYPE_MSG_CENTER_SERVICE_ID=2;
	public final static int TYPE_MSG_CENTER_SERVICE_USER=3;
	
	//咨询信息类型（微信）
	public final static int CONSULT_MESSAGE_TYPE_ARTICLE=4;
	/**
	 * Declared out of order but valued word 1, picture 2, voice 3, article 4; the unknown code -1
	 * lies outside that positive range, so it cannot collide with a real type.
	 */
	public final static int CONSULT_MESSAGE_TYPE_PICTURE=2;
	public final static int CONSULT_MESSAGE_TYPE_VOICE=3;
	public final static int CONSULT_MESSAGE_TYPE_WORD=1;
	public final static int CONSULT_MESSAGE_TYPE_UNKNOW=-1;
	
	/**
	 * Consult order states are not in lifecycle order: awaiting payment is 7, above cancelled at
	 * 6, while the steps from paid to done run 2 to 5, so compare states by equality, not with <
	 * or >.
	 */
	public final static int ORDER_CONSULT_OBLIGATION=7;			//咨询订单待支付状态  
	
	public final static int ORDER_CONSULT_PAYED=2;				//已经支付
	public final static int ORDER_CONSULT_CONFIRMED=3;			//已经确认
	public final static int ORDER_CONSULT_CALLED=4;	 			//已经电话,咨询中
	public final static int ORDER_CONSULT_DONE=5;	 			//咨询完毕
	
	public final static int ORDER_CONSULT_CANCEL=6;				//已经取消
	//==========================
	
	public final static int ORDER_GOODS_SUBMIT=1;
	/**
	 * Goods order states run 1 to 6 in lifecycle order and share 2, 5 and 6 with the paid, done
	 * and cancelled consult states.
	 */
	public final static int ORDER_GOODS_PAYED=2;
	public final static int ORDER_GOODS_DELIVERY=3;
	public final static int ORDER_GOODS_WAIT_RECEIVE=4;
	public final static int ORDER_GOODS_DONE=5;
	public final static int ORDER_GOODS_CANCEL=6;
	
	/**************** 作用于 微信医生服务进程表**********************/
	public final static Integer PROGRESSITEM_SYMPTOM=1;				//症状表现
	/**
	 * These are boxed Integer values; == between two Integer objects holds here only because
	 * values from -128 to 127 come from the Integer cache, so equals is the dependable comparison.
	 */
	public final static Integer PROGRESSITEM_INSPECT=2;				//检查记录
	public final static Integer PROGRESSITEM_MEDICATION=3;			//常规用l记录
	public final static Integer PROGRESSITEM_OTHER=4;				//其它项目
	// Int类型
	public final static int PROGRESS_ITEM_PHYSICAL_EXAMINATION=1;
	public final static int PROGRESS_ITEM_EXAMINATION=2;
	public final static int PROGRESS_ITEM_INFORMATION=3;
	public final static int PROGRESS_ITEM_CONSULT=4;
	//==========================
	
	
	/****************** 作用于 微信服务通知类型(数据库服务通知类型) **************/
	public final static int TYPE_SN_ORDER_DEFAULT=1;		//服务通知类型（订单）
	
	/****************** 医生派单记录状态(数据库派单记录状态) **************/
	public final static int DOCTOR_WORKTIME_LOCK=0;		//锁的类型（上午/下午）
	public final static int DOCTOR_WORKTIME_IDLE=1;		//闲置 ---（未咨询时的状态）
	public final static int DOCTOR_WORKTIME_OVERDUE=2;	//过期	---（枚举时的状态）
	/**
	 * The dispatched state is -1, outside the 0 to 2 range of the other work-time states.
	 */
	public final static int DOCTOR_WORKTIME_PAID=-1;		//已派单状态
	
	/**************** 作用于 营养餐记录  ***********************/
	public final static int DIETARY_OPERATION_ADD=1;
	public final static int DIETARY_OPERATION_MOD=2;
	public final static int DIETARY_OPERATION_DEL=3;
	//===================
	
	/****************** 作用于药物状态 ***********************/
	public final static int DIETARY_STATUS_NIHILITY=0;
	public final static int DIETARY_STATUS_VALID=1;
	//===================
	
	
	/*****************提交症状的数据******************/
	public final static Integer POLYPHAGIA_INT=01;	//多食
	/**
	 * Java reads 01 to 07 as octal literals, which equal decimal 1 to 7; 08 or 09 would not
	 * compile, and the codes from 8 on carry no leading zero.
	 */
	public final static Integer POLYDIPSIA_INT=02;	//多饮
	public final static Integer DIURESIS_INT=03;	//多尿
	public final static Integer AUTOGRAPHY_INT=04;	//自汗
	public final static Integer WEIGHTLOSS_INT=05;	//体重减轻
	public final static Integer PRURITUS_INT=06;	//瘙痒
	public final static Integer DECREASED_INT=07;	//视力减退
	public final static Integer BLURRED_INT=8;	//视物模糊
	public final static Integer BLACKSPOT_INT=9;	//黑矇
	public final static Integer UPPERLIMB_INT=10;	//上肢发麻
	public final static Integer LOWERLIMB_INT=11;	//下肢发麻
	public final static Integer ACHE_INT=12;	//疼痛
	public final static Integer EDEMA_INT=13;	//水肿
	public final static Integer FOAM_INT=14;	//泡沫
	
	public final static Integer CHEST_INT=15;	//胸闷
	public final static Integer PALPITATION_INT=16;	//心悸
	public final static Integer DIZZY_INT=17;	//眩晕
	public final static Integer CONFUSION_INT=18;	//意识丧失
	public final static Integer HEADACHE_INT=19;	//头晕/头痛
	public final static Integer MEMORY_INT=20;	//记忆力减退
	public final static Integer INSOMNIA_INT=21;	//失眠
	public final static Integer UPSET_INT=22;	//情绪不稳
	public final static Integer SWEATING_INT=23;	//多汗容易心悸
	public final static Integer DEFORMITY_INT=24;	//畸形异常
	public final static Integer STOOL_INT=25;	//大便异常
	public final static Integer URINE_INT=26;	//小便异常
	public final static Integer OTHER_INT=27;	//其他
	
	
	
	/**
	 * Flags kept as the string "1"; compare them with equals, since == on strings tests identity.
	 */
	public final static String USER_SERVER_IS_TRUE="1";
	
	public final static String USER_IS_CERTIFICATE="1";
	/*****************提交症状颜色变化******************/
	public static final String POLYPHAGIA="polyphagia";	//多食
	/**
	 * The string keys follow the symptom codes above one for one, from polyphagia for 1 to other
	 * for 27; the keys are case-sensitive, so weightLoss and lowerLimbs must match exactly.
	 */
	public static final String POLYDIPSIA="polydipsia";	//多饮
	public static final String DIURESIS="diuresis";	//多尿
	public static final String AUTOGRAPHY="autography";	//自汗
	public static final String WEIGHTLOSS="weightLoss";	//体重减轻
	public static final String PRURITUS="pruritus";	//瘙痒
	public static final String DECREASED="decreased";	//视力减退
	public static final String BLURRED="blurred";	//视物模糊
	public static final String BLACKSPOT="blackSpot";	//黑矇
	public static final String UPPERLIMB="upperLimb";	//上肢发麻
	public static final String LOWERLIMBS="lowerLimbs";	//下肢发麻
	public static final String ACHE="ache";	//腰背酸痛
	public static final String EDEMA="edema";	//水肿
	public static final String FOAM="foam";	//泡沫
	
	public static final String CHEST="chest";	//胸闷
	public static final String PALPITATION="palpitation";	//心悸
	public static final String DIZZY="dizzy";	//眩晕
	public static final String CONFUSION="confusion";	//意识丧失
	public static final String HEADACHE="headache";	//头晕/头痛
	public static final String MEMORY="memory";	//记忆力减退
	public static final String INSOMNIA="insomnia";	//失眠
	public static final String UPSET="upset";	//情绪不稳
	public static final String SWEATING="sweating";	//多汗容易心悸
	public static final String DEFORMITY="deformity";	//畸形异常
	public static final String STOOL="stool";	//大便异常
	public static final String URINE="urine";	//小便异常
	public static final String OTHER="other";	//其他
	
	/*********************提交数据类型*********************/
	public static final String INFO_BIRTHDAY="0000-00-00";
	
	//====================
	//========================
	public static final String KEY_ALGORITHM="RSA";
	public static final String PUBLIC_KEY="RSAPublicKey";
	public static final String PRIVATE_KEY="RSAPrivateKey";
	/**
	 * A 1024-bit key gives 128-byte RSA blocks, which is the decrypt block size below; 117 is 128
	 * minus the 11 bytes that PKCS#1 v1.5 padding takes.
	 */
	public static final int MAX_RSA_INIT_LENGTH=1024;
	/**
	 * Data longer than one block is handled in chunks: 300 bytes encrypt as 117 + 117 + 66, giving
	 * three 128-byte blocks (384 bytes), which decrypt again in 128-byte steps.
	 */
	public static final int MAX_ENCRYPT_BLOCK=117;
	public static final int MAX_DECRYPT_BLOCK=128;

}
