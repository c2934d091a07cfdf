/*
 * Hosts one H5 page in a WebView and bridges it to native UI. onCreate reads the page address,
 * title, floating-player flag and toolbar type from the intent. It builds the layout and creates
 * the bridge handler before initViews, which wires the web clients to that handler. The page then
 * calls back through the ActionListener methods here to set the title, show toolbar buttons,
 * share, confirm exit or open batch download. Lifecycle, playback and download events go back to
 * the page through H5JsBridge, but only after loadPage has run once (pageLoaded). The toolbar
 * comes lazily from a provider chosen by toolbarType and is cached for the activity's lifetime.
 */
package com.zenretec.capsule.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.pullToRefreshLayout;
import android.text.TextUtils;
import android.view.View;

import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.share.ShareApi;
import com.zenronex.ikk.R;
import com.zenronex.ikk.utils.DimensionUtil;
import com.zenronex.ikk.utils.NetworkUtils2;
import com.zenronex.ikk.view.empty.EmptyLayout;
import com.zenretec.capsule.base.bridge.ActionListener;
import com.zenretec.capsule.base.bridge.WebBridgeHandler;
import com.zenretec.capsule.base.layout.ActivityLayouts;
import com.zenretec.capsule.base.layout.ViewHost;
import com.zenretec.capsule.common.PendingTask;
import com.zenretec.capsule.common.Timestamps;
import com.zenretec.capsule.db.EntityUtil;
import com.zenretec.capsule.download.FileDownloadProxy;
import com.zenretec.capsule.h5interface.bridge.FullscreenVideoClient;
import com.zenretec.capsule.h5interface.bridge.H5WebView;
import com.zenretec.capsule.h5interface.bridge.H5WebViewClient;
import com.zenretec.capsule.h5interface.bridge.v2.H5ActionHandler;
import com.zenretec.capsule.h5interface.bridge.v2.H5JsBridge;
import com.zenretec.capsule.h5interface.bridge.v2.H5Request;
import com.zenretec.capsule.stat2.StatFacade;
import com.zenretec.capsule.ui.fragment.BatchOfflineFragment;
import com.zenretec.capsule.util.StatusBarUtil;
import com.zenretec.capsule.util.ToastUtil;
import com.zenretec.capsule.view.CommonPopupWindow;
import com.zenretec.capsule.view.ConfirmDialog3;
import com.zenretec.capsule.view.toolbar.DefaultToolbar;
import com.zenretec.capsule.view.toolbar.GradientToolbar;
import com.zenretec.capsule.view.toolbar.ToolbarControl;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5界面
 */

public class H5V2Activity extends XkBaseActivity implements View.OnClickListener, ViewHost, ActionListener {

    /**
     * These four keys are written by buildArguments, read by onCreate and written again by
     * onSaveInstanceState.
     */
    private static final String KEY_H5_URL = "bundle_key_h5_url";
    private static final String KEY_H5_TITLE = "bundle_key_h5_title";
    private static final String KEY_H5_SUPPORT_FLOAT_PLAYER = "bundle_key_h5_support_float_player";
    private static final String KEY_H5_TOOLBAR_TYPE = "bundle_key_h5_toolbar_type";

    protected H5WebView webView;
    protected String url;
    private pullToRefreshLayout refreshLayout;
    private EmptyLayout errorLayout;
    private String title;
    private WebBridgeHandler bridgeHelper;
    private ToolbarControl toolbar;
    private int toolbarType;
    /**
     * Millisecond stamp of the last resume outside landscape; onResume compares
     * Timestamps.ClickTime.time against it to decide whether to reload.
     */
    private long lastResumeTime;

    /**
     * Created lazily by getToolbarProvider from toolbarType, unless a subclass sets one first
     * through setToolbarFactory.
     */
    private ViewHost<? extends ToolbarControl> toolbarProvider;
    private DownloadListenerAdapter downloadListener;
    /**
     * True from initViews until onDestroy; onFinish and onPageFailed do nothing while it is false,
     * so web callbacks arriving after destruction leave the views alone.
     */
    private boolean active = false;
    /**
     * Set by loadPage on its first call, whatever the outcome. Until then resume, pause, playback
     * and download events are not passed to the page.
     */
    private boolean pageLoaded = false;
    /**
     * Set by the shareType 2 success callback and consumed once by the next loaded resume.
     */
    private boolean shareSucceeded = false;
    /**
     * Defaults to true, which is also the value used when the extra is absent.
     */
    private boolean supportFloatPlayer = true;
    /**
     * Holds the task queued by showVipExchangeButton; onResume runs it on every resume, in
     * portrait and landscape alike.
     */
    private PendingTask taskQueue = new PendingTask();

    @Override
    public Object getHostView() {
        return getToolbar();
    }

    /**
     * Opens the page with the floating player off and toolbar type 0, which selects the default
     * toolbar.
     */
    public static void start(Context context, String url, String title) {
        startWithOptions(context, url, title, false, 0);
    }

    public static void startWithOptions(Context context, String url, String title,
                                        boolean supportFloatPlayer, int toolbarType) {
        Bundle extras = buildArguments(url, title, supportFloatPlayer, toolbarType);

        Intent intent = new Intent(context, H5V2Activity.class);
        intent.putExtras(extras);

        context.startActivity(intent);
    }

    /**
     * Packs the four options under the keys onCreate reads. toolbarType 1 selects the gradient
     * toolbar; any other value selects the default one.
     */
    public static Bundle buildArguments(String url, String title, boolean supportFloatPlayer, int toolbarType) {
        Bundle extras = new Bundle();
        extras.putString(KEY_H5_URL, url);
        extras.putString(KEY_H5_TITLE, title);
        extras.putBoolean(KEY_H5_SUPPORT_FLOAT_PLAYER, supportFloatPlayer);
        extras.putInt(KEY_H5_TOOLBAR_TYPE, toolbarType);
        return extras;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation only the floating-player flag comes from the saved bundle; url, title and
        // toolbar type are read from the intent in both branches.
        if (savedInstanceState != null) {
            supportFloatPlayer = savedInstanceState.getBoolean(KEY_H5_SUPPORT_FLOAT_PLAYER, true);
            url = getIntent().getStringExtra(KEY_H5_URL);
            title = getIntent().getStringExtra(KEY_H5_TITLE);
            toolbarType = getIntent().getIntExtra(KEY_H5_TOOLBAR_TYPE, 0);

        } else {
            supportFloatPlayer = getIntent().getBooleanExtra(KEY_H5_SUPPORT_FLOAT_PLAYER, true);
            url = getIntent().getStringExtra(KEY_H5_URL);
            title = getIntent().getStringExtra(KEY_H5_TITLE);
            toolbarType = getIntent().getIntExtra(KEY_H5_TOOLBAR_TYPE, 0);
        }

        // Goes through the overridden setContentView below, which may wrap the layout in a host
        // layout.
        setContentView(R.layout.xk_activity_base_h5);

        // Must exist before initViews, which takes its lifecycle callbacks and action handler for
        // the web clients.
        bridgeHelper = new WebBridgeHandler(this);

        initViews();

        // Paired with the removal in onDestroy. The adapter holds this activity only through a
        // weak reference.
        registerDownloadListener();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(KEY_H5_TITLE, title);
        outState.putString(KEY_H5_URL, url);
        outState.putBoolean(KEY_H5_SUPPORT_FLOAT_PLAYER, supportFloatPlayer);
        outState.putInt(KEY_H5_TOOLBAR_TYPE, toolbarType);
    }

    @Override
    public void setContentView(int layoutResID) {
        // When ActivityLayouts marks this activity as a host, the layout is inflated without a
        // parent and handed to the View overload, so both overloads end in the same wrapping.
        if (ActivityLayouts.isHostActivity(this)) {
            View view = getLayoutInflater().inflate(layoutResID, null);
            setContentView(view);

        } else {
            super.setContentView(layoutResID);
        }
    }

    @Override
    public void setContentView(View childView) {
        // With a host view, ActivityLayouts combines it with the child into the view that is
        // actually set; without one the child is set as it is.
        View host = ActivityLayouts.getHostView(this);
        if (host != null) {
            View layoutView = ActivityLayouts.buildLayout(this, host, childView);
            super.setContentView(layoutView);

        } else {
            super.setContentView(childView);
        }
    }

    private void initViews() {
        // The activity itself handles the left button by finishing, until setExitConfirm replaces
        // this listener.
        getToolbar().setOnLeftButtonClickListener(this);
        getToolbar().setTitle(title);
        getToolbar().hideRightButton();

        refreshLayout = (pullToRefreshLayout) findViewById(R.id.xk_base_h5_refresh_layout);
        refreshLayout.setAllowRefresh(true);
        // Pull-to-refresh forces a new load of url. While refreshing, loadPage leaves the error
        // layout as it is.
        refreshLayout.setOnRefreshListener(new pullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPage(true);
            }
        });

        errorLayout = (EmptyLayout) findViewById(R.id.xk_base_h5_error_layout);
        errorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap switches the layout to type 2, as at the start of a load, and loads the
                // page again.
                errorLayout.setErrorType(2);
                loadPage(true);
            }
        });

        webView = (H5WebView) findViewById(R.id.xk_base_h5_web_view);

        // The web client reports page events to the bridge handler's lifecycle callbacks. The
        // chrome client wraps that client and sends page requests to the bridge handler's action
        // handler.
        H5WebViewClient webViewClient = new H5WebViewClient(bridgeHelper.getLifecycleCallbacks());
        FullscreenVideoClient chromeClient = new FullscreenVideoClient(webViewClient);
        chromeClient.setActivity(this);
        chromeClient.setRequestHandler(bridgeHelper.getActionHandler());

        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);
        // Only scrolls made while touching can show or hide the floating player, but the toolbar
        // receives every vertical offset, touching or not.
        webView.setOnScrollChangedListener(new H5WebView.OnScrollChangedListener() {
            @Override
            public void onPageScrolled(int l, int t, int oldl, int oldt, boolean isTouching) {
                if (isTouching) {
                    H5V2Activity.this.handleScroll(l, t, oldl, oldt);
                }
                getToolbar().onScroll(t);
            }
        });

        // Both flags are set before the delayed first load is posted, so page callbacks during
        // that load already see active as true.
        pageLoaded = false;
        active = true;

        // The first load runs 300 ms after setup. A subclass can return false from
        // shouldLoadOnStart and call loadPage itself later.
        if (shouldLoadOnStart()) {
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadPage(true);
                }
            }, 300);
        }

        // Subclasses override this to choose a different floating animation type than 1.
        initFloatingAnimationType();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 横屏时只恢复WebView和待执行任务
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            if (webView != null && pageLoaded) {
                H5JsBridge.setViewVisible(webView, true);
                webView.onResume();
            }
            this.taskQueue.runTask();
            // Returning here skips the share notice, the reload check and the toolbar refresh, and
            // leaves lastResumeTime unchanged.
            return;
        }

        if (webView != null && pageLoaded) {
            H5JsBridge.setViewVisible(webView, true);

            // The notice reaches the page only once it has loaded; until then the flag stays set
            // for a later resume.
            if (shareSucceeded) {
                H5JsBridge.notifyShare(webView);
                shareSucceeded = false;
            }

            webView.onResume();

            // A click stamp newer than the last resume forces a reload. For example, with a resume
            // at 1000 and a click at 1500, the next resume sees 1500 > 1000 and reloads. The fresh
            // stamp then stops the same click from reloading again.
            if (Timestamps.ClickTime.time > lastResumeTime) {
                lastResumeTime = System.currentTimeMillis();
                loadPage(true);
            }
            
            if (getToolbar() instanceof GradientToolbar) {
                ((GradientToolbar)getToolbar()).refresh();
            }
        }

        // Runs whatever showVipExchangeButton queued before sending the user to log in; the task checks the
        // login state again itself.
        this.taskQueue.runTask();
        // Stamped on every resume outside landscape, whether or not the page has loaded.
        lastResumeTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Hidden and paused only once loadPage has run, the same guard onResume uses.
        if (webView != null && pageLoaded) {
            H5JsBridge.setViewVisible(webView, false);
            webView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cleared before the web view is destroyed, so page callbacks raised afterwards are
        // ignored.
        active = false;

        if (webView != null) {
            webView.destroy();
        }

        unregisterDownloadListener();
    }

    @Override
    public void onClick(View view) {
        // Only the toolbar's left button reaches this handler; right-button listeners are
        // installed separately by the show*Button methods.
        if (view.getId() == R.id.xk_toolbar_left_btn) {
            finish();
        }
    }

    @Override
    protected void applyStatusBar() {
        refreshStatusBarLight();
    }

    @Override
    protected void onLoginStateChanged(boolean isLoggedIn) {
        super.onLoginStateChanged(isLoggedIn);
        // Reloads whatever the web view currently shows, which after navigation inside the page
        // need not be url.
        webView.reload();
    }

    /**
     * Loads url when the page has never loaded, when forced, or when the web view reports a load
     * error. If url is empty or the web view is null, the layout is set to type 3 and nothing
     * loads. pageLoaded becomes true in every case.
     */
    public void loadPage(boolean force) {
        if (!TextUtils.isEmpty(url) && webView != null) {
            if (!pageLoaded || force || webView.hasLoadError()) {
                // During pull-to-refresh the refresh indicator already shows progress, so the
                // error layout is switched to type 2 only outside a refresh.
                if (!refreshLayout.isRefreshing()) {
                    errorLayout.setErrorType(2);
                }

                webView.loadUrl(url);
            }

        } else {
            errorLayout.setErrorType(3);
        }

        pageLoaded = true;
    }

    public ToolbarControl getToolbar() {
        // Each provider builds a new toolbar on every getHostView call. Caching the first result
        // keeps every caller working on the same toolbar.
        if (toolbar == null) {
            toolbar = (ToolbarControl) getToolbarProvider().getHostView();
        }
        return toolbar;
    }

    @Override
    public boolean isTopLayout() {
        // The gradient provider answers true and the default one false.
        return getToolbarProvider().isTopLayout();
    }

    protected ViewHost<? extends ToolbarControl> getToolbarProvider() {
        if (toolbarProvider == null) {
            if (toolbarType == 1) {
                setToolbarFactory(new GradientToolbarProvider(this));
            } else {
                setToolbarFactory(new DefaultToolbarProvider(this));
            }
        }
        return toolbarProvider;
    }

    /**
     * Takes effect only before the first getToolbar call; after that the cached toolbar stays in
     * use.
     */
    protected void setToolbarFactory(ViewHost<? extends ToolbarControl> provider) {
        this.toolbarProvider = provider;
    }

    @Override
    public void setTitle2(String title) {
        // Empty titles from the page are ignored, so the current title stays.
        if (!TextUtils.isEmpty(title)) {
            getToolbar().setTitle(title);
        }
    }

    @Override
    public void onGoBack() {
        finish();
    }

    @Override
    public void showShareButton(final H5Request request) {
        getToolbar().setRightButtonIcon(R.drawable.xk_ic_toolbar_share_white, R.drawable.xk_ic_toolbar_share);
        getToolbar().showRightButton();
        getToolbar().setOnRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share button shares this same request through sharePage.
                sharePage(request);
                // Only requests whose shareFrom is "coursePage" log this event, sent after the
                // share has been started.
                if ("coursePage".equals(request.shareFrom)) {
                    StatFacade.sendActEvent("CourseDetail", 1013);
                }
            }
        });
    }

    @Override
    public void sharePage(H5Request request) {
        // Stays null when the request has no picture address.
        String shareImgUrl = null;
        if (!TextUtils.isEmpty(request.sharePicUrl)) {
            shareImgUrl = request.sharePicUrl;
            StringBuilder builder = new StringBuilder();
            builder.append(request.sharePicUrl);

            int startIndex = builder.lastIndexOf("/");
            int endIndex = builder.lastIndexOf(".");

            // Only the base name of the last path segment, between the last '/' and the last '.',
            // is percent-encoded; the rest of the URL stays as given. For ".../img/my pic.png" the
            // name "my pic" becomes "my+pic". If either index is 0 or missing, or the last '.' is
            // not after the last '/', the share goes out with the address as given.
            if (startIndex > 0 && endIndex > startIndex && endIndex < builder.length()) {
                String name = builder.substring(startIndex + 1, endIndex);
                builder.delete(startIndex + 1, endIndex);
                // The one-argument URLEncoder.encode uses the platform default charset.
                builder.insert(startIndex + 1, URLEncoder.encode(name));
                shareImgUrl = builder.toString();

            }
        }

        // shareType 2 goes through shareWithExtras with the show title and description and reports
        // only success. Every other type goes through shareLink with generated text and toasts
        // each outcome.
        if (request.shareType == 2) {

            // The share title is passed twice: as the title argument and again as the final text
            // argument.
            final String shareTitle = request.shareTitle;

            Skeleton.getComponent().getShareApi().shareWithExtras(
                    this,
                    request.showTitle,
                    request.showDesc,
                    request.shareTitle,
                    request.shareDes,
                    shareImgUrl,
                    request.shareClickUrl,
                    shareTitle,
                    new ShareApi.ShareProgressListener() {
                        @Override
                        public void onProgress(int progress) {
                        }

                        @Override
                        public void onError(String errorMsg) {

                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onSuccess() {
                            // onResume then notifies the page once and clears the flag.
                            shareSucceeded = true;
                        }
                    });
            // Logged right after the share is started, whatever its outcome.
            StatFacade.sendActEvent("courseDetailShareHongbao", 1031);

        } else {

            String shareContent;
            // With a course name, the text is three CRLF-separated lines with the name inside 《》.
            // Otherwise the share title follows the same prefix directly, without brackets.
            if (!TextUtils.isEmpty(request.shareCourseName)) {
                StringBuilder builder = new StringBuilder();
                builder.append("推荐示例学堂小课《");
                builder.append(request.shareCourseName);
                builder.append("》\r\n");
                builder.append("小课程,大学问!\r\n");
                builder.append("分享@示例学堂 ");
                shareContent = builder.toString();
            } else {
                shareContent = "推荐示例学堂" + request.shareTitle + "\r\n小课程,大学问!\r\n分享@示例学堂 ";
            }

            Skeleton.getComponent().getShareApi().shareLink(this, request.shareTitle, request.shareDes,
                    shareImgUrl, request.shareClickUrl, shareContent, new ShareApi.ShareListener() {
                        @Override
                        public void onSuccess() {
                            // This path does not set shareSucceeded, so the page gets no share
                            // notice on the next resume.
                            showToast("分享成功");
                        }

                        @Override
                        public void onError(String errorMsg) {
                            showToast("分享失败");
                        }

                        @Override
                        public void onCancel() {
                            showToast("分享取消");
                        }
                    });


        }
    }

    @Override
    public void clickRightButton() {
        // Lets the page trigger whichever right-button listener the last show*Button call
        // installed.
        getToolbar().clickRightButton();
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
        // A finished load stops the refresh indicator and switches the error layout to type 4.
        if (active) {
            dismissLoadingDialog();
            refreshLayout.setRefreshing(false);
            errorLayout.setErrorType(4);
        }
    }

    @Override
    public void onPageStart() {
        if (active) {
        }
    }

    @Override
    public void onPageFailed() {
        if (active) {
            // A failed pull-to-refresh keeps the current content and only shows a toast; any other
            // failure switches the layout to type 1.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
                showToast("刷新失败...");

            } else {
                errorLayout.setErrorType(1);
            }
        }
    }

    @Override
    public void openBatchOffline(final H5Request request) {
        // A missing request or an empty course id makes this a no-op.
        if (request == null || TextUtils.isEmpty(request.courseId)) {
            return;
        }
        // Without a network the batch sheet is not shown and a toast appears instead.
        if (NetworkUtils2.isNetworkAvailable(this)) {
            BatchOfflineFragment fragment = new BatchOfflineFragment();
            Bundle bundle = new Bundle();
            bundle.putString("courseId", request.courseId);
            fragment.setArguments(bundle);
            fragment.show(getSupportFragmentManager(), "batchofflineframent");
        } else {
            ToastUtil.makeToast(this, "无网络").show();
        }
    }

    @Override
    public void setExitConfirm(final H5Request request) {
        // Replaces the finish handler set in initViews. From now on the left button opens a
        // confirm dialog on every tap, and only its cancel button finishes the activity.
        getToolbar().setOnLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Built once per tap and shared by all three events. If put fails, the events
                // carry an empty object.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("courseId", request.courseId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ConfirmDialog3 confirmDialog = new ConfirmDialog3(H5V2Activity.this);
                confirmDialog.setDialogTitle(request.title);
                confirmDialog.setDescription(request.text);
                confirmDialog.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                        StatFacade.sendActEventWithParams("OrderBlockingAbandonPay",
                                1034, jsonObject);
                    }
                });
                confirmDialog.setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The OK button only logs the event and does not finish the activity.
                        StatFacade.sendActEventWithParams("OrderBlockingThinkAgain",
                                1033, jsonObject);
                    }
                });
                confirmDialog.show();
                StatFacade.sendActEventWithParams("OrderBlockingShow",
                        1032, jsonObject);
            }
        });
    }

    @Override
    public void adjustFloatingPosition(boolean adjust) {
        if (adjust) {
            // When adjusted, the second margin adds the toolbar height to the fixed 18 dp offset.
            int toolbarHeight = getResources().getDimensionPixelSize(R.dimen.toolbar_height);
            setFloatingMargins(0, toolbarHeight + DimensionUtil.dpToPx(18.0F));

        } else {
            setFloatingMargins(0, DimensionUtil.dpToPx(18.0F));
        }
    }

    @Override
    public String getTopBarHeight() {
        // The height is 0 unless toolbarType is 1. The status bar height is added only when
        // isStatusBarLight is true.
        int topBarHeight = 0;
        int statusBarHeight = 0;
        if (toolbarType == 1) {

            int toolBarHeight = getResources().getDimensionPixelOffset(R.dimen.xk_toolbar_content_height);

            if (isStatusBarLight()) {
                statusBarHeight = StatusBarUtil.getStatusBarHeight(getResources());

            }

            topBarHeight += toolBarHeight;
            topBarHeight += statusBarHeight;
        }


        // Converts pixels to dp. For example, a 144 px toolbar plus a 72 px status bar at density
        // 3 gives 72.0, returned as {"topBarHeight":"72.0"}; other toolbar types give "0.0".
        double dpi = topBarHeight / getResources().getDisplayMetrics().density;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("topBarHeight", String.valueOf(dpi));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public void showMoreButton(H5Request request) {
        getToolbar().setRightButtonIcon(R.drawable.xk_ic_toolbar_more_white, R.drawable.xk_ic_toolbar_more);
        getToolbar().showRightButton();
        getToolbar().setOnRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMorePopup();
            }
        });
    }

    /**
     * Only non-empty options chosen in the popup are sent to the page.
     */
    private void showMorePopup() {
        CommonPopupWindow.showTrainingOptions(this, new CommonPopupWindow.OptionListener() {
            @Override
            public void onOptionSelected(String option) {
                if (!TextUtils.isEmpty(option)) {
                    H5JsBridge.notifyClickMore(webView, option);
                }
            }
        });
    }

    @Override
    public void showVipExchangeButton(H5Request request) {
        getToolbar().setRightButtonIcon(R.drawable.xk_ic_toolbar_vip_exchange_white,
                R.drawable.xk_ic_toolbar_vip_exchange);
        getToolbar().showRightButton();
        getToolbar().setOnRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When logged in, the exchange dialog opens at once. Otherwise SMS login starts
                // and the same dialog is queued for the next resume.
                if (XkLoginHelper.isLoggedIn()) {
                    H5JsBridge.showExchangeDialog(H5V2Activity.this, new H5ActionHandler.WebViewCallback(webView));

                } else {
                    XkLoginHelper.loginWithSms();
                    taskQueue.setTask(new Runnable() {
                        @Override
                        public void run() {
                            if (XkLoginHelper.isLoggedIn()) {
                                H5JsBridge.showExchangeDialog(H5V2Activity.this,
                                        new H5ActionHandler.WebViewCallback(webView));
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean shouldShowFloatingPlayer() {
        // Also gates handleScroll, so with the flag off scrolling never shows or hides the
        // floating player.
        return supportFloatPlayer;
    }

    @Override
    protected void onPlaybackPaused() {
        super.onPlaybackPaused();
        // Playback changes reach the page only after loadPage has run.
        notifyPlayerUpdate();
    }

    @Override
    protected void onPlaybackStarted() {
        super.onPlaybackStarted();
        notifyPlayerUpdate();
    }

    private void notifyPlayerUpdate() {
        if (webView != null && pageLoaded) {
            H5JsBridge.notifyPlayerUpdate(webView);
        }
    }

    protected void initFloatingAnimationType() {
        setFloatingAnimationType(1);
    }

    /**
     * Hides the player on a downward scroll of at least 30 px and shows it on an upward scroll of
     * at least 30 px or near the top. For example, y=200 with oldy=160 gives a delta of 40 and
     * hides the player. y=40 with oldy=45 gives -5, but y ≤ 50 shows it. A zero delta takes the
     * else branch and shows the player only when y ≤ 50.
     */
    protected void handleScroll(int x, int y, int oldx, int oldy) {
        if (!shouldShowFloatingPlayer()) {
            return;
        }

        int deltaY = y - oldy;
        if (deltaY > 0) {
            if (deltaY >= 30) {
                setFloatingShown(false);
            }

        } else {
            if (-deltaY >= 30 || y <= 50) {
                setFloatingShown(true);
            }
        }
    }

    /**
     * The file id is parsed into the id sent to the page. The long progress is narrowed with
     * intValue, which keeps only the low 32 bits.
     */
    private void onDownloadProgress(FileDownloadProxy.FileInfo info, long progress) {
        if (webView != null && pageLoaded) {
            String courseId = EntityUtil.parseChapterIdFromUnid(info.getId());
            int progress2 = Long.valueOf(progress).intValue();
            H5JsBridge.notifyOfflineStatus(webView, courseId, info.getState(), progress2);
        }
    }

    /**
     * Like the pause, wait and error handlers below, this sends the file's current state with
     * progress 0.
     */
    private void onDownloadStart(FileDownloadProxy.FileInfo info) {
        if (webView != null && pageLoaded) {
            String courseId = EntityUtil.parseChapterIdFromUnid(info.getId());
            H5JsBridge.notifyOfflineStatus(webView, courseId, info.getState(), 0);
        }
    }

    private void onDownloadPause(FileDownloadProxy.FileInfo info) {
        if (webView != null && pageLoaded) {
            String courseId = EntityUtil.parseChapterIdFromUnid(info.getId());
            H5JsBridge.notifyOfflineStatus(webView, courseId, info.getState(), 0);
        }
    }

    private void onDownloadWait(FileDownloadProxy.FileInfo info) {
        if (webView != null && pageLoaded) {
            String courseId = EntityUtil.parseChapterIdFromUnid(info.getId());
            H5JsBridge.notifyOfflineStatus(webView, courseId, info.getState(), 0);
        }
    }

    private void onDownloadError(FileDownloadProxy.FileInfo info) {
        if (webView != null && pageLoaded) {
            String courseId = EntityUtil.parseChapterIdFromUnid(info.getId());
            H5JsBridge.notifyOfflineStatus(webView, courseId, info.getState(), 0);
        }
    }

    private void onDownloadComplete(FileDownloadProxy.FileInfo info) {
    }

    private void registerDownloadListener() {
        // Removed in onDestroy through unregisterDownloadListener; the field keeps the same
        // instance for that removal.
        downloadListener = new DownloadListenerAdapter(this);

        FileDownloadProxy.addListener(downloadListener);
    }

    private void unregisterDownloadListener() {
        FileDownloadProxy.removeListener(downloadListener);
    }

    /**
     * Subclasses return false to skip the delayed load that initViews posts.
     */
    protected boolean shouldLoadOnStart() {
        return true;
    }

    /**
     * Builds a new DefaultToolbar for the activity on every getHostView call, and reports the
     * layout as not on top.
     */
    static class DefaultToolbarProvider implements ViewHost {

        private XkBaseActivity activity;

        @Override
        public Object getHostView() {
            return createDefaultToolbar();
        }

        DefaultToolbarProvider(@NonNull XkBaseActivity activity) {
            this.activity = activity;
        }

        public DefaultToolbar createDefaultToolbar() {
            return new DefaultToolbar(activity);
        }

        @Override
        public boolean isTopLayout() {
            return false;
        }
    }

    /**
     * Builds a new GradientToolbar on every getHostView call, and reports the layout as on top,
     * which isTopLayout passes on.
     */
    static class GradientToolbarProvider implements ViewHost {

        private XkBaseActivity activity;

        @Override
        public Object getHostView() {
            return createGradientToolbar();
        }

        GradientToolbarProvider(@NonNull XkBaseActivity activity) {
            this.activity = activity;
        }

        public GradientToolbar createGradientToolbar() {
            return new GradientToolbar(activity);
        }

        @Override
        public boolean isTopLayout() {
            return true;
        }
    }

    /**
     * Download events may arrive off the UI thread, so each one is posted with runOnUiThread. The
     * weak reference is read again inside the runnable because the activity may be gone by the
     * time it runs.
     */
    static class DownloadListenerAdapter implements FileDownloadProxy.FileDownloadListener {

        private WeakReference<H5V2Activity> activityRef;

        public DownloadListenerAdapter(@NonNull H5V2Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onFileDownloadStarted(final FileDownloadProxy.FileInfo fileInfo) {
            if (activityRef.get() != null) {
                activityRef.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activityRef.get() != null) {
                            activityRef.get().onDownloadStart(fileInfo);
                        }
                    }
                });
            }
        }

        @Override
        public void onProgress(final FileDownloadProxy.FileInfo fileInfo, final long total,
                               long finished, final long progress) {
            // Only the progress value is passed on; total and finished are not used.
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

        @Override
        public void onFileDownloadCompleted(final FileDownloadProxy.FileInfo fileInfo) {
            if (activityRef.get() != null) {
                activityRef.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activityRef.get() != null) {
                            activityRef.get().onDownloadStart(fileInfo);
                        }
                    }
                });
            }
        }

        @Override
        public void onFileDownloadStopped(final FileDownloadProxy.FileInfo fileInfo) {
            if (activityRef.get() != null) {
                activityRef.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activityRef.get() != null) {
                            activityRef.get().onDownloadPause(fileInfo);
                        }
                    }
                });
            }
        }

        @Override
        public void onCancel(final FileDownloadProxy.FileInfo fileInfo) {
            if (activityRef.get() != null) {
                activityRef.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activityRef.get() != null) {
                            activityRef.get().onDownloadWait(fileInfo);
                        }
                    }
                });
            }
        }

        @Override
        public void onFileDownloadFailed(final FileDownloadProxy.FileInfo fileInfo, Throwable t) {
            if (activityRef.get() != null) {
                activityRef.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activityRef.get() != null) {
                            activityRef.get().onDownloadError(fileInfo);
                        }
                    }
                });
            }
        }

    }
}
