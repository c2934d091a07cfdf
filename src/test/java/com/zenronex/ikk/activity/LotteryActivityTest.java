package com.zenronex.ikk.activity;

import static com.zenronex.ikk.activity.user.LiveSession.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.zenronex.ikk.R;
import com.zenronex.ikk.share.ShareManager;
import com.zenronex.ikk.share.weibo.WeiboShare;
import com.zenronex.ikk.util.ConfigUtil;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.WebApiServer;

/**
 * The lottery page (the web page of the draw, loaded again when a screen it opened returns) and
 * the share page that passes the lottery on through the system's share and to Weibo.
 */
@RunWith(RobolectricTestRunner.class)
public class LotteryActivityTest {

    @Test
    public void lotteryLoadsTheDrawPageAndItsTitleCloses() throws Exception {
        LotteryActivity lottery = Robolectric.buildActivity(LotteryActivity.class).setup().get();
        WebView page = (WebView) lottery.findViewById(R.id.lotteryWebView);
        assertEquals(ConfigUtil.getLotteryUrl(""), shadowOf(page).getLastLoadedUrl());
        WebApiServer.start();
        assertEquals(200, ((HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection()).getResponseCode());

        page.loadUrl("https://courses.example/lottery/prize");
        lottery.startActivityForResult(new Intent(lottery, ShareActivity.class), 1);
        shadowOf(lottery).receiveResult(shadowOf(lottery).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(ConfigUtil.getLotteryUrl(""), shadowOf(page).getLastLoadedUrl());

        com.zenronex.ikk.CatalogueTestSupport.tap(find(lottery.getWindow().getDecorView(), lottery.getString(R.string.lottery)));
        assertTrue(lottery.isFinishing());
    }

    @Test
    public void shareOfTheLotteryGoesToTheSystemShareAndToWeibo() throws Exception {
        // The share managers keep the Application of their first use; this test's is a new one.
        Field instance = ShareManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ShareManager.getInstance(RuntimeEnvironment.getApplication());
        instance = WeiboShare.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("share_type", 3).putExtra("lottery_url", "https://courses.example/lottery/index");
        ActivityController<ShareActivity> page = Robolectric.buildActivity(ShareActivity.class, intent).setup();
        ShareActivity share = page.get();

        com.zenronex.ikk.CatalogueTestSupport.tap(share.findViewById(R.id.saveView));
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(share.getString(R.string.lottery_share_title), sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(share.getString(R.string.lottery_share_text1) + " https://courses.example/lottery/index",
                sent.getStringExtra(Intent.EXTRA_TEXT));

        // The Weibo client takes the share and answers the page.
        WeiboShareSDK.setWeiboInstalled(true);
        WeiboShareSDK.answerNext(new Bundle());
        com.zenronex.ikk.CatalogueTestSupport.tap(share.findViewById(R.id.weiboView));
        WeiboShareSDK.setWeiboInstalled(false);
        page.newIntent(shadowOf(share).getNextStartedActivity());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        // "More" offers the system's share chooser, clear of "cancel".
        com.zenronex.ikk.CatalogueTestSupport.tap(share.findViewById(R.id.shareAllView));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(share).getNextStartedActivity().getAction());
        assertFalse(share.isFinishing());

        com.zenronex.ikk.CatalogueTestSupport.tap(share.findViewById(R.id.closeView));
        assertTrue(share.isFinishing());
    }
}
