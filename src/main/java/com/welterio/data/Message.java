/*
 * Serializable chat message between two users, with send time, content, type, read status and an
 * optional image or voice path.
 */
package com.welterio.data;

import com.welterio.utils.DEFINE_VALUES;

import java.io.Serializable;
import java.util.Date;

public class Message implements Serializable{

	private static final long serialVersionUID = -4421662946957336759L;
	
	/**
	 * msgType is expected to hold one of these three codes, for text, image and voice.
	 */
	public static final int TYPE_TEXT = 1;
	public static final int TYPE_IMG = 2;
	public static final int TYPE_VOICE = 3;
	
	/**
	 * Defaults to DEFINE_VALUES.UNKNOW_LONG_ID until set.
	 */
	public long id = DEFINE_VALUES.UNKNOW_LONG_ID;
	
	public String senderUserName;   //发送者
	public String receiverUserName; //接受者
	public Date sendDate;           //发送时刻
	public String content;			//内容
	public int msgType;				//消息类型
	public int status;				//1未读 2已读
	public String imgPath;			//图片地址 
	public String voicePath;		//语音地址

}
