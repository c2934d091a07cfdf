// Stand-in for the Baidu wallet SDK (com.baidu.wallet.api.BaiduWallet). The wallet's own pages
// and payments can't be had; the stand-in keeps the host listener the app hands in, and nothing
// is paid through it.
package com.baidu.wallet.api;

import android.content.Context;

public class BaiduWallet implements IWalletFacade {
    private static final BaiduWallet INSTANCE = new BaiduWallet();

    private IWalletListener listener;
    private boolean debug;

    public static IWalletFacade getInstance() {
        return INSTANCE;
    }

    @Override
    public void setDebugOn(Context context, boolean on) {
        debug = on;
    }

    @Override
    public void initWallet(IWalletListener listener, Context context, String appId) {
        this.listener = listener;
    }

    /** The host listener given to initWallet, or null. */
    public IWalletListener getWalletListener() {
        return listener;
    }
}
