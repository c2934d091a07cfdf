/*
 * Shows one web page, taken from the intent's URL and title, in a WebView with a toolbar,
 * pull-to-refresh and an error layout. It also acts as the ActionListener that the page's JS
 * bridge calls into. WebBridgeHandler supplies the lifecycle callbacks for the WebView client and
 * the action handler for the Chrome client, so page events come back as onFinish, onPageFailed,
 * setTitle2, sharePage and the other listener methods. The loaded flag gates every push to the
 * page (visibility, player state, share result, offline status), so none is sent before loadPage
 * has run. Download events arrive through a weakly held listener that is registered in onCreate
 * and removed in onDestroy.
 */
package com.zenretec.capsule.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.pullToRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.share.ShareApi;
import com.zenronex.ikk.R;
import com.zenronex.ikk.utils.DimensionUtil;
import com.zenronex.ikk.utils.NetworkUtils2;
import com.zenronex.ikk.view.empty.EmptyLayout;
import com.zenretec.capsule.base.bridge.ActionListener;
import com.zenretec.capsule.base.bridge.WebBridgeHandler;
import com.zenretec.capsule.download.FileDownloadProxy;
import com.zenretec.capsule.download.FileDownloadProxy.FileDownloadListener;
import com.zenretec.capsule.download.FileDownloadProxy.FileInfo;
import com.zenretec.capsule.h5interface.bridge.H5ChromeClient;
import com.zenretec.capsule.h5interface.bridge.H5WebView;
import com.zenretec.capsule.h5interface.bridge.H5WebViewClient;
import com.zenretec.capsule.h5interface.bridge.v2.H5JsBridge;
import com.zenretec.capsule.h5interface.bridge.v2.H5Request;
import com.zenretec.capsule.stat2.StatFacade;
import com.zenretec.capsule.ui.fragment.BatchOfflineFragment;
import com.zenretec.capsule.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import static com.zenretec.capsule.db.EntityUtil.parseChapterIdFromUnid;

/**
 * web页面类
 *
 */
public class H5Activity extends XkBaseActivity implements View.OnClickListener, ActionListener {

    private String url;
    private String title;
    private H5WebView webView;
    private TextView titleView;
    private pullToRefreshLayout refreshLayout;
    private EmptyLayout errorLayout;
    private ImageView rightButton;

    private WebBridgeHandler jsBridgeHelper;
    /**
     * True from initViews until onDestroy; onFinish and onPageFailed check it so that page
     * callbacks arriving after destruction skip their view updates.
     */
    private boolean attached = false;
    /**
     * Set by loadPage; until then every H5JsBridge notification is skipped, and afterwards
     * loadPage(false) loads again only when the last load failed.
     */
    private boolean loaded = false;
    /**
     * Set by a successful type 2 share; onResume consumes it by notifying the page once.
     */
    private boolean needReload = false;
    /**
     * Defaults to true; it is overwritten from the intent and returned by
     * shouldShowFloatingPlayer, which also gates onWebScrolled.
     */
    private boolean supportFloatPlayer = true;
    private WeakFileListener fileListener;

    @Override
    protected void onLoginStateChanged(boolean loggedIn) {
        super.onLoginStateChanged(loggedIn);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Read before super.onCreate so the value is already in place if the base class calls
        // shouldShowFloatingPlayer during its own onCreate; a missing extra keeps true.
        supportFloatPlayer = getIntent().getBooleanExtra("bundle_key_h5_support_float_player", true);
        super.onCreate(savedInstanceState);

        url = getIntent().getStringExtra("bundle_key_h5_url");
        title = getIntent().getStringExtra("bundle_key_h5_title");
        setContentView(R.layout.xk_fragment_base_h5);

        // The bridge handler must exist before initViews, which takes its lifecycle callbacks and
        // action handler when it wires the WebView clients.
        jsBridgeHelper = new WebBridgeHandler(this);
        initViews();
        registerFileListener();
    }

    private void initViews() {
        findViewById(R.id.xk_toolbar_container).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.xk_toolbar_custom_break)).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.xk_toolbar_custom_title);
        titleView.setText(title);
        rightButton = ((ImageView) findViewById(R.id.xk_toolbar_custom_right_btn));
        rightButton.setVisibility(View.GONE);
        refreshLayout = (pullToRefreshLayout) findViewById(R.id.xk_base_h5_refresh_layout);
        refreshLayout.setAllowRefresh(true);
        refreshLayout.setOnRefreshListener(new pullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                reloadPage();
            }
        });

        errorLayout = (EmptyLayout) findViewById(R.id.xk_base_h5_error_layout);
        errorLayout.setOnLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sets error type 2, the same type loadPage sets just before it starts a load; no
                // load is started from this click.
                errorLayout.setErrorType(2);
            }
        });

        // One client instance serves both roles: the WebView gets it with the bridge lifecycle
        // callbacks, and the Chrome client wraps it and hands page requests to the bridge action
        // handler.
        H5WebViewClient client = new H5WebViewClient(jsBridgeHelper.getLifecycleCallbacks());

        webView = ((H5WebView) findViewById(R.id.xk_base_h5_web_view));
        H5ChromeClient chromeClient = new H5ChromeClient(client);
        chromeClient.setRequestHandler(jsBridgeHelper.getActionHandler());
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(client);

        loaded = false;
        attached = true;

        // Only scrolls flagged as user-driven reach onWebScrolled, so programmatic scrolling never
        // moves the floating player.
        webView.setOnScrollChangedListener(new H5WebView.OnScrollChangedListener() {
            @Override
            public void onPageScrolled(int x, int y, int oldX, int oldY, boolean isUser) {
                if (isUser) {
                    H5Activity.this.onWebScrolled(x, y, oldX, oldY);
                }
            }
        });

        if (shouldShowTitle()) {
            // The first load is posted 300 ms after view setup; a subclass whose shouldShowTitle
            // returns false gets no automatic load from this method.
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadPage(true);
                }
            }, 300);
        }

        initFloatingMargins();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Visibility is forwarded to the page only after loadPage has run, so the bridge is not
        // called on a WebView that was never given the URL.
        if (webView != null && loaded) {
            H5JsBridge.setViewVisible(webView, true);

            // A share with extras succeeded while the page was in the background. The page is told
            // once, and the flag is cleared.
            if (needReload) {
                H5JsBridge.notifyShare(webView);
                needReload = false;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();


        // Mirror of onResume: the page is told it is hidden, under the same loaded guard.
        if (webView != null && loaded) {
            H5JsBridge.setViewVisible(webView, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared before the WebView is destroyed, so callbacks arriving during teardown skip the
        // view updates in onFinish and onPageFailed.
        attached = false;

        if (webView != null) {
            webView.destroy();
        }
        // Removes the same listener instance that onCreate added.
        unregisterFileListener();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.xk_toolbar_custom_break:
                finish();
                break;
        }
    }

    private void reloadPage() {
        loadPage(true);
    }

    /**
     * With reload true the URL is loaded again; with reload false it loads only on the first call
     * or when the WebView reports a load error. For example, a second loadPage(false) after a
     * successful load does nothing. In both cases the error layout switches to type 2 unless the
     * refresh layout is already refreshing.
     */
    public void loadPage(boolean reload) {
        if (reload || !loaded) {
            if (!TextUtils.isEmpty(url) && webView != null) {
                if (!refreshLayout.isRefreshing()) {
                    errorLayout.setErrorType(2);
                }
                webView.loadUrl(url);
            }
        } else {
            if (!TextUtils.isEmpty(url) && webView != null && webView.hasLoadError()) {
                if (!refreshLayout.isRefreshing()) {
                    errorLayout.setErrorType(2);
                }
                webView.loadUrl(url);
            }
        }

        // Set even when the URL is empty or the WebView is missing, so later loadPage(false) calls
        // are treated as repeats.
        loaded = true;
    }

    // - ActionListener -

    @Override
    public void setTitle2(String title) {
        // Empty titles from the page are ignored, which keeps the title given in the intent.
        if (titleView != null && !TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    @Override
    public void onGoBack() {
        finish();
    }

    @Override
    public void setExitConfirm(H5Request request) {

    }

    @Override
    public void adjustFloatingPosition(boolean adjust) {

    }

    @Override
    public void showShareButton(final H5Request request) {
        // This only shows the share button. The share starts when the user taps it.
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sharePage(request);

                // The extra statistics event is sent only when the request says the share came
                // from the course page.
                if ("coursePage".equals(request.shareFrom)) {
                    StatFacade.sendActEvent("CourseDetail", 1013);
                }
            }
        });
    }

    @Override
    public void sharePage(H5Request request) {
        // Stays null when the request has no picture URL, and that null is passed on to the share
        // API.
        String shareUrl = null;
        // 对url进行编码
        if (!TextUtils.isEmpty(request.sharePicUrl)) {
            shareUrl = request.sharePicUrl;
            StringBuilder sharePicUrl = new StringBuilder();
            sharePicUrl.append(request.sharePicUrl);
            int imgNameEnd = sharePicUrl.lastIndexOf("/");
            int imgNameStartEnd = sharePicUrl.lastIndexOf(".");
            if (imgNameEnd > 0 && imgNameStartEnd > 0 && imgNameStartEnd > imgNameEnd
                    && imgNameStartEnd < sharePicUrl.length()) {
                // Moves past the slash so the name starts at its first character and the slash
                // itself is kept.
                imgNameEnd++;
                String imgName = sharePicUrl.substring(imgNameEnd, imgNameStartEnd);
                sharePicUrl.delete(imgNameEnd, imgNameStartEnd);
                sharePicUrl.insert(imgNameEnd, URLEncoder.encode(imgName));
                shareUrl = sharePicUrl.toString();
            }
        }

        // Type 2 shares through shareWithExtras and also passes the share title as the circle
        // text. A successful share marks the page for a share notification on the next onResume.
        if (request.shareType == 2) {
            String circle = request.shareTitle;
            Skeleton.getComponent().getShareApi().shareWithExtras(this, request.showTitle, request.showDesc, request.shareTitle, request.shareDes, shareUrl, request.shareClickUrl, circle, new ShareApi.ShareProgressListener() {
                @Override
                public void onSuccess() {
                    needReload = true;
                }

                @Override
                public void onError(String errorMsg) {

                }

                @Override
                public void onCancel() {
                    // do nothing
                }

                @Override
                public void onProgress(int uploadState) {
                }
            });

            // This statistics event is sent right after the share is started, whatever its
            // outcome.
            StatFacade.sendActEvent("courseDetailShareHongbao", 1031);

        } else {
            // 其他请求
            String shareDes;
            // The share text names the course when a course name is given and falls back to the
            // share title otherwise.
            if (!TextUtils.isEmpty(request.shareCourseName)) {
                shareDes = "推荐示例学堂小课《" + request.shareCourseName + "》\r\n小课程,大学问!\r\n分享@示例学堂 ";
            } else {
                shareDes = "推荐示例学堂" + request.shareTitle + "\r\n小课程,大学问!\r\n分享@示例学堂 ";
            }

            // Other share types go through shareLink, and each outcome is reported to the user as
            // a toast.
            Skeleton.getComponent().getShareApi().shareLink(this, request.shareTitle, request.shareDes, shareUrl, request.shareClickUrl, shareDes, new ShareApi.ShareListener() {
                @Override
                public void onSuccess() {
                    H5Activity.this.showToast("分享成功");
                }

                @Override
                public void onError(String errorMsg) {
                    H5Activity.this.showToast("分享失败");
                }

                @Override
                public void onCancel() {
                    H5Activity.this.showToast("分享取消");
                }
            });
        }
    }

    @Override
    public void clickRightButton() {
        // Replays a tap on the right button. It runs the share only after showShareButton has
        // installed the click listener.
        rightButton.performClick();
    }

    @Override
    public void showMoreButton(H5Request request) {

    }

    @Override
    public void showVipExchangeButton(H5Request request) {

    }

    @Override
    public String getTopBarHeight() {
        return null;
    }

    @Override
    public void setFloatingHidden(boolean hidden) {
        setFloatingPriorityHide(hidden);
    }

    @Override
    public void onRefresh2() {
        if (webView != null) {
            // The loading dialog shown here is dismissed in onFinish.
            showLoadingDialog();
            webView.reload();
        }
    }

    @Override
    public void onFinish() {
        if (attached) {
            dismissLoadingDialog();
            refreshLayout.setRefreshing(false);
            // Type 4 is set when the page finishes, type 1 on a failure and type 2 before a load,
            // so these three values follow each load through the error layout.
            errorLayout.setErrorType(4);
        }
    }

    @Override
    public void onPageStart() {
        if (attached) {

        }
    }

    @Override
    public void onPageFailed() {
        if (attached) {
            // A failed pull-to-refresh only stops the spinner and shows a toast; any other failure
            // switches the error layout to type 1.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
                showToast("刷新失败...");
            } else {
                errorLayout.setErrorType(1);
            }
        }
    }

    @Override
    public void openBatchOffline(H5Request request) {
        // Requests without a course id are dropped without any message.
        if (request == null || TextUtils.isEmpty(request.courseId)) {
            return;
        }

        // The batch offline dialog opens only when a network is connected; otherwise a toast is
        // shown instead.
        if (NetworkUtils2.isNetworkConnected(this)) {
            BatchOfflineFragment batch = new BatchOfflineFragment();
            Bundle bundle = new Bundle();
            bundle.putString("courseId", request.courseId);
            batch.setArguments(bundle);
            batch.show(getSupportFragmentManager(), "batchofflineframent");
        } else {
            ToastUtil.makeToast(this, "无网络").show();
        }

    }

    // - end - ActionListener -

    @Override
    public boolean shouldShowFloatingPlayer() {
        return supportFloatPlayer;
    }

    @Override
    protected void onPlaybackPaused() {
        super.onPlaybackPaused();
        // Player state changes reach the page only after it has been loaded; see
        // notifyPlayerUpdate.
        notifyPlayerUpdate();
    }

    @Override
    protected void onPlaybackStarted() {
        super.onPlaybackStarted();
        notifyPlayerUpdate();
    }

    /**
     * 给webView通知音频播放器状态变化
     */
    private void notifyPlayerUpdate() {
        if (webView != null && loaded) {
            H5JsBridge.notifyPlayerUpdate(webView);
        }
    }

    protected boolean shouldShowTitle() {
        return true;
    }

    protected void initFloatingMargins() {
        // Places the floating player below the toolbar, at the toolbar height plus 18 dp converted
        // to pixels.
        int offset = getResources().getDimensionPixelSize(R.dimen.toolbar_height) + DimensionUtil.dpToPx(18.0F);
        setFloatingMargins(0, offset);
    }

    protected void onWebScrolled(int x, int y, int oldX, int oldY) {
        if (!shouldShowFloatingPlayer()) {
            return;
        }

        // A downward scroll (y growing) of 50 px or more in one event hides the floating player.
        // An upward scroll of 50 px or more, or any non-downward move that ends within 50 px of
        // the top, shows it. For example, y from 200 to 260 hides it, 200 to 230 changes nothing,
        // and 80 to 40 shows it.
        int diff = y - oldY;
        if (diff > 0) {
            if (diff >= 50) {
                setFloatingShown(false);
            }
        } else if ((-diff) >= 50 || y <= 50) {
            setFloatingShown(true);
        }
    }

    private void onDownloadProgress(FileInfo fileInfo, long progress) {
        if (webView != null && loaded) {
            String chapterId = parseChapterIdFromUnid(fileInfo.getId());
            // The progress argument is passed through as the percent after narrowing the long to
            // int.
            int percent = Long.valueOf(progress).intValue();
            H5JsBridge.notifyOfflineStatus(webView, chapterId, fileInfo.getState(), percent);
        }
    }

    /**
     * Holds the activity weakly so the download proxy's listener list does not keep a destroyed
     * activity alive. Each callback checks the reference before posting to the UI thread and again
     * inside the runnable, because the reference can be cleared between the two.
     */
    static class WeakFileListener implements FileDownloadListener {

        private WeakReference<H5Activity> activityRef;

        public WeakFileListener(H5Activity activity) {
            activityRef = new WeakReference<H5Activity>(activity);
        }

        @Override
        public void onFileDownloadStarted(final FileInfo fileInfo) {
            if (activityRef.get() != null) {
                activityRef.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activityRef.get() != null) {
                            activityRef.get().onDownloadStarted(fileInfo);
                        }
                    }
                });
            }
        }

        @Override
        public void onProgress(final FileInfo fileInfo, long total, long finished, final long progress) {
            if (activityRef.get() != null) {
                activityRef.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activityRef.get() != null) {
                            activityRef.get().onDownloadProgress(fileInfo, progress);
                        }
                    }
                });
            }
        }

        /**
         * Start, completion, stop, cancel and failure each go to one of the zero-percent handlers
         * below. All of them send fileInfo.getState() with percent 0, so the page learns the state
         * from the FileInfo itself rather than from which handler ran.
         */
        @Override
        public void onFileDownloadCompleted(final FileInfo fileInfo) {
            if (activityRef.get() != null) {
                activityRef.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activityRef.get() != null) {
                            activityRef.get().onDownloadPaused(fileInfo);
                        }
                    }
                });
            }
        }

        @Override
        public void onFileDownloadStopped(final FileInfo fileInfo) {
            if (activityRef.get() != null) {
                activityRef.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activityRef.get() != null) {
                            activityRef.get().onDownloadWaiting(fileInfo);
                        }
                    }
                });
            }
        }

        @Override
        public void onCancel(final FileInfo fileInfo) {
            if (activityRef.get() != null) {
                activityRef.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activityRef.get() != null) {
                            activityRef.get().onDownloadStarted(fileInfo);
                        }
                    }
                });
            }
        }

        @Override
        public void onFileDownloadFailed(final FileInfo fileInfo, Throwable throwable) {
            if (activityRef.get() != null) {
                activityRef.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activityRef.get() != null) {
                            activityRef.get().onDownloadCancelled(fileInfo);
                        }
                    }
                });
            }
        }
    }

    private void onDownloadFinished(FileInfo fileInfo) {
    }

    /**
     * Reports the file's current state for the chapter parsed from its id, with percent fixed at
     * 0; the three handlers below do the same.
     */
    private void onDownloadPaused(FileInfo fileInfo) {
        if (webView != null && loaded) {
            String chapterId = parseChapterIdFromUnid(fileInfo.getId());
            int percent = Long.valueOf(0).intValue();
            H5JsBridge.notifyOfflineStatus(webView, chapterId, fileInfo.getState(), percent);
        }
    }

    private void onDownloadWaiting(FileInfo fileInfo) {
        if (webView != null && loaded) {
            String chapterId = parseChapterIdFromUnid(fileInfo.getId());
            int percent = Long.valueOf(0).intValue();
            H5JsBridge.notifyOfflineStatus(webView, chapterId, fileInfo.getState(), percent);
        }
    }

    private void onDownloadStarted(FileInfo fileInfo) {
        if (webView != null && loaded) {
            String chapterId = parseChapterIdFromUnid(fileInfo.getId());
            int percent = Long.valueOf(0).intValue();
            H5JsBridge.notifyOfflineStatus(webView, chapterId, fileInfo.getState(), percent);
        }
    }

    private void onDownloadCancelled(FileInfo fileInfo) {
        if (webView != null && loaded) {
            String chapterId = parseChapterIdFromUnid(fileInfo.getId());
            int percent = Long.valueOf(0).intValue();
            H5JsBridge.notifyOfflineStatus(webView, chapterId, fileInfo.getState(), percent);
        }
    }

    /**
     * Called from onCreate; the instance is kept in a field so that onDestroy removes the same
     * object.
     */
    private void registerFileListener() {
        fileListener = new WeakFileListener(this);
        FileDownloadProxy.addListener(fileListener);
    }

    private void unregisterFileListener() {
        FileDownloadProxy.removeListener(fileListener);
    }

}
