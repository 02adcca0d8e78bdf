/*
 * Round-trips UTF-8 data through DES, once with a string key and once with a generated byte key,
 * and checks the key lengths that genKey returns.
 */
package orbit.base.util.crypto;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class DESTest {

	@Test
	public void encryptThenDecrypt() throws Exception {
		byte[] data = "机密数据 secret".getBytes("UTF-8");
		byte[] encrypted = DES.encrypt(data, "my key");
		assertFalse(Arrays.equals(data, encrypted));
		assertArrayEquals(data, DES.decrypt(encrypted, "my key"));

		byte[] key = DES.genKey("12345678abc", DES.ALGORITHM_DES);
		// With ALGORITHM_DES the key has 8 bytes; with a null algorithm it has 24 bytes, even from
		// a short string.
		assertEquals(8, key.length);
		assertArrayEquals(data, DES.decrypt(DES.encrypt(data, key, DES.ALGORITHM_DES), key, DES.ALGORITHM_DES));
		assertEquals(24, DES.genKey("short", null).length);

		// Decrypting with the wrong key does not throw here; it returns bytes that differ from the
		// original data.
		byte[] wrong = DES.decrypt(encrypted, "other key");
		assertFalse(Arrays.equals(data, wrong));
	}
}
