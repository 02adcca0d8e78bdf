/*
 * Pins down the results of FormatUtil, StringUtil and ValidateUtil for fixed inputs. It covers
 * money, percent, padded-number, date and padding formats; splitting, placeholder replacement,
 * byte-length cuts of CJK text, wildcard matching and similarity; and checks for numbers, email,
 * patterns, and date or time strings and ranges.
 */
package orbit.base.util;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class FormatStringValidateTest {

	@Test
	public void formats() {
		assertEquals("1,234,567.50", FormatUtil.formatMoney(1234567.5));
		assertEquals("0.00", FormatUtil.formatMoney("0"));
		assertEquals("12.5%", FormatUtil.formatString("0.125", FormatUtil.TYPE_PERCENT, null));
		assertEquals("00042", FormatUtil.formatNumber(42, 5));
		// When the number has more digits than the width, the leading digits are dropped: 12345 at
		// width 3 gives 345.
		assertEquals("345", FormatUtil.formatNumber(12345, 3));
		assertEquals("3.14", FormatUtil.formatString("3.14159", FormatUtil.TYPE_NUMBER, "0.00"));
		Calendar c = Calendar.getInstance();
		// Calendar months start at zero, so 1 here means February.
		c.set(2024, 1, 29, 13, 5, 9);
		Date date = c.getTime();
		assertEquals("2024-02-29", FormatUtil.formatString(date, FormatUtil.TYPE_DATE, null));
		assertEquals("2024-02-29 13:05:09", FormatUtil.formatString(date, FormatUtil.TYPE_TIME, null));
		// A string input is parsed first and then written in the given pattern, so the time part
		// is lost.
		assertEquals("2024/02/29", FormatUtil.formatString("2024-02-29 13:05:09", FormatUtil.TYPE_DATE, "yyyy/MM/dd"));
		// LEFT pads on the left; with RIGHT, a string longer than the width keeps its first
		// characters.
		assertEquals("0007", FormatUtil.formatString("7", 4, '0', FormatUtil.LEFT));
		assertEquals("ab", FormatUtil.formatString("abc", 2, ' ', FormatUtil.RIGHT));
	}

	@Test
	public void stringRules() {
		// Adjacent separators produce an empty piece, which is dropped, so four pieces become
		// three.
		assertEquals(Arrays.asList(new String[] {"a", "b", "c"}), Arrays.asList(StringUtil.split("a,b,,c", ",")));
		// A null argument is replaced by empty text.
		assertEquals("x=1, y=", StringUtil.replace("x={0}, y={1}", new String[] {"1", null}));
		Map paras = new HashMap();
		paras.put("name", "张三");
		assertEquals("你好张三", StringUtil.replace("你好{name}", paras));
		// Each CJK character counts as two bytes, so two characters give 4.
		assertEquals(4, StringUtil.getByteLength("中文"));
		assertEquals("a中", StringUtil.substringB("a中文", 0, 3));
		// A cut that would split a two-byte character stops before it: bytes 0 to 2 hold a and
		// half of the first CJK character, so only a remains.
		assertEquals("a", StringUtil.substringB("a中文", 0, 2));
		// A cut to 6 keeps 4 bytes of text plus two dots, and text shorter than the limit is
		// padded with spaces up to it.
		assertEquals("中文..", StringUtil.truncateB("中文内容很长", 6));
		assertEquals("ab  ", StringUtil.truncateB("ab", 4));
		assertTrue(StringUtil.matchWildcard("report-2024.txt", "report-*.txt"));
		assertTrue(StringUtil.matchWildcard("a1.txt", "a?.txt"));
		assertFalse(StringUtil.matchWildcard("a12.txt", "a?.txt"));
		// The dot in a wildcard pattern is literal, so X cannot stand in for it.
		assertFalse(StringUtil.matchWildcard("reportXtxt", "report*.txt"));
		// Three of the four characters agree, and the expected score is 0.75.
		assertEquals(0.75, StringUtil.sim("abcd", "abce"), 0.0001);
		assertEquals(1.0, StringUtil.sim("same", "same"), 0);
	}

	@Test
	public void valueChecks() {
		assertTrue(ValidateUtil.isInt("-12"));
		assertFalse(ValidateUtil.isInt("1.2"));
		assertTrue(ValidateUtil.isNumber("1.2e3"));
		assertFalse(ValidateUtil.isNumber("abc"));
		// isPlus accepts an object as well as a string, and zero does not count as positive.
		assertTrue(ValidateUtil.isPlus(new Integer(3)));
		assertFalse(ValidateUtil.isPlus("0"));
		assertTrue(ValidateUtil.isEmail("a.b@c.com"));
		assertFalse(ValidateUtil.isEmail("a.b.com"));
		assertTrue(ValidateUtil.isMatch("abc123", "^[a-z]+[0-9]+$"));
		assertTrue(ValidateUtil.isEmpty(new String[0]));
		// isTime accepts date, date-time and hour:minute strings as well as Date objects, and
		// rejects days and hours that do not exist.
		assertTrue(ValidateUtil.isTime("2024-02-29"));
		assertTrue(ValidateUtil.isTime("2024-02-29 23:59:59"));
		assertTrue(ValidateUtil.isTime("07:30"));
		assertTrue(ValidateUtil.isTime(new Date()));
		assertFalse(ValidateUtil.isTime("2023-02-29"));
		assertFalse(ValidateUtil.isTime("25:00"));
		assertFalse(ValidateUtil.isTime("yesterday"));
		assertTrue(ValidateUtil.isBetweenTime("2024-01-01", "2024-06-30 12:00:00", "2024-12-31"));
		// Both bounds count as inside, values in different formats can be compared, and an
		// unparseable value gives false rather than an exception.
		assertTrue(ValidateUtil.isBetweenTime("08:00", "08:00", "18:00"));
		assertFalse(ValidateUtil.isBetweenTime("08:00", "18:00:01", "18:00"));
		assertFalse(ValidateUtil.isBetweenTime("08:00", "bad", "18:00"));
	}
}
