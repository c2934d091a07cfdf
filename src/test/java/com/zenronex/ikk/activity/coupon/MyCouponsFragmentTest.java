package com.zenronex.ikk.activity.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.SimpleBackActivity;
import com.zenronex.ikk.activity.consult.MyMessageViewPagerFragment;
import com.zenronex.ikk.activity.user.LiveSession;
import com.zenronex.ikk.net.ChatManager;
import com.zenronex.ikk.net.bus.CSManagerService;
import com.zenronex.ikk.net.protocol.chat.ChatRecord;
import com.zenronex.ikk.view.dialog.CommonDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import server.WebApiServer;

/**
 * My coupons list the school conversations that ChatManager keeps; a long press deletes one after
 * confirmation.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCouponsFragmentTest {

    private final List<ActivityController<SimpleBackActivity>> opened = new ArrayList<ActivityController<SimpleBackActivity>>();

    @BeforeClass
    public static void startServer() {
        WebApiServer.start();
    }

    @After
    public void closePages() {
        for (ActivityController<SimpleBackActivity> page : opened) page.pause().stop().destroy();
    }

    private SimpleBackActivity open(Class<? extends Fragment> page) {
        Application app = RuntimeEnvironment.getApplication();
        SimpleBackActivity.start(app, null, null, page);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<SimpleBackActivity> controller = Robolectric.buildActivity(SimpleBackActivity.class, intent).setup();
        opened.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static int rowOf(ListView list, long school) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ChatRecord) list.getAdapter().getItem(i)).getSenderId() == school) return i;
        }
        return -1;
    }

    @Test
    public void listsTheSchoolConversationsAndDeletesOne() throws Exception {
        ServiceController<CSManagerService> service = LiveSession.connect();
        LiveSession.signIn(10001, "secret1");
        open(MyMessageViewPagerFragment.class);
        assertTrue(ChatManager.getInstance().sendMessage(10001, 102, 1003, 102, "Is there a discount?") > 0);
        LiveSession.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (ChatRecord record : ChatManager.getInstance().getLatelyList()) {
                    if (record.getSenderId() == 102) return true;
                }
                return false;
            }
        });

        SimpleBackActivity coupons = open(MyCouponsFragment.class);
        ListView list = (ListView) coupons.findViewById(R.id.lv_mycoupons_list);
        int row = rowOf(list, 102);
        assertTrue(row >= 0);

        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        ((CommonDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.tv_delete).performClick();

        assertEquals(-1, rowOf(list, 102));
        for (ChatRecord record : ChatManager.getInstance().getLatelyList()) {
            assertNotEquals(102, record.getSenderId());
        }
        closePages();
        opened.clear();
        LiveSession.close(service);
    }
}
