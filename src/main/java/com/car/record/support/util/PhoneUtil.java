/*
 * Byte and text helpers built on MD5, Base64 and AES. hash and getKeyBytes both pass text through
 * utf8 and then md5, so a key string maps to the 16-byte digest that encrypt and decrypt use as an
 * AES-128 key. encrypt puts its random IV in front of the cipher text and decrypt reads it back
 * from the first 16 bytes, so data made by encrypt is meant for decrypt. Checked exceptions for
 * MD5, UTF-8 and the app's own package name are rethrown as IllegalStateException.
 */
package com.car.record.support.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PhoneUtil {
    private static final String CIPHER = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    /**
     * MD5 of the UTF-8 text as 32 lower-case hex digits.
     */
    public static String hash(String text) {
        StringBuilder sb = new StringBuilder();
        for (byte b : md5(utf8(text))) {
            // b & 0xff passes an int from 0 to 255, so %02x writes exactly two digits per byte,
            // and a 16-byte digest gives 32 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * The login password as sent to the server: its MD5 hex.
     */
    public static String encodePassword(String password) {
        return hash(password);
    }

    /**
     * Base64 of the bytes; decode reads it back into a UTF-8 string.
     */
    public static byte[] encode(byte[] data) {
        // NO_WRAP leaves out line breaks, so the result is a single line.
        return Base64.encode(data, Base64.NO_WRAP);
    }

    public static String decode(byte[] data) {
        try {
            return new String(Base64.decode(data, Base64.NO_WRAP), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 128-bit AES key taken from the MD5 of the key text.
     */
    public static byte[] getKeyBytes(String key) {
        return md5(utf8(key));
    }

    /**
     * AES/CBC; the output is a random 16-byte IV followed by the cipher text.
     */
    public static byte[] encrypt(byte[] key, byte[] data) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        // A fresh IV for each call means encrypting the same data twice gives different output.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(data);
        // copyOf copies the IV and grows the array to its full length, and arraycopy fills the
        // rest. For example, 20 data bytes pad to 32, so the output is 48 bytes.
        byte[] out = Arrays.copyOf(iv, IV_LENGTH + body.length);
        System.arraycopy(body, 0, out, IV_LENGTH, body.length);
        return out;
    }

    public static byte[] decrypt(byte[] key, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(CIPHER);
        // The IV comes from the first 16 bytes and only the bytes after them are deciphered. A
        // wrong key usually shows up as a padding failure, which is a GeneralSecurityException.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, IV_LENGTH));
        return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
    }

    public static String getVersionName(Context context) {
        try {
            // Reads versionName from the package info of the app's own package.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] utf8(String text) {
        try {
            return text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
