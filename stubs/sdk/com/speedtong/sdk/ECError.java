// Stand-in for the speedtong/CCP VoIP SDK (ECError).
package com.speedtong.sdk;

public class ECError {
    public String errorCode;
}
