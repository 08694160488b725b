/*
 * Converts between Date values and fixed-pattern strings for display, sorting and parsing, and
 * renders weekdays with Chinese characters. Every method builds its own SimpleDateFormat or
 * Calendar per call, so no formatter state is shared between threads. All results follow the
 * device's default time zone and locale. Formatting methods take a Date and return text. The three
 * parse methods return null instead of throwing on null or unmatched input, printing the failure
 * to standard output. getMDHM chains both directions, parsing "yyyy-MM-dd HH:mm" text and
 * reformatting it.
 */
package com.melviro.maydiary.common;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateFormatHelper 
{
	/**
	 * Eight-digit day key, e.g. 2024-03-05 gives "20240305".
	 */
	public static String getYYYYMMDD(Date currentDate)
	{
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd");
		return sDateFormat.format(currentDate);
	}
	
	public static String getYYYYMM(Date currentDate)
	{
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMM");
		return sDateFormat.format(currentDate);
	}
	
	public static String getMMDD(Date currentDate)
	{
		SimpleDateFormat sDateFormat = new SimpleDateFormat("MMdd");
		return sDateFormat.format(currentDate);
	}
	/**
	 * Fourteen digits from year down to second with every field zero-padded, so for four-digit
	 * years comparing these strings as text orders them by time, e.g. "20240305091530" sorts
	 * before "20240305101500".
	 */
	public static String getSortTime(Date currentDate)
	{
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		return sDateFormat.format(currentDate);
	}
	public static String getYMDHMS(Date currentDate)
	{
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sDateFormat.format(currentDate);
	}
	public static String getYY(Date currentDate){
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy");
		return sDateFormat.format(currentDate);
	}
	public static String getMM(Date currentDate){
		SimpleDateFormat sDateFormat = new SimpleDateFormat("MM");
		return sDateFormat.format(currentDate);
	}
	/**
	 * Month without its leading zero: "03" becomes "3" while "10" to "12" are returned unchanged.
	 */
	public static String getMMNoZero(Date currentDate){
		SimpleDateFormat sDateFormat = new SimpleDateFormat("MM");
		String date = sDateFormat.format(currentDate);
		if(date != null && date.length()>1){
			if(date.substring(0, 1).equals("0")){
				date = date.substring(1, 2);
			}
		}
		return date;
	}
	public static String getdd(Date currentDate){
		SimpleDateFormat sDateFormat = new SimpleDateFormat("dd");
		return sDateFormat.format(currentDate);
	}
	/**
	 * Day of month without its leading zero: "07" becomes "7" while "10" to "31" are returned
	 * unchanged.
	 */
	public static String getddNoZero(Date currentDate){
		SimpleDateFormat sDateFormat = new SimpleDateFormat("dd");
		String date = sDateFormat.format(currentDate);
		if(date != null && date.length()>1){
			if(date.substring(0, 1).equals("0")){
				date = date.substring(1, 2);
			}
		}
		return date;
	}
	
	public static String getHHmm(Date currentDate){
		SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm");
		return sDateFormat.format(currentDate);
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" text. Null input or a parse failure yields null. Parsing is
	 * lenient by default, so "2024-02-30 00:00:00" rolls over to 1 March, and any text after a
	 * matching prefix is ignored.
	 */
	public static Date StrToDate(String strdate) 
	{
		Date date = null;
		if (strdate == null) 
		{
			date = null;
		} 
		else 
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try 
			{
				date = new Date(sdf.parse(strdate).getTime());
			} 
			catch (Exception e) 
			{
				System.out.println("StrToDate() " + strdate + " err:" + e);
			}
		}
		return date;
	}
	/**
	 * Same contract as StrToDate but for the date-only pattern, so the resulting Date falls at
	 * midnight local time on that day.
	 */
	public static Date getYMDDate(String strdate){
		Date date = null;
		if (strdate == null) 
		{
			date = null;
		} 
		else 
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try 
			{
				date = new Date(sdf.parse(strdate).getTime());
			} 
			catch (Exception e) 
			{
				System.out.println("StrToDate() " + strdate + " err:" + e);
			}
		}
		return date;
	}
	/**
	 * Has no explicit null check: a null string makes parse throw, and the catch turns that into a
	 * logged null result, as the other parsers do.
	 */
	public static Date getYMDHMDate(String datestr) {
		Date date = null;
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			date = new Date(sDateFormat.parse(datestr).getTime());
		} catch (Exception e) {
			System.out.println("StrToDate() " + datestr + " err:" + e);
		}

		return date;
	}
	/**
	 * Takes no argument and reads the current clock, returning the seconds field from "00" to
	 * "59".
	 */
	public static String getSecond(){
		SimpleDateFormat sDateFormat = new SimpleDateFormat("ss");
		return sDateFormat.format(new Date());
	}
	public static String getYMDHM(Date currentDate){
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sDateFormat.format(currentDate);
	}
	/**
	 * Returns Calendar's numbering in the default time zone, 1 for Sunday through 7 for Saturday.
	 */
	public static int getDayOfWeek(Date date){
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.DAY_OF_WEEK);
	}
	/**
	 * 获取周几+时间
	 * @return
	 */
	public static String getWeekAndTime(Date date){
		// Maps day numbers 1 (Sunday) to 7 (Saturday) to Chinese weekday characters and appends
		// the 24-hour time, e.g. a Wednesday at 09:05 gives "星期三 09:05".
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		String weekDay = String.valueOf(cal.get(Calendar.DAY_OF_WEEK));
		if ("1".equals(weekDay)) {
			weekDay = "日";
		} else if ("2".equals(weekDay)) {
			weekDay = "一";
		} else if ("3".equals(weekDay)) {
			weekDay = "二";
		} else if ("4".equals(weekDay)) {
			weekDay = "三";
		} else if ("5".equals(weekDay)) {
			weekDay = "四";
		} else if ("6".equals(weekDay)) {
			weekDay = "五";
		} else if ("7".equals(weekDay)) {
			weekDay = "六";
		}
		SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm");
		String time = sDateFormat.format(date);
		return "星期"+weekDay+" "+time;
	};
	/**
	 * Uses the same weekday mapping as getWeekAndTime but reads the caller's Calendar as it is
	 * set, including its time zone, and appends no time.
	 */
	public static String getWeek(Calendar cal){
		String weekDay = String.valueOf(cal.get(Calendar.DAY_OF_WEEK));
		if ("1".equals(weekDay)) {
			weekDay = "日";
		} else if ("2".equals(weekDay)) {
			weekDay = "一";
		} else if ("3".equals(weekDay)) {
			weekDay = "二";
		} else if ("4".equals(weekDay)) {
			weekDay = "三";
		} else if ("5".equals(weekDay)) {
			weekDay = "四";
		} else if ("6".equals(weekDay)) {
			weekDay = "五";
		} else if ("7".equals(weekDay)) {
			weekDay = "六";
		}
		return "星期"+weekDay;
	};
	/**
	 * Reformats "yyyy-MM-dd HH:mm" text as month, day and time with Chinese unit characters, e.g.
	 * "2024-03-05 09:30" gives "03月05日 09:30". When getYMDHMDate returns null, formatting it
	 * throws and the catch returns null.
	 */
	public static String getMDHM(String datestr) {
		String date;
		SimpleDateFormat sDateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
		try {
			date = sDateFormat.format(getYMDHMDate(datestr));
		} catch (Exception e) {
			date = null;
			System.out.println("StrToDate() " + datestr + " err:" + e);
		}

		return date;
	}
	/**
	 * 获取XXXX年XX月XX日
	 * @param date
	 * @return
	 */
	public static String getYMDStr(Date date){
		// Zero-pads year, month and day, e.g. 2024-03-05 gives "2024年03月05日".
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
		return sDateFormat.format(date);
	};
}
