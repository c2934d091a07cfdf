package com.zenronex.ikk.callback;

import com.zenronex.ikk.listener.NetCallback;

/** 网络答复的监听者，见listener.NetCallback */
public interface NetResponseListener extends NetCallback {
}
