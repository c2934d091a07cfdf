// Short generated name of android-async-http's com.loopj.android.http.RequestParams, as the app
// monitor names it.
package com.a.a.b;

import com.loopj.android.http.RequestParams;

public class v extends RequestParams {
}
