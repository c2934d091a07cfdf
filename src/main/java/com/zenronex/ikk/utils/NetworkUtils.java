package com.zenronex.ikk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/** 网络状态、软键盘与设备标识的工具方法 */
public class NetworkUtils {

	private static NetworkInfo activeInfo(Context context) {
		if (context == null) return null;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** 有可用的网络连接 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeInfo(context);
		return info != null && info.isAvailable() && info.isConnected();
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = activeInfo(context);
		return info != null && info.isConnected();
	}

	public static boolean isConnected(Context context) {
		return isNetworkConnected(context);
	}

	/** 当前连接为WIFI */
	public static boolean isWifi(Context context) {
		NetworkInfo info = activeInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** 当前连接为移动网络 */
	public static boolean isMobileNetwork(Context context) {
		NetworkInfo info = activeInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/** 桌面上已有名为label的快捷方式 */
	public static boolean hasShortcut(Context context, String label) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
			ShortcutManager sm = context.getSystemService(ShortcutManager.class);
			if (sm != null) {
				for (ShortcutInfo info : sm.getPinnedShortcuts()) {
					if (label != null && info.getShortLabel() != null
							&& label.equals(info.getShortLabel().toString())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public static void hideKeyboard(TextView view) {
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void hideSoftInput(TextView view) {
		hideKeyboard(view);
	}

	public static void showKeyboard(TextView view) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/** wlan0的MAC地址，取不到时为空串 */
	public static String getMacAddress() {
		try {
			List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nif : all) {
				if (!"wlan0".equalsIgnoreCase(nif.getName())) continue;
				byte[] mac = nif.getHardwareAddress();
				if (mac == null) return "";
				StringBuilder sb = new StringBuilder();
				for (byte b : mac) {
					if (sb.length() > 0) sb.append(':');
					sb.append(String.format("%02X", b));
				}
				return sb.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/** 取不到IMEI时代替它的设备标识 */
	public static String getDeviceKey() {
		String mac = getMacAddress().replace(":", "");
		return mac.length() > 0 ? mac : Build.SERIAL;
	}
}
