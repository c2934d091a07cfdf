// Stand-in for the Baidu wallet SDK's login answer (com.baidu.wallet.api.ILoginBackListener).
package com.baidu.wallet.api;

public interface ILoginBackListener {
    void onSuccess(int code, String bduss);

    void onFail(int code, String msg);
}
