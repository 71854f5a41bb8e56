/*
 * Encrypts and decrypts strings with AES-GCM under a 128-bit key hashed from a passphrase; encrypt
 * puts a fresh random IV in front of the ciphertext and decrypt splits it off again, so both sides
 * must use the same key string and IV_LENGTH.
 */
package com.sysatia.hxl;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 字符串加解密：AES/GCM，密钥取 key 的 SHA-256 前 16 字节，
 * 密文 = 12 字节随机 IV + 加密数据，再以 Base64 编码（纯 ASCII）。
 */
public class EncryptDecryptString {
	private static final String TRANSFORMATION = "AES/GCM/NoPadding";
	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;

	public String encrypt(String key, String text) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, makeKey(key), new GCMParameterSpec(TAG_BITS, iv));
		byte[] data = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
		// For a 5-byte text, GCM adds a 16-byte tag, giving 21 bytes; with the 12-byte IV that is
		// 33 bytes, which Base64 turns into 44 characters.
		byte[] out = new byte[IV_LENGTH + data.length];
		System.arraycopy(iv, 0, out, 0, IV_LENGTH);
		System.arraycopy(data, 0, out, IV_LENGTH, data.length);
		return Base64.getEncoder().encodeToString(out);
	}

	public String decrypt(String key, String cipherText) throws Exception {
		byte[] in = Base64.getDecoder().decode(cipherText);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, makeKey(key),
				new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
		// doFinal checks the tag first, so a wrong key or altered text throws AEADBadTagException
		// instead of returning bytes.
		byte[] data = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
		return new String(data, StandardCharsets.UTF_8);
	}

	// 由字符串生成 AES-128 密钥
	private SecretKeySpec makeKey(String key) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(
				key.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
	}
}
