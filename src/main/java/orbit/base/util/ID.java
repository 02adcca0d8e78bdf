/*
 * Builds IDs from a prefix, the current time divided by a tick, a per-tick sequence number and
 * random digits, all written in one base and uppercased. Two default profiles sit in public static
 * fields that config and configNumber overwrite: a mixed one in base Character.MAX_RADIX and a
 * numeric one in base 10. Sequence state lives in two maps keyed by tick and base. getCounter is
 * called only from the synchronized next, so those updates are serialized. Each section is fitted
 * to its width with FormatUtil.formatString, which zero-pads or keeps the rightmost digits.
 */
package orbit.base.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 *
 * ID生成器
 * 方法1：生成含字符的ID default
 * 方法2：生成纯数字ID number
 */
public class ID {
	//缺省的ID的前缀
	public static String DEFAULT_PREFIX = "";

	//缺省的ID长度（含前缀）
	public static int DEFAULT_LEN = 12;
	
	/**
	 * Only the lowest digits of the encoded time are kept, so with base 36 the time section
	 * repeats after 36^8 ticks.
	 */
	public static int DEFAULT_TIME_LEN = 8;

	/**
	 * Caps IDs per tick at BASE to this power: 36^3 = 46656 by default.
	 */
	public static int DEFAULT_COUNT_LEN = 3;

	public static long DEFAULT_TIC = 1;

	public static int BASE = Character.MAX_RADIX;
	
	//缺省的纯数字ID前缀
	public static String DEFAULT_PREFIX_N = "";
	
	//缺省的纯数字ID长度（含前缀）
	public static int DEFAULT_LEN_N = 16;
	
	public static int DEFAULT_TIME_LEN_N = 10;

	public static int DEFAULT_COUNT_LEN_N = 4;

	/**
	 * Half-second ticks with 4 decimal sequence digits allow 10000 IDs per tick. With 10 time
	 * digits, a 16-digit ID keeps 2 random digits.
	 */
	public static long DEFAULT_TIC_N = 500;

	public static int BASE_N = 10;

	//每段随机数的最大长度
	private static final int MAX_RND_LEN = 10;

	//计数器
	private static Map counters = new HashMap();

	//最后的时间
	private static Map lastTimes = new HashMap();

	//随机数发生器
	private static Random randomizer = new Random();

	public static void config(String prefix, int len, int timeSectionLen,int countSectionLen,long tic,int base,
								String prefixN, int lenN, int timeSectionLenN,int countSectionLenN,long ticN,int baseN) {
		DEFAULT_PREFIX = prefix;
		DEFAULT_LEN = len;
		DEFAULT_TIME_LEN = timeSectionLen;
		DEFAULT_COUNT_LEN = countSectionLen;
		DEFAULT_TIC = tic;
		BASE = base;
		
		DEFAULT_PREFIX_N = prefixN;
		DEFAULT_LEN_N = lenN;
		DEFAULT_TIME_LEN_N = timeSectionLenN;
		DEFAULT_COUNT_LEN_N = countSectionLenN;
		DEFAULT_TIC_N = ticN;
		BASE_N = baseN;
	}
	
	/**
	 * Changes only the numeric prefix and length; ticks, section widths and base stay as they are.
	 */
	public static void configNumber(String prefix, int len) {
		DEFAULT_PREFIX_N = prefix;
		DEFAULT_LEN_N = len;
	}
	public static void config(String prefix, int len) {
		DEFAULT_PREFIX = prefix;
		DEFAULT_LEN = len;
	}

	/**
	 * Writes value in base and zero-pads or keeps the last len digits; for example, 255 in base 16
	 * at len 4 gives 00ff.
	 */
	private static String long2string(long value, int len, int base) {
		String strValue = Long.toString(value, base);
		return FormatUtil.formatString(strValue, len, '0', FormatUtil.LEFT);
	}

	/**
	 * The number rises by one per call while lTime equals the stored time, and restarts at 0 when
	 * the slot changes. The first call in a slot, and the first call ever for a key, therefore
	 * gets 0.
	 */
	private static long getCounter(long lTime, long tic,int base) {
		String strKey = tic + "_" + base;
		long counter = 0;
		long lastTime = 0;

		synchronized (strKey) {
			Long lCount = (Long) counters.get(strKey);
			if (lCount != null) {
				counter = lCount.longValue();
			}

			Long lLastTime = (Long) lastTimes.get(strKey);
			if (lLastTime != null) {
				lastTime = lLastTime.longValue();
			}

			counter++;

			if (lastTime != lTime) {
				lastTime = lTime;
				lastTimes.put(strKey,new Long(lastTime));
				counter = 0;
			}

			counters.put(strKey, new Long(counter));
		}

		return counter;
	}

	public static synchronized String next(String prefix, int len, int timeSectionLen,int countSectionLen,long tic,int base) {
		prefix = prefix == null ? "" : prefix;

		// The default profile needs 0+8+3 = 11 characters, so DEFAULT_LEN 12 leaves one random
		// character.
		int iMinLen = timeSectionLen + countSectionLen + prefix.length();
		if (len < iMinLen) {
			len = iMinLen;
		}

		long lTime = System.currentTimeMillis() / tic;

		// 获取计数器
		long counter = getCounter(lTime, tic,base);
		// 序号超出序号段长度时等待下一个时间段，避免截断后重复
		while (counter >= Math.pow(base, countSectionLen)) {
			// Each pass re-reads the clock and still bumps the counter, until the tick changes and
			// it restarts at 0.
			lTime = System.currentTimeMillis() / tic;
			counter = getCounter(lTime, tic,base);
		}

		StringBuffer sbId = new StringBuffer(prefix);

		sbId.append(long2string(lTime, timeSectionLen,base)); // 添加编码的时间
		sbId.append(long2string(counter, countSectionLen,base)); // 添加序号

		// The rest is filled with random blocks of MAX_RND_LEN plus one shorter block; 23 gives
		// two blocks of 10 and one of 3.
		int iRLen = len - iMinLen;
		if (iRLen > 0) {
			// 添加不足长度的随机数
			int iLastRndLen = iRLen % MAX_RND_LEN;
			int iRndCount = (iRLen - iLastRndLen) / MAX_RND_LEN;
			for (int i = 0; i < iRndCount; i++) {
				long lRandom = Math.abs(randomizer.nextLong());
				sbId.append(long2string(lRandom, MAX_RND_LEN,base));
			}

			if (iLastRndLen > 0) {
				long lRandom = Math.abs(randomizer.nextLong());
				sbId.append(long2string(lRandom, iLastRndLen,base));
			}
		}

		// Turns the base-36 letters from Long.toString into capitals; the prefix is uppercased as
		// well.
		return sbId.toString().toUpperCase();
	}

	public static String next(String prefix, int len) {
		return next(prefix, len, DEFAULT_TIME_LEN, DEFAULT_COUNT_LEN, DEFAULT_TIC, BASE);
	}
	
	public static String nextNumber(String prefix, int len) {
		return next(prefix, len, DEFAULT_TIME_LEN_N, DEFAULT_COUNT_LEN_N, DEFAULT_TIC_N, BASE_N);
	}

	public static String next(int len) {
		return next(DEFAULT_PREFIX, len);
	}
	
	public static String nextNumber(int len) {
		return nextNumber(DEFAULT_PREFIX_N, len);
	}

	public static String next() {
		return next(DEFAULT_LEN);
	}
	
	public static String nextNumber() {
		return nextNumber(DEFAULT_LEN_N);
	}

	/**
	 * Returns only the clock divided by interval, unpadded, so calls within one interval return
	 * the same text; an interval of 0 or less uses raw milliseconds.
	 */
	public static String nextTimerID(long interval, int base) {
		long lTime = System.currentTimeMillis();
		if (interval > 0) {
			lTime = lTime / interval;
		}
		return Long.toString(lTime, base);
	}

	public static String nextTimerID(long interval) {
		return nextTimerID(interval, ID.BASE);
	}
	
	
	public static String nextTimerNumber(long interval) {
		return nextTimerID(interval, ID.BASE_N);
	}
}
