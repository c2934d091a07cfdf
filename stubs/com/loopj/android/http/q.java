// Short generated name of android-async-http's com.loopj.android.http.TextHttpResponseHandler.
package com.loopj.android.http;

public abstract class q extends TextHttpResponseHandler implements d {
    public q() {
    }

    public q(String encoding) {
        super(encoding);
    }
}
