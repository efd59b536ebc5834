package com.milenex.ref.cookrecsouprus;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

// articles of an encrypted book (dict.db with the table "encrypted") are AES blobs in descrblob
public class Decrypter {
	static final byte[] KEY = "cookrecsouprus16".getBytes(StandardCharsets.UTF_8);

	public String decrypt(byte[] descrencrypted) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			return new String(cipher.doFinal(descrencrypted), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
