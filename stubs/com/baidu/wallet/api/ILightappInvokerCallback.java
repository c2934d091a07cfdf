// Stand-in for the Baidu wallet SDK's light-app call answer (com.baidu.wallet.api.ILightappInvokerCallback).
package com.baidu.wallet.api;

public interface ILightappInvokerCallback {
}
