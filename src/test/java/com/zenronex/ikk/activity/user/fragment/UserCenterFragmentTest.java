package com.zenronex.ikk.activity.user.fragment;

import static com.zenronex.ikk.CatalogueTestSupport.await;
import static com.zenronex.ikk.CatalogueTestSupport.closeScreens;
import static com.zenronex.ikk.CatalogueTestSupport.open;
import static com.zenronex.ikk.CatalogueTestSupport.openPage;
import static com.zenronex.ikk.CatalogueTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.SimpleBackActivity;
import com.zenronex.ikk.activity.orders.MyOrdersViewPagerFragment;
import com.zenronex.ikk.activity.other.BoutiqueAppFragment;
import com.zenronex.ikk.activity.other.GeneManagerFragment;
import com.zenronex.ikk.activity.other.WatchHistoryFragment;
import com.zenronex.ikk.activity.setting.SettingFragment;
import com.zenronex.ikk.activity.user.LiveSession;
import com.zenronex.ikk.net.bus.CSManagerService;
import com.zenronex.ikk.stat.AvatarUploader;
import com.zenronex.ikk.utils.EmoteLoader;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import server.WebApiServer;

/**
 * The user centre as the home page opens it: its entries open their pages; signed in, it hides the
 * sign-in prompt, shows the study time, the built-in head and the uploaded avatar and opens the pages
 * that need an account.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterFragmentTest {

    @BeforeClass
    public static void startServer() {
        WebApiServer.start();
    }

    /** Closes the pages, whose fragments listen on the app-wide connection. */
    @After
    public void closePages() {
        closeScreens();
    }

    private SimpleBackActivity openUserCenter() {
        return openPage(UserCenterFragment.class, null, null);
    }

    private Class<?> pageOpenedBy(SimpleBackActivity from, int entry) {
        tap(from.findViewById(entry));
        Intent next = shadowOf(from).getNextStartedActivity();
        Fragment page = open(SimpleBackActivity.class, next).getSupportFragmentManager().findFragmentById(R.id.container);
        return page.getClass();
    }

    @Test
    public void entriesOpenTheirPages() {
        SimpleBackActivity center = openUserCenter();
        assertEquals(View.VISIBLE, center.findViewById(R.id.user_login_container).getVisibility());

        // Each entry row shows its word.
        assertTrue(center.findViewById(R.id.user_center_history_record).findViewById(R.id.item_function_hint).getHeight() > 0);
        assertEquals(SettingFragment.class, pageOpenedBy(center, R.id.user_center_setting));
        assertEquals(WatchHistoryFragment.class, pageOpenedBy(center, R.id.user_center_history_record));
        assertEquals(BoutiqueAppFragment.class, pageOpenedBy(center, R.id.user_center_boutique_apps));
        assertEquals(GeneManagerFragment.class, pageOpenedBy(center, R.id.user_center_study_gene));
    }

    private static Callable<Boolean> headIs(final int head) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return IkkApp.getInstance().getSession2().getPlayState() == head;
            }
        };
    }

    @Test
    public void signedInUserSeesTheAccountAndOpensTheOrders() throws Exception {
        ServiceController<CSManagerService> service = LiveSession.connect();
        LiveSession.signIn(10001, "secret1");
        // Ada starts with built-in head picture 3; after her upload the server names the uploaded one (-1).
        await(headIs(3));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return AppConfig.drawableCache.containsKey(3);
            }
        });
        // Her avatar is the built-in head, 100 dp square (the default icon is 48 px).
        Bitmap head = ((BitmapDrawable) ((ImageView) openUserCenter().findViewById(R.id.user_head_icon)).getDrawable()).getBitmap();
        assertEquals(EmoteLoader.dpToPx(100), head.getWidth());
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, picture);
        assertEquals(0, AvatarUploader.uploadAvatar(10001, picture.toByteArray()));
        await(headIs(-1));
        SimpleBackActivity center = openUserCenter();

        assertEquals(View.GONE, center.findViewById(R.id.user_login_container).getVisibility());
        String studied = ((TextView) center.findViewById(R.id.user_study_count)).getText().toString();
        assertTrue(studied, studied.matches("已学习\\d+小时，共\\d+门课程"));
        final ImageView avatar = (ImageView) center.findViewById(R.id.user_head_icon);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return avatar.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 64;
            }
        });
        assertEquals(MyOrdersViewPagerFragment.class, pageOpenedBy(center, R.id.user_center_orders));
        closePages();
        LiveSession.close(service);
    }
}
