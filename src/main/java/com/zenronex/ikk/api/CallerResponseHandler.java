package com.zenronex.ikk.api;

/** 持有调用者弱引用的回调，调用者已销毁时不回调；见WeakResponseHandler */
public abstract class CallerResponseHandler extends WeakResponseHandler<Object> {

    public CallerResponseHandler(Object caller) {
        super(caller);
    }
}
