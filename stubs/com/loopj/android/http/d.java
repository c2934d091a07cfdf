// Short generated name of android-async-http's response handler type
// (com.loopj.android.http.ResponseHandlerInterface), as the app's API methods take it.
package com.loopj.android.http;

public interface d extends ResponseHandlerInterface {
}
