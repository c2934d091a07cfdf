package com.zenronex.ikk.activity.download;

import static com.zenronex.ikk.CatalogueTestSupport.await;
import static com.zenronex.ikk.MediaTestSupport.loadCourse;
import static com.zenronex.ikk.MediaTestSupport.restoreStorage;
import static com.zenronex.ikk.MediaTestSupport.setNetwork;
import static com.zenronex.ikk.MediaTestSupport.startDownloads;
import static com.zenronex.ikk.MediaTestSupport.startFresh;
import static com.zenronex.ikk.MediaTestSupport.useStorage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.CatalogueTestSupport;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.DetailContainerActivity;
import com.zenronex.ikk.activity.MainActivity_v2;
import com.zenronex.ikk.activity.SimpleBackActivity;
import com.zenronex.ikk.activity.course.CourseDetailManager;
import com.zenronex.ikk.activity.player.PlayerActivity;
import com.zenronex.ikk.activity.player.PlayerFragment;
import com.zenronex.ikk.bean.ClassInfo;
import com.zenronex.ikk.dao.DownloadDao;
import com.zenronex.ikk.net.message.CourseInfo;
import com.zenronex.ikk.service.download.CourseDownloadManager;
import com.zenronex.ikk.utils.FileUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import server.WebApiServer;
import tv.danmaku.ijk.media.player.widget.VideoView;

/** Downloading chosen classes of a course, the offline cache lists, and playing a downloaded class offline. */
@RunWith(RobolectricTestRunner.class)
public class OfflineCacheTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @BeforeClass
    public static void startServer() {
        WebApiServer.start();
    }

    private Activity host;
    private Activity lastPage;

    @Before
    public void setUp() throws Exception {
        startFresh(10001); // enrolled in course 1001
        useStorage(storage.getRoot());
        setNetwork(ConnectivityManager.TYPE_WIFI);
        startDownloads(10001);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        CourseDownloadManager.getInstance().uninitialize();
        restoreStorage();
        AppConfig.chatIdentities.clear();
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root) && root.getVisibility() == View.VISIBLE) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens what the last startActivity named, and waits until its list shows at least n rows. */
    private <A extends Activity> RecyclerView openList(Class<A> type, final int n) throws Exception {
        final A page = Robolectric.buildActivity(type, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        lastPage = page;
        await(new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView list = find(page.getWindow().getDecorView(), RecyclerView.class);
                return list != null && list.getChildCount() >= n;
            }
        });
        return find(page.getWindow().getDecorView(), RecyclerView.class);
    }

    /** Taps row i once the list has laid it out at its place. */
    private static void clickRow(final RecyclerView list, final int i) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildAdapterPosition(list.getChildAt(i)) == i;
            }
        });
        list.getChildAt(i).performClick();
    }

    /** The course page's download button: choose the first class of course 1001 on the select page. */
    private void chooseFirstClass() throws Exception {
        ArrayList<ClassInfo> classes = new ArrayList<ClassInfo>();
        CourseDetailManager course = loadCourse(10001, 101, 1001, classes);
        Bundle bundle = new Bundle();
        bundle.putSerializable("BUNDLE_KEY_DOWNLOAD_LIST", course.getVideoClasses());
        bundle.putSerializable("BUNDLE_KEY_DOWNLOAD_COURSE", course.getCourse());
        DetailContainerActivity.startPageWithTitleFlag(host, true, bundle, "下载列表", DownloadSelectFragment.class);
        RecyclerView list = openList(DetailContainerActivity.class, 2);
        assertEquals(list.getWidth(), list.getChildAt(0).getWidth()); // rows span the list, so a tap anywhere on one picks it
        clickRow(list, 0);
        list.getRootView().findViewById(R.id.editable_handle_select).performClick();
    }

    private void awaitDownloaded() throws Exception {
        final DownloadDao dao = new DownloadDao(host, "10001");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return dao.hasDownloadedClass(5001);
            }
        });
        assertFalse(dao.hasClass(5002));
    }

    private void downloadFirstClass() throws Exception {
        chooseFirstClass();
        awaitDownloaded();
    }

    @Test
    public void chosenClassDownloadsAndPlaysOfflineFromTheCache() throws Exception {
        // a new user's download path is the one the app takes at its start (none chosen yet)
        AppConfig.updateUrl = null;
        Method start = IkkApp.class.getDeclaredMethod("initAppConfig");
        start.setAccessible(true);
        start.invoke(RuntimeEnvironment.getApplication());
        downloadFirstClass();
        // the finished notice is posted on a channel the app created, and a tap on it opens the app
        final NotificationManager manager = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(manager).getNotification(4097) != null;
            }
        });
        String channel = shadowOf(manager).getNotification(4097).getChannelId();
        assertTrue(channel, channel != null && manager.getNotificationChannel(channel) != null);
        // so is the download service's foreground notice
        channel = shadowOf(manager).getNotification(-1314).getChannelId();
        assertTrue(channel, channel != null && manager.getNotificationChannel(channel) != null);
        Intent tap = shadowOf(shadowOf(manager).getNotification(4097).contentIntent).getSavedIntent();
        assertEquals(MainActivity_v2.class.getName(),
                host.getPackageManager().resolveActivity(tap, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);

        // the message server lists the user's courses at sign-in; a course it doesn't list reads as lapsed
        CourseInfo enrolled = new CourseInfo();
        enrolled.setCourseId(1001);
        AppConfig.chatIdentities.put(1001L, enrolled);
        // user centre -> offline cache: the downloaded tab lists the course, then its classes
        SimpleBackActivity.start(host, null, null, OfflineCacheManagerFragment.class);
        RecyclerView courses = openList(SimpleBackActivity.class, 2); // header + course 1001
        View row = courses.getChildAt(1);
        assertEquals(courses.getWidth(), row.getWidth());
        assertEquals("IELTS Writing in 30 Days",
                ((TextView) row.findViewById(R.id.watch_history_course_name)).getText().toString());
        clickRow(courses, 1);
        RecyclerView classes = openList(SimpleBackActivity.class, 1);
        assertEquals(1, classes.getAdapter().getItemCount());
        assertEquals(classes.getWidth(), classes.getChildAt(0).getWidth());

        // the downloaded class plays from the card (the player knows no other source for it)
        String local = null;
        for (String vid : new String[]{"7002", "7001"}) { // both videos of the class are on the card
            local = FileUtil.getCachedVideoPath("https://files.example/video/1001/5001/v" + vid + "-720p.mp4");
            assertTrue(local, local.startsWith(storage.getRoot().getPath()) && new File(local).length() > 0);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local), new ShadowMediaPlayer.MediaInfo(540000, 0));
        clickRow(classes, 0);
        final PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        final VideoView video = find(player.getSupportFragmentManager()
                .findFragmentByTag(PlayerFragment.class.getSimpleName()).getView(), VideoView.class);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return video.isPlaying();
            }
        });
    }

    @Test
    public void deletingDownloadedCourseRemovesItsFilesAndRecords() throws Exception {
        downloadFirstClass();
        String local = FileUtil.getCachedVideoPath("https://files.example/video/1001/5001/v7001-720p.mp4");
        assertTrue(new File(local).exists());

        SimpleBackActivity.start(host, null, null, OfflineCacheManagerFragment.class);
        final RecyclerView courses = openList(SimpleBackActivity.class, 2);
        View page = courses.getRootView();
        page.findViewById(R.id.toolbar_custom_right_right_btn).performClick(); // edit
        clickRow(courses, 1); // bound again for edit mode
        page.findViewById(R.id.editable_handle_select).performClick(); // delete
        TextView confirm = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete);
        TextView cancel = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel);
        assertEquals("删除 取消", confirm.getText() + " " + cancel.getText()); // the notice's buttons say what they do
        confirm.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(new DownloadDao(host, "10001").hasClass(5001));
        assertFalse(new File(local).exists());
        assertEquals(1, courses.getAdapter().getItemCount()); // the header alone
    }

    /** On mobile data the first class, chosen, waits in the 下载中 tab: its list (the top bar, then class 5001). */
    private RecyclerView openWaitingClass() throws Exception {
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        chooseFirstClass();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "您正在使用2G/3G/4G下载，已帮您暂停所有下载，等待wifi连接后自动开始下载".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        SimpleBackActivity.start(host, null, null, OfflineCacheManagerFragment.class);
        openList(SimpleBackActivity.class, 0);
        OfflineCacheManagerFragment cache = (OfflineCacheManagerFragment) ((SimpleBackActivity) lastPage)
                .getSupportFragmentManager().findFragmentByTag("SimpleBackActivity");
        find(cache.getView(), ViewPager.class).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the list listens to the downloads 1.5 s on
        final RecyclerView downloading = find(cache.getCurrentFragment().getView(), RecyclerView.class);
        await(new Callable<Boolean>() {
            public Boolean call() { // the top bar, then class 5001
                return downloading.getChildCount() == 2;
            }
        });
        return downloading;
    }

    @Test
    public void onMobileDataChosenClassWaitsInDownloadingListUntilConfirmed() throws Exception {
        final RecyclerView downloading = openWaitingClass();
        assertEquals("待wifi下载", ((TextView) downloading.getChildAt(1).findViewById(R.id.downloading_speed)).getText().toString());
        String size = ((TextView) downloading.getChildAt(1).findViewById(R.id.downloading_size)).getText().toString();
        assertTrue(size, size.matches("0\\.00M/[0-9]+\\.[0-9]{2}M") && !size.equals("0.00M/0.00M")); // nothing yet of its size, both in MB
        assertEquals(downloading.getWidth(), downloading.getChildAt(0).getWidth()); // the storage bar
        String room = ((TextView) downloading.getChildAt(0).findViewById(R.id.sdcard_size_info)).getText().toString();
        assertTrue(room, room.startsWith("总空间")); // one volume: no name, and no colon before the sizes
        assertEquals(downloading.getWidth(), downloading.getChildAt(1).getWidth());
        clickRow(downloading, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick(); // download on mobile data
        awaitDownloaded();
        await(new Callable<Boolean>() {
            public Boolean call() { // the top bar alone
                return downloading.getChildCount() == 1;
            }
        });
    }

    @Test
    public void downloadedClassWhoseFileIsGoneDownloadsAgain() throws Exception {
        downloadFirstClass();
        for (String vid : new String[]{"7002", "7001"}) {
            assertTrue(new File(FileUtil.getCachedVideoPath("https://files.example/video/1001/5001/v" + vid + "-720p.mp4")).delete());
        }
        CourseInfo enrolled = new CourseInfo();
        enrolled.setCourseId(1001);
        AppConfig.chatIdentities.put(1001L, enrolled);
        SimpleBackActivity.start(host, null, null, OfflineCacheManagerFragment.class);
        clickRow(openList(SimpleBackActivity.class, 2), 1);
        clickRow(openList(SimpleBackActivity.class, 1), 0);
        TextView download = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok);
        assertEquals("下载", download.getText().toString());
        download.performClick();
        assertTrue(lastPage.isFinishing()); // its one class went back to the downloads, so the list closes
        awaitDownloaded();
        assertTrue(new File(FileUtil.getCachedVideoPath("https://files.example/video/1001/5001/v7001-720p.mp4")).exists());
    }

    @Test
    public void deletingWaitingClassEmptiesDownloadingList() throws Exception {
        final RecyclerView downloading = openWaitingClass();
        View page = downloading.getRootView();
        page.findViewById(R.id.toolbar_custom_right_right_btn).performClick(); // edit
        clickRow(downloading, 1);
        for (View button : page.getTouchables()) { // the shown 删除 of the edit bar
            if (button.getId() == R.id.editable_handle_select) {
                button.performClick();
            }
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() { // the top bar alone
                return downloading.getChildCount() == 1;
            }
        });
        assertFalse(new DownloadDao(host, "10001").hasClass(5001));
        ViewGroup bottom = (ViewGroup) ((View) downloading.getParent().getParent()).findViewById(R.id.sub_bottom_container);
        assertFalse(bottom.getChildAt(0).isShown()); // no 全部开始/全部暂停 over an empty list
    }
}
