/*
 * Static logging facade: the one-argument d, i and w forward to their two-argument forms under the
 * fixed MultiThreadDownload tag, while e exists only in a tagged form.
 */
package com.evrira.download.util;

// Logging is disabled: the two-argument methods discard their messages.
public class L {

    private static final String TAG = "MultiThreadDownload";

    public static void d(String msg){
       d(TAG,msg);
    }

    public static void d(String tag, String msg){
    }

    public static void e(String tag, String msg){
    }

    public static void i(String msg){
        i(TAG,msg);
    }

    public static void i(String tag, String msg){
    }

    public static void w(String msg){
        w(TAG,msg);
    }

    public static void w(String tag, String msg){
    }

}
