/*
 * Turns millisecond timestamps into display strings, compares two timestamps, and stores a "last
 * updated" label. String inputs are parsed with Long.parseLong and fall back to "" or 0 when the
 * input is bad. Every relative display path ends in compareTimeForGroup, which picks a format by
 * comparing the year, month and day with now. setUptateTime and getUptateTime share the static
 * mSharePre field and the "uptate_time" preferences file.
 */
package com.solrifen.njau.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Time.java定义了时间判断
 */
public class Time {
	private static SharedPreferences mSharePre;
	static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
	/**
	 * Month.day pattern with a 24-hour clock, used for the update label.
	 */
	private static SimpleDateFormat mDATE = new SimpleDateFormat("MM.dd HH:mm");

	public static String compareTime(long timeInMillis) {
		return compareTimeForGroup(timeInMillis);
	}

	/*
	 *compareTimeForGroup 将所有的时间格式展现统一
	 */
	@SuppressWarnings("deprecation")
	public static String compareTimeForGroup(long timeInMillis) {
		String info = "";
		Date d = new Date();
		Date newD = new Date(timeInMillis);
		// The deprecated Date getters use the local time zone; a different year gives the full
		// "yyyy-MM-dd HH:mm".
		if (newD.getYear() != d.getYear()) {
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			info = sdf2.format(Long.valueOf(timeInMillis));
		} else {// 同一年
			// Same day this year: the Chinese characters are not pattern letters, so they print as
			// they are, and 09:05 today gives "今天09:05"; other days show "MM-dd HH:mm".
			if (newD.getDate() == d.getDate() && newD.getMonth() == d.getMonth()) {
				SimpleDateFormat sdf2 = new SimpleDateFormat("今天HH:mm");
				info = sdf2.format(Long.valueOf(timeInMillis));
			} else {
				SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd HH:mm");
				info = sdf2.format(Long.valueOf(timeInMillis));
			}

		}
		return info;

	}

	@SuppressWarnings("deprecation")
	public static String compareTime(String timeInMillis) {
		String info = "";
		long timeInMillisL = 0;
		try {
			timeInMillisL = Long.parseLong(timeInMillis);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			// Input that is not numeric returns "" without formatting anything.
			return info;
		}
		return compareTimeForGroup(timeInMillisL);

	}

	/**
	 *  compareNoticeTime 去掉时间格式的时分秒
	 * @param timeInMillis
	 * @return
	 */
	public static String compareNoticeTime(String timeInMillis) {
		String info = "";
		long timeInMillisL = 0;
		try {
			timeInMillisL = Long.parseLong(timeInMillis);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return info;
		}
		// Keeps only the date, without the time of day.
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
		info = sdf2.format(Long.valueOf(timeInMillisL));
		return info;

	}

	@SuppressWarnings("deprecation")
	public static String compareFriendTime(String startTime) {
		long startTimeL = 0;
		try {
			startTimeL = Long.parseLong(startTime);
		} catch (Exception e) {
			try {
				// If parsing fails, an empty string stays at 0 and a string longer than 13
				// characters is cut to its first 13, so "1234567890123456" becomes 1234567890123;
				// otherwise the value stays 0 and is shown as a 1970 time.
				if (startTime.length() == 0) {
					startTimeL = 0;
				} else if (startTime.length() > 13) {
					startTimeL = Long.parseLong(startTime.substring(0, 13));

				} else {
					e.printStackTrace();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return compareTime(startTimeL);
	}

	@SuppressWarnings("deprecation")
	public static boolean comparedDateForMinute(String startTime, String endTime) {
		// The result is true unless start is strictly before end, so equal timestamps or a parse
		// failure also give true.
		boolean isbigthe = true;
		try {
			LogUtil.getLogger().d("----startTime=" + startTime + "------------endTime=" + endTime);
			Date d1 = new Date(Long.valueOf(startTime));
			Date d2 = new Date(Long.valueOf(endTime));
			LogUtil.getLogger().d(
					"--d1.getYear()==" + d1.getYear() + "-" + (d1.getMonth() + 1) + "-" + d1.getDate() + " d1.getHours()" + d1.getHours() + ":" + d1.getMinutes());
			LogUtil.getLogger().d("--d2.getYear()==" + d2.getYear() + "-" + (d2.getMonth() + 1) + "-" + d2.getDate() + " " + d2.getHours() + ":" + d2.getMinutes());
			if (d1.before(d2)) {
				isbigthe = false;
			} else if (d1.after(d2)) {
				isbigthe = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isbigthe;
	}

	/**
	 * 获取当前的年份
	 * 
	 * @return int
	 */
	public static int comparedYear() {
		// Stays 1970 only if formatting or parsing the current year throws.
		int year = 1970;
		SimpleDateFormat formatYMD = new SimpleDateFormat("yyyy");
		try {
			Date d1 = new Date();
			String mTime = "";
			mTime = formatYMD.format(d1);
			LogUtil.getLogger().d("--------mTime====" + mTime);
			year = Integer.parseInt(mTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return year;
	}

	public static String setUptateTime(Context mContext) {
		mSharePre = mContext.getSharedPreferences("uptate_time", 0);
		// The label is a string resource followed by the current time; it is saved and also
		// returned.
		String stime = mContext.getResources().getString(2131362195).toString() + mDATE.format(new Date());
		mSharePre.edit().putString("uptateTime", stime).commit();
		return stime;
	}

	public static String getUptateTime(Context mContext) {
		mSharePre = mContext.getSharedPreferences("uptate_time", 0);
		String ctime = mContext.getResources().getString(2131362195).toString() + mDATE.format(new Date());
		// Only the first call, when nothing is saved yet, writes a label; later calls return the
		// saved label unchanged.
		if (!mSharePre.contains("uptateTime")) {
			setUptateTime(mContext);
		}
		return mSharePre.getString("uptateTime", ctime);
	}
}
