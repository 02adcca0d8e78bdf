/*
 * Static string helpers: bitwise AND/OR on base-2 strings, positional masking, splitting and
 * placeholder replacement over commons-lang, charset conversion through byte arrays, and HTML
 * escaping. Byte-length slicing and padding count any char above 128 as two bytes; wildcard
 * patterns become anchored regexes, and edit distance gives a similarity score. complexFormat
 * chains many of these in a fixed order: null/empty substitutes, then decode table or FormatUtil
 * formatting, truncateB, mask, trim, case change, and finally HTML, charset and URL encoding. The
 * logger is the only field, so nothing is kept between calls.
 */
package orbit.base.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import orbit.base.collections.RowSet;
import orbit.base.exception.SysException;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.WordUtils;
import org.apache.regexp.RE;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 字符串操作.
 */
public class StringUtil {
	static final Logger logger = LoggerFactory.getLogger(StringUtil.class);

	/**
	 * 按位与.
	 */
	public static String and(String binaryStr1, String binaryStr2) {
		// Null on either side yields "0". Otherwise both strings are parsed base 2, e.g. "1100"
		// and "1010" give 8, returned as "1000". Non-binary digits or more than 63 significant
		// bits make Long.valueOf throw NumberFormatException.
		if (binaryStr1 == null) {
			return "0";
		}

		if (binaryStr2 == null) {
			return "0";
		}

		long l1 = Long.valueOf(binaryStr1, 2);
		long l2 = Long.valueOf(binaryStr2, 2);
		long lResult = l1 & l2;

		return Long.toBinaryString(lResult);
	}

	/**
	 * 按位或.
	 */
	public static String or(String binaryStr1, String binaryStr2) {
		// A null side returns the other string as given, unparsed, so "0011" comes back with its
		// leading zeros. Only when both are present is the result rebuilt from a long, e.g. "1100"
		// and "0011" give "1111".
		if (binaryStr1 == null) {
			if (binaryStr2 == null) {
				return "0";
			} else {
				return binaryStr2;
			}
		}

		if (binaryStr2 == null) {
			return binaryStr1;
		}

		long l1 = Long.valueOf(binaryStr1, 2);
		long l2 = Long.valueOf(binaryStr2, 2);
		long lResult = l1 | l2;

		return Long.toBinaryString(lResult);
	}

	/**
	 * 字符串掩码.
	 * 在原字符串基础上，若掩码对应位置为非屏蔽字符，则替换原字符串中对应位置的字符为掩码中对应字符.
	 */
	public static String mask(String str, String mask, char notMaskChar) {
		// Walks the full length of str. Where mask is shorter or null, the exception is caught and
		// the position counts as unmasked, so the original char stays. Example: "abcdef", mask
		// "##**", notMaskChar '#' gives "ab**ef". A null str throws NullPointerException here.
		StringBuffer sbResult = new StringBuffer(str);

		for (int i = 0; i < str.length(); i++) {
			char charTemp;

			try {
				charTemp = mask.charAt(i);
			} catch (Exception e) {
				charTemp = notMaskChar;
			}

			if (charTemp != notMaskChar) {
				sbResult.setCharAt(i, charTemp);
			}
		}

		return sbResult.toString();
	}

	//分割.

	public static String[] split(String str) {
		return split(str, null);
	}

	public static String[] split(String str, String delim) {
		// A null delimiter splits on whitespace; otherwise each char of delim is a separator.
		// Adjacent separators produce no empty tokens, unlike splitPreserveAllTokens: "a,,b" gives
		// [a, b] versus [a, , b].
		if (delim == null) {
			return StringUtils.split(str);
		} else {
			return StringUtils.split(str, delim);
		}
	}

	public static String[] splitPreserveAllTokens(String str, String delim) {
		if (delim == null) {
			return StringUtils.splitPreserveAllTokens(str);
		} else {
			return StringUtils.splitPreserveAllTokens(str, delim);
		}
	}

	public static List splitToList(String str) {
		return splitToList(str, null);
	}

	public static List splitToList(String str, String delim) {
		// Null input gives null rather than an empty list; tokens come from split, so its
		// delimiter and empty-token rules apply.
		if (str == null) {
			return null;
		}

		String[] astr = split(str, delim);
		List resultList = new ArrayList();

		for (int i = 0; i < astr.length; i++) {
			resultList.add(astr[i]);
		}

		return resultList;
	}

	/**
	 * Unlike split, delim is matched as a whole string, so "a::b:c" with "::" gives [a, b:c].
	 */
	public static String[] splitByWholeSeparator(String str, String delim) {
		return StringUtils.splitByWholeSeparator(str, delim);
	}

	public static List splitByWholeSeparatorToList(String str, String delim) {
		if (str == null) {
			return null;
		}

		String[] astr = splitByWholeSeparator(str, delim);
		List resultList = new ArrayList();

		for (int i = 0; i < astr.length; i++) {
			resultList.add(astr[i]);
		}

		return resultList;
	}

	/**
	 * 查找、替换.
	 */
	public static String replace(String str, String find, String replace) {
		return StringUtils.replace(str, find, replace);
	}

	public static String replace(String str, String[] paras) {
		if ((str == null) || (paras == null)) {
			return str;
		}

		// Substitutes {0}, {1}, ... in index order, with null values becoming "". Each pass works
		// on the previous result, so a value containing a later placeholder such as "{1}" is
		// replaced again. Example: "Hi {0}, {1}" with ["Ann", null] gives "Hi Ann, ".
		for (int i = 0; i < paras.length; i++) {
			String strValue = paras[i];

			if (strValue == null) {
				strValue = "";
			}

			str = replace(str, new StringBuffer("{").append(i)
				.append("}")
				.toString(), strValue);
		}

		return str;
	}

	public static String replace(String str, List paras) {
		if ((str == null) || (paras == null)) {
			return str;
		}

		// Same as the array form; elements must be Strings or the cast throws ClassCastException.
		for (int i = 0; i < paras.size(); i++) {
			String strValue = (String) paras.get(i);

			if (strValue == null) {
				strValue = "";
			}

			str = replace(str, new StringBuffer("{").append(i)
				.append("}")
				.toString(), strValue);
		}

		return str;
	}

	public static String replace(String str, Map paras) {
		if ((str == null) || (paras == null)) {
			return str;
		}

		// Placeholders are {key}, and keys and values must be Strings. The map's iteration order
		// matters only when a value contains another key's placeholder.
		for (Iterator i = paras.keySet()
			.iterator(); i.hasNext();) {
			String strKey = (String) i.next();
			String strValue = (String) paras.get(strKey);

			if (strValue == null) {
				strValue = "";
			}

			str = replace(str, new StringBuffer("{").append(strKey)
				.append("}")
				.toString(), strValue);
		}

		return str;
	}

	public static String overlay(String str, int start, int end, String overlay) {
		// The argument order differs from StringUtils.overlay, which takes the overlay text
		// second; the chars of str from start to end are replaced.
		return StringUtils.overlay(str, overlay, start, end);
	}

	/**
	 * 编码处理.
	 */
	public static String gbk2iso(String str) {
		// Encodes to GBK bytes and reads them as ISO-8859-1, one char per byte. iso2gbk reverses
		// this, since ISO-8859-1 maps every byte value to a char.
		return encode(str, "GBK", "ISO-8859-1");
	}

	public static String iso2gbk(String str) {
		return encode(str, "ISO-8859-1", "GBK");
	}

	public static String gb2iso(String str) {
		return encode(str, "GB2312", "ISO-8859-1");
	}

	public static String bytes2string(byte[] bytes) {
		return bytes2string(bytes, null);
	}

	public static String bytes2string(byte[] bytes, String encoding) {
		if (bytes == null) {
			return null;
		}

		try {
			// A null encoding uses the platform default charset. Any failure, such as an unknown
			// encoding name, is logged and rethrown as SysException rather than returning null.
			if (encoding == null) {
				return new String(bytes);
			} else {
				return new String(bytes, encoding);
			}
		} catch (Exception e) {
			logger.error("[UTIL]转换字节数组到字符串失败[{}]", encoding);

			throw new SysException("error.util.bytes2string", e);
		}
	}

	public static byte[] string2bytes(String str, String encoding) {
		if (str == null) {
			return null;
		}

		try {
			if (encoding == null) {
				return str.getBytes();
			} else {
				return str.getBytes(encoding);
			}
		} catch (Exception e) {
			logger.error("[UTIL]转换字符串到字节数组失败[{}][{}]", encoding, str);

			throw new SysException("error.util.string2bytes", e);
		}
	}

	public static byte[] string2bytes(String str) {
		return string2bytes(str, null);
	}

	public static String encode(String str, String from, String to) {
		// The text's bytes in charset from are decoded as charset to; a null from uses the default
		// charset. A null str stays null because both steps return null on null.
		return bytes2string(string2bytes(str, from), to);
	}

	public static String encode(String str, String to) {
		return encode(str, null, to);
	}

	public static String iso2gb(String str) {
		return encode(str, "ISO-8859-1", "GB2312");
	}

	/**
	 * HTML处理.
	 */
	public static String escapeHtml(String textStr) {
		return StringEscapeUtils.escapeHtml(textStr);
	}

	public static String unescapeHtml(String htmlStr) {
		return StringEscapeUtils.unescapeHtml(htmlStr);
	}

	public static String encodeHTML(String textStr) {
		if (textStr == null) {
			return null;
		}

		// Angle brackets are escaped before line breaks become <br>, otherwise the inserted tags
		// would be escaped too. "\r\n" is replaced before lone "\r" and "\n" so one CRLF yields
		// one <br>, not two.
		String htmlStr = replace(textStr, "<", "&lt;");

		htmlStr = replace(htmlStr, ">", "&gt;");
		htmlStr = replace(htmlStr, " ", "&nbsp;");
		htmlStr = replace(htmlStr, "\r\n", "<br>");
		htmlStr = replace(htmlStr, "\r", "<br>");
		htmlStr = replace(htmlStr, "\n", "<br>");

		return htmlStr;
	}

	public static String decodeHTML(String htmlStr) {
		if (htmlStr == null) {
			return null;
		}

		// Every <br> becomes "\r\n", so a lone "\n" passed through encodeHTML and back returns as
		// "\r\n".
		String textStr = replace(htmlStr, "&lt;", "<");

		textStr = replace(textStr, "&gt;", ">");
		textStr = replace(textStr, "&nbsp;", " ");
		textStr = replace(textStr, "<br>", "\r\n");

		return textStr;
	}

	/**
	 * 字符串操作.
	 */
	public static int getByteLength(String str) {
		// Sums the per-char widths, e.g. "ab中" gives 1+1+2 = 4. A null str throws
		// NullPointerException.
		int iLen = 0;

		for (int i = 0; i < str.length(); i++) {
			iLen += getByteLength(str.charAt(i));
		}

		return iLen;
	}

	public static int getByteLength(char c) {
		// Only chars strictly above 128 count as two, so char 128 itself counts as one.
		if (c > 128) {
			return 2;
		} else {
			return 1;
		}
	}

	public static String substringB(String str, int beginIndex, int endIndex) {
		if (beginIndex > endIndex) {
			throw new IllegalArgumentException(new StringBuffer("beginIndex:").append(beginIndex)
				.append(" > endIndex:")
				.append(endIndex)
				.toString());
		}

		StringBuffer sb = new StringBuffer();
		int iByteLen = getByteLength(str);
		int index = 0;
		char[] acStr = str.toCharArray();

		for (int i = 0; i < acStr.length && index <= iByteLen; i++) {
			int iCharlen = getByteLength(acStr[i]);

			// Offsets are byte offsets. A char is kept only if it starts at or after beginIndex
			// and ends at or before endIndex, so a two-byte char crossing a bound is dropped.
			// Example: "a中b" from 0 to 2 keeps 'a' (bytes 0-1) but not 中 (1-3) or b (3-4), giving
			// "a", one byte short.
			if ((beginIndex <= index) && (index + iCharlen < endIndex + 1)) {
				sb.append(acStr[i]);
			}

			index += iCharlen;
		}

		return sb.toString();
	}

	/**
	 * 把数组转换成字符串.
	 */
	public static String array2DBString(String[] strs) {
		return array2String(strs, "'", "'", ",");
	}

	public static String array2String(String[] strs, String quoteLeft, String quoteRight, String spliter) {
		String strResult = null;

		if (strs == null) {
			return null;
		}

		// Wraps each element in the quotes and joins with spliter, e.g. {"a","b"} gives "'a','b'".
		// An empty array leaves strResult null, so null is returned, not "". Null elements, quotes
		// or spliter appear as "null".
		for (int i = 0; i < strs.length; i++) {
			if (i == 0) {
				strResult = new StringBuffer(String.valueOf(quoteLeft)).append(strs[i])
					.append(quoteRight)
					.toString();
			} else {
				strResult = new StringBuffer(String.valueOf(strResult)).append(spliter)
					.append(quoteLeft)
					.append(strs[i])
					.append(quoteRight)
					.toString();
			}
		}

		return strResult;
	}

	/**
	 * 把列表转换成字符串.
	 */
	public static String list2DBString(List list) {
		return list2String(list, "'", "'", ",");
	}

	public static String list2String(List list, String quoteLeft, String quoteRight, String spliter) {
		String strResult = null;

		if (list == null) {
			return null;
		}

		// Same rules as array2String, using each element's toString form; an empty list returns
		// null.
		for (int i = 0; i < list.size(); i++) {
			if (i == 0) {
				strResult = new StringBuffer(String.valueOf(quoteLeft)).append(list.get(i))
					.append(quoteRight)
					.toString();
			} else {
				strResult = new StringBuffer(String.valueOf(strResult)).append(spliter)
					.append(quoteLeft)
					.append(list.get(i))
					.append(quoteRight)
					.toString();
			}
		}

		return strResult;
	}

	/**
	 * 字典项解码.
	 */
	public static String decode(String str, Map ddMap) {
		// Returns the mapped value when ddMap has a non-null entry for str, otherwise str
		// unchanged.
		if (ddMap != null) {
			String strDecode = (String) ddMap.get(str);

			if (strDecode != null) {
				str = strDecode;
			}
		}

		return str;
	}

	/**
	 * 正则表达式处理.
	 */
	public static String wildcard2regexp(String str) {
		StringBuffer sb = new StringBuffer();

		// The ^ and $ force the match to cover the whole string. ? becomes exactly one char, * any
		// run, and the listed metacharacters are escaped to match literally. Example: "a*.txt"
		// gives "^a(.*)\.txt$".
		sb.append("^");

		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);

			switch (c) {
			case '?':
				sb.append("(.{1})");

				break;

			case '*':
				sb.append("(.*)");

				break;

			case ':':
			case '\\':
			case '.':
			case '+':
			case '^':
			case '$':
			case '{':
			case '}':
			case '|':
			case '(':
			case ')':
			case '[':
			case ']':
			case ',':
				sb.append("\\");
				sb.append(c);

				break;

			default:
				sb.append(c);
			}
		}

		sb.append("$");

		return sb.toString();
	}

	public static boolean matchRegexp(String str, String pattern) {
		// Any exception, including an invalid pattern, yields false instead of propagating.
		try {
			RE re = new RE(pattern);

			return re.match(str);
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean matchWildcard(String str, String pattern) {
		return matchRegexp(str, wildcard2regexp(pattern));
	}

	public static String getCommonPrefix(String str1, String str2) {
		return StringUtils.getCommonPrefix(new String[] {
				str1, str2
			});
	}

	public static String getCommonPrefix(String str1, String str2, String delim) {
		String str = StringUtils.getCommonPrefix(new String[] {
				str1, str2
			});

		// The raw prefix is kept only when it equals one input whole. Otherwise it is cut back to
		// before its last delim, or "" if it has none. With ".": "a.b.c" and "a.b.d" share "a.b."
		// and give "a.b"; "a.bc" and "a.bd" share "a.b" and give "a".
		if (str.equals(str1) || str.equals(str2)) {
			return str;
		}

		if (str.indexOf(delim) < 0) {
			return "";
		} else {
			return StringUtils.substringBeforeLast(str, delim);
		}
	}

	/**
	 * 格式化
	 */
	public static String complexFormat(Object value, String type, String format, String mask, char notMaskChar, RowSet decodeRs, String decodeKey, String decodeValue, String decodeString, String ifNull, String ifEmpty, boolean trim, String toCase, boolean html, String encoding, String urlEncoding, int minLen, int maxLen, String minOmit, String maxOmit, char fill) {
		String strValue = null;

		// A null value takes ifNull and skips every value step below, but a non-null ifNull still
		// gets the HTML and encoding steps at the end. ifEmpty applies only when non-null and
		// value equals "".
		if (value == null) {
			strValue = ifNull;
		} else if ((ifEmpty != null) && value.equals("")) {
			strValue = ifEmpty;
		} else {
			//处理解码表
			HashMap hmDecode = new HashMap();

			// decodeString has the form "key:value,key:value"; an entry without a colon maps its
			// key to "".
			if (decodeString != null) {
				String[] astrDecodes = split(decodeString, ",");

				for (int i = 0; i < astrDecodes.length; i++) {
					String[] astrDecode = split(astrDecodes[i], ":");

					hmDecode.put(astrDecode[0], astrDecode.length > 1 ? astrDecode[1] : "");
				}
			}

			// Row-set pairs are added after decodeString, so they override equal keys. The cursor
			// is reset so every row is read, and the loop moves the row set's own cursor.
			if ((decodeRs != null) && (decodeKey != null) && (decodeValue != null)) {
				decodeRs.cursorReset();

				while (decodeRs.moveNext()) {
					String strDecodeKey = decodeRs.getString(decodeKey);
					String strDecodeValue = decodeRs.getString(decodeValue);

					if ((strDecodeKey != null) && (strDecodeValue != null)) {
						hmDecode.put(strDecodeKey, strDecodeValue);
					}
				}
			}

			// When any decode entry exists, type and format are ignored. An unmatched value falls
			// back to the "default" entry, and without one keeps its toString form.
			if (hmDecode.size() > 0) {
				strValue = value.toString();

				String strDecode = (String) hmDecode.get(strValue);

				if (strDecode != null) {
					strValue = strDecode;
				} else {
					String strDefault = (String) hmDecode.get("default");

					if (strDefault != null) {
						strValue = strDefault;
					}
				}
			} else {
				//处理待处理字段
				if (type != null) {
					strValue = FormatUtil.formatString(value, type, format);
				} else {
					strValue = value.toString();
				}
			}

			//处理截断
			strValue = truncateB(strValue, minLen, maxLen, minOmit, maxOmit, fill);

			//处理掩码
			if (mask != null) {
				// Masking runs after truncateB, so mask positions refer to the truncated or padded
				// text. The trim that follows may strip space padding just added.
				strValue = mask(strValue, mask, notMaskChar);
			}

			//处理去除空格
			if (trim) {
				strValue = strValue.trim();
			}

			//处理转换大小写
			if (toCase != null) {
				// Only "U" or "L", in either case, change case; other values are ignored.
				if (toCase.equalsIgnoreCase("U")) {
					strValue = strValue.toUpperCase();
				} else if (toCase.equalsIgnoreCase("L")) {
					strValue = strValue.toLowerCase();
				}
			}
		}

		//HTML处理、编码处理等
		if (strValue != null) {
			// These final steps also run on ifNull and ifEmpty substitutes. An unsupported
			// urlEncoding throws SysException, unlike urlEncode, which returns the input.
			if (html) {
				strValue = encodeHTML(strValue);
			}

			if (encoding != null) {
				strValue = encode(strValue, encoding);
			}

			if (urlEncoding != null) {
				try {
					strValue = URLEncoder.encode(strValue, urlEncoding);
				} catch (UnsupportedEncodingException e) {
					throw new SysException(e);
				}
			}
		}

		return strValue;
	}

	public static String urlEncode(String str, String encoding) {
		// A null or empty encoding returns str as is. An unsupported one is logged as a warning
		// and str returned unencoded.
		if ((encoding != null) && !encoding.equals("")) {
			try {
				return URLEncoder.encode(str, encoding);
			} catch (UnsupportedEncodingException e) {
				logger.warn("[UTIL]URLEncoding错误[{}]", encoding, e);

				return str;
			}
		} else {
			return str;
		}
	}

	public static String truncateB(String str, int minLen, int maxLen, String minOmit, String maxOmit, char fill) {
		String strSingle = " ";

		if (str == null) {
			return null;
		}

		String strResult = str;
		// Lengths are bytes by getByteLength; a negative maxLen or minLen turns that limit off.
		int iStrLenB = getByteLength(str);

		if ((maxLen >= 0) && (iStrLenB > maxLen)) {
			if ((minOmit == null) ||
					(maxOmit == null) ||
					minOmit.equals("") ||
					maxOmit.equals("")) {
				// Without both omit markers the text is cut hard at maxLen bytes.
				strResult = substringB(str, 0, maxLen);
			} else {
				int iMinOmitLen = getByteLength(minOmit);
				// minOmit's byte length must not exceed maxLen, else substringB throws
				// IllegalArgumentException. If the cut fills exactly maxLen minus minOmit's
				// length, minOmit is appended. If a two-byte char was dropped, leaving one byte
				// short, maxOmit goes on instead, one byte longer in the two-argument overload.
				// With len 5, "abcdefg" gives "abc.." and "ab中文" gives "ab...".
				String strTruncate = substringB(str, 0, maxLen - iMinOmitLen);
				int iTruncateLen = getByteLength(strTruncate);

				if (iTruncateLen == (maxLen - iMinOmitLen)) {
					strResult = new StringBuffer(String.valueOf(strTruncate)).append(minOmit)
						.toString();
				} else {
					strResult = new StringBuffer(String.valueOf(strTruncate)).append(maxOmit)
						.toString();
				}
			}
		} else if ((minLen >= 0) && (iStrLenB < minLen)) {
			int iFillLen = getByteLength(fill);
			// Integer division: a two-byte fill char with an odd gap falls one byte short, e.g.
			// minLen 5, "ab" and fill '中' give "ab中" (4 bytes).
			int iFillCount = (minLen - iStrLenB) / iFillLen;

			strResult = new StringBuffer(String.valueOf(str)).append(StringUtils.repeat(String.valueOf(fill), iFillCount))
				.toString();
		}

		//填充后仍不足最小长度时，再补一个空格
		if (getByteLength(strResult) < minLen) {
			// The single space closes that gap, so the example above ends as "ab中 " with 5 bytes.
			strResult = new StringBuffer(String.valueOf(strResult)).append(strSingle)
				.toString();
		}

		return strResult;
	}

	public static String truncateB(String str, int len) {
		// With len as both bounds, the result is padded with spaces or cut with ".." or "..." to
		// len bytes.
		return truncateB(str, len, len, "..", "...", ' ');
	}

	public static String capitalize(String str) {
		return StringUtils.capitalize(str);
	}

	public static String capitalizeWords(String str) {
		return WordUtils.capitalize(str);
	}

	/**
	 * 字符串相似度计算.
	 */
	public static int ld(String str1, String str2) {
		int i, j, temp;
		// Levenshtein edit distance: d[i][j] is the fewest single-char inserts, deletes or
		// substitutions turning the first i chars of str1 into the first j of str2. Null input
		// throws NullPointerException.
		int n = str1.length();
		int m = str2.length();

		if (n == 0) {
			return m;
		}

		if (m == 0) {
			return n;
		}

		int[][] d = new int[n + 1][m + 1];

		// Row and column 0 hold the cost of building a prefix from nothing, which is its length.
		for (i = 0; i <= n; i++) {
			d[i][0] = i;
		}

		for (j = 0; j <= m; j++) {
			d[0][j] = j;
		}

		for (i = 1; i <= n; i++) {
			char ch1 = str1.charAt(i - 1);

			for (j = 1; j <= m; j++) {
				char ch2 = str2.charAt(j - 1);

				if (ch1 == ch2) {
					temp = 0;
				} else {
					temp = 1;
				}

				// The options are delete, insert, or match/substitute via the diagonal. "kitten"
				// vs "sitting" ends at 3, and the table needs (n+1)*(m+1) ints.
				d[i][j] = min(d[i - 1][j] + 1, d[i][j - 1] + 1, d[i - 1][j - 1] + temp);
			}
		}

		return d[n][m];
	}

	private static int min(int one, int two, int three) {
		int min = one;

		if (two < min) {
			min = two;
		}

		if (three < min) {
			min = three;
		}

		return min;
	}

	public static double sim(String str1, String str2) {
		int ld = ld(str1, str2);

		// Scales the distance by the longer length, and the max with 1 lets two empty strings give
		// 1.0. Example: "kitten" and "sitting" give 1 - 3/7 ≈ 0.571.
		return 1 - ((double) ld / Math.max(Math.max(str1.length(), str2.length()), 1));
	}
}
