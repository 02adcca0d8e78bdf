package orbit.base.util.crypto;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密解密工具类
 *
 */
public class DES {

	/** 算法名称-des */
	public static final String ALGORITHM_DES = "DES";
	/** 算法名称- 请将这个字符串设置为定值，将会生成24位的key 算法名称-des3 */
	public static final String ALGORITHM_DESede = "DESede";
	/** 算法名称 */
	public static final String ALGORITHM_Blowfish = "Blowfish";

	/** 默认算法 */
	private static final String DEFAULT_ALGORITHM = ALGORITHM_DESede;

	/**
	 * 加密
	 * 
	 * @param data
	 *            加密串
	 * @param key
	 *            密钥
	 * @param algorithm
	 *            加密的方式 ：ALGORITHM_Blowfish|ALGORITHM_DES|ALGORITHM_DESede
	 * @return 加密后的字节码
	 */
	public static byte[] encrypt(byte[] data, byte[] key, String algorithm) {
		// Every exception is caught and printed, so failure shows up only as a null return.
		// Callers must check for null rather than expect an exception.
		byte[] b1 = null;
		if (algorithm == null)
			algorithm = DEFAULT_ALGORITHM;

		try {
			// The key bytes are used as given. Their length must suit the algorithm, or init
			// throws and null is returned. The String overloads size the key through genKey first.
			SecretKey deskey = new SecretKeySpec(key, algorithm); // 生成密钥
			// Only the algorithm name is passed, so the provider's default mode and padding apply.
			// decrypt must use the same name to reverse the result.
			Cipher c1 = Cipher.getInstance(algorithm);
			c1.init(Cipher.ENCRYPT_MODE, deskey);
			b1 = c1.doFinal(data);

		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (NoSuchPaddingException e2) {
			e2.printStackTrace();
		} catch (Exception e3) {
			e3.printStackTrace();
		}
		return b1;
	}

	/**
	 * 解密
	 * 
	 * @param src
	 *            加密串
	 * @param key
	 *            密钥
	 * @param algorithm
	 *            加密的方式 ：ALGORITHM_Blowfish|ALGORITHM_DES|ALGORITHM_DESede
	 * @return 解密后的字节码
	 */
	public static byte[] decrypt(byte[] src, byte[] key, String algorithm) {
		byte[] b2 = null;
		if (algorithm == null)
			algorithm = DEFAULT_ALGORITHM;

		try {
			SecretKey deskey = new SecretKeySpec(key, algorithm); // 生成密钥
			Cipher c1 = Cipher.getInstance(algorithm);
			c1.init(Cipher.DECRYPT_MODE, deskey);
			b2 = c1.doFinal(src);

		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (NoSuchPaddingException e2) {
			e2.printStackTrace();
		} catch (Exception e3) {
			e3.printStackTrace();
		}
		return b2;
	}

	/**
	 * 按要求的格式加密
	 * 
	 * @param data
	 *            欲加密的串
	 * @param key
	 *            密钥
	 * @param algorithm
	 *            算法名称
	 * @return 加密后的字节码
	 */
	public static byte[] encrypt(byte[] data, String key, String algorithm) {
		return encrypt(data, genKey(key, algorithm), algorithm);
	}

	/**
	 * 按要求的格式解密
	 * 
	 * @param src
	 *            欲解密的串
	 * @param key
	 *            密钥
	 * @param algorithm
	 *            算法名称
	 * @return 解密后的字节码
	 */
	public static byte[] decrypt(byte[] src, String key, String algorithm) {
		return decrypt(src, genKey(key, algorithm), algorithm);
	}

	/**
	 * 加密
	 * 
	 * @param data
	 *            欲加密的串
	 * @param key
	 *            密钥
	 * @return 加密后的字节码
	 */
	public static byte[] encrypt(byte[] data, String key) {
		return encrypt(data, key, null);
	}

	/**
	 * 解密
	 * 
	 * @param src
	 *            欲解密的串
	 * @param key
	 *            密钥
	 * @return 解密后的字节码
	 */
	public static byte[] decrypt(byte[] src, String key) {
		return decrypt(src, key, null);
	}

	/**
	 * 将字符串生成特定格式的key
	 * 
	 * @param key
	 *            密钥
	 * @param algorithm
	 *            算法名称
	 * @return 密钥字节码
	 */
	public static byte[] genKey(String key, String algorithm) {
		// An algorithm name not listed below leaves both bounds at 0, so formatKey cuts any
		// non-empty key to zero length.
		int iMinLen = 0;
		int iMaxLen = 0;
		if (algorithm == null)
			algorithm = DEFAULT_ALGORITHM;

		if (ALGORITHM_DES.equals(algorithm)) {
			iMinLen = 8;
			iMaxLen = 8;
		} else if (ALGORITHM_DESede.equals(algorithm)) {
			iMinLen = 24;
			iMaxLen = 24;
		} else if (ALGORITHM_Blowfish.equals(algorithm)) {
			iMinLen = 1;
			iMaxLen = 16;
		}

		key = formatKey(key, iMinLen, iMaxLen);
		// getBytes uses the platform default charset. Non-ASCII characters can give more bytes
		// than characters, so the byte length may differ from the bound.
		return key.getBytes();
	}

	/**
	 * 格式化字符串的key
	 * 
	 * @param key
	 *            密钥
	 * @param minLen
	 *            最小长度
	 * @param maxLen
	 *            最大长度
	 * @return 字符串
	 */
	private static String formatKey(String key, int minLen, int maxLen) {
		// Long keys keep only their first maxLen characters, and short ones are padded with spaces
		// on the left. For DES (8..8), "abc" becomes five spaces followed by "abc".
		if (key.length() > maxLen) {
			key = key.substring(0, maxLen);
		} else if (key.length() < minLen) {
			int iLength = minLen - key.length();
			StringBuffer sbKey = new StringBuffer(key);
			for (int i = 0; i < iLength; i++) {
				sbKey.insert(0, " ");
			}

			key = sbKey.toString();
		}
		return key;
	}

}
