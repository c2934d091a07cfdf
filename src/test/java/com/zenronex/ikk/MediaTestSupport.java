package com.zenronex.ikk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.zenronex.ikk.activity.course.CourseDetailManager;
import com.zenronex.ikk.api.request.ApiService;
import com.zenronex.ikk.bean.ClassInfo;
import com.zenronex.ikk.bean.PlayRecord;
import com.zenronex.ikk.db.DatabaseManager;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.apache.http.Header;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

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
        login(uid);
    }

    /** Runs the main looper until done holds (downloads and replies arrive on other threads). */
    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    /** What the sign-in flow hands IkkApp once the account server accepts the user. */
    public static void login(long uid) {
        PlayRecord record = new PlayRecord();
        record.setId(uid);
        IkkApp.getInstance().onLogin(record);
    }

    /** Mounted storage at root, chosen as the download path (the setting DownloadPathManagerFragment keeps). */
    public static void useStorage(File root) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageState(root, Environment.MEDIA_MOUNTED);
        AppConfig.updateUrl = root.getAbsolutePath();
    }

    /** The device's active network: ConnectivityManager.TYPE_WIFI or TYPE_MOBILE. */
    public static void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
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
