/*
 * Converts between Date, epoch milliseconds and formatted strings, using the patterns given here.
 * Each call builds its own SimpleDateFormat. Parse failures become null or 0 instead of
 * exceptions. compareDate builds on string2Date.
 */
package fenlavo.stormcancerdoctor.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

	// 格式：年－月－日
	public static final String DATE_SMALL_STR = "yyyy-MM-dd";
	public static final String DATE_MINUTE_STR = "yyyy-MM-dd HH:mm";
	// 格式：年－月－日 小时：分钟：秒
	public static final String DATE_FULL_STR = "yyyy-MM-dd HH:mm:ss";
	// 格式：年月
	public static final String DATE_JFP_STR = "yyyyMM";

	public static final String DATE_KEY_STR = "yyMMddHHmmss";

	/**
	 * 日期转字符串
	 * 
	 * @param date
	 * @return str
	 */
	public static String date2String(Date date, String patt) {
		// Formats in the device's default time zone, unlike long2String.
		SimpleDateFormat df = new SimpleDateFormat(patt);
		return df.format(date);
	}

	/**
	 * 字符串转日期
	 * 
	 * @param date
	 * @return date，解析失败返回null
	 */
	public static Date string2Date(String date, String patt) {
		SimpleDateFormat df = new SimpleDateFormat(patt);
		Date dt;
		try {
			dt = df.parse(date);
		} catch (ParseException e) {
			dt = null;
			e.printStackTrace();
		}
		return dt;
	}

	/**
	 * 长整型转字符串（GMT+8）
	 * 
	 * @param date
	 */
	public static String long2String(long date, String patt) {
		SimpleDateFormat sd = new SimpleDateFormat(patt);
		// Fixed to GMT+8 whatever the device zone is, so the same millis can print differently
		// here than through date2String.
		sd.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		return sd.format(new Date(date));
	}

	/**
	 * 字符串转长整型，解析失败返回0
	 * 
	 * @param date
	 */
	public static long string2Long(String date, String patt) {
		// 0 also stands for the epoch, so a failed parse cannot be told apart from a real epoch
		// value.
		long l = 0;
		try {
			l = new SimpleDateFormat(patt).parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return l;
	}
	/**比较日期大小，解析失败的日期视为最早（同 string2Long 解析失败返回0）
     * @param date1 日期一
     * @param date2 日期二
     * @param patt  格式形式
     */
    public static int compareDate(String date1, String date2, String patt) {
        Date dt1 = string2Date(date1, patt);
        Date dt2 = string2Date(date2, patt);
        if (dt1 == null || dt2 == null) {
            // Unparseable dates sort first. If only dt1 fails: 0 - 1 = -1. If only dt2 fails: 1 -
            // 0 = 1. If both fail: 0.
            return (dt1 == null ? 0 : 1) - (dt2 == null ? 0 : 1);
        }
        return dt1.compareTo(dt2);
    }
}
