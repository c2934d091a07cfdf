/*
 * Builds the personal "my courses" screen: panels that open offline audio, play history and
 * collections, a VIP purchase button, and a child web fragment listing bought courses. Attaching
 * binds the download service and registers a connectivity receiver on the host activity, and
 * detaching releases both in the same order. The VIP button's visibility is recomputed from
 * MembershipManager on each resume and each visibility change. Visibility changes and user-visible
 * hints are passed on to the child fragment, which is looked up by a shared tag. The nested
 * receiver shows a toast when Wi-Fi and mobile are both down while downloads are running or failed
 * within the last five seconds.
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
import com.zenretec.capsule.ui.fragment.bought.BoughtCourseFragment;

/**
 * 我的小课
 */
public class MyXiaokeFragment extends XkBaseFragment implements UserVisibleHintSource{
    // 离线音频
    View offlineAudioPanel;
    // 历史收听
    View historyListenPanel;
    // 我的收藏
    View myCollectPanel;
    // 离线音频数量
    TextView offlineAudioCount;
    // 历史收听数量
    TextView historyListenCount;

    /**
     * Shown while membership info is missing or the user is not VIP, and hidden otherwise; both
     * checks run again on every resume and on every visibility change.
     */
    TextView vipBuyButton;

    /**
     * Looked up but not used further here; the child fragment is added by the container id
     * R.id.has_bought_course in bindBoughtCourseFragment.
     */
    FrameLayout hasBoughtCourse;

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private Context context;
    // 下载服务句柄
    private FileDownloadProxy.ServiceHandle downloadConnection;

    /**
     * Becomes true at the end of onCreateView; onVisibilityChanged returns early until then
     * because vipBuyButton would still be null.
     */
    private boolean created;

    private View toolbarContainer;

    /**
     * Binding and receiver registration here are paired with the release calls in onDetach, so
     * each attach/detach cycle binds and registers once.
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
        // The service handle and receiver are released before context is cleared.
        super.onDetach();
        unbindDownloadService();
        unregisterNetworkReceiver();
        context = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null root, so the layout's root element gets no layout params from the
        // container.
        View view = inflater.inflate(R.layout.xk_fragment_my_xiaoke, null);
        offlineAudioPanel = view.findViewById(R.id.offline_audio_panel);
        // Each clickable view uses this fragment as its listener, and onClick tells them apart by
        // identity.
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

        // The toolbar container gets status bar padding so its content starts below the status
        // bar.
        toolbarContainer = view.findViewById(R.id.xk_toolbar_container);
        applyStatusBarPadding(toolbarContainer);
        // Set only after every view field above is assigned, because onVisibilityChanged reads
        // vipBuyButton once this is true.
        created = true;
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the container that receives the child fragment already
        // exists in this view.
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
     * Only delegates; pausing adds no behaviour of its own.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first for every click; then the clicked view is matched against
        // the panels and the button by reference.
        super.onClick(v);
        if(v == offlineAudioPanel) {
            startActivity(new Intent(getActivity(), OfflineAudioActivity.class));
            // Each open of the offline audio screen also sends an act event with code 1020 under
            // "myXiaoke".
            StatFacade.sendActEvent("myXiaoke", 1020);
        } else if(v == historyListenPanel) {
            PlayHistoryActivity.startHistory(getActivity(), ApiConstants.PLAY_HISTORY); // 音视频播放记录
        } else if(v == myCollectPanel) {
            // Opens the collection pager fragment inside BlankActivity, passing null for both
            // extra arguments.
            BlankActivity.start(getActivity(), MyCollectViewPagerFragment.class, null , null);
        } else if(v == vipBuyButton) {
                //判断登陆状态
                if(XkLoginHelper.isLoggedIn()) {
                    // The query is appended to ApiConstants.VIP_PAGE_URL unchanged, so the page
                    // receives from=na_usercourse as its source marker.
                    String url = String.format("%s?from=na_usercourse", ApiConstants.VIP_PAGE_URL);
                    H5V2Activity.start(getActivity(), url, "VIP会员");
                } else {
                    // A user who is not logged in is sent to SMS login instead, and the VIP page
                    // is not opened in this branch.
                    XkLoginHelper.loginWithSms();
                }
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // Visibility events that arrive before the view exists are ignored entirely, including the
        // forwarding to the child.
        if(!created) {
            return;
        }
        // The instanceof check is needed because only XkBaseFragment provides onVisibilityChanged;
        // any other fragment under the tag is skipped.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(BOUGHT_COURSE_FRAGMENT_TAG);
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
        // Uses the base class flag mIsCreate, unlike onVisibilityChanged, which checks this
        // class's own created flag.
        if(!mIsCreate) {
            return;
        }
        Fragment fragment = getChildFragmentManager().findFragmentByTag(BOUGHT_COURSE_FRAGMENT_TAG);
        // The hint is passed on only when the child is already in the child manager; one added
        // later is not notified of the current hint.
        if (fragment != null) {
            fragment.setUserVisibleHint(isVisibleToUser);
        }
    }

    /**
     * The same tag is used to add the child and to find it again when forwarding visibility and
     * hints.
     */
    private static final String BOUGHT_COURSE_FRAGMENT_TAG = "my_bought_course_fragment_tag";
    private void bindBoughtCourseFragment() {
        FragmentManager fm = getChildFragmentManager();
        // After re-creation the child manager can restore an existing fragment under this tag, so
        // a new one is made only when none is found or it is not an H5Fragment.
        Fragment fragment = fm.findFragmentByTag(BOUGHT_COURSE_FRAGMENT_TAG);
        if(fragment == null || !(fragment instanceof H5Fragment)) {//如果为null或者非H5Fragment对象，需要重新建立
            fragment = createBoughtCourseFragment();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.has_bought_course, fragment, BOUGHT_COURSE_FRAGMENT_TAG);
            // A commit that allows state loss does not throw after state is saved, but the add may
            // then be missing when state is restored.
            transaction.commitAllowingStateLoss();
        }
    }

    private H5Fragment createBoughtCourseFragment() {
        Bundle bundle = new Bundle();
        // The bought-course URL and page tag are passed under string keys that the H5 fragment
        // reads.
        bundle.putString("bundle_key_h5_url", ApiConstants.BOUGHT_COURSE_URL);
        bundle.putString("bundle_key_h5_page_tag", "已购课程");
        H5Fragment fragment = H5Fragment.create(BoughtCourseFragment.class, bundle, this);
        // The same bundle given to create is also set as the fragment's arguments.
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 绑定下载服务
     */
    private void bindDownloadService(Context context) {
        // Both connection callbacks are empty; the returned handle is kept only so onDetach can
        // unbind.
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
        FileDownloadProxy.unbindDownloadService(downloadConnection);
    }

    /**
     * 注册网络状态监听
     */
    private void registerNetworkReceiver() {
        // Without an activity nothing is registered, networkReceiver stays null, and
        // unregisterNetworkReceiver then skips the call.
        if(getActivity() == null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetworkConnectChangedReceiver();
        // Registered on the activity rather than the fragment, so it has to be unregistered
        // through getActivity() before detaching.
        getActivity().registerReceiver(networkReceiver, filter);
    }

    private NetworkConnectChangedReceiver networkReceiver;

    /**
     * 取消网络状态监听
     */
    private void unregisterNetworkReceiver() {
        // Unregisters only when both the activity and a receiver exist.
        if(getActivity() != null) {
            if(networkReceiver != null) {
                getActivity().unregisterReceiver(networkReceiver);
            }
        }
    }

    /**
     * Being a static nested class, it holds no reference to the fragment and gets everything it
     * needs from the context passed to onReceive.
     */
    public static class NetworkConnectChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // 获取网络连接发生变化的类型
                int changedNetworkType = -1;
                // From API 17 the type comes from EXTRA_NETWORK_TYPE; before that it is read from
                // the NetworkInfo extra. If neither is present it stays -1, which matches neither
                // Wi-Fi nor mobile, and the broadcast is ignored.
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
                    // The broadcast only says which type changed, so the active network is
                    // queried. If Wi-Fi drops while mobile data is active, the mobile check
                    // returns true and no toast is shown.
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
            // Returns false when the connectivity service is unavailable, which counts as not
            // connected.
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(cm == null) {
                return false;
            }
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // The active network must be available, connected and of the requested type, so an
            // active network of any other type makes both checks false.
            if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected() && networkInfo.getType() == type) {
                return true;
            }
            return false;
        }

        /**
         * Warns only when the lost connection affects downloads: some are running now, or
         * FileDownloadProxy.lastErrorTime is within 5000 ms.
         */
        private void showOfflineToast(Context context) {
            // 若当前有下载（任务）
            int downloadCount = FileDownloadProxy.getDownloadingCount();
            // 若最近5秒发生过下载失败
            boolean errorRecent = (System.currentTimeMillis() - FileDownloadProxy.lastErrorTime) <= 5000;
            // With an error 3000 ms ago the difference is 3000 ≤ 5000 and the toast shows even
            // with zero downloads; with an error 6000 ms ago and zero downloads, nothing shows.
            if(errorRecent || downloadCount > 0) {
                Toast.makeText(context, "网络不给力，离线失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
