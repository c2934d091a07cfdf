package com.zenretec.capsule.ui.activity.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.ufosdk.UfoSDK;
import com.zenronex.ikk.R;
import com.zenretec.capsule.util.FeedbackLauncher;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/**
 * The feedback screens the user centre opens: the FAQ page reached through the SDK's intent, its
 * buttons leading to the app's own list, new-feedback and hot-question screens, and the detail
 * screen's "continue" button.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetClient() {
        UfoSDK.clientid = "";
    }

    @Test
    public void faqOpensFromTheLauncherAndLeadsToTheAppsScreens() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FeedbackLauncher.openFaq(host);
        Intent faq = shadowOf(host).getNextStartedActivity();
        ResolveInfo target = app.getPackageManager().resolveActivity(faq, 0);
        assertEquals(FeedbackFaqActivity.class.getName(), target.activityInfo.name);

        FeedbackFaqActivity activity = Robolectric.buildActivity(FeedbackFaqActivity.class, faq).setup().get();
        com.zenronex.ikk.CatalogueTestSupport.tap(activity.findViewById(R.bool.abc_config_closeDialogWhenTouchOutside));
        assertEquals(FeedbackListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        com.zenronex.ikk.CatalogueTestSupport.tap(activity.findViewById(R.bool.abc_config_actionMenuItemAllCaps));
        assertEquals(FeedbackNewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        new FeedbackFaqActivity.JsBridge(activity).clickOnAndroid("https://help.example/hot/1");
        Intent hot = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedbackHotActivity.class.getName(), hot.getComponent().getClassName());
        assertEquals("https://help.example/hot/1", hot.getStringExtra("hoturl"));

        ViewGroup toolbar = (ViewGroup) activity.findViewById(R.bool.abc_action_bar_embed_tabs);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageView) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void continueNeedsARegisteredClient() {
        Intent detail = new Intent(app, FeedbackActivity.class).putExtra("msgid", "m1");
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class, detail).setup().get();

        com.zenronex.ikk.CatalogueTestSupport.tap(activity.findViewById(R.bool.abc_action_bar_embed_tabs));
        assertEquals("网络不给力，请检查网络", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        UfoSDK.clientid = "client-1";
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        com.zenronex.ikk.CatalogueTestSupport.tap(activity.findViewById(R.bool.abc_action_bar_embed_tabs));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedbackNewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("m1", next.getStringExtra("msgid"));
    }
}
