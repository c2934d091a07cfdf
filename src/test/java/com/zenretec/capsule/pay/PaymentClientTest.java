package com.zenretec.capsule.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.baidu.android.lbspay.BaiduLBSPay;
import com.baidu.wallet.api.BaiduWallet;
import com.baidu.wallet.api.IWalletListener;
import com.baidu.wallet.lightapp.business.LightappBrowseActivity;
import com.zenretec.capsule.h5interface.bridge.v2.H5ActionDispatcher;
import com.zenretec.capsule.h5interface.bridge.v2.H5Request;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Payment: an H5 page's pay action (5017) hands its trade info to PaymentClient, which pays
 * through PayManager and the aggregated-pay SDK; the outcome goes back to the page as the
 * androidBuyCompelet event (0 paid, 1 cancelled, 2 still paying, -1 unreadable trade info).
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentClientTest {

    private WebView page;

    @Before
    public void openPage() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        page = new WebView(screen);
        screen.setContentView(page);
    }

    private int pay(String tradeInfo) throws Exception {
        JSONObject args = new JSONObject().put("action", 5017).put("tradeInfo", tradeInfo);
        JSONObject request = new JSONObject().put("callback", "cb").put("actionId", "1").put("args", args.toString());
        H5ActionDispatcher.getInstance().handle(page, new H5Request(request));
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(page).getLastLoadedUrl();
        String event = js.substring(js.indexOf('{'), js.lastIndexOf('}') + 1).replace("\\\"", "\"");
        JSONObject detail = new JSONObject(event).getJSONObject("detail");
        assertEquals("androidBuyCompelet", new JSONObject(event).getString("type"));
        return detail.getInt("status");
    }

    @Test
    public void eachPayOutcomeReachesThePage() throws Exception {
        BaiduLBSPay.getInstance().answerNext(BaiduLBSPay.PAY_SUCCESS);
        assertEquals(0, pay("{\"order_no\":\"xk-1\"}"));
        BaiduLBSPay.getInstance().answerNext(BaiduLBSPay.PAY_PAYING);
        assertEquals(2, pay("{\"order_no\":\"xk-1\"}"));
        BaiduLBSPay.getInstance().answerNext(BaiduLBSPay.PAY_CANCEL);
        assertEquals(1, pay("{\"order_no\":\"xk-1\"}"));
        assertEquals(-1, pay("not json"));
    }

    /** The app's start sets the wallet up with the app's listener: a page the wallet opens goes to the light-app browser. */
    @Test
    public void theStartSetsUpTheWallet() {
        IWalletListener listener = ((BaiduWallet) BaiduWallet.getInstance()).getListener();
        assertTrue(listener.startPage("https://www.example/wallet"));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LightappBrowseActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://www.example/wallet", opened.getStringExtra("jump_url"));
    }
}
