package com.zenronex.ikk;

import static com.zenronex.ikk.CatalogueTestSupport.await;
import static com.zenronex.ikk.CatalogueTestSupport.awaitToast;
import static com.zenronex.ikk.CatalogueTestSupport.tap;
import static com.zenronex.ikk.MediaTestSupport.restoreStorage;
import static com.zenronex.ikk.MediaTestSupport.useStorage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zenronex.ikk.a.ClassItem;
import com.zenronex.ikk.a.ClassVideo;
import com.zenronex.ikk.activity.user.LiveSession;
import com.zenronex.ikk.service.DownloadService;
import com.zenronex.ikk.view.CategoryList;
import com.zenronex.ikk.view.CourseInfoView;
import com.zenronex.ikk.view.DownloadList;
import com.zenronex.ikk.view.DownloadingView;
import com.zenronex.ikk.view.GuideView;
import com.zenronex.ikk.view.Home;
import com.zenronex.ikk.view.MyZenronex;
import com.zenronex.ikk.view.OffLineView;
import com.zenronex.ikk.view.manager.UIManager;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import server.WebApiServer;

/** The old UI: MainActivity hosts the old view system, first the guide (once), later the splash view and then home. */
@RunWith(RobolectricTestRunner.class)
public class OldMainActivityTest {

    @BeforeClass
    public static void startServer() {
        WebApiServer.start();
    }

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @After
    public void tearDown() throws Exception {
        restoreStorage();
    }

    @Test
    public void firstStartShowsTheGuide() {
        MainActivity page = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.isFinishing());
        assertEquals(GuideView.class, UIManager.getInstance().getCurrentView().getClass());

        // The last page's start button goes home, and the next start shows no guide.
        ViewGroup guide = (ViewGroup) UIManager.getInstance().getCurrentView().getView();
        ((ViewPager) guide.getChildAt(0)).setCurrentItem(3);
        LiveSession.find(guide, page.getString(R.string.old_guide_start)).performClick();
        assertEquals(Home.class, UIManager.getInstance().getCurrentView().getClass());
        // Before its list arrives home shows no failure.
        assertFalse(page.findViewById(R.id.container_not_netWork).isShown());
        ActivityController<MainActivity> next = Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(UIManager.getInstance().getCurrentView() instanceof GuideView);
        next.destroy();
    }

    /** A downloaded update is kept in the app's own folder and handed to the installer from there. */
    @Test
    public void anUpdateIsKeptInTheAppsOwnFolder() throws Exception {
        final MainActivity page = Robolectric.buildActivity(MainActivity.class).setup().get();
        page.apkUrl = "https://files.example/app/ikk-9.9.9.apk";
        page.downloadApk();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !page.progressDialog.isShowing();
            }
        });
        Intent installer = shadowOf(page).getNextStartedActivity();
        assertEquals(Uri.fromFile(new File(page.getFilesDir(), "ikk.apk")), installer == null ? null : installer.getData());
    }

    /** A later start, the splash skipped: home and its list of loaded courses. */
    private static ActivityController<MainActivity> startHome() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
                .putBoolean("is_show_guide", false).commit();
        ActivityController<MainActivity> page = Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(page.get().isFinishing());
        // The splash shows while the start-up work runs in the background, then home follows.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return UIManager.getInstance().getCurrentView().getClass() == Home.class;
            }
        });
        return page;
    }

    @Test
    public void laterStartsShowTheSplashThenHome() throws Exception {
        ActivityController<MainActivity> main = startHome();
        MainActivity page = main.get();
        assertEquals(Home.class, UIManager.getInstance().getCurrentView().getClass());

        // 推荐 is marked in the title and in the bottom bar; its list shows the loaded courses.
        assertEquals(Color.WHITE, ((Button) page.findViewById(R.id.rl_title_search).findViewById(R.id.recom_btn)).getCurrentTextColor());
        Button bottom = (Button) page.findViewById(R.id.bottom_container).findViewById(R.id.recom_btn);
        assertEquals(page.getResources().getColor(R.color.bottom_btn_text_selected), bottom.getCurrentTextColor());
        final ListView list = (ListView) page.findViewById(R.id.home_main_listview);
        await(100, new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() > list.getHeaderViewsCount();
            }
        });
        assertTrue(list.getChildCount() > list.getHeaderViewsCount());
        // The banner moves on by one page at each of its ticks (2.8 s).
        ViewPager banner = (ViewPager) page.findViewById(R.id.vp);
        int shown = banner.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * 2800));
        assertEquals(shown + 2, banner.getCurrentItem());
        // Its pull-to-refresh header (下拉刷新, the last refresh time) stays shut until pulled.
        assertEquals(0, list.getChildAt(0).getHeight());
        // The title's search box has its width (320 dp here); its clear button waits for a word.
        assertTrue(page.findViewById(R.id.home_search_edit).getWidth() > 0);

        // The menu's 设置 and its 个人资料 (sign-in) show only their own title buttons: none, then 注册.
        shadowOf(page).clickMenuItem(R.id.setting);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.findViewById(R.id.btn_delete).isShown() || page.findViewById(R.id.download_btn).isShown()
                || page.findViewById(R.id.sent_btn).isShown());
        tap(page.findViewById(R.id.my_info));
        assertEquals(page.getString(R.string.title_regist), ((Button) page.findViewById(R.id.sent_btn)).getText().toString());
        assertFalse(page.findViewById(R.id.btn_delete).isShown() || page.findViewById(R.id.download_btn).isShown());
        main.destroy();
    }

    @Test
    public void aSingleRecommendedCourseMakesTheBanner() throws Exception {
        List<Long> recommended = ReflectionHelpers.getField(WebApiServer.store(), "homeRecommend");
        recommended.subList(1, recommended.size()).clear();
        try {
            ActivityController<MainActivity> main = startHome();
            final MainActivity page = main.get();
            // The one course fills the banner (shown again on its pages) and a tap on it opens the course.
            tapBanner(page);
            main.destroy();
        } finally {
            WebApiServer.reset();
        }
    }

    /** Waits for the banner's pages, taps the first and sees its course open. */
    private static void tapBanner(final MainActivity page) throws Exception {
        await(100, new Callable<Boolean>() {
            public Boolean call() {
                View banner = page.findViewById(R.id.vp);
                return banner != null && ((ViewGroup) banner).getChildCount() > 0;
            }
        });
        tap(((ViewGroup) page.findViewById(R.id.vp)).getChildAt(0));
        assertEquals(CourseInfoView.class, UIManager.getInstance().getCurrentView().getClass());
    }

    /** Waits until the page coming back has slid in (UIManager takes no back or history step while it slides). */
    private static void settled() throws Exception {
        await(100, new Callable<Boolean>() {
            public Boolean call() {
                return ReflectionHelpers.getField(UIManager.getInstance(), "isCheckHistory");
            }
        });
    }

    @Test
    public void bannerCategoriesCourseAndSignInAreSeenAndTapped() throws Exception {
        ActivityController<MainActivity> main = startHome();
        final MainActivity page = main.get();
        // The banner has its height (its header is added with no parent), and a tap on it opens its course.
        tapBanner(page);
        await(100, new Callable<Boolean>() {
            public Boolean call() {
                return page.findViewById(R.id.bt_join_study) != null && page.findViewById(R.id.bt_join_study).isShown();
            }
        });
        Button join = (Button) page.findViewById(R.id.bt_join_study);
        // Its join button and both tabs say what they are.
        assertEquals(page.getString(R.string.old_join_study), join.getText().toString());
        assertEquals(page.getString(R.string.fragment_detail_content),
                ((TextView) page.findViewById(R.id.bt_all_class_info)).getText().toString());
        tap(page.findViewById(R.id.bt_commonBack));
        settled();

        // The last category, below the screen, is scrolled to and a tap opens it.
        tap(page.findViewById(R.id.category_btn));
        ListView categories = (ListView) page.findViewById(R.id.myList);
        tap(categories.getChildAt(categories.getChildCount() - 1));
        assertEquals(CategoryList.class, UIManager.getInstance().getCurrentView().getClass());

        // Sign-in's button says 登录.
        tap(page.findViewById(R.id.mychuanke_btn));
        tap(page.findViewById(R.id.login_btn));
        assertEquals(page.getString(R.string.uc_login), ((Button) page.findViewById(R.id.login)).getText().toString());
        // Signed in (once the page's way in has ended, as while a user types), 我的 tells how many courses Ada studies (three) and her hours.
        settled();
        // A wrong password is told as such; with no answer from the server, the failed connection is told.
        ((TextView) page.findViewById(R.id.userName)).setText("10001");
        ((TextView) page.findViewById(R.id.password)).setText("wrong");
        tap(page.findViewById(R.id.login));
        awaitToast(page.getString(R.string.password_wrong));
        SSLSocketFactory trusted = HttpsURLConnection.getDefaultSSLSocketFactory();
        SSLContext trustsNone = SSLContext.getInstance("TLS");
        trustsNone.init(null, new TrustManager[0], null);
        HttpsURLConnection.setDefaultSSLSocketFactory(trustsNone.getSocketFactory());
        try {
            tap(page.findViewById(R.id.login));
            awaitToast(page.getString(R.string.conn_net_failed));
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(trusted);
        }
        ((TextView) page.findViewById(R.id.password)).setText("secret1");
        tap(page.findViewById(R.id.login));
        await(100, new Callable<Boolean>() {
            public Boolean call() {
                TextView count = (TextView) page.findViewById(R.id.study_count); // made once signed in
                return count != null && count.isShown() && "已学3门课程".equals(count.getText().toString());
            }
        });
        assertEquals("已学0小时", ((TextView) page.findViewById(R.id.study_hour)).getText().toString());
        // 我的课程's search: its clear button waits for a word, says 清空, and a tap clears the word (once the courses' loading cover is gone).
        tap(page.findViewById(R.id.my_course));
        TextView search = (TextView) page.findViewById(R.id.search);
        assertFalse(page.findViewById(R.id.clear).isShown());
        search.setText("IELTS");
        final Button clear = (Button) page.findViewById(R.id.clear);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return clear.isShown() && clear.getWidth() > 0 && !page.findViewById(R.id.container_loading).isShown();
            }
        });
        assertEquals(page.getString(R.string.old_clear), clear.getText().toString());
        tap(clear);
        assertEquals("", search.getText().toString());
        // 设置's rows scroll, so 退出登录 is whole; its 个人资料 takes 男 by a tap and saves it.
        tap(page.findViewById(R.id.mychuanke_btn));
        tap(page.findViewById(R.id.setting));
        View exit = page.findViewById(R.id.exit_login);
        exit.requestRectangleOnScreen(new Rect(0, 0, exit.getWidth(), exit.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        Rect shown = new Rect();
        assertTrue(exit.getGlobalVisibleRect(shown) && shown.height() == exit.getHeight() && exit.getHeight() >= exit.getMinimumHeight());
        tap(page.findViewById(R.id.my_info));
        tap(page.findViewById(R.id.male));
        tap(page.findViewById(R.id.sent_btn));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(ViewGlobals.gender);
            }
        });
        ViewGlobals.clearUser();
        main.destroy();
    }

    /** A new account signs in after registering; with password saving switched off its password is not kept. */
    @Test
    public void registeringKeepsNoPasswordUnlessSavingIsOn() throws Exception {
        ActivityController<MainActivity> main = startHome();
        final MainActivity page = main.get();
        page.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("is_save_password", false).commit();
        tap(page.findViewById(R.id.mychuanke_btn));
        tap(page.findViewById(R.id.login_btn));
        settled();
        tap(page.findViewById(R.id.sent_btn));
        ((TextView) page.findViewById(R.id.register_user_name)).setText("newuser@example.com");
        ((TextView) page.findViewById(R.id.register_password)).setText("secret9");
        ((TextView) page.findViewById(R.id.register_password2)).setText("secret9");
        tap(page.findViewById(R.id.register_submit_btn));
        await(100, new Callable<Boolean>() {
            public Boolean call() {
                return UIManager.getInstance().getCurrentView() instanceof MyZenronex;
            }
        });
        assertEquals("", page.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("password", null));
        ViewGlobals.clearUser();
        main.destroy();
    }

    @Test
    public void courseClassesDownloadFromItsDownloadList() throws Exception {
        useStorage(storage.getRoot());
        ActivityController<MainActivity> main = startHome();
        final MainActivity page = main.get();
        final ListView home = (ListView) page.findViewById(R.id.home_main_listview);
        await(100, new Callable<Boolean>() {
            public Boolean call() {
                return home.getChildCount() > home.getHeaderViewsCount();
            }
        });

        // 英语 lists its courses.
        tap(page.findViewById(R.id.category_btn));
        tap(((ListView) page.findViewById(R.id.myList)).getChildAt(3));
        final View english = page.findViewById(R.id.xlv);
        await(100, new Callable<Boolean>() {
            public Boolean call() {
                return LiveSession.find(english, "IELTS Writing in 30 Days") != null;
            }
        });

        // 下载中 is looked at first; the page is kept and shown again below.
        page.findViewById(R.id.offvideo_btn).performClick();
        page.findViewById(R.id.bt_downloading).performClick();
        assertEquals(DownloadingView.class, UIManager.getInstance().getCurrentView().getClass());
        page.findViewById(R.id.bottom_container).findViewById(R.id.recom_btn).performClick();

        // A course, then its title's 下载: the course's classes.
        home.performItemClick(null, 2, 2);
        final View download = page.findViewById(R.id.download_btn);
        await(100, new Callable<Boolean>() {
            public Boolean call() {
                return download.isShown();
            }
        });
        // 离线 and back to 推荐 shows the course again (its page comes back from history).
        page.findViewById(R.id.offvideo_btn).performClick();
        page.findViewById(R.id.bottom_container).findViewById(R.id.recom_btn).performClick();
        assertEquals(CourseInfoView.class, UIManager.getInstance().getCurrentView().getClass());
        await(100, new Callable<Boolean>() {
            public Boolean call() {
                return download.isShown();
            }
        });
        // A tap on the course's own row above its classes opens nothing.
        ListView course = (ListView) UIManager.getInstance().getCurrentView().getView().findViewById(R.id.listview);
        course.performItemClick(course.getChildAt(1), 1, 1);
        assertEquals(CourseInfoView.class, UIManager.getInstance().getCurrentView().getClass());
        download.performClick();
        assertEquals(DownloadList.class, UIManager.getInstance().getCurrentView().getClass());
        final ListView classes = (ListView) page.findViewById(R.id.lv_markmanager);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return classes.getChildCount() > 0;
            }
        });
        // The third class of "Java from Zero" lies below the screen: it is scrolled to and a tap chooses it.
        ClassItem chosen = (ClassItem) ViewGlobals.classList.get(2);
        assertEquals("Classes and objects", chosen.getClassName());
        tap(classes.getChildAt(2));
        assertTrue(chosen.isChecked());

        // 下载 queues it in the download service (started as the system starts it), which fetches its videos.
        page.findViewById(R.id.handle_selected).performClick();
        final Intent[] start = new Intent[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                start[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                return start[0] != null && "updateDownloadList".equals(start[0].getStringExtra("action"));
            }
        });
        ServiceController<DownloadService> controller = Robolectric.buildService(DownloadService.class, start[0]).create().startCommand(0, 1);
        // 下载中's lists hold it while it downloads (what is done leaves them on the main thread).
        assertEquals(chosen.getClassName(), ((ClassItem) ((List) DownloadService.downloadingClasses.get(chosen.getCourseId())).get(0)).getClassName());

        // Downloaded, it leaves 下载中 and 离线 lists it; its video is kept where the old player reads it, with
        // its first byte turned (MediaController.decode), and a tap plays it.
        page.findViewById(R.id.offvideo_btn).performClick();
        page.findViewById(R.id.bt_downloading).performClick();
        assertEquals(DownloadingView.class, UIManager.getInstance().getCurrentView().getClass());
        final View downloading = page.findViewById(R.id.downloadingmanel);
        final ClassVideo video = (ClassVideo) chosen.getVideos().get(0);
        final File kept = new File(Environment.getExternalStorageDirectory(), "ikk/video/" + video.getName() + ".mp4");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return kept.exists() && LiveSession.find(downloading, chosen.getClassName()) == null;
            }
        });
        page.findViewById(R.id.offvideo_btn).performClick();
        assertEquals(OffLineView.class, UIManager.getInstance().getCurrentView().getClass());
        final View offline = page.findViewById(R.id.elv);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return LiveSession.find(offline, chosen.getClassName()) != null;
            }
        });
        InputStream served = new URL(video.getUrl()).openStream();
        RandomAccessFile file = new RandomAccessFile(kept, "r");
        assertEquals(served.read() ^ 0xFF, file.read());
        served.close();
        file.close();
        tap(LiveSession.find(offline, chosen.getClassName()));
        Intent play = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoPlyer.class.getName(), play.getComponent().getClassName());

        // 编辑, a tap marks it and 删除 takes it out of 离线 and its video off storage.
        tap(page.findViewById(R.id.bt_edit));
        tap(LiveSession.find(offline, chosen.getClassName()));
        tap(page.findViewById(R.id.handle_selected));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return LiveSession.find(offline, chosen.getClassName()) == null;
            }
        });
        assertFalse(kept.exists());
        // Its finished notice was posted on a channel the app created.
        NotificationManager notices = (NotificationManager) page.getSystemService(Context.NOTIFICATION_SERVICE);
        String channel = shadowOf(notices).getNotification(chosen.getCid()).getChannelId();
        assertTrue(channel, channel != null && notices.getNotificationChannel(channel) != null);
        controller.destroy();
        main.destroy();
    }
}
