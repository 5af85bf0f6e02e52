// Stand-in for the speedtong/CCP VoIP SDK (caller display info).
package com.speedtong.sdk.core.model;

public class VoipCallUserInfo {
    private String nickName, phoneNum;

    public void setNickName(String nickName) { this.nickName = nickName; }

    public void setPhoneNum(String phoneNum) { this.phoneNum = phoneNum; }
}
