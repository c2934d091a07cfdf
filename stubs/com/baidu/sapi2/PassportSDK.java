// Stand-in for the Baidu passport SDK's entry point (com.baidu.sapi2.PassportSDK). There is no
// passport server: startLogin answers through the listener on the main thread, with a sign-in
// only when a run or a test set one (SapiAccountManager.setLoginAnswer), else with a failure.
package com.baidu.sapi2;

import android.os.Handler;
import android.os.Looper;

import com.baidu.sapi2.callback.ImageCropCallback;
import com.baidu.sapi2.dto.AccountCenterDTO;
import com.baidu.sapi2.dto.WebLoginDTO;
import com.baidu.sapi2.shell.listener.WebAuthListener;
import com.baidu.sapi2.shell.result.WebAuthResult;

public class PassportSDK {
    private static final PassportSDK INSTANCE = new PassportSDK();

    private AccountCenterDTO accountCenter;

    public static PassportSDK getInstance() {
        return INSTANCE;
    }

    public void setImageCropCallback(ImageCropCallback callback) {
    }

    /** The account centre is a passport web page; the stand-in only keeps the request. */
    public void loadAccountCenter(Object callback, AccountCenterDTO dto) {
        this.accountCenter = dto;
    }

    public void startLogin(final WebAuthListener listener, WebLoginDTO dto) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SapiAccount account = SapiAccountManager.getInstance().takeLoginAnswer();
                WebAuthResult result = new WebAuthResult();
                if (account != null) {
                    if (listener != null) {
                        listener.onSuccess(result);
                    }
                } else {
                    if (listener != null) {
                        listener.onFailure(result);
                    }
                }
            }
        });
    }
}
