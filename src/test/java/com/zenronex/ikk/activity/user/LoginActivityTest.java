package com.zenronex.ikk.activity.user;

import static com.zenronex.ikk.CatalogueTestSupport.await;
import static com.zenronex.ikk.CatalogueTestSupport.closeScreens;
import static com.zenronex.ikk.CatalogueTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.utils.enums.SocialType;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.account.LoginConfig;
import com.zenronex.ikk.net.bus.CSManagerService;
import com.zenronex.ikk.wxapi.WXEntryActivity;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.WebApiServer;


/**
 * Signing in on LoginActivity: with the app's own account, with a Baidu account that the web API
 * turns into an app account, with WeChat through the passport, and with QQ and Weibo through the
 * app's own-account page; each ends signed in on the live server, with the credentials kept. A
 * wrong password keeps the user signed out; a session lost on reconnecting forces a log-out.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private ServiceController<CSManagerService> service;

    @BeforeClass
    public static void startServer() {
        WebApiServer.start();
    }

    @Before
    public void connect() throws Exception {
        service = LiveSession.connect();
    }

    @After
    public void close() {
        AppConfig.pushEnabled = true;
        WXAPIFactory.setWeChatInstalled(false);
        // The pages listen on the app-wide connection until they are destroyed.
        closeScreens();
        LiveSession.close(service);
    }

    /**
     * Opens the app's own-account page, as the Baidu page's social button does, with the switch
     * that otherwise hands it to the web page off.
     */
    private LoginActivity openOwnAccountPage() {
        AppConfig.pushEnabled = false;
        LoginActivity activity = open(LoginActivity.class, null);
        activity.loginWithSocial(SocialType.ZENRONEX);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The page closes 1.5 s after the live server accepted the sign-in, reporting 1. */
    private void awaitSignedIn(final LoginActivity activity) throws Exception {
        await(100, new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertTrue(IkkApp.getInstance().isLoggedIn());
        assertEquals(1, shadowOf(activity).getResultCode());
    }

    @Test
    public void signsInWithTheAppsOwnAccount() throws Exception {
        LoginActivity activity = openOwnAccountPage();
        ((EditText) activity.findViewById(R.id.user_name_login)).setText("10001");
        ((EditText) activity.findViewById(R.id.password_login)).setText("secret1");
        activity.findViewById(R.id.btn_login).performClick();

        awaitSignedIn(activity);
        assertEquals(10001, IkkApp.getInstance().getUid());
        assertEquals("10001", LoginConfig.getInstance().account);
        assertEquals("secret1", LoginConfig.getInstance().password);
    }

    @Test
    public void wrongPasswordOrEmptyFieldsKeepTheUserSignedOut() throws Exception {
        LoginActivity activity = openOwnAccountPage();
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals(activity.getString(R.string.user_name_is_not_null), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.user_name_login)).setText("10001");
        ((EditText) activity.findViewById(R.id.password_login)).setText("wrong");
        activity.findViewById(R.id.btn_login).performClick();
        final String before = ShadowToast.getTextOfLatestToast();
        await(new Callable<Boolean>() {
            public Boolean call() {
                String now = ShadowToast.getTextOfLatestToast();
                return now != null && !now.equals(before);
            }
        });
        assertEquals("帐号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(IkkApp.getInstance().isLoggedIn());
        assertFalse(activity.isFinishing());
        assertFalse(LoginConfig.getInstance().isLoggedIn());
    }

    @Test
    public void ownAccountChoiceOpensTheWebLoginPage() {
        LoginActivity activity = open(LoginActivity.class, null);
        activity.loginWithSocial(SocialType.ZENRONEX);

        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("ckpass.baidu.com", page.getData().getHost());
    }

    @Test
    public void weChatSignsInThroughThePassportOnceInstalled() throws Exception {
        LoginActivity activity = open(LoginActivity.class, null);
        activity.loginWithSocial(SocialType.WEIXIN);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("微信未安装", ShadowToast.getTextOfLatestToast());
        assertFalse(IkkApp.getInstance().isLoggedIn());

        // WeChat grants the sign-in; the passport turns its code into ben's Baidu account.
        WXAPIFactory.setWeChatInstalled(true);
        SendAuth.Resp granted = new SendAuth.Resp();
        granted.errCode = BaseResp.ErrCode.ERR_OK;
        granted.code = "wx-code";
        WXAPIFactory.answerNext(granted);
        activity.loginWithSocial(SocialType.WEIXIN);
        shadowOf(Looper.getMainLooper()).idle();
        Intent reply = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), reply.getComponent().getClassName());
        SapiAccountManager.getInstance().setLoginAnswer(new SapiAccount("bdben", "bduss-ben", "ben"));
        Robolectric.buildActivity(WXEntryActivity.class, reply).setup();

        awaitSignedIn(activity);
        assertEquals(10002, IkkApp.getInstance().getUid());
    }

    @Test
    public void signsInWithABaiduAccountTurnedIntoAnAppAccount() throws Exception {
        SapiAccountManager.getInstance().setLoginAnswer(new SapiAccount("bdben", "bduss-ben", "ben"));
        LoginActivity activity = open(LoginActivity.class, null);

        awaitSignedIn(activity);
        assertEquals(10002, IkkApp.getInstance().getUid());
        assertEquals("10002", LoginConfig.getInstance().account);
    }

    @Test
    public void signsInWithQqThroughTheOwnAccountPage() throws Exception {
        Tencent.answerNext(new JSONObject().put("access_token", "qq-token").put("expires_in", "7776000")
                .put("openid", "qq-ada"));
        Tencent.answerNext(new JSONObject().put("nickname", "ada"));
        LoginActivity activity = openOwnAccountPage();
        activity.findViewById(R.id.qq_login).performClick();

        awaitSignedIn(activity);
        assertEquals(10001, IkkApp.getInstance().getUid());

        // Signed out, QQ signs the user in again.
        IkkApp.getInstance().logout();
        Tencent.answerNext(new JSONObject().put("access_token", "qq-token").put("expires_in", "7776000")
                .put("openid", "qq-ada"));
        Tencent.answerNext(new JSONObject().put("nickname", "ada"));
        activity = openOwnAccountPage();
        activity.findViewById(R.id.qq_login).performClick();
        awaitSignedIn(activity);
    }

    @Test
    public void signsInWithWeiboThroughTheOwnAccountPage() throws Exception {
        Bundle token = new Bundle();
        token.putString("uid", "5002");
        token.putString("access_token", "wb-token");
        token.putString("expires_in", "7776000");
        WeiboShareSDK.answerNext(token);
        UsersAPI.answerNext("{\"screen_name\":\"ben\"}");
        LoginActivity activity = openOwnAccountPage();
        activity.findViewById(R.id.sina_login).performClick();

        awaitSignedIn(activity);
        assertEquals(10002, IkkApp.getInstance().getUid());
    }

    @Test
    public void weiboSignInWithoutATokenIsToldAndKeepsTheUserSignedOut() throws Exception {
        Bundle code = new Bundle();
        code.putString("code", "wb-code");
        WeiboShareSDK.answerNext(code);
        LoginActivity activity = openOwnAccountPage();
        activity.findViewById(R.id.sina_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        assertFalse(IkkApp.getInstance().isLoggedIn());
    }

    @Test
    public void lostSessionOnReconnectForcesALogout() throws Exception {
        LoginActivity first = openOwnAccountPage();
        ((EditText) first.findViewById(R.id.user_name_login)).setText("10001");
        ((EditText) first.findViewById(R.id.password_login)).setText("secret1");
        first.findViewById(R.id.btn_login).performClick();
        awaitSignedIn(first);
        // Another screen is in front when the connection comes back.
        open(LoginActivity.class, null);

        // The connection drops and comes back without the session, as when the account signed in
        // elsewhere.
        LiveSession.close(service);
        service = LiveSession.connect();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        assertTrue(LoginConfig.getInstance().forceLogout);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(IkkApp.getInstance().isLoggedIn());
        assertEquals("10001", LoginConfig.getInstance().account);
        // Once answered, neither the next screen nor the next reconnect asks again.
        open(LoginActivity.class, null);
        LiveSession.close(service);
        service = LiveSession.connect();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }
}
