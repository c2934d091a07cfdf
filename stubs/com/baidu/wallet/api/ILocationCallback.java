// Stand-in for the Baidu wallet SDK's location answer (com.baidu.wallet.api.ILocationCallback).
package com.baidu.wallet.api;

public interface ILocationCallback {
}
