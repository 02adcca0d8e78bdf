package orbit.base.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>Title: TimeUtil</p>
 * <p>Description: 时间处理工具类</p>
 */
public class TimeUtil {

	/**
	 * 可以解析的时间格式，依次尝试
	 */
	private static final String[] PARSE_PATTERNS = {"yyyy-MM-dd HH:mm:ss.SSS", FormatUtil.FORMAT_TIME,
			FormatUtil.FORMAT_DATE, "HH:mm:ss", "HH:mm"};

	/**
	 * 将字符串解析为时间，支持yyyy-MM-dd HH:mm:ss.SSS、yyyy-MM-dd HH:mm:ss、yyyy-MM-dd
	 * 以及24小时制的HH:mm:ss、HH:mm
	 * @param time 时间字符串
	 * @return 时间，不能解析时返回null
	 */
	public static Date parseTime(String time) {
		if (time == null) return null;
		time = time.trim();
		// A pattern counts only if it consumes the whole string. Otherwise a date followed by a
		// time would stop early and be accepted by the date-only pattern.
		for (int i = 0; i < PARSE_PATTERNS.length; i++) {
			// A new formatter per attempt, since SimpleDateFormat is not thread-safe.
			SimpleDateFormat sdf = new SimpleDateFormat(PARSE_PATTERNS[i]);
			// Strict parsing rejects out-of-range fields such as month 13 or minute 60.
			sdf.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date date = sdf.parse(time, pos);
			// The time-only patterns give that time on the epoch day, in the default time zone.
			if (date != null && pos.getIndex() == time.length()) return date;
		}
		return null;
	}

	/**
	 * 按指定格式输出时间
	 * @param time 时间
	 * @param pattern 格式
	 * @return 格式化后的字符串
	 */
	public static String convTime(Date time, String pattern) {
		if (time == null) return null;
		return new SimpleDateFormat(pattern).format(time);
	}

	/**
	 * 将时间字符串转换为指定格式
	 * @param time 时间字符串
	 * @param pattern 格式
	 * @return 格式化后的字符串，不能解析时返回null
	 */
	public static String convTime(String time, String pattern) {
		return convTime(parseTime(time), pattern);
	}

	/**
	 * 两个时间相减
	 * @param start 开始时间
	 * @param end 结束时间
	 * @return end减去start的毫秒数
	 */
	public static long decTime(Date start, Date end) {
		// Negative when end is before start.
		return end.getTime() - start.getTime();
	}
}
