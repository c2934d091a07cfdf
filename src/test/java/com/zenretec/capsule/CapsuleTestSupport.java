package com.zenretec.capsule;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.zenretec.capsule.download.FileDownloadService;
import com.zenretec.capsule.player.service.MediaService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Set-up shared by the capsule's screen tests. */
public class CapsuleTestSupport {

    /** Binding hands out the services' own binders, as Android does once it has created them. */
    public static void bindServices() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setClass(app, FileDownloadService.class),
                new ComponentName(app, FileDownloadService.class), Robolectric.setupService(FileDownloadService.class).onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setClass(app, MediaService.class),
                new ComponentName(app, MediaService.class), Robolectric.setupService(MediaService.class).onBind(null));
    }
}
