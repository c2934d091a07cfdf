/*
 * Routes each parsed H5Request to app code by its numeric action code, through a single switch in
 * handle. Some codes produce a result string at once, and handle sends it back to the page through
 * JsLoader with the request's callback and action id. Other codes start screens or playback and
 * send nothing, and a few pass a WebViewCallback so H5JsBridge can reply later. Unknown codes
 * return false so a caller can try another handler, and one shared instance is obtained through
 * getInstance.
 */
package com.zenretec.capsule.h5interface.bridge.v2;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.zenronex.ikk.activity.MainActivity_v2;
import com.zenronex.ikk.activity.course.CourseDetailActivity;
import com.zenretec.capsule.common.PlayController;
import com.zenretec.capsule.common.MembershipManager;
import com.zenretec.capsule.common.Timestamps;
import com.zenretec.capsule.player.service.MusicPlayer;
import com.zenretec.capsule.skeleton.SkeletonBridge;
import com.zenretec.capsule.ui.activity.PhotoViewerActivity;
import com.zenretec.capsule.ui.activity.PlayHistoryActivity;
import com.zenretec.capsule.ui.activity.PlayerV2Activity;

import io.reactivex.Observer;

public class H5ActionDispatcher implements H5ActionHandler<H5Request> {
    private H5ActionDispatcher() {

    }

    private static H5ActionDispatcher instance;

    /**
     * Lazily creates the shared instance. The second null check inside the lock stops two threads
     * that both saw null from creating two instances.
     */
    public static H5ActionDispatcher getInstance() {
        if (instance == null) {
            synchronized (H5ActionDispatcher.class) {
                if (instance == null)
                    instance = new H5ActionDispatcher();
            }
        }
        return instance;
    }

    /**
     * Returns true for every matched code, whether or not anything is sent back.
     */
    @Override
    public boolean handle(WebView webView, H5Request request) {
        // Only actions 5013, 5020 and 5000 assign this string. For every other action it stays "",
        // so no reply is sent.
        String retJavaScript = "";
        switch (request.getAction()) {
            case 102:
                H5JsBridge.requestLogin(webView.getContext());
                break;
            case 5013:
                retJavaScript = H5JsBridge.getPlayStateJson();
                break;
            case 5020:
                retJavaScript = H5JsBridge.getLoginStatus();
                break;
            case 116:
                H5JsBridge.syncUserInfo(webView.getContext());
                break;
            case 5009:
                H5JsBridge.openH5Page(webView.getContext(), request);
                break;
            case 107:
                // Asynchronous cases hand over a WebViewCallback, which holds the view weakly and
                // replies with the same callback and action id once the result is ready.
                H5JsBridge.showAlertDialog(webView.getContext(), request, new H5ActionHandler.WebViewCallback(webView));
                break;
            case 5000:
                retJavaScript = H5JsBridge.getCommonParams(webView.getContext());
                break;
            case 5010:
                // Action 5010 only starts playback, while 5028 does the same and then opens the
                // player screen.
                PlayController.getInstance().play(request.courseId, request.chapterId, request.status);
                break;
            case 5028:
                PlayController.getInstance().play(request.courseId, request.chapterId, request.status);
                PlayerV2Activity.start(webView.getContext());
                break;
            case 5032:
                // Nothing is launched when the event name is empty, and a missing label is passed
                // on as "".
                if(!TextUtils.isEmpty(request.logEvent)) {
                    String logLabel = TextUtils.isEmpty(request.eventLabel) ? "" : request.eventLabel;
                    SkeletonBridge.launch(webView.getContext(), request.logEvent, logLabel);
                }
                break;
            case 5035:
                // Refreshes member info; with a null observer, the result is not observed here.
                MembershipManager.getInstance().fetchMemberInfo((Observer) null);
                break;
            // 最新听到记录
            case 5015:
                PlayHistoryActivity.startHistory(webView.getContext(), request.url);
                break;
            case 5023:
                H5JsBridge.queryOfflineStatus(request, new H5ActionHandler.WebViewCallback(webView));
                break;
            // 获取观看记录
            case 5031:
                H5JsBridge.queryWatchHistory(request, new H5ActionHandler.WebViewCallback(webView));
                break;
            // 打开V2版本课程详情
            case 5029:
                // Both ids default to 0, and a parse that throws skips the rest of the try. So
                // courseId "42" with sid "abc" opens the page with courseId 42 and sid 0, while a
                // bad courseId leaves both at 0.
                long courseId = 0;
                long sid = 0;
                try {
                    courseId = Long.valueOf(request.courseId);
                    sid = Long.valueOf(request.sid);
                } catch (Exception e) {
                    Log.d("IH5ActionDispatcher", e.getMessage());
                }

                Intent intent = new Intent(webView.getContext(), CourseDetailActivity.class);
                intent.putExtra("BUNDLE_KEY_COURSEID", courseId);
                intent.putExtra("BUNDLE_KEY_SID", sid);
                webView.getContext().startActivity(intent);
                break;
            case 5011:
                // Playback is resynced only when status is 1 and the current playlist id equals
                // the requested course id, and it reuses the track already playing. The click time
                // is recorded in every case.
                int status = request.status;
                String playListId = MusicPlayer.getPlayingPlaylistId();
                // 仅当正在播放的清单与请求的课程一致时同步播放状态
                if (status == 1 && MusicPlayer.hasPlaylist() && TextUtils.equals(playListId, request.courseId)) {
                    PlayController.getInstance().play(playListId, MusicPlayer.getCurrentTrackId(), status);
                }
                Timestamps.ClickTime.time = System.currentTimeMillis();
                break;
            case 5012:
                MusicPlayer.stop();
                break;
            case 5017:
                H5JsBridge.startPay(webView, request);
                break;
            case 5018:
                // 切换主页面到首页tab
                Intent intentIkk = new Intent(webView.getContext(), MainActivity_v2.class);
                // Selects index 0 of the main screen. The sub-tab extra is added only when type
                // equals "zenronex".
                intentIkk.putExtra("BUNDLE_KEY_SELECTED_INDEX", 0);
                if ("zenronex".equals(request.type)) {
                    intentIkk.putExtra("BUNDLE_KEY_HOME_PAGE_SUB_TAB_TYPE", "5");
                }
                // CLEAR_TOP finishes any activities above an existing main screen so that screen
                // returns to the front. setFlags replaces any flags set earlier on the intent.
                intentIkk.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                webView.getContext().startActivity(intentIkk);
                break;
            case 5037:
                PhotoViewerActivity.start(webView.getContext(), request.img);
                break;
            case 5024:
                H5JsBridge.showJoinGroup(webView.getContext(), request);
                break;
            case 5033:
                H5JsBridge.recognizeImage(request, new WebViewCallback(webView));
                break;
            case 5034:
                H5JsBridge.saveImage(request, new WebViewCallback(webView));
                break;
            // Leaves the request unhandled so another handler may take it.
            default:
                return false;
        }
        if (!TextUtils.isEmpty(retJavaScript)) {
            sendCallback(webView, request, retJavaScript);
        }
        return true;
    }

    /**
     * Prepends the request's action id to the result, so the page receives callback(actionId,
     * result).
     */
    private void sendCallback(WebView webView, H5Request response, String target) {
        H5ActionHandler.JsLoader.loadJsWithId(webView, response.getCallback(), response.getActionId(), target);
    }
}
