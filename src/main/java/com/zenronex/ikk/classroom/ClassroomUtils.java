/*
 * Stateless static helpers for the classroom screens. They hide the soft keyboard, check mobile
 * and wifi connectivity, convert dp to pixels, apply ordered regex replacements, format dates and
 * load bitmaps while catching OutOfMemoryError. Two switch tables map numeric init and join result
 * codes to string resource ids. Each method stands alone and needs no call order.
 */
package com.zenronex.ikk.classroom;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 公共类
 */

public class ClassroomUtils {


    /**
     * The context must be an Activity, or the cast throws ClassCastException. When no view has
     * focus, the method does nothing.
     */
    public static void hideKeyboard(Context context) {
        // 先隐藏键盘
        Activity activity=(Activity)context;
        if(activity.getCurrentFocus()!=null)
            ((InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(activity.getCurrentFocus().getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
    }


    /**
     * 判断wifi和移动网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile data is checked first; only when it is not connected does the result depend on
        // wifi. So mobile connected with wifi off still returns true.
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (info != null && info.getState()== NetworkInfo.State.CONNECTED) {
            return true;
        } else {
            return isWifiConnected(context);
        }
    }

    /**
     * 判断wifi是否已连接
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.getState() ==NetworkInfo.State.CONNECTED;
    }



    /**
     * dp转换为px的方法
     */
    public static int dpToPx(Resources res, int dp) {
        // The cast truncates rather than rounds: 3dp at density 1.5 gives 4.5, which becomes 4.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }


    /**
     * Each src entry is a regex and each dst entry a replacement string in which $ and \ are
     * special. Pairs run in order on the previous output: with src {"a","b"} and dst {"b","c"},
     * "a" becomes "c". Text is returned unchanged if dst is shorter than src; extra dst entries
     * are ignored.
     */
    public static String replaceStrings(String text, String[] src, String[] dst) {
        if (TextUtils.isEmpty(text) || src == null || dst == null) {
            return text;
        }

        int len = src.length;
        if (len > dst.length) {
            return text;
        }

        for (int i = 0; i < len; i++) {
            text = text.replaceAll(src[i], dst[i]);
        }

        return text;
    }

    /**
     * 格式化时间
     */
    public static String formatDate(long time, String pattern) {
        // A new formatter is built on each call with the default locale; an invalid pattern throws
        // IllegalArgumentException.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(new Date(time));
    }


    /**
     * 加载bitmap,做内存溢出异常处理
     */
    public static BitmapDrawable loadBitmapDrawable(Resources res, int id) {
        // 0 is never a valid resource id, so the method returns null without touching resources.
        if((res == null) || (id == 0)) {
            return null;
        }

        BitmapDrawable d = null;
        InputStream is = null;
        // If decoding runs out of memory, the error is caught and d stays null, so callers must
        // handle a null drawable rather than a crash.
        try{
            is = res.openRawResource(id);
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, null);
            d = new BitmapDrawable(res, bitmap);
        } catch(OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            // Closing happens in finally, so the raw stream is released even after an
            // OutOfMemoryError.
            if(is!=null) {
                try{
                    is.close();
                }catch(IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return d;
    }

    /**
     * 初始化错误的错误码
     * @param errVal 错误码
     */
    public static int getErrorStringRes(int errVal) {
        // Code 1 maps to the success string, so callers can pass a success result through here
        // too. Any code without a case, such as 14, keeps room_error_init.
        int result = R.string.room_error_init;

        switch (errVal) {
            case 0:
                result = R.string.room_error_number_unexist;
                break;
            case 1:
                result = R.string.success_init;
                break;
            case 2:
                result = R.string.room_error_role;
                break;
            case 3:
                result = R.string.room_error_fail_webcast;
                break;
            case 4:
                result = R.string.room_error_token;
                break;
            case 5:
                result = R.string.room_error_login;
                break;
            case 6:
                result = R.string.room_error_webcast_unstart;
                break;
            case 12:
                result = R.string.room_error_authourization_not_enough;
                break;
            case -107:
                result = R.string.room_error_param;
                break;
            // These five codes share one domain-error message.
            case -1:
            case -100:
            case -102:
            case -103:
            case -109:
                result = R.string.room_domain_error;
                break;
            case 13:
                result = R.string.room_error_untimely;
                break;
            case 11:
                result = R.string.room_error_room_overdue;
                break;
            case 9:
                result = R.string.room_error_owner_error;
                break;
            case 10:
                result = R.string.room_error_invalid_address;
                break;
            case 8:
                result = R.string.room_error_room_unenable;
                break;
            case 7:
                result = R.string.room_error_isonly_web;
                break;
            case -101:
                result = R.string.room_error_timeout;
                break;
            case 18:
                result = R.string.room_error_unsupport_mobile;
                break;
            case -105:
                result =  R.string.room_error_data_timeout;
                break;
            case -106:
                result = R.string.room_error_service;
                break;
            case -108:
                result = R.string.room_err_third_certification_authority;
                break;
            case -104:
                result =  R.string.room_net_disconnect;
                break;
            default:
                result =  R.string.room_error_init;
                break;
        }
        return result;

    }



    /**
     * 加入房间的错误码
     */
    public static int getJoinErrorStringRes(int errVal) {

        // There is no default branch, so any unlisted code, such as 1 or 6, keeps this
        // unknown-error string.
        int resId = R.string.room_json_webcast_err_unknown;

        switch (errVal) {
            case 0:
                resId = R.string.room_join_webcast;
                break;
            case 2:
                resId = R.string.room_join_webcast_err_locked;
                break;
            case 3:
                resId = R.string.room_join_webcast_err_host;
                break;
            case 4:
                resId = R.string.room_join_webcast_err_license;
                break;
            case 5:
                resId = R.string.room_join_webcast_err_codec;
                break;
            case -1:
                resId = R.string.room_join_webcast_err_param;
                break;
            case 7:
                resId = R.string.room_join_webcast_err_ip;
                break;
            case 8:
                resId = R.string.room_join_webcast_err_too_early;
                break;
        }

        return resId;
    }


}
