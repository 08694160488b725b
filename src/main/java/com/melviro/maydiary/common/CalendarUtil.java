/*
 * Converts a Gregorian date into its lunar month and day when constructed, then toString picks one
 * short label for a calendar cell. The constructor walks whole lunar years and then months, leap
 * month included, from a fixed base day using bit fields of LUNAR_INFO. toString checks lunar
 * festivals, New Year's Eve, solar terms from an approximate sun longitude and solar festivals in
 * that order, and falls back to the lunar day name.
 */
package com.melviro.maydiary.common;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * 农历：由公历日期算出农历、节气和节日的简短文字
 */
public class CalendarUtil {
	// 1900-2100年农历数据：低4位闰月，4-15位各月大小（1为30天），第16位闰月大小
	private static final int[] LUNAR_INFO = { 0x04bd8, 0x04ae0, 0x0a570,
			0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
			0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0,
			0x0ada2, 0x095b0, 0x14977, 0x04970, 0x0a4b0, 0x0b4b5, 0x06a50,
			0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970, 0x06566,
			0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0,
			0x1c8d7, 0x0c950, 0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4,
			0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557, 0x06ca0, 0x0b550,
			0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950,
			0x06aa0, 0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260,
			0x0f263, 0x0d950, 0x05b57, 0x056a0, 0x096d0, 0x04dd5, 0x04ad0,
			0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
			0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40,
			0x0af46, 0x0ab60, 0x09570, 0x04af5, 0x04970, 0x064b0, 0x074a3,
			0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0, 0x0c960,
			0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0,
			0x092d0, 0x0cab5, 0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9,
			0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930, 0x07954, 0x06aa0,
			0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65,
			0x0d530, 0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0,
			0x1d0b6, 0x0d250, 0x0d520, 0x0dd45, 0x0b5a0, 0x056d0, 0x055b2,
			0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
			0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50,
			0x06b20, 0x1a6c4, 0x0aae0, 0x092e0, 0x0d2e3, 0x0c960, 0x0d557,
			0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4, 0x052d0,
			0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4,
			0x0a5b0, 0x052b0, 0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50,
			0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160, 0x0e968, 0x0d520,
			0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150,
			0x0f252, 0x0d520 };
	private static final String[] TERM_NAMES = { "小寒", "大寒", "立春", "雨水",
			"惊蛰", "春分", "清明", "谷雨", "立夏", "小满", "芒种", "夏至", "小暑", "大暑",
			"立秋", "处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至" };
	private static final String[] MONTH_NAMES = { "正", "二", "三", "四", "五",
			"六", "七", "八", "九", "十", "冬", "腊" };
	private static final String[] NUMBERS = { "一", "二", "三", "四", "五", "六",
			"七", "八", "九", "十" };
	private static final String[] LUNAR_FESTIVALS = { "0101春节", "0115元宵",
			"0505端午", "0707七夕", "0715中元", "0815中秋", "0909重阳", "1208腊八",
			"1223小年" };
	private static final String[] SOLAR_FESTIVALS = { "0101元旦", "0214情人节",
			"0308妇女节", "0312植树节", "0401愚人节", "0501劳动节", "0504青年节",
			"0601儿童节", "0701建党节", "0801建军节", "0910教师节", "1001国庆节",
			"1225圣诞节" };

	/**
	 * year, month (1 to 12) and day are the Gregorian date; lunarMonthDays keeps the length of the
	 * month the date falls in, which toString uses to spot the last day of the twelfth month.
	 */
	private int year, month, day;
	private int lunarMonth, lunarDay, lunarMonthDays;
	private boolean leap;

	public CalendarUtil(Calendar cal) {
		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH) + 1;
		day = cal.get(Calendar.DAY_OF_MONTH);
		// Whole days from the base day: both instants are UTC midnights, so the difference divides
		// evenly by 86400000. An offset of 0 ends as lunar year 1900, month 1, day 1; the date
		// must not be before the base day and its lunar year must lie inside LUNAR_INFO.
		int offset = (int) ((utc(year, month - 1, day) - utc(1900, 0, 31)) / 86400000L);
		int lunarYear = 1900;
		while (offset >= yearDays(lunarYear)) {
			offset -= yearDays(lunarYear);
			lunarYear++;
		}
		int leapMonth = LUNAR_INFO[lunarYear - 1900] & 0xf;
		lunarMonth = 1;
		while (true) {
			lunarMonthDays = monthDays(lunarYear, lunarMonth);
			if (offset < lunarMonthDays) {
				break;
			}
			offset -= lunarMonthDays;
			// The leap month comes right after the regular month with the same number; if the date
			// lies in it, leap stays true and the loop stops with lunarMonth still holding that
			// number.
			if (lunarMonth == leapMonth && !leap) {
				leap = true;
				lunarMonthDays = leapDays(lunarYear);
				if (offset < lunarMonthDays) {
					break;
				}
				offset -= lunarMonthDays;
				leap = false;
			}
			lunarMonth++;
		}
		lunarDay = offset + 1;
	}

	private static long utc(int y, int m, int d) {
		Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(y, m, d);
		return c.getTimeInMillis();
	}

	private static int leapDays(int y) {
		if ((LUNAR_INFO[y - 1900] & 0xf) == 0) {
			return 0;
		}
		return (LUNAR_INFO[y - 1900] & 0x10000) != 0 ? 30 : 29;
	}

	private static int monthDays(int y, int m) {
		// Month m is read from bit 16 - m, so month 1 is bit 15 and month 12 is bit 4; a set bit
		// means 30 days.
		return (LUNAR_INFO[y - 1900] & (0x10000 >> m)) != 0 ? 30 : 29;
	}

	private static int yearDays(int y) {
		int sum = leapDays(y);
		for (int m = 1; m <= 12; m++) {
			sum += monthDays(y, m);
		}
		return sum;
	}

	// 太阳视黄经（度），Meeus低精度算法，ms为UTC毫秒
	private static double sunLongitude(long ms) {
		double t = (ms / 86400000D - 10957.5D) / 36525D;
		double m = Math.toRadians(357.52911D + 35999.05029D * t);
		double l = 280.46646D + 36000.76983D * t + (1.914602D - 0.004817D * t)
				* Math.sin(m) + 0.019993D * Math.sin(2 * m) + 0.000289D
				* Math.sin(3 * m) - 0.00569D - 0.00478D
				* Math.sin(Math.toRadians(125.04D - 1934.136D * t));
		// Normalizes into [0, 360) also for a negative l, e.g. -10 becomes 350.
		return (l % 360D + 360D) % 360D;
	}

	private static String find(String[] festivals, int m, int d) {
		// Builds a four-digit month-day key, e.g. m=5, d=5 gives 10505 and then "0505", matched
		// against the first four characters of each entry.
		String key = String.valueOf(10000 + m * 100 + d).substring(1);
		for (String festival : festivals) {
			if (festival.startsWith(key)) {
				return festival.substring(4);
			}
		}
		return null;
	}

	@Override
	public String toString() {
		String text = null;
		if (!leap) {
			text = find(LUNAR_FESTIVALS, lunarMonth, lunarDay);
			// The last day of month 12 is New Year's Eve and overrides any lunar festival; days of
			// a leap month get neither.
			if (lunarMonth == 12 && lunarDay == lunarMonthDays) {
				text = "除夕";
			}
		}
		// 北京时间当天内太阳黄经跨过15度的整数倍即为节气
		long start = utc(year, month - 1, day) - 8 * 3600000L;
		// start is the UTC time of midnight in Beijing time, eight hours ahead of UTC; k is the
		// 15-degree sector at the day's end, compared below with the sector at its start.
		int k = (int) (sunLongitude(start + 86400000L) / 15);
		if (text == null && k != (int) (sunLongitude(start) / 15)) {
			// The +5 maps the sector index to TERM_NAMES order: k=19 gives index 0, k=0 gives
			// index 5.
			text = TERM_NAMES[(k + 5) % 24];
		}
		if (text == null) {
			text = find(SOLAR_FESTIVALS, month, day);
		}
		if (text != null) {
			return text;
		}
		if (lunarDay == 1) {
			return (leap ? "闰" : "") + MONTH_NAMES[lunarMonth - 1] + "月";
		}
		if (lunarDay == 10) {
			return "初十";
		}
		if (lunarDay == 20) {
			return "二十";
		}
		if (lunarDay == 30) {
			return "三十";
		}
		String[] prefix = { "初", "十", "廿" };
		// Days 10, 20 and 30 are handled above because lunarDay % 10 - 1 would be -1; otherwise
		// day 5 gives 初五, 15 gives 十五 and 23 gives 廿三.
		return prefix[lunarDay / 10] + NUMBERS[lunarDay % 10 - 1];
	}
}
