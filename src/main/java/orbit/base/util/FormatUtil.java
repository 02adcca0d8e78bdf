/*
 * Turns numbers, money amounts, percentages and dates into display strings, and fits strings to a
 * fixed width. Numeric text is parsed with Double.parseDouble and then formatted by a
 * java.text.DecimalFormat built from the pattern. Date and time values go to TimeUtil.convTime.
 * formatString(Object, ...) chooses one of these paths from a type name, and the width-fitting
 * formatString pads or cuts from a chosen side.
 */
package orbit.base.util;

/**
 * <p>Title: FormatUtil</p>
 *
 */
public class FormatUtil {

	/**
	 * Groups every three digits and always shows two decimals, so 1234.5 becomes 1,234.50 where
	 * the default locale uses comma and point.
	 */
	public static final String FORMAT_MONEY = "#,###,###,###,###,##0.00";

	public static final String FORMAT_DATE = "yyyy-MM-dd";

	public static final String FORMAT_TIME = "yyyy-MM-dd HH:mm:ss";

	/**
	 * The % suffix makes DecimalFormat multiply by 100, so 0.1234 becomes 12.34%.
	 */
	public static final String FORMAT_PERCENT = "####0.##%";

	public static final String TYPE_DATE = "date";

	public static final String TYPE_TIME = "time";

	public static final String TYPE_MONEY = "money";

	public static final String TYPE_NUMBER = "number";

	public static final String TYPE_PERCENT = "percent";

	/**
	 * Side constants for the width-fitting formatString. LEFT pads on the left and, when cutting,
	 * keeps the rightmost characters; any other value behaves as the right side.
	 */
	public static final int LEFT = 0;

	public static final int RIGHT = 1;


	public static String formatMoney(String number) {
		return formatNumber(number, FORMAT_MONEY);
	}

	public static String formatMoney(double number) {
		return formatNumber(number, FORMAT_MONEY);
	}

	public static String formatNumber(String number, String pattern) {
		if (number == null)
			return null;
		// Empty text yields an empty string rather than a parse error; other non-numeric text
		// makes parseDouble throw NumberFormatException.
		if ("".equals(number))
			return "";
		double dNumber = Double.parseDouble(number);
		return formatNumber(dNumber, pattern);
	}

	public static String formatNumber(double number, String pattern) {
		String strResult = null;
		java.text.DecimalFormat df = new java.text.DecimalFormat(pattern);
		strResult = df.format(number);
		return strResult;
	}

	/**
	 * Builds a pattern of length zeros with no fraction digits, so fractions are rounded away. For
	 * example, 5 at length 3 gives 005, and 12345 formats as 12345 and is cut to 345.
	 */
	public static String formatNumber(double number, int length) {
		StringBuffer sbPattern = new StringBuffer();
		for (int i = 0; i < length; i++) {
			sbPattern.append("0");
		}
		String strResult = formatNumber(number, new String(sbPattern));
		if (strResult.length() > length) {
			// 如果格式化后的字符串长度大于指定位数，则截取尾部指定位数。
			strResult = strResult.substring(strResult.length() - length);
		}
		return strResult;
	}

	public static String formatNumber(String number, int length) {
		if (number == null)
			return null;
		if ("".equals(number))
			return "";
		double dNumber = Double.parseDouble(number);
		return formatNumber(dNumber, length);
	}

	/**
	 * Type names match ignoring case. An unknown type, or number with a null format, returns null.
	 * Money always uses FORMAT_MONEY and ignores format, and values that are not Date reach
	 * TimeUtil as their toString text.
	 */
	public static String formatString(Object value, String type, String format) {
		String strResult = null;
		if (value == null)
			return null;
		if (TYPE_DATE.equalsIgnoreCase(type)) {
			if (format == null)
				format = FORMAT_DATE;
			if (value instanceof java.util.Date)
				strResult = TimeUtil.convTime((java.util.Date) value, format);
			else
				strResult = TimeUtil.convTime(value.toString(), format);
		} else if (TYPE_TIME.equalsIgnoreCase(type)) {
			if (format == null)
				format = FORMAT_TIME;
			if (value instanceof java.util.Date) {
				strResult = TimeUtil.convTime((java.util.Date) value, format);
			} else
				strResult = TimeUtil.convTime(value.toString(), format);
		} else if (TYPE_NUMBER.equalsIgnoreCase(type)) {
			if (format != null) {
				strResult = formatNumber(value.toString(), format);
			}
		} else if (TYPE_MONEY.equalsIgnoreCase(type)) {
			strResult = formatMoney(value.toString());
		} else if (TYPE_PERCENT.equalsIgnoreCase(type)) {
			if (format == null)
				format = FORMAT_PERCENT;
			strResult = formatNumber(value.toString(), format);
		}
		return strResult;
	}

	/**
	 * Returns exactly len characters. For example, "42" at 5 with '0' gives 00042 on LEFT and
	 * 42000 otherwise, and "123456" at 4 gives 3456 on LEFT and 1234 otherwise.
	 */
	public static String formatString(String str, int len, char fillChar,
			int side) {
		if (str == null)
			return null;
		if (len == 0)
			return "";
		if (str.length() > len) {
			// 如果原字符串长度大于指定位数，则采用截取的方式处理
			if (side == LEFT) {
				str = str.substring(str.length() - len);
			} else {
				str = str.substring(0, len);
			}
		} else if (str.length() < len) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < len - str.length(); i++) {
				sb.append(fillChar);
			}
			// On LEFT the fill goes before the text; otherwise the text is inserted in front of
			// the fill, so the fill trails.
			if (side == LEFT)
				sb.append(str);
			else
				sb.insert(0, str);
			str = sb.toString();
			return str;
		} else {
			return str;
		}
		return str;
	}
}
