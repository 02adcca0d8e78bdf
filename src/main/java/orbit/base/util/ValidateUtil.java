/*
 * Static predicates that test whether a value is empty, a time, a number, an integer, positive,
 * divisible, regex-matching or inside a time range. Strings are parsed with Double, Integer,
 * Jakarta RE or TimeUtil.parseTime. Number and regex parse failures are caught and reported as
 * false, and a null TimeUtil result counts as invalid.
 */
package orbit.base.util;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

import org.apache.regexp.RE;

/**
 * 校验处理.
 */
public class ValidateUtil {
	public static boolean isNull(Object parameter) {
		if (parameter == null) {
			return true;
		}

		return false;
	}

	public static boolean isEmpty(Object parameter) {
		if (parameter == null) {
			return true;
		}

		// Whitespace-only strings are not empty. Primitive arrays such as int[] are not Object[],
		// so they count as non-empty, like any other non-null object.
		if (parameter instanceof String) {
			String strPara = (String) parameter;

			if (strPara.equals("")) {
				return true;
			}
		} else if (parameter instanceof Collection) {
			Collection vPara = (Collection) parameter;

			return vPara.isEmpty();
		} else if (parameter instanceof Map) {
			Map mPara = (Map) parameter;

			return mPara.isEmpty();
		} else if (parameter instanceof Object[]) {
			Object[] astrPara = (Object[]) parameter;

			if (astrPara.length == 0) {
				return true;
			}
		}

		return false;
	}

	public static boolean notEmpty(Object parameter) {
		return !isEmpty(parameter);
	}

	public static boolean isTime(Object parameter) {
		if (parameter == null) {
			return false;
		}

		if (parameter instanceof Date) {
			return true;
		} else if (parameter instanceof String) {
			if (TimeUtil.parseTime((String) parameter) == null) {
				return false;
			} else {
				return true;
			}
		}

		return false;
	}

	public static boolean isNumber(Object parameter) {
		if (parameter == null) {
			return false;
		}

		if (parameter instanceof Number) {
			return true;
		} else if (parameter instanceof String) {
			try {
				// Double.valueOf also accepts forms like "1e3" or " 5 "; "NaN", "Infinity" and
				// overflows such as "1e400" are rejected by the checks below.
				double d = Double.valueOf((String) parameter);

				if (Double.isInfinite(d)) {
					return false;
				}

				if (!Double.isNaN(d)) {
					return true;
				}

				return false;
			} catch (Exception e) {
				return false;
			}
		}

		return false;
	}

	public static boolean isPlus(Object parameter) {
		if (parameter == null) {
			return false;
		}

		if (parameter instanceof Number) {
			if (((Number) parameter).doubleValue() > 0) {
				return true;
			}

			return false;
		} else if (parameter instanceof String) {
			try {
				// Strictly positive: zero, negatives and "NaN" give false.
				double d = Double.valueOf((String) parameter);

				if (d > 0) {
					return true;
				}

				return false;
			} catch (Exception e) {
				return false;
			}
		}

		return false;
	}

	public static boolean isPlusInt(Object parameter) {
		// Both checks must pass, so "1.0" fails isInt and "0" fails isPlus.
		if (isInt(parameter) && isPlus(parameter)) {
			return true;
		}

		return false;
	}

	public static boolean isInt(Object parameter) {
		try {
			// Relies on toString, so Integer 5 passes but Double 5.0 ("5.0") and values outside
			// int range fail. Null throws inside the try and gives false.
			Integer.valueOf(parameter.toString());

			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isDivideExactly(Object dividend, Object divisor) {
		try {
			double dDividend = Double.parseDouble(dividend.toString());
			double dDivisor = Double.parseDouble(divisor.toString());

			return isDivideExactly(dDividend, dDivisor);
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isDivideExactly(double dividend, double divisor) {
		// A zero divisor gives NaN, so false. Fractions can fail: 0.3 % 0.1 is not 0, while 10 %
		// 2.5 is.
		if ((dividend % divisor) == 0) {
			return true;
		}

		return false;
	}

	public static boolean isEmail(Object parameter) {
		// Only checks for text, an @, text, a dot and text; non-strings are tested by their
		// toString.
		return isMatch(parameter, ".+@.+\\..+");
	}

	public static boolean isMatch(Object parameter, String regexp) {
		if (parameter == null) {
			return false;
		}

		RE re = null;

		// An invalid regexp gives false instead of throwing.
		try {
			re = new RE(regexp);
		} catch (Exception e) {
			return false;
		}

		return re.match(parameter.toString());
	}

	public static boolean isBetweenTime(Object startTime, Object time, Object endTime) {
		Date dateStartTime = null;
		Date dateTime = null;
		Date dateEndTime = null;

		if (startTime instanceof Date) {
			dateStartTime = (Date) startTime;
		} else if (startTime instanceof String) {
			dateStartTime = TimeUtil.parseTime((String) startTime);
		}

		if (time instanceof Date) {
			dateTime = (Date) time;
		} else if (time instanceof String) {
			dateTime = TimeUtil.parseTime((String) time);
		}

		if (endTime instanceof Date) {
			dateEndTime = (Date) endTime;
		} else if (endTime instanceof String) {
			dateEndTime = TimeUtil.parseTime((String) endTime);
		}

		// Any argument that is neither a Date nor a string TimeUtil can parse leaves its Date null
		// and gives false.
		if ((dateTime == null) || (dateStartTime == null) || (dateEndTime == null)) {
			return false;
		}

		if (TimeUtil.decTime(dateStartTime, dateTime) < 0) {
			return false;
		}

		if (TimeUtil.decTime(dateTime, dateEndTime) < 0) {
			return false;
		}

		return true;
	}
}
