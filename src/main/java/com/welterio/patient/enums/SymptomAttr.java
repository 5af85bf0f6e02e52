/*
 * Links symptom keys from DEFINE_VALUES to enum constants, and turns stored stool and urine codes
 * into display text. ConvertTo scans the constants in declaration order and falls back to
 * saUnknow. The two detail helpers map numeric codes onto StoolType and UrineType, and those
 * enums' ConvertToString supply the wording.
 */
package com.welterio.patient.enums;

import com.welterio.utils.DEFINE_VALUES;

/**
 * 症状项，ConvertTo按症状key(DEFINE_VALUES)转换，未知key返回saUnknow。
 */
public enum SymptomAttr {
    /**
     * Its key is null, so ConvertTo never matches it, even for a null name; it is reached only as
     * the fallback.
     */
    saUnknow(null),
    saPolyphagia(DEFINE_VALUES.POLYPHAGIA),
    saPolydipsia(DEFINE_VALUES.POLYDIPSIA),
    saDiuresis(DEFINE_VALUES.DIURESIS),
    saAutography(DEFINE_VALUES.AUTOGRAPHY),
    saWeightloss(DEFINE_VALUES.WEIGHTLOSS),
    saPruritus(DEFINE_VALUES.PRURITUS),
    saDecreassed(DEFINE_VALUES.DECREASED),
    saBlurred(DEFINE_VALUES.BLURRED),
    saBlackspot(DEFINE_VALUES.BLACKSPOT),
    saUpperlimbs(DEFINE_VALUES.UPPERLIMB),
    saLowerlimbs(DEFINE_VALUES.LOWERLIMBS),
    saAche(DEFINE_VALUES.ACHE),
    saEdema(DEFINE_VALUES.EDEMA),
    saFoam(DEFINE_VALUES.FOAM),
    saChest(DEFINE_VALUES.CHEST),
    saPalpitation(DEFINE_VALUES.PALPITATION),
    saDizzy(DEFINE_VALUES.DIZZY),
    saConfusion(DEFINE_VALUES.CONFUSION),
    saHeadache(DEFINE_VALUES.HEADACHE),
    saMemory(DEFINE_VALUES.MEMORY),
    saInsomnia(DEFINE_VALUES.INSOMNIA),
    saUpset(DEFINE_VALUES.UPSET),
    saSweation(DEFINE_VALUES.SWEATING),
    saDeformtty(DEFINE_VALUES.DEFORMITY),
    saStool(DEFINE_VALUES.STOOL),
    saUrine(DEFINE_VALUES.URINE),
    saOther(DEFINE_VALUES.OTHER);

    private final String key;

    SymptomAttr(String key) {
        this.key = key;
    }

    /**
     * On a null or unknown name no key equals it, so the result is saUnknow; if two constants
     * shared a key, the one declared first would win.
     */
    public static SymptomAttr ConvertTo(String attrName) {
        for (SymptomAttr attr : values()) {
            if (attr.key != null && attr.key.equals(attrName)) {
                return attr;
            }
        }
        return saUnknow;
    }

    /**
     * 大便详情。编码与AddProgressItemActivity一致：1干燥 2成形 3稀溏。
     */
    public static String getStoolDetail(String code) {
        StoolType type;
        // Constant-first equals tolerates a null code. Anything other than exactly "1", "2" or
        // "3", such as " 1" or "4", becomes stUnknow.
        if ("1".equals(code)) {
            type = StoolType.stDry;
        } else if ("2".equals(code)) {
            type = StoolType.stNormal;
        } else if ("3".equals(code)) {
            type = StoolType.stLoose;
        } else {
            type = StoolType.stUnknow;
        }
        return StoolType.ConvertToString(type);
    }

    /**
     * 小便详情，编码以","分隔：1正常 2尿频 3尿急 4尿痛。
     */
    public static String getUrineDetail(String codes) {
        String result = "";
        // For "1, 3" the parts are "1" and " 3"; after trimming they give two entries joined as
        // text1、text3. An empty string gives a single unknown entry.
        for (String code : codes.split(",")) {
            String c = code.trim();
            // Only 1 to 9 digits are parsed, so parseInt cannot overflow (999999999 fits in an
            // int); empty or non-numeric parts pass UNKNOW instead.
            UrineType type = UrineType.ConvertTo(c.matches("\\d{1,9}") ? Integer.parseInt(c) : UrineType.UNKNOW);
            result += (result.length() == 0 ? "" : "、") + UrineType.ConvertToString(type);
        }
        return result;
    }
}
