// Stand-in for the Baidu wallet SDK (com.baidu.wallet.api.BaiduWallet). The wallet's own pages
// and payments can't be had: setting it up keeps the app's listener (through which the wallet
// asks the app to open pages and to log in), and nothing is paid through it (the app pays
// through com.baidu.android.lbspay).
package com.baidu.wallet.api;

import android.content.Context;

public class BaiduWallet implements IWalletFacade {
    private static final BaiduWallet INSTANCE = new BaiduWallet();

    private IWalletListener listener;

    public static IWalletFacade getInstance() {
        return INSTANCE;
    }

    @Override
    public void setDebugOn(Context context, boolean on) {
    }

    @Override
    public void initWallet(IWalletListener listener, Context context, String appId) {
        this.listener = listener;
    }

    /** The listener the app set the wallet up with, or null before that. */
    public IWalletListener getListener() {
        return listener;
    }
}
