// Part of the stand-in for the Baidu user-feedback SDK (its registration, short name
// com.baidu.ufosdk.d.a_2): a(context) registers the device with the feedback service and sets
// UfoSDK.clientid. The stand-in service is on the device, so the id is the device's own.
package com.baidu.ufosdk.d;

import android.content.Context;

import com.baidu.android.common.util.CommonParam;
import com.baidu.ufosdk.UfoSDK;

public final class a_2 {
    private a_2() {
    }

    public static void a(Context context) {
        UfoSDK.clientid = CommonParam.getCUID(context);
    }
}
