// Short generated name of android-async-http's com.loopj.android.http.TextHttpResponseHandler, as
// the video-key request takes it.
package com.loopj.android.http;

public abstract class r extends TextHttpResponseHandler implements d {
    public r() {
    }
}
