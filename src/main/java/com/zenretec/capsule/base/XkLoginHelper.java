/*
 * Static helpers around the passport SDK session, plus a follow-up conversion to a second account.
 * A web SMS login posts LoginEvent with its outcome; on success the uid and display name go to
 * bindBidAccount, whose JSON reply must carry a positive code and a UID and PWD. Those credentials
 * are then posted by AvatarUploader while a CkppManager listener waits for the login reply. Only
 * result code 0 there saves the credentials, starts the download manager and reports LoginCallback
 * success. Other helpers read session fields, fetch user info, open the account centre with an
 * avatar crop handler, and log out.
 */
package com.zenretec.capsule.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.cloudsdk.common.imgloader.AsyncImageLoader;
import com.baidu.cloudsdk.common.imgloader.ImageManager;
import com.baidu.sapi2.PassportSDK;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiAccountService;
import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.callback.GetUserInfoCallback;
import com.baidu.sapi2.callback.ImageCropCallback;
import com.baidu.sapi2.dto.AccountCenterDTO;
import com.baidu.sapi2.dto.WebLoginDTO;
import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.shell.listener.WebAuthListener;
import com.baidu.sapi2.shell.result.WebAuthResult;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.account.LoginConfig;
import com.zenronex.ikk.api.request.AccountApi;
import com.zenronex.ikk.bean.LearnRecord;
import com.zenronex.ikk.listener.NetCallback;
import com.zenronex.ikk.net.bus.CkppManager;
import com.zenronex.ikk.net.message.ErrorCodes;
import com.zenronex.ikk.service.download.CourseDownloadManager;
import com.zenronex.ikk.stat.AvatarUploader;
import com.zenronex.ikk.stat.SkeletonHelper;
import com.zenronex.ikk.utils.Logger;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zenretec.capsule.event.LoginEvent;
import com.zenretec.capsule.util.ImageUtils;

import java.util.Map;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;

public class XkLoginHelper {
    /**
     * Each getter below returns null when this is false, before it touches the session.
     */
    public static boolean isLoggedIn() {
        return SapiAccountManager.getInstance().isLogin();
    }

    public static String getDisplayName() {
        if (!isLoggedIn()) {
            return null;
        }
        // Falls back to the given default name when the session has no display name.
        return SapiAccountManager.getInstance().getSession("displayname", "百度新人");
    }

    public static String getBduss() {
        if (!isLoggedIn()) {
            return null;
        }
        return SapiAccountManager.getInstance().getSession("bduss");
    }

    public static String getUid() {
        if (!isLoggedIn()) {
            return null;
        }
        return SapiAccountManager.getInstance().getSession("uid");
    }

    /**
     * 更新用户头像
     */
    public static void updateAvatar() {
        // Reads bduss from the current session, so this needs a logged-in session.
        SapiAccount account = SapiAccountManager.getInstance().getSession();
        AccountCenterDTO dto = new AccountCenterDTO();
        dto.bduss = account.bduss;
        PassportSDK sdk = PassportSDK.getInstance();
        sdk.setImageCropCallback(new ImageCropCallback() {
            @Override
            public void onImageCrop(Context context, Uri uri, final
            ImageCropCallback.ImageCropResult cropResult) {
                // Each crop is loaded, scaled to 200x200, base64 encoded and handed back to the
                // SDK; a failed load answers with an empty string, so the SDK still gets a reply.
                ImageManager.getInstance().loadImage(context, uri, new
                        AsyncImageLoader.IAsyncImageLoaderListener() {
                            @Override
                            public void onComplete(Bitmap bitmap) {
                                if (bitmap != null) {
                                    String base64Str = ImageUtils.encodeToBase64
                                            (ImageUtils.scaleBitmap(bitmap,
                                                    200, 200));
                                    if (cropResult != null) {
                                        cropResult.onImageResult(base64Str);
                                    }
                                } else {
                                    if (cropResult != null) {
                                        cropResult.onImageResult("");
                                    }
                                }
                            }
                        });
            }
        });
        // The crop callback is installed before the account centre opens, so crops made there
        // reach it.
        sdk.loadAccountCenter(null, dto);
    }

    public static void fetchUserInfo(final GetUserInfoCallback callback) {
        // Both the logged-out case and a missing account service report onFailure(null); a null
        // callback is allowed.
        if (!isLoggedIn()) {
            if (callback != null) {
                callback.onFailure(null);
            }
            return;
        }

        SapiAccount cachedAccount = SapiAccountManager.getInstance().getSession();
        SapiAccountService service = SapiAccountManager.getInstance().getAccountService();
        if (service != null) {
            service.getUserInfo(callback, cachedAccount.bduss);
        } else if (callback != null) {
            callback.onFailure(null);
        }
    }

    public static void loginWithSms() {
        startWebLogin(null, null, true);
    }

    public static void loginWithWebAuth(final WebAuthListener listener) {
        startWebLogin(listener, null, true);
    }

    /**
     * silent true suppresses the toasts in convertBaiduAccount; callback, when given, hears the
     * final outcome of the converted login, while listener hears only the SDK login result.
     */
    private static void startWebLogin(final WebAuthListener listener, final
    LoginCallback callback, final boolean silent) {
        PassportSDK sdk = PassportSDK.getInstance();
        WebLoginDTO dto = new WebLoginDTO();
        dto.loginType = "extra_login_with_sms";
        // 短信登录界面显示社会化登录按钮
        dto.extraParams.add(SapiWebView.EXTRA_SMS_LOGIN_SHOW_SOCIAL_LOGIN);

        sdk.startLogin(new WebAuthListener() {
            @Override
            public void onFailure(SapiResult result) {
                // Results are cast to WebAuthResult, so the SDK must deliver that type here.
                handleFailure((WebAuthResult) result);
            }

            @Override
            public void onSuccess(SapiResult result) {
                handleSuccess((WebAuthResult) result);
            }

            public void handleSuccess(WebAuthResult result) {
                // LoginEvent goes out before the listener and before conversion, so subscribers
                // see a logged-in state before the converted account exists.
                EventBus.getDefault().post(new LoginEvent(true));
                if (listener != null) {
                    listener.onSuccess(result);
                }
                // Conversion runs after every successful web login; its outcome reaches only
                // callback.
                convertBaiduAccount(callback, silent);
            }

            public void handleFailure(WebAuthResult result) {
                EventBus.getDefault().post(new LoginEvent(false));
                if (listener != null) {
                    listener.onFailure(result);
                }
            }

        }, dto);
    }

    public static void loginQuietly() {
        startWebLogin(null, null, false);
    }

    public static void loginWithCallback(final LoginCallback callback) {
        startWebLogin(null, callback, false);
    }

    private static void convertBaiduAccount(final LoginCallback callback, final boolean silent) {
        // Uses getUid and getDisplayName, which are non-null only while the session is logged in.
        AccountApi.bindBidAccount(getUid(), "", getDisplayName(), new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                // HTTP failure shows a toast unless silent, then reports onLoginFailure.
                if (!silent) {
                    Toast.makeText(IkkApp.getInstance(), "获取kk账号失败", Toast.LENGTH_LONG).show();
                }

                if (callback != null) {
                    callback.onLoginFailure();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // Declared outside the try so the catch can unregister the listener if a later
                // step throws; it stays null for failures before registration.
                NetCallback cb = null;
                try {
                    // Each failure below is signalled by throwing, so it ends in the catch: an
                    // empty body, a non-positive code, a missing UID or PWD, or a missing data
                    // object, whose getString call throws NullPointerException.
                    if (TextUtils.isEmpty(response)) {
                        throw new Exception("百度转换传课账号返回数据null");
                    }
                    JSONObject resp = JSON.parseObject(response);

                    int code = resp.getIntValue("code");
                    JSONObject data = resp.getJSONObject("data");

                    if (code <= 0) {
                        throw new Exception("获取kk账号失败=" + response);
                    }
                    final String uid = data.getString("UID");
                    final String pwd = data.getString("PWD");
                    if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(pwd)) {
                        SkeletonHelper.login(IkkApp.getInstance(), "百度帐号转换KK号失败");
                        throw new Exception("百度帐号转换传课帐号失败：" + response);
                    }

                    SkeletonHelper.login(IkkApp.getInstance(), "百度帐号转换KK号成功");
                    // Bound to the looper of the thread running onSuccess; it times the listener's
                    // removal below.
                    final Handler handler = new Handler();
                    cb = new NetCallback() {
                        @Override
                        public int ansnet(byte[] bResp, int flag, Map<String, Object> map) {
                            // Only replies carrying this flag are handled; all others are ignored
                            // and return 0.
                            if (flag == 0x01040004) {
                                final NetCallback self = this;
                                // Removal waits 500 ms and is scheduled whether or not the reply
                                // holds a LearnRecord.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (self != null)
                                            CkppManager.getInstance().removeListener(self);
                                    }
                                }, 500);

                                // A missing resultData, or one that is not a LearnRecord, leaves
                                // callback without any call.
                                Object res = map.get("resultData");
                                if (res != null && res instanceof LearnRecord) {
                                    LearnRecord resData = (LearnRecord) res;
                                    // Result code 0 means success: credentials are saved, downloads
                                    // initialized and the callback told. Any other value clears
                                    // the session and reports failure.
                                    if (resData.getResultCode() == 0) {
                                        SkeletonHelper.login(IkkApp.getInstance(), "登录成功(总数)");
                                        LoginConfig.getInstance().saveCredentials(uid, pwd);
                                        // Keyed by the user id from the reply, not by the uid from
                                        // the conversion.
                                        CourseDownloadManager.getInstance().initialize(resData.getUserId(), IkkApp.getInstance(), null);
                                        if (callback != null) {
                                            callback.onLoginSuccess();
                                        }
                                    } else {
                                        ErrorCodes.getErrorMessage(resData.getResultCode());
                                        Logger.error("XkLoginHelper", "登录失败：" + "rspCode:" + resData.getResultCode() + "");

                                        IkkApp.getInstance().clearSession();
                                        if (callback != null) {
                                            callback.onLoginFailure();
                                        }
                                    }
                                }
                            }
                            return 0;
                        }
                    };

                    // Registered before postRequest, so a listener is already in place when the
                    // login reply arrives.
                    CkppManager.getInstance().addListener(cb);

                    LoginConfig.getInstance().setLoginType(2);
                    AvatarUploader uploaderAvatar = new AvatarUploader();
                    // A byte count of zero or less means nothing reached the server; the throw
                    // then unregisters cb in the catch.
                    int byteTransfered = uploaderAvatar.postRequest(uid, pwd);
                    if (byteTransfered <= 0) {
                        Logger.error("XkLoginHelper", "登录失败没有连接服务器");
                        throw new Exception("登录传课账号失败");
                    }


                } catch (Exception e) {
                    e.printStackTrace();

                    // The toast shows the exception message, which for some of the throws above
                    // includes the raw response.
                    if (!silent) {
                        Toast.makeText(IkkApp.getInstance(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    if (cb != null) {
                        CkppManager.getInstance().removeListener(cb);
                    }

                    if (callback != null) {
                        callback.onLoginFailure();
                    }
                }
            }
        });
    }

    /**
     * onLoginSuccess fires only after the login reply reports result code 0; onLoginFailure fires
     * on HTTP failure, any conversion error or a non-zero code.
     */
    public interface LoginCallback {
        public void onLoginSuccess();

        public void onLoginFailure();
    }

    public static boolean logout() {
        // Returns false if the SDK logout or the event post throws; LoginEvent(false) is posted
        // only after logout returns normally.
        try {
            SapiAccountManager.getInstance().logout();
            EventBus.getDefault().post(new LoginEvent(false));
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
