package com.evrira.doyao.skeleton.navigation;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Screen navigation contract; each overload fits a different caller type or extra count.
 */
public interface Navigator {

    void open(Context activity);

    void open(Context activity, String extra);

    void open(Context activity, String extra, String extra1);

    void open(Fragment fragment);

    void close(Context activity);

    void close(Context activity, String extra);

    void close(Fragment fragment);
}
