/*
 * Round-trips a string through EncryptDecryptString: encrypts it with a key, prints the result,
 * then decrypts it with the same key and prints that.
 */
package com.sysatia.hxl;

public class EncryptString {
	public static void main(String[] args) throws Exception {
		EncryptDecryptString enDecry = new EncryptDecryptString();
		String encryptedString = enDecry.encrypt("KEY_PLACEHOLDER", "PASSWORD_PLACEHOLDER");//加密
		System.out.println("encryptedPassword---->" + encryptedString);
		String clearString = enDecry.decrypt("KEY_PLACEHOLDER", encryptedString);
		System.out.println("decryptedPassword---->" + clearString);
	}
}
