package com.zenretec.capsule.ui.fragment;

import static com.zenronex.ikk.CatalogueTestSupport.await;
import static com.zenronex.ikk.CatalogueTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.MainActivity_v2;
import com.zenronex.ikk.activity.collect.MyCollectViewPagerFragment;
import com.zenretec.capsule.CapsuleTestSupport;
import com.zenretec.capsule.api.ApiConstants;
import com.zenretec.capsule.base.BlankActivity;
import com.zenretec.capsule.base.H5V2Activity;
import com.zenretec.capsule.common.PlayController;
import com.zenretec.capsule.event.LoginEvent;
import com.zenretec.capsule.player.service.MusicPlayer;
import com.zenretec.capsule.ui.activity.OfflineAudioActivity;
import com.zenretec.capsule.ui.activity.PlayHistoryActivity;
import com.zenretec.capsule.ui.activity.SettingActivity;
import com.zenretec.capsule.ui.activity.feedback.FeedbackFaqActivity;
import com.zenretec.capsule.ui.fragment.bought.NestedBoughtCourseFragment;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The "my xiaoke" and account-centre tabs of the main screen: what they open, and the account
 * centre's member data once a user signs in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest extends CapsuleTestSupport {

    private static String nextStarted(MainActivity_v2 main) {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void myXiaokeOpensOfflineHistoryAndCollectionsAndShowsBoughtCourses() throws Exception {
        MainActivity_v2 main = Robolectric.buildActivity(MainActivity_v2.class).setup().get();
        // With a chapter playing, the floating player stays above the tab bar: a tap on 我的小课 reaches its tab.
        playFiveSeconds();
        PlayController.getInstance().play("xk102", "xk102c2", 0);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MusicPlayer.isPlaying();
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(main.findViewById(R.id.floating_player_title).isShown());
        // Paused, the close button comes back at its art's width (10 + 24 + 10) and the bar's play button stays on screen.
        MusicPlayer.play();
        final View close = main.findViewById(R.id.floating_player_close_view);
        await(100, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return close.getWidth() == 44;
            }
        });
        View state = main.findViewById(R.id.floating_player_state_view);
        int[] at = new int[2];
        state.getLocationOnScreen(at);
        assertTrue(at[0] + state.getWidth() <= main.getWindow().getDecorView().getWidth());
        tap(main.findViewById(R.id.main_tab_study));
        assertEquals(1, ((ViewPager) main.findViewById(R.id.main_tab_pager)).getCurrentItem());
        // Stopped, so that later screens open with no player (and no cover loader among their fragments).
        MusicPlayer.stop();
        MyXiaokeV2Fragment mine = (MyXiaokeV2Fragment) main.getSupportFragmentManager().getFragments().get(1);

        Fragment bought = mine.getChildFragmentManager().findFragmentByTag("my_bought_course_fragment_tag");
        assertTrue(bought instanceof NestedBoughtCourseFragment);
        assertEquals(ApiConstants.BOUGHT_COURSE_URL, bought.getArguments().getString("bundle_key_h5_url"));

        // The three panels' words stand on one line (two stood a blank count lower), so 我的收藏 is as tall as the others.
        assertEquals(mine.getView().findViewById(R.id.offline_audio_panel).getHeight(), mine.getView().findViewById(R.id.my_collect_panel).getHeight());
        mine.getView().findViewById(R.id.offline_audio_panel).performClick();
        assertEquals(OfflineAudioActivity.class.getName(), nextStarted(main));

        mine.getView().findViewById(R.id.history_listen_btn).performClick();
        Intent history = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayHistoryActivity.class.getName(), history.getComponent().getClassName());

        mine.getView().findViewById(R.id.my_collect_panel).performClick();
        Intent collect = shadowOf(main).getNextStartedActivity();
        assertEquals(BlankActivity.class.getName(), collect.getComponent().getClassName());
        assertEquals(MyCollectViewPagerFragment.class,
                ((BlankActivity.FragmentBean) collect.getParcelableExtra("bundle_key_fragment_bean")).getFragment());
    }

    @Test
    public void accountCentreShowsTheSignedInMemberAndOpensItsPages() throws Exception {
        MainActivity_v2 main = Robolectric.buildActivity(MainActivity_v2.class).setup().get();
        main.selectTab(2);
        XkAccountCenterFragment centre = (XkAccountCenterFragment) main.getSupportFragmentManager().getFragments().get(2);
        final TextView name = (TextView) centre.getView().findViewById(R.id.user_member_name);
        assertEquals("点击登录", name.getText().toString());

        centre.getView().findViewById(R.id.user_center_setting).performClick();
        assertEquals(SettingActivity.class.getName(), nextStarted(main));
        centre.getView().findViewById(R.id.user_center_feedback).performClick();
        Intent faq = shadowOf(main).getNextStartedActivity();
        assertEquals(FeedbackFaqActivity.class.getName(), app.getPackageManager().resolveActivity(faq, 0).activityInfo.name);

        SapiAccountManager.getInstance().setSession(new SapiAccount("bdada", "bduss-ada", "Ada"));
        EventBus.getDefault().post(new LoginEvent(true));
        final TextView coupons = (TextView) centre.getView().findViewById(R.id.user_center_coupon_count_text);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return coupons.getText().length() > 0 && "Ada".equals(name.getText().toString());
            }
        });
        assertTrue(coupons.getText().toString(), coupons.getText().toString().matches("\\d+个可用|暂无可用"));

        centre.getView().findViewById(R.id.user_center_contact_us).performClick();
        Intent contact = shadowOf(main).getNextStartedActivity();
        assertEquals(H5V2Activity.class.getName(), contact.getComponent().getClassName());
        assertEquals("https://xk.example/h5/contact", contact.getStringExtra("bundle_key_h5_url"));

        EventBus.getDefault().post(new LoginEvent(false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("点击登录", name.getText().toString());
        assertEquals("", coupons.getText().toString());
    }
}
