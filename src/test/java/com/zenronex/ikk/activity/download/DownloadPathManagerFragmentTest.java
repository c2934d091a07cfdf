package com.zenronex.ikk.activity.download;

import static com.zenronex.ikk.MediaTestSupport.restoreStorage;
import static com.zenronex.ikk.MediaTestSupport.startFresh;
import static com.zenronex.ikk.MediaTestSupport.useVolumes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.CheckBox;

import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.SimpleBackActivity;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** Choosing where downloads are saved: the phone's storage or the memory card (settings -> download path). */
@RunWith(RobolectricTestRunner.class)
public class DownloadPathManagerFragmentTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @After
    public void tearDown() throws Exception {
        restoreStorage();
    }

    @Test
    public void memoryCardIsChosenOnlyWithRoomOnIt() throws Exception {
        startFresh(10001);
        File phone = storage.newFolder("phone");
        File card = storage.newFolder("card");
        useVolumes(phone, card);
        String cardRoot = card.getAbsolutePath() + "/Android/data/com.zenronex.ikk";
        ShadowStatFs.registerStats(card, 100000, 5000, 5000); // 20 MB free

        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleBackActivity.start(settings, null, null, DownloadPathManagerFragment.class);
        Activity page = Robolectric.buildActivity(SimpleBackActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        CheckBox phoneBox = (CheckBox) page.findViewById(R.id.cb_internalsd_selected);
        CheckBox cardBox = (CheckBox) page.findViewById(R.id.cb_externalsd_selected);
        assertTrue(phoneBox.isChecked() && !phoneBox.isEnabled());

        cardBox.setChecked(true);
        assertFalse(cardBox.isChecked());
        assertEquals("存储卡可用空间太小，不可切换。", ShadowToast.getTextOfLatestToast());

        ShadowStatFs.registerStats(card, 100000, 50000, 50000); // 200 MB free
        cardBox.setChecked(true);
        assertTrue(cardBox.isChecked() && !phoneBox.isChecked() && phoneBox.isEnabled());
        assertEquals(cardRoot, AppConfig.updateUrl);
        assertEquals(cardRoot, RuntimeEnvironment.getApplication()
                .getSharedPreferences("setting", Context.MODE_PRIVATE).getString("cacheRootPath", null));
    }
}
