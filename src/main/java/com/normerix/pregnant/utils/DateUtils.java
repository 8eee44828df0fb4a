/*
 * Static helpers that turn Date values into several fixed text layouts (yyyyMMdd, yyyy-MM-dd,
 * yyyy-MM-dd HH:mm:ss, HH:mm), read them back, and measure how far a date lies from the current
 * moment. Parsing goes through the three getDate*WithString methods, which return null on
 * unreadable text. The distance and comparison methods build on the yyyy-MM-dd parser. The
 * *WithNow and seconds-based timestamp methods read the device clock or convert an epoch value,
 * then pass it to the same formatters. Each call creates its own formatter and Calendar, so calls
 * share no state apart from two constant label tables.
 */
package com.normerix.pregnant.utils;

import android.content.Context;
import android.net.ParseException;

import com.normerix.pregnant.R;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期相关工具方法
 *
 */
public class DateUtils {

    /**
     * Indexed directly by Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for Saturday.
     * Slot 0 is therefore never chosen for a real date, and slots 1 to 7 follow Sunday through
     * Saturday.
     */
    private static final String[] weekDay = {"星期六", "星期日", "星期一",
            "星期二", "星期三", "星期四", "星期五", "星期六"};

    /**
     * Twelve labels in calendar order, indexed by the zero-based Calendar.MONTH value.
     */
    private static final String[] monthDay = { "一月", "二月", "三月",
            "四月", "五月", "六月", "七月", "八月", "九月", "十月", "十一月", "十二月" };
    
    public DateUtils() {
    }
    
    /**
     * Parses the string as yyyy-MM-dd, which gives midnight local time of that day, and returns
     * true when the current moment is later. A string for today therefore already returns true
     * just after midnight. Null or empty input returns false without parsing.
     */
    public static boolean isBeforeNowDate(String dateStr){
    	boolean result = false;
		
    	if(dateStr != null && dateStr.length() > 0){
    		Date date = getDateIIWithString(dateStr);
    		
    		Calendar cal = Calendar.getInstance();   
    		Calendar date_cal = Calendar.getInstance();
    		
    		date_cal.setTime(date);

    		result = cal.after(date_cal);
    	}
		
		return result;
	}
    
    /**
     * Returns the whole days between now and midnight of the given yyyy-MM-dd date, in either
     * direction. Returns 0 when parsing yields null.
     */
    public static long getDateDistance(String dateStr){
    	long result = 0;
    	
    	Date date = getDateIIWithString(dateStr);
    	
    	if(date != null){
    		 
    		Calendar cal = Calendar.getInstance();   
    		Calendar date_cal = Calendar.getInstance();
    		
    		date_cal.setTime(date);
    		
    		long timeDistance = date_cal.getTime().getTime() - cal.getTime().getTime();   
    		
    		// Integer division truncates toward zero before Math.abs is applied. So 36 hours
    		// (129,600,000 ms) on either side counts as 1 day, and anything under 24 hours counts
    		// as 0.
    		long day = timeDistance / (24 * 60 * 60 * 1000); 
    		
    		result = Math.abs(day);
    	}
    	
    	return result;
    }  
    
    /**
     * Counts whole calendar months from a past yyyy-MM-dd date up to now. A date at or after the
     * current moment, or unreadable text, gives 0.
     */
    public static long getDateMonthDistance(String dateStr){
    	long result = 0;
    	
    	Date date = getDateIIWithString(dateStr);
    	
    	if(date != null){
    		 
    		Calendar cal = Calendar.getInstance();   
    		Calendar date_cal = Calendar.getInstance();
    		
    		date_cal.setTime(date);
    		
    		Date dtOld = date_cal.getTime();
            Date dtNew = cal.getTime();
            //得到精确的相隔月数
            int iMonth = 0;
            int iOldYear=date_cal.get(Calendar.YEAR);
            int iNewYear=cal.get(Calendar.YEAR);
            int iOldMonth=date_cal.get(Calendar.MONTH);
            int iNewMonth=cal.get(Calendar.MONTH);      
            int iOldDay=date_cal.get(Calendar.DATE);
            int iNewDay=cal.get(Calendar.DATE); 
            if (dtOld.getTime()<dtNew.getTime())
            {
            // Months come from the year and month fields alone. For example, in the same year, old
            // month index 2 and new month index 4 give 2.
            iMonth=((iNewYear-iOldYear)*12+(iNewMonth-iOldMonth)); 
            // A month only counts once its day of month is reached. With old day 15 and current
            // day 10, the example above drops to 1.
            if(iNewDay<iOldDay)
            {
                iMonth--;       
            }  
            }
            result = iMonth;
    	}
    	
    	return result;
    }

    /**
     * Builds a short relative label for date against the current time, with units and words taken
     * from the string resources of context. The more of year, month and day the two times share,
     * the finer the unit used.
     */
    public static String format(Context context, Date date) {
        Calendar now = Calendar.getInstance();
        Calendar c = Calendar.getInstance();

        c.setTime(date);

        StringBuilder builder = new StringBuilder();
        // The suffix is picked by whether date lies before now (str_before) or not (str_after). It
        // is appended only in the same-day branch and the three-or-more-days branch.
        String befor_after;
        if (now.after(c))
            befor_after = context.getString(R.string.str_before);
        else
            befor_after = context.getString(R.string.str_after);

        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        // Compares only the day-of-month fields, which is meaningful because it is used only after
        // year and month are found equal.
        int day_sub = Math.abs(now.get(Calendar.DAY_OF_MONTH)
                - c.get(Calendar.DAY_OF_MONTH));
        
        if (now.get(Calendar.YEAR) == c.get(Calendar.YEAR)) {
            if (now.get(Calendar.MONTH) == c.get(Calendar.MONTH)) {
                if (day_sub == 0) {
                    // When the hour fields differ by at most 1, minutes are shown: now 10:20
                    // against date 10:05 gives 15 plus the minute unit. When the minute fields
                    // match, the second fields are compared instead.
                    if (Math.abs(now.get(Calendar.HOUR_OF_DAY)
                            - c.get(Calendar.HOUR_OF_DAY)) <= 1) {
                        int minute = Math.abs(c.get(Calendar.MINUTE)- now.get(Calendar.MINUTE));
                        if (minute > 0) {
                            builder.append(minute + "");
                            builder.append(context.getString(R.string.str_minute));
                        } else {
                            int second = Math.abs(c.get(Calendar.SECOND)
                                            - now.get(Calendar.SECOND));
                            builder.append(second + "");
                            builder.append(context.getString(R.string.str_second));
                        }
                    } else {
                        // When the hours are two or more apart on the same day, the difference of
                        // the hour fields is shown. For example, 15 against 9 gives 6.
                        int hour = Math.abs(c.get(Calendar.HOUR_OF_DAY)
                                - now.get(Calendar.HOUR_OF_DAY));
                        builder.append( hour + "");
                        builder.append(context.getString(R.string.str_hour));
                    }
                    builder.append(befor_after);
                } else if (day_sub >= 1 && day_sub <= 2) {
                    int now_day = now.get(Calendar.DAY_OF_MONTH);
                    int date_day = c.get(Calendar.DAY_OF_MONTH);
                    // The sign of the difference picks the word. Negative means date is ahead (-1
                    // tomorrow, -2 the day after), positive means behind. The HH:mm time is then
                    // appended directly after the word.
                    switch (now_day - date_day) {
                        case -1:
                            builder.append(context.getString(R.string.str_tomorrow));
                            break;
                        case -2:
                            builder.append(context.getString(R.string.str_day_after_tomorrow));
                            break;
                        case 1:
                            builder.append(context.getString(R.string.str_yesterday));
                            break;
                        case 2:
                            builder.append(context.getString(R.string.str_day_before_yesterday));
                            break;
                    }
                    builder.append(timeFormat.format(c.getTime()));
                } else {
                    // Three or more days apart in the same month: the day count, the day unit, the
                    // before/after suffix and then the clock time.
                    int day = Math.abs(c.get(Calendar.DAY_OF_MONTH)
                            - now.get(Calendar.DAY_OF_MONTH));
                    builder.append(day + "");
                    builder.append(context.getString(R.string.str_day));
                    builder.append(befor_after);
                    builder.append(timeFormat.format(c.getTime()));
                }
            } else {
                // Different month in the same year. Calendar.MONTH is zero-based, so 1 is added
                // before pairing it with the month unit, then the day is paired with the day unit.
                int month = c.get(Calendar.MONTH) + 1;
                int day = c.get(Calendar.DAY_OF_MONTH);
                builder.append(month + context.getString(R.string.str_month));
                builder.append(day + context.getString(R.string.str_date_day));
            }
        } else {
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH) + 1;
            int day = c.get(Calendar.DAY_OF_MONTH);
            // Different year: a numeric date with a four-digit year and two-digit month and day,
            // so month 3 and day 5 appear as 03 and 05.
            builder.append(String.format("%04d-%02d-%02d", year, month, day));
        }

        return builder.toString();
    }

    /**
     * Parses compact yyyyMMdd text. parse with a ParsePosition returns null rather than throwing
     * on unreadable input. It also reads only as much of the string as the pattern needs, so
     * trailing characters are ignored.
     */
    public static Date getDateWithString(String string) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        Date currentTime_2 = null;

        try {
            currentTime_2 = formatter.parse(string, new ParsePosition(0));

            System.out.println(currentTime_2);
        } catch (ParseException e) {

            e.printStackTrace();
        }

        return currentTime_2;
    }
    
    /**
     * Same parsing behaviour for yyyy-MM-dd HH:mm:ss text, where HH is the 24-hour field.
     */
    public static Date getDateTimeWithString(String string) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date currentTime_2 = null;

        try {
            currentTime_2 = formatter.parse(string, new ParsePosition(0));

            System.out.println(currentTime_2);
        } catch (ParseException e) {

            e.printStackTrace();
        }

        return currentTime_2;
    }
    
    /**
     * Same parsing behaviour for yyyy-MM-dd. This is the parser behind isBeforeNowDate,
     * getDateDistance and getDateMonthDistance.
     */
    public static Date getDateIIWithString(String string) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date currentTime_2 = null;

        try {
            currentTime_2 = formatter.parse(string, new ParsePosition(0));

            System.out.println(currentTime_2);
        } catch (ParseException e) {

            e.printStackTrace();
        }

        return currentTime_2;
    }

    /**
     * Formats to eight-digit yyyyMMdd. isTodayWithDateTime compares two such strings for equality.
     */
    public static String getStringWithDate(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        String currentTime = "";

        try {
            currentTime = dateFormat.format(date);

            System.out.println("Current Date Time : " + currentTime);

        } catch (ParseException e) {

            e.printStackTrace();
        }

        return currentTime;
    }

    /**
     * yyyy-MM-dd display form, also combined with the weekday label by the *Dis* methods below.
     */
    public static String getStringDisplayWithDate(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String currentTime = "";

        try {

            currentTime = dateFormat.format(date);

            System.out.println("Current Date Time : " + currentTime);

        } catch (ParseException e) {

            e.printStackTrace();
        }

        return currentTime;
    }

    /**
     * Returns the weekDay entry for the date's day of week, or an empty string when the index
     * falls outside the table.
     */
    public static String getWeekDisplayWithDate(Date date) {
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(date);

        int index = calendar.get(Calendar.DAY_OF_WEEK);

        if (index >= 0 && index < weekDay.length)
            return weekDay[index];
        else
            return "";
    }
    
    /**
     * Full date and time on the 24-hour clock. getDateTimeStrWithNow and getDateTimeWithTimeLong
     * both format through here.
     */
    public static String getStringWithDateTime(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentTime = null;

        try {
            currentTime = dateFormat.format(date);

            System.out.println("Current Date Time : " + currentTime);

        } catch (ParseException e) {

            e.printStackTrace();
        }

        return currentTime;
    }
    
    /**
     * Keeps only hour and minute on the 24-hour clock.
     */
    public static String getTimeStringWithDateTime(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        String currentTime = null;

        try {
            currentTime = dateFormat.format(date);

            System.out.println("Current Date Time : " + currentTime);

        } catch (ParseException e) {

            e.printStackTrace();
        }

        return currentTime;
    }
    
    /**
     * Converts yyyy-MM-dd HH:mm:ss text to HH:mm. A time part of 14:30:59 becomes 14:30, because
     * the seconds are dropped rather than rounded.
     */
    public static String getTimeStrWithDateStr(String time){
    	Date date = DateUtils.getDateTimeWithString(time);
    	return DateUtils.getTimeStringWithDateTime(date);
    }
    

    public static String getStringWithNow() {
        Calendar cal = Calendar.getInstance();
        Date now = cal.getTime();
        return getStringWithDate(now);
    }
    
    public static String getStringDisDateWithNow() {
        Calendar cal = Calendar.getInstance();
        Date now = cal.getTime();
        return getStringDisplayWithDate(now);
    }
    
    public static String getDateTimeStrWithNow() {
        Calendar cal = Calendar.getInstance();
        Date now = cal.getTime();
        return getStringWithDateTime(now);
    }
    
    /**
     * The input uses yyyyMMdd, while the output is yyyy-MM-dd followed by a space and the weekday
     * label.
     */
    public static String getStringDisWithDateString(String date){
    	Date d = getDateWithString(date);
        return getStringDisplayWithDate(d) + " "+ getWeekDisplayWithDate(d);
    }
    
    public static String getDateWeekDisWithDate(Date date){
    	return getStringDisplayWithDate(date) + " "+ getWeekDisplayWithDate(date);
    }

    public static String getStringDisWithNow() {
        Calendar cal = Calendar.getInstance();
        Date now = cal.getTime();
        return getStringDisplayWithDate(now) + " "
                + getWeekDisplayWithDate(now);
    }
    
    /**
     * time is in seconds since the epoch. Multiplying by 1000 gives milliseconds, so 90 becomes
     * 90,000 ms.
     */
    public static String getDateTimeWithTimeLong(long time){
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time * 1000);
        return getStringWithDateTime(cal.getTime());
    }
    
    /**
     * Month label for a seconds-based timestamp. Calendar.MONTH runs from 0 to 11, matching
     * monthDay's twelve entries.
     */
    public static String getMonthDisplayWithDate(long time) {
    	
    	Calendar calendar = Calendar.getInstance();
    	
    	calendar.setTimeInMillis(time * 1000);

        int index = calendar.get(Calendar.MONTH);

        if (index >= 0 && index < 12)
            return monthDay[index];
        else
            return "";
    }
    
    /**
     * Day of month (1 to 31) of a seconds-based timestamp, as plain decimal text without padding,
     * so the fifth gives "5".
     */
    public static String getMonthDayDisplayWithDate(long time) {
    	Calendar calendar = Calendar.getInstance();
    	
    	calendar.setTimeInMillis(time * 1000);

        int index = calendar.get(Calendar.DAY_OF_MONTH);

        if (index >= 0 && index <= 31)
            return index + "";
        else
            return "";
    }

    /**
     * True when the seconds-based timestamp falls on the same local calendar day as now. This is
     * found by comparing yyyyMMdd strings, so the time of day does not matter.
     */
    public static boolean isTodayWithDateTime(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time * 1000);
        String date = getStringWithDate(calendar.getTime());
        String today = getStringWithNow();
        boolean isToday = date.equals(today);
        return isToday;
    }
    
}
