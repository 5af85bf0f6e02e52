/*
 * Converts between Date objects and strings using the pattern constants declared here, counts
 * whole days between two dates, and computes an age in years from a "yyyy-MM-dd" birthday string.
 * Each formatting call builds its own SimpleDateFormat with Locale.CHINA, so no formatter is
 * shared between calls.
 */
package com.welterio.common.utils;

import com.welterio.base.utils.STATIC_VALUES;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
	// Y=year M=month D=day
	public static final String Y_M_D = "yyyy-MM-dd";
	public static final String YYYY_MM_DD = "yyyyMMdd";
	/**
	 * The Chinese characters in these patterns are not pattern letters, so SimpleDateFormat copies
	 * them into the output unchanged.
	 */
	public static final String YYYY_MM_DD_CHN = "yyyy年MM月dd日";
	public static final String HH_MM = "HH:mm";
	public static final String YYYY_MM_DD_HH_mm_CHN = "yyyy年MM月dd日 HH:mm";
	public static final String YYYYMMDD_HH_MM = "yyyyMMdd HH:mm";
	public static final String MM_DD_CHN = "MM月dd日";
	
	public static String formateDateToStr(Date date, String dateFormat) {
		SimpleDateFormat formator = new SimpleDateFormat(dateFormat, Locale.CHINA);
		return formator.format(date);
	}
	
	public static Date formatStrToDate(String dateStr, String dateFormat) throws ParseException {
		SimpleDateFormat formator = new SimpleDateFormat(dateFormat, Locale.CHINA);
		return formator.parse(dateStr);
	}
	
	public static int getDaysBetween(Date startDate, Date endDate) throws ParseException {
		long time1 = startDate.getTime();
		long time2 = endDate.getTime();

		// Long division truncates toward zero, so 36 hours gives 1 and minus 36 hours gives -1; a
		// count outside the int range makes parseInt throw NumberFormatException.
		long between_days = (time2 - time1)/STATIC_VALUES.DAY_MILLISECOND;
		return Integer.parseInt(String.valueOf(between_days));
	}
	
	public static int calAge(String strBirthday) {
        int returnAge = -1;
        int birthYear = 0; 
        int birthMonth = 0;
        int birthDay = 0;
        try {
        	// Expects the year, month and day as the first three dash-separated fields; a
        	// non-numeric field or a zero year yields -1.
        	String[] strBirthdayArr = strBirthday.split("-");
        	birthYear = Integer.parseInt(strBirthdayArr[0]);
        	birthMonth = Integer.parseInt(strBirthdayArr[1]);
        	birthDay = Integer.parseInt(strBirthdayArr[2]);
        	if (birthYear == 0) {
        		return returnAge;
        	}
        } catch (NumberFormatException nfe) {
        	return returnAge;
        }
        
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        
        //get now year
        int nowYear = cal.get(Calendar.YEAR);
        //get now month (Calendar.MONTH is 0-based, the birthday month is 1-based)
        int nowMonth = cal.get(Calendar.MONTH) + 1;
        //get now day
        int nowDay = cal.get(Calendar.DAY_OF_MONTH);
        
        // The same calendar year gives 0 without checking month or day.
        if (nowYear == birthYear) {
        	returnAge = 0;
        } else {
        	int ageDiff = nowYear - birthYear;
        	// The year difference is reduced by one while this year's birthday is still ahead:
        	// with a gap of 24 years, birth month 5 day 20 and today month 5 day 10, dayDiff is
        	// -10 and the age is 23.
        	if (ageDiff > 0) {
        		if (nowMonth == birthMonth) {
        			int dayDiff = nowDay - birthDay;
        			if (dayDiff < 0) {
        				returnAge = ageDiff - 1;
        			} else {
        				returnAge = ageDiff;
        			}
        		} else {
        			int monthDiff = nowMonth - birthMonth;
        			if (monthDiff < 0) {
        				returnAge = ageDiff - 1;
        			} else {
        				returnAge = ageDiff;
        			}
        		} 		
        	} else {
        		// A birth year later than the current year yields -1.
        		returnAge = -1;
        	}
        }
        return returnAge;
    }
}
