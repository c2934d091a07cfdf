/*
 * Builds a collapsing-header version of the personal "my courses" screen, with panels and matching
 * shortcut buttons for offline audio, play history and collections, a VIP button and a nested
 * bought-course web fragment. As the AppBarLayout scrolls, the screen swaps between expanded and
 * collapsed titles and turns the nested fragment's web view on or off. Attaching binds the
 * download service and registers a connectivity receiver on the host activity, and detaching
 * releases both. Membership state sets the VIP button's visibility on resume and on visibility
 * changes, which are also passed on to the child found by tag. The receiver warns about going
 * offline only when downloads are affected.
 */
package com.zenretec.capsule.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.collect.MyCollectViewPagerFragment;
import com.zenretec.capsule.api.ApiConstants;
import com.zenretec.capsule.base.BlankActivity;
import com.zenretec.capsule.base.H5Fragment;
import com.zenretec.capsule.base.H5V2Activity;
import com.zenretec.capsule.base.UserVisibleHintSource;
import com.zenretec.capsule.base.XkBaseFragment;
import com.zenretec.capsule.base.XkLoginHelper;
import com.zenretec.capsule.common.MembershipManager;
import com.zenretec.capsule.stat2.StatFacade;
import com.zenretec.capsule.download.FileDownloadProxy;
import com.zenretec.capsule.ui.activity.OfflineAudioActivity;
import com.zenretec.capsule.ui.activity.PlayHistoryActivity;
import com.zenretec.capsule.ui.fragment.bought.NestedBoughtCourseFragment;

/**
 * 我的小课
 *
 */
public class MyXiaokeV2Fragment extends XkBaseFragment implements AppBarLayout.OnOffsetChangedListener, UserVisibleHintSource{
    // 离线音频
    View offlineAudioPanel;
    // 历史收听
    View historyListenPanel;
    // 我的收藏
    View myCollectPanel;
    // 离线按钮
    View offlineAudioButton;
    // 收听按钮
    View historyListenButton;
    // 收藏按钮
    View myCollectButton;
    // 离线音频数量
    TextView offlineAudioCount;
    // 历史收听数量
    TextView historyListenCount;

    /**
     * Visible when membership info is missing or the user is not VIP; refreshed in onResume and
     * onVisibilityChanged.
     */
    TextView vipBuyButton;

    /**
     * Looked up but not used further; the child fragment is added by the id
     * R.id.has_bought_course.
     */
    FrameLayout hasBoughtCourse;

    /**
     * Holds the attached context from onAttach until onDetach clears it.
     */
    private Context context;
    // 下载服务句柄
    private FileDownloadProxy.ServiceHandle downloadConnection;

    /**
     * Set at the end of view setup; onVisibilityChanged does nothing until it is true, since
     * vipBuyButton is null before then.
     */
    private boolean created;

    /**
     * This fragment listens to its offset changes to swap titles and toggle the web view.
     */
    private AppBarLayout appBarLayout;
    //标题栏
    private View expandTitle, collapseTitle;

    /**
     * Assigned only by createBoughtCourseFragment. If the child was restored from saved state
     * instead of created, this stays null and onOffsetChanged skips the web toggling.
     */
    private NestedBoughtCourseFragment boughtCourseFragment;

    /**
     * Pairs with onDetach: one service bind and one receiver registration per attach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        bindDownloadService(this.context);
        registerNetworkReceiver();
    }

    @Override
    public void onDetach() {
        // Unbinds and unregisters before the stored context is cleared.
        super.onDetach();
        unbindDownloadService();
        unregisterNetworkReceiver();
        context = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null root, so the root element gets no layout params from the container.
        View view = inflater.inflate(R.layout.xk_fragment_my_xiaoke_v2, null);
        offlineAudioPanel = view.findViewById(R.id.offline_audio_panel);
        // Panels and the shortcut buttons set up below all use this fragment as their click
        // listener.
        offlineAudioPanel.setOnClickListener(this);
        offlineAudioCount = (TextView)view.findViewById(R.id.offline_audio_count);
        historyListenPanel = view.findViewById(R.id.history_listen_panel);
        historyListenPanel.setOnClickListener(this);
        historyListenCount = (TextView)view.findViewById(R.id.history_listen_count);
        myCollectPanel = view.findViewById(R.id.my_collect_panel);
        myCollectPanel.setOnClickListener(this);
        vipBuyButton = (TextView)view.findViewById(R.id.my_xiaoke_vip_buy);
        vipBuyButton.setOnClickListener(this);
        hasBoughtCourse = (FrameLayout)view.findViewById(R.id.has_bought_course);

        View toolbar = view.findViewById(R.id.xk_toolbar);
        // Padding is applied first, because the next step copies the toolbar's resulting top
        // padding.
        applyStatusBarPadding(toolbar);
        View mCollapseView = view.findViewById(R.id.xk_collapse_view);
        // The collapse view gets the same top inset as the toolbar, so both start at the same
        // height below the status bar.
        mCollapseView.setPadding(0, toolbar.getPaddingTop(), 0, 0);
        created = true;
        appBarLayout = (AppBarLayout) view.findViewById(R.id.abl_bar);
        // Offset callbacks can arrive only after the title views below are assigned, since this
        // method finishes before any layout pass.
        appBarLayout.addOnOffsetChangedListener(this);

        expandTitle = view.findViewById(R.id.tl_expand);
        collapseTitle = view.findViewById(R.id.tl_collapse);

        offlineAudioButton = view.findViewById(R.id.offline_audio_btn);
        offlineAudioButton.setOnClickListener(this);

        historyListenButton = view.findViewById(R.id.history_listen_btn);
        historyListenButton.setOnClickListener(this);

        myCollectButton = view.findViewById(R.id.my_collect_btn);
        myCollectButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        // The offset is zero when fully expanded and negative when scrolled up; its absolute value
        // measures how far the bar has collapsed.
        int scrollRange = Math.abs(offset);
        // Past half the total range the collapsed title replaces the expanded one. With a range of
        // 400, an offset of -150 gives 150 ≤ 200 and the expanded title; -250 gives the collapsed
        // title. Integer division makes a range of 401 switch after 200.
        if (scrollRange <= appBarLayout.getTotalScrollRange() / 2) {
            expandTitle.setVisibility(View.VISIBLE);
            collapseTitle.setVisibility(View.GONE);
        } else {
            expandTitle.setVisibility(View.GONE);
            collapseTitle.setVisibility(View.VISIBLE);
        }

        if(boughtCourseFragment != null) {
            // The web view stays visible only within 9 px of fully expanded: an offset of -5 shows
            // it, while -10 hides it.
            if(scrollRange < 10) {
                boughtCourseFragment.setWebVisible(true);
            } else {
                boughtCourseFragment.setWebVisible(false);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The container for the child exists only once the view is built, so the child is added
        // here.
        bindBoughtCourseFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        //刷新ui 显示
        if(MembershipManager.getInstance().isNoInfo() || !MembershipManager.getInstance().isVip(getContext())) {
            vipBuyButton.setVisibility(View.VISIBLE);
        } else {
            vipBuyButton.setVisibility(View.GONE);
        }
    }

    /**
     * Only calls through to the base class.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first; then the panel and its shortcut button lead to the same
        // screen for each of the three entries.
        super.onClick(v);
        if(v == offlineAudioPanel ||  v == offlineAudioButton) {
            startActivity(new Intent(getActivity(), OfflineAudioActivity.class));
            // Opening offline audio also logs act event 1020 under "myXiaoke".
            StatFacade.sendActEvent("myXiaoke", 1020);
        } else if(v == historyListenPanel || v == historyListenButton) {
            PlayHistoryActivity.startHistory(getActivity(), ApiConstants.PLAY_HISTORY); // 音视频播放记录
        } else if(v == myCollectPanel || v == myCollectButton)  {
            // Shows the collection pager fragment in BlankActivity with both optional arguments
            // null.
            BlankActivity.start(getActivity(), MyCollectViewPagerFragment.class, null , null);
        } else if(v == vipBuyButton) {
                //判断登陆状态
                if(XkLoginHelper.isLoggedIn()) {
                    // ApiConstants.VIP_PAGE_URL gets from=na_usercourse appended as its query.
                    String url = String.format("%s?from=na_usercourse", ApiConstants.VIP_PAGE_URL);
                    H5V2Activity.start(getActivity(), url, "VIP会员");
                } else {
                    // Without a login, SMS login is started and the VIP page is not opened.
                    XkLoginHelper.loginWithSms();
                }
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // Ignored before the views exist, so the child is not told about visibility changes that
        // come that early.
        if(!created) {
            return;
        }
        Fragment fragment = getChildFragmentManager().findFragmentByTag(BOUGHT_COURSE_FRAGMENT_TAG);
        // Only an XkBaseFragment child can receive onVisibilityChanged; other fragment types under
        // the tag are skipped.
        if (fragment != null && fragment instanceof XkBaseFragment) {
            ((XkBaseFragment) fragment).onVisibilityChanged(visible);
        }

        //刷新ui 显示
        if(MembershipManager.getInstance().isNoInfo() || !MembershipManager.getInstance().isVip(getContext())) {
            vipBuyButton.setVisibility(View.VISIBLE);
        } else {
            vipBuyButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Guarded by the base flag mIsCreate rather than this class's created.
        if(!mIsCreate) {
            return;
        }
        Fragment fragment = getChildFragmentManager().findFragmentByTag(BOUGHT_COURSE_FRAGMENT_TAG);
        // Only a child already present is told the hint; one added later does not receive the
        // current value.
        if (fragment != null) {
            fragment.setUserVisibleHint(isVisibleToUser);
        }
    }

    /**
     * The shared lookup key for adding, notifying and forwarding hints to the child.
     */
    private static final String BOUGHT_COURSE_FRAGMENT_TAG = "my_bought_course_fragment_tag";
    private void bindBoughtCourseFragment() {
        FragmentManager fm = getChildFragmentManager();
        // A fragment restored by the child manager under this tag is reused; a new one is made
        // only if it is missing or not an H5Fragment.
        Fragment fragment = fm.findFragmentByTag(BOUGHT_COURSE_FRAGMENT_TAG);
        if(fragment == null || !(fragment instanceof H5Fragment)) {//如果为null或者非H5Fragment对象，需要重新建立
            fragment = createBoughtCourseFragment();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.has_bought_course, fragment, BOUGHT_COURSE_FRAGMENT_TAG);
            // Allowing state loss avoids an exception after state is saved, at the cost of the add
            // possibly not being restored.
            transaction.commitAllowingStateLoss();
        }
    }

    private H5Fragment createBoughtCourseFragment() {
        Bundle bundle = new Bundle();
        // The bought-course URL and the page tag are passed under the keys the H5 fragment reads.
        bundle.putString("bundle_key_h5_url", ApiConstants.BOUGHT_COURSE_URL);
        bundle.putString("bundle_key_h5_page_tag", "已购课程");
        // Also stored in the field, which is the only way onOffsetChanged can reach the child.
        boughtCourseFragment = H5Fragment.create(NestedBoughtCourseFragment.class, bundle, this);
        boughtCourseFragment.setArguments(bundle);
        return boughtCourseFragment;
    }

    /**
     * 绑定下载服务
     */
    private void bindDownloadService(Context context) {
        // The connection callbacks do nothing; only the returned handle matters, for unbinding in
        // onDetach.
        downloadConnection = FileDownloadProxy.bindDownloadService(context, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {

            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        });
    }

    /**
     * 解绑定下载服务
     */
    private void unbindDownloadService() {
        // Releases the handle stored by bindDownloadService.
        FileDownloadProxy.unbindDownloadService(downloadConnection);
    }

    /**
     * 注册网络状态监听
     */
    private void registerNetworkReceiver() {
        // Skips registration without a host activity; networkReceiver then stays null and
        // unregistering does nothing.
        if(getActivity() == null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetworkConnectChangedReceiver();
        // Registered on the activity, so removal in onDetach also goes through getActivity().
        getActivity().registerReceiver(networkReceiver, filter);
    }

    private NetworkConnectChangedReceiver networkReceiver;

    /**
     * 取消网络状态监听
     */
    private void unregisterNetworkReceiver() {
        // Calls unregister only if an activity exists and a receiver was created.
        if(getActivity() != null) {
            if(networkReceiver != null) {
                getActivity().unregisterReceiver(networkReceiver);
            }
        }
    }

    /**
     * Static, so it keeps no reference to the fragment and works only from the context passed to
     * onReceive.
     */
    public static class NetworkConnectChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // 获取网络连接发生变化的类型
                int changedNetworkType = -1;
                // From API 17 the changed type is read from EXTRA_NETWORK_TYPE, and below that
                // from the NetworkInfo extra. A missing value leaves -1, which matches no type and
                // causes no action.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { //API17之前无此常量
                    changedNetworkType = intent.getIntExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, -1);
                } else {
                    NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                    if(networkInfo != null) {
                        changedNetworkType = networkInfo.getType();
                    }
                }
                // 根据发生变化的网络类型，进行相应的业务处理
                if (changedNetworkType == ConnectivityManager.TYPE_WIFI || changedNetworkType == ConnectivityManager.TYPE_MOBILE) {
                    // The changed type only decides whether to look; the current active network
                    // decides whether to warn. If mobile drops while Wi-Fi is connected, the Wi-Fi
                    // check is true and no toast appears.
                    if (!isNetworkTypeConnected(context, ConnectivityManager.TYPE_WIFI) && !isNetworkTypeConnected(context, ConnectivityManager.TYPE_MOBILE)) {
                        // WIFI和移动网络均未连接
                        showOfflineToast(context);
                    }
                }
            }
        }

        /**
         * 判断指定类型的网络当前是否是有效连接状态
         * @param type 网络类型：WIFI/MOBILE
         */
        private boolean isNetworkTypeConnected(Context context, int type) {
            // A missing connectivity service is reported as not connected.
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(cm == null) {
                return false;
            }
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // True only when the active network is available, connected and of exactly the
            // requested type.
            if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected() && networkInfo.getType() == type) {
                return true;
            }
            return false;
        }

        /**
         * Stays silent unless downloads are affected: running tasks, or a failure recorded within
         * the last 5000 ms.
         */
        private void showOfflineToast(Context context) {
            // 若当前有下载（任务）
            int downloadCount = FileDownloadProxy.getDownloadingCount();
            // 若最近5秒发生过下载失败
            boolean errorRecent = (System.currentTimeMillis() - FileDownloadProxy.lastErrorTime) <= 5000;
            // A failure 4000 ms ago gives 4000 ≤ 5000 and a toast with no running downloads; a
            // failure 7000 ms ago with none running shows nothing.
            if(errorRecent || downloadCount > 0) {
                Toast.makeText(context, "网络不给力，离线失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
