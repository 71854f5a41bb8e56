/*
 * Static helpers that encrypt and decrypt text with EncryptDecryptString, creating a new instance
 * for each call. Any failure reaches the caller as a checked Exception.
 */
package com.pelralor.li.net;

import com.pelralor.utils.MyApp;
import com.sysatia.hxl.EncryptDecryptString;

/**
 * 与服务器通信内容的加解密，密钥为 MyApp.SECRETKEY
 */
public class CommunicationCrypto {

	public static String encrypt(String text) throws Exception {
		return new EncryptDecryptString().encrypt(MyApp.SECRETKEY, text);
	}

	public static String decrypt(String cipherText) throws Exception {
		return new EncryptDecryptString().decrypt(MyApp.SECRETKEY, cipherText);
	}
}
