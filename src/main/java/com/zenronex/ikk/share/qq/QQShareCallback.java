/*
 * Adapts the QQ library's IUiListener onto an OnceShareListener, forwarding success, error and
 * cancel, plus two notify methods that QQShareRespActivity calls right after starting a share.
 * Every forward is skipped when the wrapped listener is null. onComplete hands the result to the
 * overridable onJsonResult hook before reporting success.
 */
package com.zenronex.ikk.share.qq;

import com.zenronex.ikk.share.OnceShareListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ分享监听器。处理QQ分享后的回调。
 *
 */
public class QQShareCallback implements IUiListener {

    /** 原始回调 */
    private OnceShareListener callback;
    
    public QQShareCallback(OnceShareListener callback) {
        this.callback = callback;
    }
    
    @Override
    public void onComplete(Object data) {
        // The cast needs data to be a JSONObject or null; subclasses see the result before
        // onSuccess fires.
        onJsonResult((JSONObject) data);
        if (callback != null) callback.onSuccess();
    }

    @Override
    public void onError(UiError error) {
        if (callback != null) callback.onError(error.errorMessage);
    }

    public void notifyErrorMessage(String msg) {
        if (callback != null) callback.onError(msg);
    }
    
    @Override
    public void onCancel() {
        if (callback != null) callback.onCancel();
    }
    
    /**
     * 已发起QQ好友分享后调用。
     */
    public void notifyComplete() {
        if (callback != null) callback.notifyEventThree();
    }

    /**
     * 已发起QQ空间分享后调用。
     */
    public void notifyStart() {
        if (callback != null) callback.notifyEventFour();
    }
    
    /**
     * 请求成功后的json结果。
     */
    protected void onJsonResult(JSONObject json) {
        
    }
}
