// Stand-in for the Baidu wallet SDK's facade (com.baidu.wallet.api.IWalletFacade).
package com.baidu.wallet.api;

import android.content.Context;

public interface IWalletFacade {
    void setDebugOn(Context context, boolean on);

    void initWallet(IWalletListener listener, Context context, String appId);
}
