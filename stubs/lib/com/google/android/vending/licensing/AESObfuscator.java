// Replacement of the licensing client's AESObfuscator: AES/CBC with a random IV and an HMAC-SHA256
// over key name, IV and cipher text; both keys come from PBKDF2 of package name and device id with the salt.
// Output is Base64(IV | cipher text | MAC).
package com.google.android.vending.licensing;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AESObfuscator implements Obfuscator
{
	private static final int IV_LEN = 16;
	private static final int MAC_LEN = 32;

	private final SecretKeySpec mCipherKey;
	private final SecretKeySpec mMacKey;

	public AESObfuscator(byte[] salt, String packageName, String deviceId)
	{
		try
		{
			char[] password = (packageName + deviceId).toCharArray();
			byte[] keys = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
					.generateSecret(new PBEKeySpec(password, salt, 1024, 512)).getEncoded();
			mCipherKey = new SecretKeySpec(Arrays.copyOfRange(keys, 0, 32), "AES");
			mMacKey = new SecretKeySpec(Arrays.copyOfRange(keys, 32, 64), "HmacSHA256");
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException("Cannot derive obfuscation keys", e);
		}
	}

	public String obfuscate(String sOriginal, String sKey)
	{
		try
		{
			byte[] iv = new byte[IV_LEN];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, mCipherKey, new IvParameterSpec(iv));
			byte[] text = cipher.doFinal(sOriginal.getBytes(StandardCharsets.UTF_8));
			byte[] out = Arrays.copyOf(iv, IV_LEN + text.length + MAC_LEN);
			System.arraycopy(text, 0, out, IV_LEN, text.length);
			System.arraycopy(mac(sKey, out, IV_LEN + text.length), 0, out, IV_LEN + text.length, MAC_LEN);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException("Cannot obfuscate", e);
		}
	}

	public String unobfuscate(String sObfuscated, String sKey) throws ValidationException
	{
		try
		{
			byte[] in = Base64.decode(sObfuscated, Base64.DEFAULT);
			int iTextEnd = in.length - MAC_LEN;
			if (iTextEnd < IV_LEN + 16)
				throw new ValidationException("Obfuscated value too short");
			if (!MessageDigest.isEqual(mac(sKey, in, iTextEnd), Arrays.copyOfRange(in, iTextEnd, in.length)))
				throw new ValidationException("Obfuscated value fails its check");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, mCipherKey, new IvParameterSpec(in, 0, IV_LEN));
			return new String(cipher.doFinal(in, IV_LEN, iTextEnd - IV_LEN), StandardCharsets.UTF_8);
		}
		catch (GeneralSecurityException | IllegalArgumentException e)
		{
			throw new ValidationException("Cannot unobfuscate: " + e);
		}
	}

	// MAC of the key name and the first iLen bytes (IV and cipher text)
	private byte[] mac(String sKey, byte[] data, int iLen) throws GeneralSecurityException
	{
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(mMacKey);
		mac.update(sKey.getBytes(StandardCharsets.UTF_8));
		mac.update((byte) 0);
		mac.update(data, 0, iLen);
		return mac.doFinal();
	}
}
