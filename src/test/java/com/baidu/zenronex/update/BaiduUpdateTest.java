package com.baidu.zenronex.update;

import static com.zenronex.ikk.CatalogueTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.baidu.clientupdate.ClientUpdater;
import com.baidu.clientupdate.appinfo.ClientUpdateInfo;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.WebApiServer;

/**
 * The update check through the update SDK stand-in: a manual check reports "latest" or offers the
 * new version; "later" hides that version from silent checks for a day; a forced update is shown
 * even by a silent check, and its download is handed to the system installer.
 */
@RunWith(RobolectricTestRunner.class)
public class BaiduUpdateTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @BeforeClass
    public static void startServer() {
        WebApiServer.start();
    }

    /** The SDK is one per process and holds the application it met first: this test's gets a fresh one. */
    @Before
    public void freshUpdater() throws Exception {
        Field updater = ClientUpdater.class.getDeclaredField("instance");
        updater.setAccessible(true);
        updater.set(null, null);
    }

    @After
    public void tearDown() {
        ClientUpdater.offer(null);
        BaiduUpdate.destroy();
    }

    private static ClientUpdateInfo offer(String force) {
        ClientUpdateInfo info = new ClientUpdateInfo();
        info.mStatus = "1";
        info.mIsForceUpdate = force;
        info.mVername = "9.9.9";
        info.mChangelog = "更快";
        info.mDownurl = "https://files.example/app/ikk-9.9.9.apk";
        ClientUpdater.offer(info);
        return info;
    }

    @Test
    public void manualCheckSaysLatestWhenNothingIsOffered() throws Exception {
        BaiduUpdate.getInstance(activity).manualCheckUpdate(BaiduUpdate.UPDATE_OS_NAME, BaiduUpdate.UPDATE_CHANNEL_CODE);
        // While it checks, its notice lies on its own panel, not printed over the screen.
        Dialog checking = ShadowDialog.getLatestDialog();
        assertTrue(checking instanceof LoadingDialog);
        assertTrue(((android.view.ViewGroup) checking.findViewById(android.R.id.content)).getChildAt(0).getBackground() != null);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(BaiduUpdate.getInstance(activity).isNewVersion());
    }

    @Test
    public void laterHidesTheVersionFromSilentChecksButNotAForcedOne() throws Exception {
        offer(null); // no force flag: the update isn't forced
        final BaiduUpdate update = BaiduUpdate.getInstance(activity);
        update.manualCheckUpdate(BaiduUpdate.UPDATE_OS_NAME, BaiduUpdate.UPDATE_CHANNEL_CODE);
        await(new Callable<Boolean>() {
            public Boolean call() {
                Dialog shown = ShadowDialog.getLatestDialog();
                return shown instanceof AlertDialog && !(shown instanceof LoadingDialog) && shown.isShowing();
            }
        });
        assertTrue(update.isNewVersion());
        final AlertDialog offered = (AlertDialog) ShadowDialog.getLatestDialog();
        com.zenronex.ikk.CatalogueTestSupport.tap(offered.getButton(DialogInterface.BUTTON_NEGATIVE));
        shadowOf(Looper.getMainLooper()).idle();

        update.manualSilentCheckUpdate(BaiduUpdate.UPDATE_OS_NAME, BaiduUpdate.UPDATE_CHANNEL_CODE);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(offered, ShadowDialog.getLatestDialog());

        offer("1");
        update.manualSilentCheckUpdate(BaiduUpdate.UPDATE_OS_NAME, BaiduUpdate.UPDATE_CHANNEL_CODE);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != offered;
            }
        });
        Dialog forced = ShadowDialog.getLatestDialog();
        assertEquals("最新版本9.9.9", ((android.widget.TextView) forced.findViewById(R.id.update_force_dialog_update_title)).getText().toString());

        // a first tap asks for the storage permission
        com.zenronex.ikk.CatalogueTestSupport.tap(forced.findViewById(R.id.update_force_dialog_update_btn));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the system's permission screen
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        com.zenronex.ikk.CatalogueTestSupport.tap(forced.findViewById(R.id.update_force_dialog_update_btn));
        final Intent[] installer = new Intent[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                return (installer[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;
            }
        });
        assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        assertEquals("content://com.zenronex.ikk.fileprovider/external_files/9.9.9.apk", installer[0].getData().toString());
    }
}
