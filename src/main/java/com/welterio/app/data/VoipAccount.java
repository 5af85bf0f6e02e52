/*
 * Plain holder of four public strings: pwd, sID, subID and subPWD.
 */
package com.welterio.app.data;

public class VoipAccount {
    public String pwd;
    public String sID;
    public String subID;
    public String subPWD;
}
