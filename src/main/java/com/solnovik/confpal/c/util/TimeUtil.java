/*
 * Converts between date strings, Date objects, Calendar arithmetic and display text for schedules
 * and timestamps. All of its static methods share one set of SimpleDateFormat instances: the
 * "yyyy-MM-dd" and "yyyy-MM-dd HH:mm:ss" patterns parse input, and the other patterns then format
 * the result. Parse failures usually give the sentinel "null time" or null instead of an
 * exception. Integer clock times use an HHMM encoding, so 930 means 9:30.
 */
package com.solnovik.confpal.c.util;

import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

	public static final String LOG_PREFIX_CONFPAL = "TimeUtil";
	private static final int SECONDS_PER_DAY = 60 * 60 * 24;
	private static final int SECONDS_PER_HOUR = 3600;
	private static final int SECONDS_PER_MINTUE = 60;

	/**
	 * Patterns built without a Locale (short, long, time) follow the device's default locale,
	 * while the weekday and month-name patterns are fixed to US English.
	 */
	private static SimpleDateFormat formatterShort = new SimpleDateFormat("yyyy-MM-dd");
	private static SimpleDateFormat formatterLong = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static SimpleDateFormat formatterRead = new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.US);
	private static SimpleDateFormat formatterDateMonth = new SimpleDateFormat("EEEE, MMMM d",  Locale.US);
	private static SimpleDateFormat formatterTime = new SimpleDateFormat("h:mm aa");
	private static SimpleDateFormat formatterWeek = new SimpleDateFormat("EEE", Locale.US);
	
	/**
	 * Minutes are not wrapped into hours, so 75 gives "01:15" and 3725 gives "62:05".
	 */
	public static String secondToString(int seconds){
		int mintue = seconds / SECONDS_PER_MINTUE;
		int second = seconds % SECONDS_PER_MINTUE;
		
		StringBuilder sb = new StringBuilder();
		if(mintue < 10){
			sb.append('0');
		}
		sb.append(mintue).append(':');
		
		if(second < 10){
			sb.append('0');
		}
		
		sb.append(second);
		
		return sb.toString();
	}
	
	/*
	 * get today's date, with format yyyy-MM-dd
	 */
	public static String getTodayStr(){
		Calendar now = Calendar.getInstance();
		return formatterShort.format(now.getTime());
	}
	
	/*
	 * get today's datetime, with format yyyy-MM-dd HH:mm:ss
	 */
	public static String getNowStr(){
		Calendar now = Calendar.getInstance();
		return formatterLong.format(now.getTime());
	}
	
	/*
	 * constructor date, format date
	 */
	public static String getReadableDate(String dateStr){
		// The input must start with yyyy-MM-dd, for example "2010-01-01" becomes "Friday, January
		// 1, 2010"; unparseable input leaves the sentinel.
		String s = "null time";
		try {
			Date d = formatterShort.parse(dateStr);
			s = formatterRead.format(d);
		} catch (ParseException e) {
		}
		
		return s;
	}
	
	/*
	 * constructor a real time into a readable time.
	 */
	public static String getReadableTime(String dateStr){
		String s = "null time";
		try {
			// Needs a full date-time, for example "2010-01-01 14:05:00" becomes "2:05" followed by
			// the afternoon marker of the default locale.
			Date d = formatterLong.parse(dateStr);
			s = formatterTime.format(d);
		} catch (ParseException e) {
		}
		
		return s;
	}
	
	/*
	 * constructor date, format date and month
	 */
	public static String getReadableDateMonth(String dateStr){
		String s = "null time";
		try {
			Date d = formatterShort.parse(dateStr);
			s = formatterDateMonth.format(d);
		} catch (ParseException e) {
		}
		
		return s;
	}
	
	public static String getDateStr(String datetimeStr){
		// Keeps only the date part of a full date-time string, or returns "null time" when it
		// cannot be parsed.
		String s = "null time";
		try {
			Date d = formatterLong.parse(datetimeStr);
			s = formatterShort.format(d);
		} catch (ParseException e) {
		}
		
		return s;
	}
	
	public static String getDateStr(Date date){
		return date == null ? "" : formatterShort.format(date);
	}
	
	/*
	 * get the short weekday name of the day offset days from the input date
	 * offset = 1: the next day
	 * offset = 2: the day even after the next day
	 * for example. input "Friday" with an offset 1,
	 * the method will return "Sat".
	 */
	public static String getWeekStr(Date date, int offset) {
		Calendar calendar = Calendar.getInstance();  
		calendar.setTime(date);  
		// Calendar.add carries across month and year ends, so Dec 31 with offset 1 gives Jan 1; a
		// negative offset goes back.
		calendar.add(Calendar.DATE, offset);  
		date = calendar.getTime();  
		return formatterWeek.format(date);  
	}
	
	public static Date getDate(Date date, int offset) {
		Calendar calendar = Calendar.getInstance();  
		calendar.setTime(date);  
		calendar.add(Calendar.DATE, offset);  
		date = calendar.getTime();  
		return date;
	}
	
	/*
	 * caculate a date after diffSeconds seconds
	 */
	public static Date caculateDate(Date date, int diffSeconds){
		// The 1000L literal makes the multiplication run in long arithmetic, so large second
		// counts don't overflow int before they are added.
		long time = date.getTime() + diffSeconds * 1000L;
		
		Date tmp = new Date();
		tmp.setTime(time);
		
		return tmp;
	}
	
	public static String getStringForTime2(int time) {
        // Takes seconds since midnight and wraps them into one day before converting to HHMM:
        // 49500 s is 825 min, which gives 13*100+45 = 1345 and then " 1:45pm".
        int sec = time % SECONDS_PER_DAY;
        int minutesStart = sec / SECONDS_PER_MINTUE;

        return getStringForTime(minutesStart / 60 * 100 + minutesStart % 60);
	}
	
	/*
	 * constructor time with int format
	 * 900 will be 9:00am
	 */
	public static String getStringForTime(int time) {
        String noon = "am";
        // HHMM values of 1200 and above are afternoon; the hour is taken modulo 12, with 0 shown
        // as 12, so 0 gives "12:00am" and 1330 gives " 1:30pm" (%2d pads with a space).
        if (time >= 1200) {
            noon = "pm";
        }

        int hour = (time / 100) % 12;
        if (hour == 0) {
            hour = 12;
        }
        int minute = time % 100;
        return String.format("%2d:%02d%s", hour, minute, noon);
	}
	
	/*
	 * constructor time with int format
	 * for example, 900 will be 09:00:00
	 */
	public static String getCanonicalForTime(int time){
		// Hours wrap modulo 24, so 2415 gives "00:15:00".
		int hour = (time / 100) % 24;
        int minute = time % 100;
        return String.format("%02d:%02d:00", hour, minute);
	}

	/*
	 * convert string into date
	 */
	public static Date getDate(String dateStr){
		Date date = null;
		try {
			// Returns null after logging when the string lacks the full date-time pattern; callers
			// must check for null.
			date = formatterLong.parse(dateStr);
		} catch (ParseException e) {
				Log.e(LOG_PREFIX_CONFPAL, "dateStr parse error:"+e.getMessage());
		}
		
		return date;
	}

	public static Date getDateShort(String dateStr){
		Date date = null;
		try{
			// Unlike getDate(String), a failure here is not logged and gives null.
			date = formatterShort.parse(dateStr);
		} catch (ParseException e) { 
			
		}
		return date;
	}
	
	/*
	 * constructor time from minutes
	 */
	public static String getTimeStrFromMinute(int min){
		String result = "";
		
		// For example 90 gives "1 hr 30 min" and 45 gives "45 min"; the later checks replace the
		// result for zero and negative input.
		if (min >= 60) {
			result += (min / 60);
			result += " hr ";
		}

		if ((min % 60) != 0) {
			result += (min % 60);
			result += " min";
		}

		if (min == 0){
			result = "0 min";
		}
		
		if (min < 0){
			result = "";
		}
		
		return result;
	}
	
	/*
	 * get hour from minutes
	 */
	public static int getHourFromMinute(int min){
		int i = min / 60;
		// Negative input is clamped, so -30 gives 0 instead of a negative hour.
		if(i < 0)
			i = 0;
		return i;
	}
	
	/*
	 * get minutes from minutes
	 */
	public static int getMinutesFromMinute(int min){
		// Java's % keeps the dividend's sign (-30 % 60 is -30), and the clamp turns that into 0.
		int i = min % 60;
		if(i < 0)
			i = 0;
		return i;
	}
	
	/*
	 * caculate the date interval between two dates.
	 */
    public static int dateDiff(Date first, Date second) {
        // Counts whole days with integer division, so it truncates toward zero; the result is
        // positive when first is later than second.
        return (int)(((first.getTime() - second.getTime()) / 3600 / 24 / 1000));

    }
    
    /*
     * get a relative date
     * To calculate how long it is.
     */
    public static String getRelativeDate(long time){
    	String result;
    	Date date = new Date();
    	long current = date.getTime();
    	
    	// Non-positive timestamps give an empty string. Times older than seven days show a full
    	// date; newer ones show the count in the largest fitting unit, for example 3 h 20 min ago
    	// gives 3 with the hours suffix. Future times fall through to the final branch.
    	if(time <= 0){
    		result = "";
    	}else if((current - time) > 7*24*60*60*1000){ // > 7 days
    		SimpleDateFormat sdf = new SimpleDateFormat();  
    		sdf.applyPattern("yyyy年MM月dd日");
    		result = sdf.format(time);
    	}else if((current - time) > 24*60*60*1000){  // days before
    		result = ( (current-time)/(24*60*60*1000) ) + "天前";  
    	}else if((current - time) > 60*60*1000){ // oneday -> 1 hour
    		result = ( (current-time)/(60*60*1000) ) + "小时前";
    	}else if((current - time) > 60*1000){  // one hour -> 1 min
    		result = ( (current-time)/(60*1000) ) + "分钟前";
    	}else if((current - time) > 1000){  // one min -> 1 sec
    		result = ( (current-time)/1000 ) + "秒前";
    	}else{
    		result = "刚刚刷新";
    	}
    	
    	return result;
    }
    
    public static String getFormattedDate(long msgTimeInMilis) {
        Calendar msgTime = Calendar.getInstance();
        msgTime.setTimeInMillis(msgTimeInMilis);

        Calendar now = Calendar.getInstance();

        final String timeFormatString = "h:mm aa";
        final String dateTimeFormatString = "MMMM d, h:mm aa";
        if (DateUtils.isToday(msgTime.getTimeInMillis())) {
            return DateFormat.format(timeFormatString, msgTime).toString();
        } else if (DateUtils.isToday(msgTime.getTimeInMillis() + DateUtils.DAY_IN_MILLIS)) {
            return "Yesterday " + DateFormat.format(timeFormatString, msgTime);
        } else if (now.get(Calendar.YEAR) == msgTime.get(Calendar.YEAR)) {
            return DateFormat.format(dateTimeFormatString, msgTime).toString();
        } else {
            return DateFormat.format("MMMM dd, yyyy, h:mm aa", msgTime).toString();
        }
    }
	
	/**
	 * Prints a sample readable date and the time seven hours from now.
	 */
	public static void main(String args[]){
		System.out.println(getReadableDate("2010-01-01"));
		System.out.println(caculateDate(new Date(), 7*60*60));
	}
}
