/*
 * Converts a yes/no/unknown answer between the enum, the codes 1 and 2, and the strings "Y" and
 * "N". Any input that matches none of these falls back to unknown.
 */
package com.welterio.patient.enums;

public enum HaveOrNot {
    honUnknow,
    honYes,
    honNo;

    public static final int UNKNOW = -1;
    public static final int YES = 1;
    public static final int NO = 2;
    public static final String STR_UNKNOW = "unknow";
    public static final String STR_YES = "Y";
    public static final String STR_NO = "N";

    /**
     * The match is case-sensitive, so "y" gives honUnknow, and a null argument throws
     * NullPointerException.
     */
    public static HaveOrNot ConvertTo(String type) {
        return type.equals(STR_YES) ? honYes : type.equals(STR_NO) ? honNo : honUnknow;
    }

    /**
     * Only 1 and 2 match. Inputs such as 0 or 5 give honUnknow, which ConvertToInt turns into -1.
     */
    public static HaveOrNot ConvertTo(int type){
        switch (type){
            case YES :{
                return honYes;
            }
            case NO :{
                return honNo;
            }
            default:{
                return honUnknow;
            }
        }
    }

    public static String ConvertToString(HaveOrNot type){
        switch (type){
            case honYes :{
                return STR_YES;
            }
            case honNo :{
                return STR_NO;
            }
            default:{
                return STR_UNKNOW;
            }
        }
    }

    public static int ConvertToInt(HaveOrNot type){
        switch (type){
            case honYes :{
                return YES;
            }
            case honNo :{
                return NO;
            }
            default:{
                return UNKNOW;
            }
        }
    }
}
