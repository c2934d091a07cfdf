// Stand-in for the Baidu wallet SDK (com.baidu.wallet.api.BaiduWallet). The wallet's own pages
// and payments can't be had: setting it up does nothing, and nothing is paid through it (the
// app pays through com.baidu.android.lbspay).
package com.baidu.wallet.api;

import android.content.Context;

public class BaiduWallet implements IWalletFacade {
    private static final BaiduWallet INSTANCE = new BaiduWallet();

    public static IWalletFacade getInstance() {
        return INSTANCE;
    }

    @Override
    public void setDebugOn(Context context, boolean on) {
    }

    @Override
    public void initWallet(IWalletListener listener, Context context, String appId) {
    }
}
