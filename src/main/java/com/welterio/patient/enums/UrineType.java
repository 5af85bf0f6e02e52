/*
 * Converts a urine symptom between the enum, the codes 1 to 4, and display labels. Unrecognised
 * input falls back to utUnknow, -1 or the literal "unknow". The string and integer conversions are
 * inverse pairs for the four known values.
 */
package com.welterio.patient.enums;

import android.content.res.Resources;

import com.welterio.patient.R;
import com.welterio.patient.app.App;

public enum UrineType {
    utUnknow,
    utNormal,
    utFrequent,
    utUrgent,
    utPainful;

    public static final int UNKNOW = -1;
    public static final int NORMAL = 1;
    public static final int FREQUENT = 2;
    public static final int URGENT = 3;
    public static final int PAINFUL = 4;
    /**
     * Must stay above the label fields so it is initialized before getString is called on it.
     * Loading the class requires the App instance.
     */
    private static Resources res = App.getInstance().getResources();
    public static final String STR_UNKNOW = "unknow";
    /**
     * Reads the same resource as StoolType's normal label, so both enums show identical text for
     * normal.
     */
    public static final String STR_NORMAL = res.getString(R.string.normal);
    public static final String STR_FREQUENT = res.getString(R.string.frequentUrine);
    public static final String STR_URGENT = res.getString(R.string.urgentUrine);
    public static final String STR_PAINFUL = res.getString(R.string.painfulUrine);

    /**
     * Labels are tested in the order normal, frequent, urgent, painful. If two resources ever
     * resolved to the same text, the earlier one would win. A null argument throws
     * NullPointerException.
     */
    public static UrineType ConvertTo(String type) {
        return type.equals(STR_NORMAL) ? utNormal :
                type.equals(STR_FREQUENT) ? utFrequent :
                        type.equals(STR_URGENT) ? utUrgent :
                                type.equals(STR_PAINFUL) ? utPainful : utUnknow;
    }

    /**
     * Codes outside 1 to 4 give utUnknow, which ConvertToInt reports as -1.
     */
    public static UrineType ConvertTo(int type){
        switch (type){
            case NORMAL :{
                return utNormal;
            }
            case FREQUENT :{
                return utFrequent;
            }
            case URGENT :{
                return utUrgent;
            }
            case PAINFUL :{
                return utPainful;
            }
            default:{
                return utUnknow;
            }
        }
    }

    public static String ConvertToString(UrineType type){
        switch (type){
            case utNormal :{
                return STR_NORMAL;
            }
            case utFrequent :{
                return STR_FREQUENT;
            }
            case utUrgent :{
                return STR_URGENT;
            }
            case utPainful :{
                return STR_PAINFUL;
            }
            default:{
                return STR_UNKNOW;
            }
        }
    }

    public static int ConvertToInt(UrineType type){
        switch (type){
            case utNormal :{
                return NORMAL;
            }
            case utFrequent :{
                return FREQUENT;
            }
            case utUrgent :{
                return URGENT;
            }
            case utPainful :{
                return PAINFUL;
            }
            default:{
                return UNKNOW;
            }
        }
    }

    @Override
    public String toString() {
        switch (this){
            case utNormal :{
                return STR_NORMAL;
            }
            case utFrequent :{
                return STR_FREQUENT;
            }
            case utUrgent :{
                return STR_URGENT;
            }
            case utPainful :{
                return STR_PAINFUL;
            }
            default:{
                return STR_UNKNOW;
            }
        }
    }
}
