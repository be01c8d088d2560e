package com.torbeno.core;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 共用常數與日期格式
 */
public class Constant {

	/** 版本格式, as the H/U keys of the server's version info (yyyy.MM.dd.HH) */
	public static final SimpleDateFormat versionSDF = new SimpleDateFormat("yyyy.MM.dd.HH", Locale.US);
	/** SQLite 日期時間格式 */
	public static final SimpleDateFormat sqliteDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	/** SQLite 日期格式 */
	public static final SimpleDateFormat sqliteDFS = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	/** 公司日期格式: 西元年 */
	public static final String DATE_FORMAT_WESTERN = "2";
	/** 民國年與西元年之差 */
	public static final int ROC_YEAR_OFFSET = 1911;

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * 依公司日期格式顯示日期: "2" gives yyyy/MM/dd, any other the ROC year (year less 1911).
	 */
	public static String getDateFormat(Date date, String dateFormat) {
		if (date == null)
			return "";
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int year = c.get(Calendar.YEAR);
		if (!DATE_FORMAT_WESTERN.equals(dateFormat))
			year -= ROC_YEAR_OFFSET;
		return String.format(Locale.US, "%d/%02d/%02d", year, c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * 將公司日期格式的文字轉為日期, null when it does not parse.
	 */
	public static Date getDateFromFormat(String text, String dateFormat) {
		if (isEmpty(text))
			return null;
		String[] parts = text.trim().split("/");
		if (parts.length != 3)
			return null;
		try {
			int year = Integer.parseInt(parts[0]);
			if (!DATE_FORMAT_WESTERN.equals(dateFormat))
				year += ROC_YEAR_OFFSET;
			Calendar c = Calendar.getInstance();
			c.setLenient(false);
			c.clear();
			c.set(year, Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
			return c.getTime();
		} catch (RuntimeException e) {
			return null;
		}
	}
}
