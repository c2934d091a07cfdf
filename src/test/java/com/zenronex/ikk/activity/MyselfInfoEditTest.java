package com.zenronex.ikk.activity;

import static com.zenronex.ikk.CatalogueTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.user.LiveSession;
import com.zenronex.ikk.net.bus.CSManagerService;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import server.WebApiServer;

/**
 * The profile of a signed-in user, as the live server sent it at sign-in: the nickname and
 * signature editors hand their text back, the gender is picked in place, and each change is sent
 * to the server as the whole profile.
 */
@RunWith(RobolectricTestRunner.class)
public class MyselfInfoEditTest {

    private ServiceController<CSManagerService> service;

    @Before
    public void signIn() throws Exception {
        WebApiServer.reset();
        service = LiveSession.connect();
        LiveSession.signIn(10002, "secret2");
        // The profile comes in its own packet after the sign-in.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return IkkApp.getInstance().getSession2() != null && IkkApp.getInstance().getSession2().getInfo() != null;
            }
        });
    }

    @After
    public void close() {
        LiveSession.close(service);
        IkkApp.getInstance().clearSession();
        WebApiServer.reset();
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsTheUserAndTakesTheEditedNicknameSignatureAndGender() throws Exception {
        ActivityController<MyselfInfoActivity> controller = Robolectric.buildActivity(MyselfInfoActivity.class).setup();
        final MyselfInfoActivity page = controller.get();
        // The avatar loads in the background: the user's picture, else the default one.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) page.findViewById(R.id.my_icon)).getDrawable() != null;
            }
        });
        assertEquals("10002", text(page, R.id.my_kk_num));
        assertEquals("Ben", text(page, R.id.my_nickname));
        assertEquals(page.getString(R.string.sign_hint), text(page, R.id.my_sign));

        page.findViewById(R.id.rl_my_nickname).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(EditNicknameActivity.class.getName(), edit.intent.getComponent().getClassName());
        shadowOf(page).receiveResult(edit.intent, Activity.RESULT_OK, new Intent().putExtra("nickName", "Benny"));
        page.findViewById(R.id.rl_my_sign).performClick();
        edit = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(EditSignActivity.class.getName(), edit.intent.getComponent().getClassName());
        shadowOf(page).receiveResult(edit.intent, Activity.RESULT_OK, new Intent().putExtra("sign", "Learning every day"));
        // A cancelled edit changes nothing.
        page.findViewById(R.id.rl_my_sign).performClick();
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        controller.pause().resume();
        assertEquals("Benny", text(page, R.id.my_nickname));
        assertEquals("Learning every day", text(page, R.id.my_sign));
        assertEquals("Benny", IkkApp.getInstance().getSession2().getInfo().getNickName());

        page.findViewById(R.id.rl_my_gender).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_gender_select).getVisibility());
        page.findViewById(R.id.rl_select_man).performClick();
        assertEquals("男", text(page, R.id.my_gender));
        assertEquals(1, IkkApp.getInstance().getSession2().getInfo().getGender());
        // The live server keeps the last profile it was sent.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return Integer.valueOf(1).equals(WebApiServer.store().user(10002).get("gender"));
            }
        });
        assertEquals("Benny", WebApiServer.store().user(10002).getString("nickname"));
        assertEquals("Learning every day", WebApiServer.store().user(10002).getString("signature"));

        // Back closes an open picker first, then the page.
        page.findViewById(R.id.rl_my_gender).performClick();
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, page.findViewById(R.id.rl_gender_select).getVisibility());
        page.findViewById(R.id.toolbar_custom_left_btn).performClick();
        assertTrue(page.isFinishing());
        controller.pause().stop().destroy();
    }
}
