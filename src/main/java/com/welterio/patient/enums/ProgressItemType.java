/*
 * Converts a progress item's category between the enum, the integer codes 1 to 4, and display
 * labels read from the app's string resources. Each conversion falls back to pitUnknow, -1 or
 * STR_UNKNOW for input it does not recognise. toString returns the same label as ConvertToString,
 * so text shown in the UI can be turned back into the enum with ConvertTo.
 */
package com.welterio.patient.enums;

import android.content.res.Resources;

import com.welterio.patient.R;
import com.welterio.patient.app.App;

public enum ProgressItemType{
    pitUnknow,
    pitSymptom,
    pitInspect,
    pitMedication,
    pitOther;

    public static final int UNKNOW = -1;
    public static final int SYMPTOM = 1;
    public static final int INSPECT = 2;
    public static final int MEDICATION = 3;
    public static final int OTHER = 4;
    /**
     * This field must stay above the label fields. Static fields are initialized in declaration
     * order, so moving it below them would leave it null when getString runs. The class can only
     * load once the App instance exists, and the labels are fixed in the locale that is active at
     * that moment.
     */
    private static Resources res = App.getInstance().getResources();
    public static final String STR_UNKNOW = "";
    public static final String STR_SYMPTOM = res.getString(R.string.symptom);
    public static final String STR_INSPECT = res.getString(R.string.inspect);
    public static final String STR_MEDICATION = res.getString(R.string.medication);
    public static final String STR_OTHER = res.getString(R.string.other);

    /**
     * Compares the argument against the resolved labels, so it only matches text in the locale
     * used when the class loaded. A null argument throws NullPointerException.
     */
    public static ProgressItemType ConvertTo(String type) {
        return type.equals(STR_SYMPTOM) ? pitSymptom :
                type.equals(STR_INSPECT) ? pitInspect :
                        type.equals(STR_MEDICATION) ? pitMedication :
                                type.equals(STR_OTHER) ? pitOther : pitUnknow;
    }

    /**
     * Codes outside 1 to 4, including -1, map to pitUnknow.
     */
    public static ProgressItemType ConvertTo(int type){
        switch (type){
            case SYMPTOM :{
                return pitSymptom;
            }
            case INSPECT :{
                return pitInspect;
            }
            case MEDICATION :{
                return pitMedication;
            }
            case OTHER :{
                return pitOther;
            }
            default:{
                return pitUnknow;
            }
        }
    }

    public static String ConvertToString(ProgressItemType type){
        switch (type){
            case pitSymptom :{
                return STR_SYMPTOM;
            }
            case pitInspect :{
                return STR_INSPECT;
            }
            case pitMedication :{
                return STR_MEDICATION;
            }
            case pitOther :{
                return STR_OTHER;
            }
            default:{
                return STR_UNKNOW;
            }
        }
    }

    public static int ConvertToInt(ProgressItemType type){
        switch (type){
            case pitSymptom :{
                return SYMPTOM;
            }
            case pitInspect :{
                return INSPECT;
            }
            case pitMedication :{
                return MEDICATION;
            }
            case pitOther :{
                return OTHER;
            }
            default:{
                return UNKNOW;
            }
        }
    }

    @Override
    public String toString() {
        switch (this){
            case pitSymptom :{
                return STR_SYMPTOM;
            }
            case pitInspect :{
                return STR_INSPECT;
            }
            case pitMedication :{
                return STR_MEDICATION;
            }
            case pitOther :{
                return STR_OTHER;
            }
            default:{
                return "";
            }
        }
    }

}
