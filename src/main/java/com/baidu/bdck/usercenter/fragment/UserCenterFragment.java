/*
 * Declares a support Fragment subclass that holds only a tag constant.
 */
package com.baidu.bdck.usercenter.fragment;

import android.support.v4.app.Fragment;

public class UserCenterFragment extends Fragment {
    private static final String TAG = UserCenterFragment.class.getSimpleName();
}
