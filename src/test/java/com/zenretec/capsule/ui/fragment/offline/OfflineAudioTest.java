package com.zenretec.capsule.ui.fragment.offline;

import static com.zenronex.ikk.CatalogueTestSupport.await;
import static com.zenronex.ikk.CatalogueTestSupport.spanningRow;
import static com.zenronex.ikk.CatalogueTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.MainActivity_v2;
import com.zenretec.capsule.CapsuleTestSupport;
import com.zenretec.capsule.base.BlankActivity;
import com.zenretec.capsule.base.H5Activity;
import com.zenretec.capsule.db.DBManager;
import com.zenretec.capsule.db.DaoHelper;
import com.zenretec.capsule.db.EntityUtil;
import com.zenretec.capsule.download.FileDownloadProxy;
import com.zenretec.capsule.player.db.dao.DBController;
import com.zenretec.capsule.player.service.MusicPlayer;
import com.zenretec.capsule.player.service.PlayRecordUploader;
import com.zenretec.capsule.ui.activity.OfflineAudioActivity;
import com.zenretec.capsule.ui.activity.PlayerV2Activity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import com.zenronex.ikk.MediaTestSupport;
import com.zenronex.ikk.activity.DetailContainerActivity;
import com.zenronex.ikk.activity.course.CourseDetailManager;
import com.zenronex.ikk.activity.download.DownloadSelectFragment;
import com.zenronex.ikk.bean.ClassInfo;
import com.zenronex.ikk.dao.DownloadDao;
import com.zenronex.ikk.service.download.CourseDownloadManager;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;


import com.zenretec.capsule.h5interface.bridge.H5WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import server.WebApiServer;

/**
 * Offline audio: a course page's "offline" action lists the chapters to take offline; the chosen
 * ones download on Wi-Fi and show under offline audio, where batch delete removes them again.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineAudioTest extends CapsuleTestSupport {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    /** The database opens in this test's files; Ada is signed in on Wi-Fi. */
    @Before
    public void setUp() {
        DBManager.instance = null;
        SapiAccountManager.getInstance().setSession(new SapiAccount("bdada", "bduss-ada", "Ada"));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void chaptersTakenOfflineShowUnderOfflineAudioAndAreDeletedInABatch() throws Exception {
        RuntimeEnvironment.setQualifiers("w320dp-h470dp");
        playFiveSeconds();
        // The main screen's "my xiaoke" tab holds the download service.
        Robolectric.buildActivity(MainActivity_v2.class).setup().get().selectTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Ada left the second chapter half-way (160 of 320 s) on another phone; the server keeps her place, in seconds.
        PlayRecordUploader.uploadPlayRecord("xk102", "xk102c2", 320000, 160000);
        await(100, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return WebApiServer.store().stats("xk_history").toString().contains("xk102c2");
            }
        });
        DBController.getDaoSession().getPlayHistoryEntityDao().deleteAll();
        Intent intent = new Intent(app, H5Activity.class).putExtra("bundle_key_h5_url", "https://xk.example/h5/course");
        H5Activity page = Robolectric.buildActivity(H5Activity.class, intent).setup().get();
        H5WebView web = (H5WebView) page.findViewById(R.id.xk_base_h5_web_view);
        prompt(web, "https://xk.example/h5/course", "[{\"callback\":\"cb\",\"actionId\":\"1\",\"args\":{\"action\":105,\"courseId\":\"xk102\"}}]");
        final Fragment batch = page.getSupportFragmentManager().findFragmentByTag("batchofflineframent");
        await(100, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = (RecyclerView) batch.getView().findViewById(R.id.batch_offline_recycle_view);
                return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
            }
        });
        // No room on the disk: nothing is selected.
        batch.getView().findViewById(R.id.batch_offline_select_all).performClick();
        assertEquals("已超出可用空间", ShadowToast.getTextOfLatestToast());
        ShadowStatFs.registerStats(app.getExternalFilesDir("xkoffline"), 100000, 100000, 100000);
        // The page fills the screen (it was a strip as wide as its words): a tap picks a chapter, 全选 the rest.
        assertEquals("选择你想要离线的音频", ((TextView) batch.getView().findViewById(R.id.batch_offline_desc_hint)).getText().toString());
        TextView offline = (TextView) batch.getView().findViewById(R.id.batch_offline_do_offline);
        tap(((RecyclerView) batch.getView().findViewById(R.id.batch_offline_recycle_view)).getChildAt(0));
        assertEquals("离线（1）", offline.getText().toString());
        tap(batch.getView().findViewById(R.id.batch_offline_select_all));
        assertEquals("离线（2）", offline.getText().toString());
        tap(offline);
        assertEquals("已加入离线列表", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_center_text)).getText().toString());

        // The second chapter, stopped while it waits, is paused: the badge counts it, 离线中 lists
        // it, and a tap there resumes it to the end.
        final String uid = EntityUtil.getUid();
        FileDownloadProxy.stopDownload(uid + "-xk102-xk102c2");
        await(100, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                DaoHelper.clearDaoSession();
                return DaoHelper.getFileList(uid, 20).size() == 1;
            }
        });
        OfflineAudioActivity paused = Robolectric.buildActivity(OfflineAudioActivity.class).setup().get();
        final TextView badge = (TextView) paused.findViewById(R.id.offline_downloading_count);
        await(100, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1".equals(badge.getText().toString());
            }
        });
        paused.findViewById(R.id.offline_download_button).performClick();
        BlankActivity sheet = Robolectric.buildActivity(BlankActivity.class, shadowOf(paused).getNextStartedActivity()).setup().get();
        final RecyclerView rows = (RecyclerView) sheet.findViewById(R.id.on_offline_recycle_view);
        await(100, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter().getItemCount() == 1 && rows.findViewHolderForAdapterPosition(0) != null;
            }
        });
        // The row tells how much was heard (the place, in seconds, over the length, in ms, read 0%).
        TextView heard = (TextView) rows.getChildAt(0).findViewById(R.id.item_play_duration);
        assertTrue(heard.isShown());
        assertEquals("已播50%", heard.getText().toString());
        // The row spans the list (it was 186 of 320 px) and a tap at its middle resumes it.
        tap(spanningRow(rows.getChildAt(0)));
        await(100, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                DaoHelper.clearDaoSession();
                return DaoHelper.getFileList(uid, 20).size() == 2;
            }
        });

        // The course page asks for its chapters' offline state: both done (3).
        prompt(web, "https://xk.example/h5/course", "[{\"callback\":\"cb\",\"actionId\":\"2\",\"args\":{\"action\":5023,\"courseId\":\"xk102\"}}]");
        final H5WebView pageWeb = web;
        await(100, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(pageWeb).getLastLoadedUrl().startsWith("javascript:cb(\"2\"");
            }
        });
        String states = shadowOf(web).getLastLoadedUrl();
        assertEquals(states, 2, states.split("\\\\\"status\\\\\":3,\\\\\"progress\\\\\":0").length - 1);

        org.robolectric.android.controller.ActivityController<OfflineAudioActivity> shown = Robolectric.buildActivity(OfflineAudioActivity.class).setup();
        OfflineAudioActivity audio = shown.get();
        final ExpandableListView courses = (ExpandableListView) audio.findViewById(R.id.already_offline_expandable_list_view);
        await(100, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return courses.getExpandableListAdapter().getGroupCount() > 0;
            }
        });
        assertEquals(1, courses.getExpandableListAdapter().getGroupCount());
        // The course opens on its chapters (the list showed only the course row); a tap plays one.
        await(100, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return courses.getChildCount() > 2 && !courses.isLayoutRequested();
            }
        });
        // The list is as tall as its rows and the dividers between them: the last chapter is not cut off.
        assertTrue(courses.getDividerHeight() > 0 && courses.getChildAt(2).getBottom() <= courses.getHeight());
        tap(courses.getChildAt(2));
        await(100, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "xk102c2".equals(MusicPlayer.getCurrentTrackId()) && MusicPlayer.isPlaying();
            }
        });
        assertEquals(PlayerV2Activity.class.getName(), shadowOf(audio).getNextStartedActivity().getComponent().getClassName());

        audio.findViewById(R.id.already_offline_batch_delete_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final Fragment delete = audio.getSupportFragmentManager().findFragmentByTag("batchdeleteframent");
        await(100, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = (RecyclerView) delete.getView().findViewById(R.id.batch_delete_recycle_view);
                return list.getAdapter() != null && list.getAdapter().getItemCount() == 2;
            }
        });
        // A row spans the list (the rows spanned a third of it) and a tap picks it.
        RecyclerView picks = (RecyclerView) delete.getView().findViewById(R.id.batch_delete_recycle_view);
        tap(spanningRow(picks.getChildAt(0)));
        assertEquals("删除（1）", ((TextView) delete.getView().findViewById(R.id.batch_delete_do_delete)).getText().toString());
        // Back from the background the list reloads unticked, and the button says so.
        shown.pause().resume();
        final TextView doDelete = (TextView) delete.getView().findViewById(R.id.batch_delete_do_delete);
        await(100, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "删除".equals(doDelete.getText().toString());
            }
        });
        delete.getView().findViewById(R.id.batch_delete_select_all).performClick();
        delete.getView().findViewById(R.id.batch_delete_do_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("删除2条离线文件", ((TextView) confirm.findViewById(R.id.confirm_dialog_title)).getText().toString());
        confirm.findViewById(R.id.confirm_dialog_ok).performClick();
        await(100, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                DaoHelper.clearDaoSession();
                return DaoHelper.getFileList(uid, 20).isEmpty();
            }
        });
        assertTrue(DaoHelper.getChapterList(uid, 20).isEmpty());

        // Nothing is downloading: the "offline now" page opens on its first tab, and switches.
        audio.findViewById(R.id.offline_download_button).performClick();
        BlankActivity now = Robolectric.buildActivity(BlankActivity.class, shadowOf(audio).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(now.getSupportFragmentManager().findFragmentByTag("BlackActivity") instanceof PageOnOfflineFragment);
        assertTrue(now.getSupportFragmentManager().findFragmentByTag("page_on_offline_tab_0") instanceof OnOfflineFragment);
        ((android.view.ViewGroup) now.findViewById(R.id.on_offline_page_tabs)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(now.getSupportFragmentManager().findFragmentByTag("page_on_offline_tab_1") instanceof OpenClassOnOfflineFragment);
        assertTrue(now.getSupportFragmentManager().findFragmentByTag("page_on_offline_tab_0").isHidden());
    }

    /** An open class taken offline from its course page on mobile data waits under 离线中's second tab and downloads from there. */
    @Test
    public void openClassTakenOfflineWaitsUnderSecondTabAndDownloadsFromThere() throws Exception {
        RuntimeEnvironment.setQualifiers("w320dp-h470dp");
        MediaTestSupport.startFresh(10001);
        MediaTestSupport.useStorage(storage.getRoot());
        MediaTestSupport.startDownloads(10001);
        try {
            // Course 1001's page on mobile data: download, pick its first chapter, done.
            MediaTestSupport.setNetwork(ConnectivityManager.TYPE_MOBILE);
            CourseDetailManager course = MediaTestSupport.loadCourse(10001, 101, 1001, new ArrayList<ClassInfo>());
            Bundle bundle = new Bundle();
            bundle.putSerializable("BUNDLE_KEY_DOWNLOAD_LIST", course.getVideoClasses());
            bundle.putSerializable("BUNDLE_KEY_DOWNLOAD_COURSE", course.getCourse());
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            DetailContainerActivity.startPageWithTitleFlag(host, true, bundle, "下载列表", DownloadSelectFragment.class);
            DetailContainerActivity select = Robolectric.buildActivity(DetailContainerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            final RecyclerView chapters = (RecyclerView) select.findViewById(R.id.recycleView);
            await(100, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return chapters.getChildCount() >= 2 && chapters.getChildAdapterPosition(chapters.getChildAt(0)) == 0;
                }
            });
            chapters.getChildAt(0).performClick();
            select.findViewById(R.id.editable_handle_select).performClick();
            // It waits for Wi-Fi under 离线中's 公开课 tab: the course opens on it, and a tap there downloads it on mobile data.
            OfflineAudioActivity offline = Robolectric.buildActivity(OfflineAudioActivity.class).setup().get();
            offline.findViewById(R.id.offline_download_button).performClick();
            BlankActivity now = Robolectric.buildActivity(BlankActivity.class, shadowOf(offline).getNextStartedActivity()).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            tap(((ViewGroup) now.findViewById(R.id.on_offline_page_tabs)).getChildAt(1));
            shadowOf(Looper.getMainLooper()).idle();
            final RecyclerView waiting = (RecyclerView) now.getSupportFragmentManager().findFragmentByTag("page_on_offline_tab_1")
                    .getView().findViewById(R.id.on_offline_recycle_view);
            await(100, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return waiting.getChildCount() == 1;
                }
            });
            tap(spanningRow(waiting.getChildAt(0)));
            await(100, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return waiting.getChildCount() >= 2; // the course opened on its chapter
                }
            });
            tap(spanningRow(waiting.getChildAt(1)));
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
            final DownloadDao dao = new DownloadDao(app, "10001");
            await(100, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return dao.hasDownloadedClass(5001);
                }
            });
            // 已离线's 公开课 batch delete: back from the background the list reloads unticked, and the button says so.
            org.robolectric.android.controller.ActivityController<OfflineAudioActivity> shown = Robolectric.buildActivity(OfflineAudioActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment pages = shown.get().getSupportFragmentManager().getFragments().get(0);
            pages.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.tab_pager + ":1")
                    .getView().findViewById(R.id.already_offline_batch_delete_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            final Fragment delete = shown.get().getSupportFragmentManager().findFragmentByTag("open_class_batch_delete_fragment");
            final RecyclerView picks = (RecyclerView) delete.getView().findViewById(R.id.batch_delete_recycle_view);
            await(100, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return picks.getChildCount() == 1;
                }
            });
            tap(spanningRow(picks.getChildAt(0)));
            final TextView doDelete = (TextView) delete.getView().findViewById(R.id.batch_delete_do_delete);
            assertEquals("删除（1）", doDelete.getText().toString());
            shown.pause().resume();
            await(100, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "删除".equals(doDelete.getText().toString());
                }
            });
        } finally {
            CourseDownloadManager.getInstance().uninitialize();
            MediaTestSupport.restoreStorage();
        }
    }
}
