/*
 * Checks that CommunicationCrypto turns Chinese JSON into a changed, pure-ASCII string and back
 * again. It also checks that EncryptDecryptString.decrypt throws for a wrong key, for plain
 * Chinese text and for an ASCII string that encrypt did not make.
 */
package com.sysatia.hxl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.pelralor.li.net.CommunicationCrypto;

@RunWith(RobolectricTestRunner.class)
public class EncryptDecryptStringTest {
	private static final String TEXT = "{\"studentName\":\"张三\",\"feedback\":\"课程表打不开了！\"}";

	@Test
	public void chineseTextRoundTripsAsAsciiOnTheWire() throws Exception {
		String wire = CommunicationCrypto.encrypt(TEXT);
		assertNotEquals(TEXT, wire);
		for (char c : wire.toCharArray()) {
			// Values below 128 are 7-bit ASCII, so any Chinese character left unencoded on the
			// wire fails here.
			assertTrue("not ASCII: " + c, c < 128);
		}
		assertEquals(TEXT, CommunicationCrypto.decrypt(wire));
	}

	@Test
	public void wrongKeyOrForeignTextFails() throws Exception {
		EncryptDecryptString crypto = new EncryptDecryptString();
		String cipherText = crypto.encrypt("key-one", TEXT);
		assertFails(crypto, "key-two", cipherText);
		assertFails(crypto, "key-one", "这不是密文");
		assertFails(crypto, "key-one", "aGVsbG8gd29ybGQsIG5vdCBhIGNpcGhlcg==");
	}

	private static void assertFails(EncryptDecryptString crypto, String key, String cipherText) {
		try {
			crypto.decrypt(key, cipherText);
			// fail() throws AssertionError, an Error rather than an Exception, so the catch below
			// lets it through. Any exception from decrypt counts as the expected failure.
			fail("decrypted " + cipherText);
		} catch (Exception expected) {
		}
	}
}
