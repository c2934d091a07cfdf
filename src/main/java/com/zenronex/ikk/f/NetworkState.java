package com.zenronex.ikk.f;

import android.content.Context;

import com.zenronex.ikk.utils.NetworkUtils;

/** 网络是否可用 */
public class NetworkState {

	public static boolean isAvailable(Context context) {
		return NetworkUtils.isNetworkAvailable(context);
	}
}
