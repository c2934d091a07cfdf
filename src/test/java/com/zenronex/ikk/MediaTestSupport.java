package com.zenronex.ikk;

import static com.zenronex.ikk.CatalogueTestSupport.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.zenronex.ikk.activity.course.CourseDetailManager;
import com.zenronex.ikk.api.request.ApiService;
import com.zenronex.ikk.bean.ClassInfo;
import com.zenronex.ikk.db.DatabaseManager;
import com.zenronex.ikk.utils.FileUtil;
import com.zenronex.ikk.service.CourseDownloadService;
import com.zenronex.ikk.service.download.CourseDownloadManager;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.apache.http.Header;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/** Sign-in, network and course data for the download and player tests, against the web API stand-in. */
public class MediaTestSupport {

    /**
     * Signs the user in on a fresh database: DatabaseManager keeps its greenDAO session in statics
     * for the life of the process, while Robolectric starts each test with a new application and
     * data folder in the same class loader, so the statics are cleared as a new process has them.
     */
    public static void startFresh(long uid) throws Exception {
        for (String name : new String[]{"session", "master"}) {
            Field field = DatabaseManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        CatalogueTestSupport.login(uid);
    }

    /**
     * Mounted storage at root, the device's one volume (FileUtil keeps the volumes it found in
     * statics for the process), chosen as the download path as the app chooses it by default.
     */
    public static void useStorage(File root) throws Exception {
        useVolumes(root, null);
    }

    private static String[] savedRoots;

    /** The phone's storage and, unless null, a memory card: 200 MB free on each. */
    public static void useVolumes(File phone, File card) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String[] roots = {phone.getAbsolutePath(), card == null ? "" : card.getAbsolutePath(), null};
        for (String root : roots) {
            if (root != null && !root.isEmpty()) {
                ShadowEnvironment.setExternalStorageState(new File(root), Environment.MEDIA_MOUNTED);
                ShadowStatFs.registerStats(root, 100000, 50000, 50000);
            }
        }
        savedRoots = setRoots(roots);
        AppConfig.updateUrl = FileUtil.getExternalCacheRoot();
    }

    /** Puts back the volumes and download path that the process had before useVolumes (the folders go). */
    public static void restoreStorage() throws Exception {
        if (savedRoots != null) {
            setRoots(savedRoots);
            savedRoots = null;
        }
    }

    private static String[] setRoots(String[] roots) throws Exception {
        String[] old = new String[3];
        String[] names = {"internalRoot", "externalRoot"};
        for (int i = 0; i < 2; i++) {
            Field field = FileUtil.class.getDeclaredField(names[i]);
            field.setAccessible(true);
            old[i] = (String) field.get(null);
            field.set(null, roots[i]);
        }
        old[2] = AppConfig.updateUrl;
        AppConfig.updateUrl = roots[2];
        return old;
    }

    /** The device's active network: ConnectivityManager.TYPE_WIFI or TYPE_MOBILE. */
    public static void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * What sign-in does for downloads: binds CourseDownloadService (the system binds the declared
     * service; Robolectric needs its binder handed over) and initializes CourseDownloadManager.
     */
    public static void startDownloads(long uid) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CourseDownloadService service = Robolectric.buildService(CourseDownloadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CourseDownloadService.class), service.onBind(new Intent()));
        final CourseDownloadManager manager = CourseDownloadManager.getInstance();
        manager.uninitialize(); // an earlier test's screens may have left it binding, which no later test's looper ends
        manager.initialize(uid, app, null);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return manager.isInitialized();
            }
        });
    }

    /** A course's classes as the course page loads them: course info, then its catalogue. */
    public static CourseDetailManager loadCourse(final long uid, final long sid, final long courseId,
            final ArrayList<ClassInfo> classes) throws Exception {
        final CourseDetailManager manager = new CourseDetailManager(RuntimeEnvironment.getApplication(), courseId, sid);
        final boolean[] done = {false};
        ApiService.getCourseInfo(uid, sid, courseId, new TextHttpResponseHandler() {
            public void onSuccess(int status, Header[] headers, String body) {
                try {
                    manager.loadCourseDetail(body);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                ApiService.getCourseCatalog(new TextHttpResponseHandler() {
                    public void onSuccess(int status, Header[] headers, String body) {
                        try {
                            classes.addAll(manager.parseClassList(body));
                        } catch (Exception e) {
                            throw new IllegalStateException(e);
                        }
                        done[0] = true;
                    }

                    public void onFailure(int status, Header[] headers, String body, Throwable e) {
                    }
                }, uid + "", sid + "", courseId + "");
            }

            public void onFailure(int status, Header[] headers, String body, Throwable e) {
            }
        });
        await(new Callable<Boolean>() {
            public Boolean call() {
                return done[0];
            }
        });
        return manager;
    }
}
