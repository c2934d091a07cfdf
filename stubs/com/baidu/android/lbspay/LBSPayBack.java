// Stand-in for the Baidu aggregated-pay SDK's result callback (com.baidu.android.lbspay.LBSPayBack).
package com.baidu.android.lbspay;

public interface LBSPayBack {
    void onPayResult(int retCode, String retMsg);
}
