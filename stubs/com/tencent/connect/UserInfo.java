// Stand-in for the QQ SDK's profile request (com.tencent.connect.UserInfo): answers through the
// listener with the next answer queued with Tencent.answerNext(), else a cancel.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        Tencent.answer(listener);
    }
}
