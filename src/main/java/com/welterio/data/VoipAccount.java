/*
 * Holds two pairs of account id and password for a VoIP service, reachable both as public fields
 * and through matching getters and setters; unlike its neighbours it does not implement
 * Serializable.
 */
package com.welterio.data;

public class VoipAccount {
	public String sID; // 认证用户账号
	public String pwd; // 认证用户密码
	public String subID; // 基础服务商账号
	public String subPWD; // 基础服务商密码

	public String getsID() {
		return sID;
	}

	public void setsID(String sID) {
		this.sID = sID;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getSubID() {
		return subID;
	}

	public void setSubID(String subID) {
		this.subID = subID;
	}

	public String getSubPWD() {
		return subPWD;
	}

	public void setSubPWD(String subPWD) {
		this.subPWD = subPWD;
	}

}
