/*
 * Wraps a DES key in two Cipher objects, one for encryption and one for decryption, both built
 * once in the constructor and reused for every call. The String methods go through hex.
 * encrypt(String) encrypts the default-charset bytes and hex-encodes the result, and
 * decrypt(String) reverses this through HexTobytes before building a string.
 */
package com.zenronex.ikk.utils;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher {
    private static String defaultKey = "DES_KEY_PLACEHOLDER";

    private Cipher encryptCipher = null;
    private Cipher decryptCipher = null;

    /**
     * Each byte is masked to 0–255 and written as two lowercase hex digits, so -1 becomes "ff" and
     * 5 becomes "05".
     */
    public static String bytes2Hex(byte[] bts) throws Exception {
        String des = "";
        String tmp = null;
        for (int i = 0; i < bts.length; i++) {
            tmp = (Integer.toHexString(bts[i] & 0xFF));
            if (tmp.length() == 1) {
                des += "0";
            }
            des += tmp;
        }
        return des;
    }

    /**
     * Reads the input two characters at a time, so "0aff" yields the bytes 10 and -1. Odd-length
     * input throws when the last lone character is read, and a non-hex pair throws
     * NumberFormatException.
     */
    public static byte[] HexTobytes(String strHex) throws Exception {
        int kb = 0;
        byte[] bc = strHex.getBytes();
        int l = bc.length;
        byte[] bl = new byte[l / 2];
        for (int i = 0; i < l; i += 2) {
            // 两位一组，表示一个字节,把这样表示的16进制字符串，还原成一个进制字节
            String tmp = new String(bc, i, 2);
            bl[kb] = (byte) Integer.parseInt(tmp, 16);
            kb += 1;
        }
        return bl;
    }

    public DesCipher() throws Exception {
        this(defaultKey);
    }

    /*
     * 参数是秘钥 只使用秘钥的前8个字节
     */
    public DesCipher(String strKey) throws Exception {
        Key key = makeKey(strKey.getBytes());
        // Giving only "DES" leaves the mode and padding to the security provider's defaults, so
        // both ends must use providers that agree on them.
        encryptCipher = Cipher.getInstance("DES");
        encryptCipher.init(Cipher.ENCRYPT_MODE, key);
        decryptCipher = Cipher.getInstance("DES");
        decryptCipher.init(Cipher.DECRYPT_MODE, key);
    }

    /*
     * 返回加密之后的 byte[]
     */
    public byte[] encrypt(byte[] arrB) throws Exception {
        return encryptCipher.doFinal(arrB);
    }

    /*
     * 返回加密之后的 16进制表示的字符串
     */
    public String encrypt(String strIn) throws Exception {
        return bytes2Hex(encrypt(strIn.getBytes()));
    }

    /*
     * byte[]数组解密 返回解密后的原 byte[]
     */
    public byte[] decrypt(byte[] arrB) throws Exception {
        return decryptCipher.doFinal(arrB);
    }

    /*
     * 返回解密后的原字符串
     */
    public String decrypt(String strIn) throws Exception {
        return new String(decrypt(HexTobytes(strIn)));
    }

    public String encryptToHex(String strIn) throws Exception {
        return encrypt(strIn);
    }

    public String decryptFromHex(String strIn) throws Exception {
        return decrypt(strIn);
    }

    /**
     * Copies at most the first 8 bytes of the key. Shorter keys are padded with zero bytes, and
     * longer ones are cut off.
     */
    private Key makeKey(byte[] strKey) throws Exception {
        byte[] arKey = new byte[8];
        for (int i = 0; i < strKey.length && i < arKey.length; i++) {
            arKey[i] = strKey[i];
        }
        return new SecretKeySpec(arKey, "DES");
    }
}
