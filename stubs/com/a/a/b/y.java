// Short generated name of android-async-http's com.loopj.android.http.ResponseHandlerInterface,
// as the app monitor names it.
package com.a.a.b;

import com.loopj.android.http.ResponseHandlerInterface;

public interface y extends ResponseHandlerInterface {
}
