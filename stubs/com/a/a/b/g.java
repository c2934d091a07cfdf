// Short generated name of android-async-http's com.loopj.android.http.AsyncHttpResponseHandler,
// as the app monitor names it.
package com.a.a.b;

import com.loopj.android.http.AsyncHttpResponseHandler;

public abstract class g extends AsyncHttpResponseHandler implements y {
}
