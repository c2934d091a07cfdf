package com.evrira.doyao.common.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * 本地缓存文本的编码：UTF-8 后 Base64，decode 为其逆
 */
public class TextCodec {

    public static String encode(String text) throws UnsupportedEncodingException {
        return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
    }

    public static String decode(String encoded) throws UnsupportedEncodingException {
        return new String(Base64.decode(encoded, Base64.NO_WRAP), "UTF-8");
    }
}
