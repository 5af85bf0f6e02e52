package com.welterio.data.medical;

import com.welterio.utils.DEFINE_VALUES;

import java.io.Serializable;

public class PmrSymptom implements Serializable{
	
	private static final long serialVersionUID = -2086731632030728400L;
	
	public long id=DEFINE_VALUES.UNKNOW_LONG_ID;
	/**
	 * Codes are Strings such as "1" or "2". Compare with equals, not ==, and expect null when a
	 * field was never set.
	 */
	public String urine; //小便1:正常 2:不正常
	public String diuresis; //小便次数1:正常 2:多 3:少
	public String stool;   //大便1:正常 2:便秘 3:腹泻
	public String chest;  //胸闷，1:有 2:没有
	public String dizzy;  //头晕。1:有 2:没有
	public String ache;  //增痛 1:有 2:没有
	public String headache;  //头痛  1:有 2:没有
	public String sweating; //盗汗 1:有 2:没有
	public String blackSpot; //黑矇 1:有 2:没有
	public String foam;   //面部发紫 1:有 2:没有
	public String palpitation; //心悸 1:有 2:没有
	public String lowerLimbs;
	public String polyphagia; //多饮 1:有 2:没有
	public String polydipsia; //倍食  1:有 2:没有
	public String weightLoss; //体重减轻 1:有 2:没有
	public String upset; //手脚麻木 1:有 2:没有
	public String deformity; //眼部变形 1:有 2:没有
	public String blurred; //视力下降 1:有 2:没有
	public String pruritus; //皮肤瘙痒 1:有 2:没有
	public String memory; //记忆力下降 1:有 2:没有
	public String confusion;  //意识紊乱 1:有 2:没有
	public String upperLimb; //上肢水肿 1:有 2:没有
	public String edema; //上肢水肿 1:有 2:没有
	public String decreased; //感觉减退 1:有 2:没有
	public String insomnia;  //睡眠不正常 1:有 2:没有
	public String autography;  //签名类型
	public String other;
	/**
	 * Primitive longs default to 0 until set, unlike id, which starts at
	 * DEFINE_VALUES.UNKNOW_LONG_ID.
	 */
	public long orderid;  //处方Id
	public long symptomid; //症状Id
	public long medicalRecordId;
	

	
}
