package com.zenronex.ikk.receive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateAppDownloadReciverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private long enqueueUpdate(int status) {
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse("http://courses.example/ikk.apk"));
        request.setDestinationUri(Uri.parse("file:///sdcard/ikk.apk"));
        long id = manager.enqueue(request);
        shadowOf(request).setStatus(status);
        app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
                .putBoolean("updating", true).putLong("updatingDownloadID", id).commit();
        return id;
    }

    private void complete(long id) {
        Intent intent = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        intent.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
        new UpdateAppDownloadReciver().onReceive(app, intent);
    }

    @Test
    public void finishedUpdateOpensTheInstaller() {
        long id = enqueueUpdate(DownloadManager.STATUS_SUCCESSFUL);
        complete(id);

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        SharedPreferences prefs = app.getSharedPreferences("setting", Context.MODE_PRIVATE);
        assertFalse(prefs.getBoolean("updating", true));
    }

    @Test
    public void otherDownloadsAndFailedUpdatesOpenNothing() {
        long id = enqueueUpdate(DownloadManager.STATUS_FAILED);
        complete(id + 1);
        assertNull(shadowOf(app).getNextStartedActivity());
        complete(id);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
