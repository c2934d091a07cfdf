package com.zenronex.ikk.activity.coupon;

import static com.zenronex.ikk.CatalogueTestSupport.await;
import static com.zenronex.ikk.CatalogueTestSupport.closeScreens;
import static com.zenronex.ikk.CatalogueTestSupport.openPage;
import static com.zenronex.ikk.CatalogueTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.SimpleBackActivity;
import com.zenronex.ikk.activity.consult.MyMessageViewPagerFragment;
import com.zenronex.ikk.activity.user.LiveSession;
import com.zenronex.ikk.net.ChatManager;
import com.zenronex.ikk.net.bus.CSManagerService;
import com.zenronex.ikk.net.protocol.chat.ChatRecord;
import com.zenronex.ikk.view.dialog.CommonDialog;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import server.WebApiServer;

/**
 * My coupons list the school conversations that ChatManager keeps, each under its school's name; a
 * long press deletes one after confirmation.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCouponsFragmentTest {

    @BeforeClass
    public static void startServer() {
        WebApiServer.start();
    }

    @After
    public void closePages() {
        closeScreens();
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
        openPage(MyMessageViewPagerFragment.class, null, null);
        assertTrue(ChatManager.getInstance().sendMessage(10001, 102, 1003, 102, "Is there a discount?") > 0);
        await(new Callable<Boolean>() {
            public Boolean call() {
                for (ChatRecord record : ChatManager.getInstance().getLatelyList()) {
                    if (record.getSenderId() == 102) return true;
                }
                return false;
            }
        });

        SimpleBackActivity coupons = openPage(MyCouponsFragment.class, null, null);
        ListView list = (ListView) coupons.findViewById(R.id.lv_mycoupons_list);
        int row = rowOf(list, 102);
        assertTrue(row >= 0);
        // the row names its school, asked of the live server
        LiveSession.awaitText(list, "Code Garden");

        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        // the confirmation's answers have their words
        shadowOf(Looper.getMainLooper()).idle();
        CommonDialog confirm = (CommonDialog) ShadowDialog.getLatestDialog();
        assertEquals(coupons.getString(R.string.delete), ((TextView) confirm.findViewById(R.id.tv_delete)).getText().toString());
        tap(confirm.findViewById(R.id.tv_delete));

        assertEquals(-1, rowOf(list, 102));
        for (ChatRecord record : ChatManager.getInstance().getLatelyList()) {
            assertNotEquals(102, record.getSenderId());
        }
        closePages();
        LiveSession.close(service);
    }
}
