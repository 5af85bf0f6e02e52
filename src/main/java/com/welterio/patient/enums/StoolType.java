/*
 * Converts a stool consistency between the enum, the codes 1 to 3, and display labels.
 * Unrecognised input falls back to stUnknow, -1 or the literal "unknow". toString matches
 * ConvertToString, so a displayed label can be parsed back with ConvertTo.
 */
package com.welterio.patient.enums;

import android.content.res.Resources;

import com.welterio.patient.R;
import com.welterio.patient.app.App;

public enum StoolType {
    stUnknow,
    stNormal,
    stLoose,
    stDry;

    public static final int UNKNOW = -1;
    public static final int NORMAL = 1;
    public static final int LOOSE = 2;
    public static final int DRY = 3;
    /**
     * Must be declared before the labels that read from it; static fields initialize top to
     * bottom, and this one needs App to exist.
     */
    private static Resources res = App.getInstance().getResources();
    /**
     * Unlike the other labels, this one is a fixed literal rather than a resource, so it does not
     * change with the locale.
     */
    public static final String STR_UNKNOW = "unknow";
    public static final String STR_NORMAL = res.getString(R.string.normal);
    public static final String STR_LOOSE = res.getString(R.string.looseStool);
    public static final String STR_DRY = res.getString(R.string.dryStool);

    /**
     * Labels are tested in the order normal, loose, dry. "unknow" and any other text reach
     * stUnknow, and a null argument throws NullPointerException.
     */
    public static StoolType ConvertTo(String type) {
        return type.equals(STR_NORMAL) ? stNormal :
                type.equals(STR_LOOSE) ? stLoose :
                        type.equals(STR_DRY) ? stDry : stUnknow;
    }

    /**
     * Any code outside 1 to 3 gives stUnknow, which ConvertToInt reports as -1.
     */
    public static StoolType ConvertTo(int type){
        switch (type){
            case NORMAL :{
                return stNormal;
            }
            case LOOSE :{
                return stLoose;
            }
            case DRY :{
                return stDry;
            }
            default:{
                return stUnknow;
            }
        }
    }

    public static String ConvertToString(StoolType type){
        switch (type){
            case stNormal :{
                return STR_NORMAL;
            }
            case stLoose :{
                return STR_LOOSE;
            }
            case stDry :{
                return STR_DRY;
            }
            default:{
                return STR_UNKNOW;
            }
        }
    }

    public static int ConvertToInt(StoolType type){
        switch (type){
            case stNormal :{
                return NORMAL;
            }
            case stLoose :{
                return LOOSE;
            }
            case stDry :{
                return DRY;
            }
            default:{
                return UNKNOW;
            }
        }
    }

    /**
     * Returns the same text as ConvertToString, so ConvertTo(x.toString()) gives x back for every
     * known value.
     */
    @Override
    public String toString() {
        switch (this){
            case stNormal :{
                return STR_NORMAL;
            }
            case stLoose :{
                return STR_LOOSE;
            }
            case stDry :{
                return STR_DRY;
            }
            default:{
                return STR_UNKNOW;
            }
        }
    }
}
