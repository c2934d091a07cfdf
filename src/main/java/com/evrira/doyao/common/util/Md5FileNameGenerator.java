/*
 * Derives a file name from a URL by hashing its bytes, in the platform default charset, with MD5
 * and writing the digest in base 36.
 */
package com.evrira.doyao.common.util;

import android.util.Log;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5FileNameGenerator {

    public String generateFileName(String url) {
        byte[] md5 = md5Digest(url.getBytes());
        // BigInteger reads the 16 digest bytes as signed two's complement, so abs() removes a
        // possible minus sign; leading zero digits vanish, so names vary in length.
        BigInteger bi = new BigInteger(md5).abs();
        return bi.toString(Character.MAX_RADIX);
    }

    private byte[] md5Digest(byte[] source) {
        byte[] digest = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(source);
            digest = md5.digest();
        } catch (NoSuchAlgorithmException e) {
            Log.e("Md5FileNameGenerator",
                    "NoSuchAlgorithmException  :" + e.getMessage());
        }
        return digest;
    }

}
