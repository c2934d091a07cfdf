package com.zenronex.ikk.activity.user;

import static com.zenronex.ikk.CatalogueTestSupport.await;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.api.request.AccountApi;
import com.zenronex.ikk.listener.NetCallback;
import com.zenronex.ikk.net.bus.CSManagerService;
import com.zenronex.ikk.net.bus.CkppManager;
import com.zenronex.ikk.stat.AvatarUploader;

import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.http.Header;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import liveserver.LiveServer;
import server.WebApiServer;

/**
 * Test support for the user part's tests: the app's connection service against the web API and
 * live server stand-ins, a sign-in over it as the app's sign-in pages send it, and waiting for a
 * text to show.
 */
public class LiveSession {

    private static volatile boolean connected;

    /** Starts the stand-ins and the connection service, and waits for the server's handshake. */
    public static ServiceController<CSManagerService> connect() throws Exception {
        WebApiServer.start();
        LiveServer.start();
        connected = false;
        CkppManager.getInstance().addListener(99, new NetCallback() {
            @Override
            public int ansnet(byte[] data, int cmd, Map<String, Object> map) {
                if (cmd == 0x01040001) connected = true;
                return 0;
            }
        });
        ServiceController<CSManagerService> service = Robolectric.buildService(CSManagerService.class).create();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return connected;
            }
        });
        return service;
    }

    public static void close(ServiceController<CSManagerService> service) {
        CkppManager.getInstance().removeListener(99);
        service.destroy();
    }

    /**
     * Signs in with an app account and waits until the live server has accepted it and its
     * profile, which comes in a later packet, has reached the session.
     */
    public static void signIn(final long uid, String password) throws Exception {
        new AvatarUploader().postRequest("" + uid, password);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return IkkApp.getInstance().getUid() == uid && IkkApp.getInstance().getSession2().getInfo() != null;
            }
        });
    }

    /**
     * Opens a new app account the way the sign-in pages do for a Baidu account seen the first
     * time, and returns its account number and password.
     */
    public static String[] newAccount(String bid) throws Exception {
        final String[] body = new String[1];
        AccountApi.bindBidAccount(bid, "", bid, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                body[0] = response;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                body[0] = "";
            }
        });
        await(new Callable<Boolean>() {
            public Boolean call() {
                return body[0] != null;
            }
        });
        JSONObject data = JSON.parseObject(body[0]).getJSONObject("data");
        return new String[] { data.getString("UID"), data.getString("PWD") };
    }

    /** Waits until a view shows the text, and returns it. */
    public static View awaitText(final View root, final String text) throws Exception {
        final View[] found = new View[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                found[0] = find(root, text);
                return found[0] != null;
            }
        });
        return found[0];
    }

    public static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
