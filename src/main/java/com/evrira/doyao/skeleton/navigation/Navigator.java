/*
 * Contract of start and end pairs for sessions, named pages and fragment pages, plus an event call
 * carrying two extra strings.
 */
package com.evrira.doyao.skeleton.navigation;

import android.content.Context;
import android.support.v4.app.Fragment;

public interface Navigator {

    void startSession(Context activity);

    void onPageStart(Context activity, String extra);

    void onEvent(Context activity, String extra, String extra1);

    void startPage(Fragment fragment);

    void endSession(Context activity);

    void onPageEnd(Context activity, String extra);

    void endPage(Fragment fragment);
}
