// Stand-in for the Baidu wallet SDK's host interface (com.baidu.wallet.api.IWalletListener): what
// the wallet asks of the app.
package com.baidu.wallet.api;

import android.app.Activity;
import android.content.Context;

import java.util.Map;
import java.util.Set;

public interface IWalletListener {
    boolean startPage(String url);

    void login(ILoginBackListener listener);

    boolean callShare(Activity activity, Map<String, String> params, ILightappInvokerCallback callback);

    boolean getCurrentLocation(ILocationCallback callback);

    Set<String> getMethodList();

    void lightappInvoke(Context context, String method, ILightappInvokerCallback callback);
}
