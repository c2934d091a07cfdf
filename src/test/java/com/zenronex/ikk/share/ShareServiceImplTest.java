package com.zenronex.ikk.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.widget.PopupWindow;

import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.share.ShareApi;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.zenronex.ikk.share.qq.QQShareRespActivity;
import com.zenronex.ikk.share.wechat.WXShareManager;
import com.zenronex.ikk.share.weibo.SinaWeiBoShareRespActivity;
import com.zenronex.ikk.share.weibo.WeiboShare;
import com.zenronex.ikk.wxapi.WXEntryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing a course link as the course page does: the channel popup hands the link to WeChat, QQ
 * or Weibo through their stand-ins, and the result comes back through the app's reply pages. An H5
 * page without a share picture is shared without one.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareServiceImplTest {

    private final List<String> results = new ArrayList<String>();
    private Activity course;

    private final ShareApi.ShareProgressListener listener = new ShareApi.ShareProgressListener() {
        @Override
        public void onProgress(int progress) {
            results.add("progress " + progress);
        }

        @Override
        public void onSuccess() {
            results.add("success");
        }

        @Override
        public void onError(String error) {
            results.add("error " + error);
        }

        @Override
        public void onCancel() {
            results.add("cancel");
        }
    };

    /**
     * The share managers keep the Application of the first use, as a process would; each test
     * here gets a new Application, so they start over as in a new process.
     */
    private static void startFresh() throws Exception {
        clear(ShareManager.class);
        // The channel managers read the app ids ShareManager sets when they are first loaded.
        ShareManager.getInstance(RuntimeEnvironment.getApplication());
        clear(WXShareManager.class);
        clear(WeiboShare.class);
    }

    private static void clear(Class<?> manager) throws Exception {
        Field instance = manager.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Before
    public void shareACourse() throws Exception {
        startFresh();
        course = Robolectric.buildActivity(Activity.class).setup().get();
        File cover = new File(course.getCacheDir(), "cover.jpg");
        FileOutputStream out = new FileOutputStream(cover);
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        Skeleton.getComponent().getShareApi().shareLink(course, "Spoken English", "Practise every day",
                cover.getPath(), "https://courses.example/1001.html", "Spoken English on the app ", listener);
    }

    @After
    public void uninstall() {
        WXAPIFactory.setWeChatInstalled(false);
        Tencent.setQQInstalled(false);
        WeiboShareSDK.setWeiboInstalled(false);
    }

    private void choose(int channel) {
        Application app = RuntimeEnvironment.getApplication();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        com.zenronex.ikk.CatalogueTestSupport.tap(popup.getContentView().findViewById(channel));
        assertFalse(popup.isShowing());
    }

    private static <T extends Activity> T reply(Class<T> page, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(page, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        return controller.get();
    }

    @Test
    public void weChatSharesTheLinkWhenItIsInstalledAndReportsSuccess() {
        choose(R.id.wechat_session);
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());

        WXAPIFactory.setWeChatInstalled(true);
        WXAPIFactory.answerNext(new SendMessageToWX.Resp());
        Skeleton.getComponent().getShareApi().shareLink(course, "Spoken English", "Practise every day",
                new File(course.getCacheDir(), "cover.jpg").getPath(), "https://courses.example/1001.html", null, listener);
        choose(R.id.wechat_timeline);

        assertEquals("progress 2", results.get(0));
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        reply(WXEntryActivity.class, answer);
        assertTrue(results.contains("success"));
    }

    @Test
    public void qqSharesAndReportsSuccess() throws Exception {
        Tencent.setQQInstalled(true);
        Tencent.answerNext(new JSONObject().put("ret", 0));
        choose(R.id.qq_friend);

        Intent share = shadowOf(course).getNextStartedActivity();
        assertEquals(QQShareRespActivity.class.getName(), share.getComponent().getClassName());
        reply(QQShareRespActivity.class, share);
        assertTrue(results.contains("success"));
    }

    @Test
    public void aPageWithoutAPictureIsSharedWithoutOne() throws Exception {
        Skeleton.getComponent().getShareApi().shareLink(course, "Summer offers", "Three courses for one",
                null, "https://courses.example/album/302.html", null, listener);
        Tencent.setQQInstalled(true);
        Tencent.answerNext(new JSONObject().put("ret", 0));
        choose(R.id.qq_friend);

        reply(QQShareRespActivity.class, shadowOf(course).getNextStartedActivity());
        assertTrue(results.contains("success"));
    }

    @Test
    public void aPictureNoLongerOnTheDeviceIsSharedWithoutOne() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: a missing file decodes to nothing
        Skeleton.getComponent().getShareApi().shareLink(course, "Spoken English", "Practise every day",
                new File(course.getCacheDir(), "removed.jpg").getPath(), "https://courses.example/1001.html", null, listener);
        Tencent.setQQInstalled(true);
        Tencent.answerNext(new JSONObject().put("ret", 0));
        choose(R.id.qq_friend);

        reply(QQShareRespActivity.class, shadowOf(course).getNextStartedActivity());
        assertTrue(results.contains("success"));
    }

    @Test
    public void weiboSharesThroughItsClientAndReportsSuccess() {
        WeiboShareSDK.setWeiboInstalled(true);
        WeiboShareSDK.answerNext(new Bundle());
        choose(R.id.sina_weibo);

        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        reply(SinaWeiBoShareRespActivity.class, answer);
        assertTrue(results.contains("success"));
    }
}
