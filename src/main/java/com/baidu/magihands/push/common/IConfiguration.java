/*
 * Supplies an Android Context and whether the Getui push channel is enabled.
 */
package com.baidu.magihands.push.common;

import android.content.Context;

public interface IConfiguration {
    Context getContext();

    boolean isGetuiEnable();
}
