/*
 * Serializable pairing of a Doctor with a count of that doctor's chat messages with the current
 * user.
 */
package com.welterio.data;

import java.io.Serializable;

public class DoctorInfoForMsg implements Serializable{

	private static final long serialVersionUID = -4860045125366525524L;
	
	public Doctor doctor = null;     //医生信息
	public int  count;              //此医生和当前用户的聊天信息数,0代表全部显示，非0代表部分显示		
}
