/*
 * Converts a sex value between the enum, the codes 1, 2 and 9, and localized labels. Input that
 * matches none of these falls back to sUnknow. toString returns the label, so displayed text
 * converts back through ConvertTo.
 */
package com.welterio.patient.enums;

import android.content.res.Resources;

import com.welterio.patient.R;
import com.welterio.patient.app.App;

public enum Sex {
    sUnknow,
    sMale,
    sFemale;

    /**
     * The unknown code here is 9, not the -1 used by the other enums in this package.
     */
    public static final int UNKNOW = 9;
    public static final int MALE = 1;
    public static final int FEMALE = 2;
    /**
     * Declared before the labels so it is already set when they are read, and the class can only
     * load once App exists.
     */
    private static Resources res = App.getInstance().getResources();
    public static final String STR_UNKNOW = res.getString(R.string.unknown);
    public static final String STR_MALE = res.getString(R.string.male);
    public static final String STR_FEMALE = res.getString(R.string.female);

    /**
     * Matches the localized labels exactly. Any other text, including the unknown label itself,
     * gives sUnknow, and a null argument throws.
     */
    public static Sex ConvertTo(String type) {
        return type.equals(STR_MALE) ? sMale : type.equals(STR_FEMALE) ? sFemale : sUnknow;
    }

    /**
     * Any code other than 1 or 2 gives sUnknow, which ConvertToInt maps back to 9.
     */
    public static Sex ConvertTo(int type){
        switch (type){
            case MALE :{
                return sMale;
            }
            case FEMALE :{
                return sFemale;
            }
            default:{
                return sUnknow;
            }
        }
    }

    public static String ConvertToString(Sex type){
        switch (type){
            case sMale :{
                return STR_MALE;
            }
            case sFemale :{
                return STR_FEMALE;
            }
            default:{
                return STR_UNKNOW;
            }
        }
    }

    public static int ConvertToInt(Sex type){
        switch (type){
            case sMale :{
                return MALE;
            }
            case sFemale :{
                return FEMALE;
            }
            default:{
                return UNKNOW;
            }
        }
    }

    @Override
    public String toString() {
        switch (this){
            case sMale :{
                return STR_MALE;
            }
            case sFemale :{
                return STR_FEMALE;
            }
            default:{
                return STR_UNKNOW;
            }
        }
    }
}
