/*
 * Hosts a web page in a fragment that may sit inside another fragment, loading the URL from its
 * arguments and keeping the page told whether it is visible. Visibility combines the fragment's
 * own user-visible hint with the parent host's, when create supplied one. onVisibilityChanged
 * chooses between a reload and a fresh load, and pendingReload, set on a login change, forces the
 * next one. A WebBridgeSetup installs the JS bridge with an H5ClientCallback; player events arrive
 * through a MusicPlayer listener added once and removed in onDetach, and scrolls go to an optional
 * ScrollListener. The root view is kept across view recreation, so views are wired only once.
 */
package com.zenretec.capsule.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.pullToRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.zenronex.ikk.R;
import com.zenronex.ikk.view.empty.EmptyLayout;
import com.zenretec.capsule.base.bridge.WebBridgeSetup;
import com.zenretec.capsule.h5interface.bridge.H5WebView;
import com.zenretec.capsule.h5interface.bridge.v2.H5JsBridge;
import com.zenretec.capsule.player.service.EmptyPlayerListener;
import com.zenretec.capsule.player.service.MusicPlayer;

/**
 * web页面类
 *
 */
public class H5Fragment extends XkBaseFragment {

    /**
     * 带生命周期判断的子fragment创建
     */
    public static <T extends H5Fragment> T create(Class<T> clazz,
                                                  Bundle bundle,
                                                  UserVisibleHintSource host) {
        // A null host is rejected with an exception. If the class cannot be instantiated by
        // reflection, which needs an accessible no-argument constructor, the stack trace is
        // printed and null is returned.
        if (host == null) {
            throw new RuntimeException("此Fragment只限于嵌套在fragment内部使用，" +
                    "需要用到外部可现实的监听，如果不是此场景，请使用H5Fragment");
        }

        T fragment = null;
        try {
            fragment = clazz.newInstance();
            fragment.setParentHost(host);
            fragment.setArguments(bundle);
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return fragment;
    }

    /**
     * Set only by create; while null, visibility depends on this fragment's own hint alone.
     */
    private UserVisibleHintSource parentHost;

    private View rootView;

    protected H5WebView webView;
    protected pullToRefreshLayout refreshLayout;
    private EmptyLayout errorLayout;

    private WebBridgeSetup jsBridge;
    private PlayerListener playerListener;

    /**
     * True from initViews until onDestroy; together with the kept rootView it stops initViews and
     * player registration from running again when the view is recreated.
     */
    private boolean viewCreated = false;
    private boolean loaded = false;
    private String pageTag = "h5Fragment";

    /**
     * webView加载的url
     */
    private String url;

    /**
     * 页面是否有更新，在loadState发生变化的时候更新
     */
    private boolean pendingReload;
    private ScrollListener scrollListener;

    @Override
    protected void onLoginStateChanged(boolean loggedIn) {
        super.onLoginStateChanged(loggedIn);
        // The reload waits for the next onResume while the page is visible, or for the next
        // onVisibilityChanged call.
        pendingReload = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The same root view is returned on every call, so it is first detached from its previous
        // parent, because Android does not let a view be added to a second parent.
        if (rootView != null) {
            ViewParent parent = rootView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(rootView);
            }
        } else {
            // A positive getLayoutId selects a subclass layout; if inflating it throws, the
            // default layout is inflated instead. initViews looks up the same view ids in either
            // layout.
            if (getLayoutId() > 0) {
                try {
                    rootView = View.inflate(getContext(), getLayoutId(), null);
                    return rootView;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            rootView = View.inflate(getContext(), R.layout.xk_fragment_base_h5, null);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Arguments are read on every view creation, but views are wired only on the first.
        readArguments();
        if (!viewCreated) {
            initViews(view);
            registerPlayerListener();
        }
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            this.url = args.getString("bundle_key_h5_url");
            this.pageTag = args.getString("bundle_key_h5_page_tag");
        }
    }

    private void initViews(View view) {
        refreshLayout = (pullToRefreshLayout) view.findViewById(R.id.xk_base_h5_refresh_layout);
        refreshLayout.setAllowRefresh(true);
        refreshLayout.setOnRefreshListener(new pullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh goes through onVisibilityChanged(true), which reloads once the
                // page has been loaded.
                onVisibilityChanged(true);
            }
        });

        errorLayout = (EmptyLayout) view.findViewById(R.id.xk_base_h5_error_layout);
        errorLayout.setOnLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                errorLayout.setErrorType(2);
                // Tapping the error layout retries in the same way as a pull-to-refresh.
                onVisibilityChanged(true);
            }
        });

        webView = ((H5WebView) view.findViewById(R.id.xk_base_h5_web_view));
        // createJsCallback lets a subclass hand its own callback to the bridge.
        jsBridge = new WebBridgeSetup().attach(webView, createJsCallback()).install();

        webView.setOnScrollChangedListener(new H5WebView.OnScrollChangedListener() {
            @Override
            public void onPageScrolled(int x, int y, int oldX, int oldY, boolean isUser) {
                if (scrollListener != null) {
                    // Every scroll is passed on, whether or not the user caused it.
                    scrollListener.onScrolled(x, y, oldX, oldY);
                }
            }
        });

        loaded = false;
        viewCreated = true;
    }

    protected H5ClientCallback createJsCallback() {
        return new H5ClientCallback();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lifecycle events are ignored while this fragment or its parent host is hidden.
        if (!isPageVisible()) {
            return;
        }

        if (pendingReload) {
            // With the page already loaded, onVisibilityChanged(false) takes its first branch
            // because pendingReload is true, so the page reloads.
            onVisibilityChanged(false);
        } else {
            setWebVisible(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isPageVisible()) {
            return;
        }

        setWebVisible(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
        viewCreated = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unregisterPlayerListener();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (!viewCreated) {
            return;
        }

        // The first call loads the URL whatever visible is, provided a URL is set. After that, a
        // visible call or a pending reload reloads the page, and a hidden call with nothing
        // pending loads the URL again only if the WebView reports a load error. pendingReload is
        // cleared whenever a load or reload starts.
        if (loaded && (visible || pendingReload)) {
            webView.reload();
            pendingReload = false;
        } else if (!TextUtils.isEmpty(url) && webView != null &&
                (!loaded || visible || webView.hasLoadError() || pendingReload)) {
            if (!refreshLayout.isRefreshing()) {
                errorLayout.setErrorType(2);
            }
            webView.loadUrl(url);
            pendingReload = false;
        }

        // Set even when nothing was loaded because the URL is empty.
        loaded = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (!viewCreated) {
            return;
        }

        // 如果没有宿主，直接根据当前Fragment是否隐藏进行判断
        // 如果有宿主，需要根据父级是否隐藏进行判断
        if (parentHost == null || parentHost.getUserVisibleHint()) {
            setWebVisible(isVisibleToUser);
        }
    }

    /**
     * 是否页面可见
     */
    public boolean isPageVisible() {
        // 能够判定父级可见
        if (parentHost == null || parentHost.getUserVisibleHint()) {
            // 能够判定该fragment可见
            return getUserVisibleHint();
        }

        return false;
    }

    protected void setParentHost(UserVisibleHintSource parentHost) {
        this.parentHost = parentHost;
    }

    /**
     * The page is notified only after it has been loaded.
     */
    private void setWebVisible(boolean visible) {
        if (webView != null && loaded) {
            H5JsBridge.setViewVisible(webView, visible);
        }
    }

    /**
     * Bridge callbacks for page events; each view update is gated on viewCreated, so callbacks
     * after onDestroy skip the views.
     */
    public class H5ClientCallback extends WebBridgeSetup.NoOpActionListener {

        protected H5ClientCallback() {
        }

        @Override
        public void onRefresh2() {
            if (webView != null) {
                // The wait dialog is hidden again in onFinish.
                showWaitDialog();
                webView.reload();
            }
        }

        @Override
        public void onFinish() {
            if (viewCreated) {
                hideWaitDialog();
                refreshLayout.setRefreshing(false);
                errorLayout.setErrorType(4);
            }
        }

        @Override
        public void onPageFailed() {
            if (viewCreated) {
                // A failed pull-to-refresh shows a toast; any other failure switches the error
                // layout to type 1.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                    showToast("刷新失败...");
                } else {
                    errorLayout.setErrorType(1);
                }
            }
        }
    }

    protected void onPlaybackStarted() {
        notifyPlayerUpdate();
    }

    protected void onPlaybackPaused() {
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

    private void registerPlayerListener() {
        // Repeated calls add only one listener; unregistering clears the field, which allows a
        // later registration.
        if (playerListener != null) {
            return;
        }

        playerListener = new PlayerListener();
        MusicPlayer.addListener(playerListener);
    }

    private void unregisterPlayerListener() {
        if (playerListener == null) {
            return;
        }

        MusicPlayer.removeListener(playerListener);
        playerListener = null;
    }

    class PlayerListener extends EmptyPlayerListener {

        @Override
        public void onChapterStarted(String chapterId) {
            super.onChapterStarted(chapterId);
            postToUi(new Runnable() {
                @Override
                public void run() {
                    onPlaybackStarted();
                }
            });
        }

        @Override
        public void onChapterPaused(String chapterId) {
            super.onChapterPaused(chapterId);
            postToUi(new Runnable() {
                @Override
                public void run() {
                    onPlaybackPaused();
                }
            });
        }

        /**
         * Player callbacks are run on the UI thread through the host activity, and dropped when
         * there is no activity or it is finishing.
         */
        private void postToUi(Runnable runnable) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(runnable);
            }
        }
    }

    public void setScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    public interface ScrollListener {
        void onScrolled(int l, int t, int oldl, int oldt);
    }

    /**
     * Zero means the default layout; a subclass returns a positive layout id to use its own.
     */
    protected int getLayoutId() {
        return 0;
    }
}
