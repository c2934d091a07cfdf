/*
 * Base fragment that listens for LoginEvent from onCreate to onDestroy and forwards it to
 * onLoginStateChanged. It syncs cookies each time it becomes visible to the user and cancels
 * still-reachable, weakly held calls on destroy. Status bar padding follows the host activity's
 * light flag when the host is an XkBaseActivity.
 */
package com.zenretec.capsule.base;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.activity.abase.BaseFragment;
import com.zenretec.capsule.event.LoginEvent;
import com.zenretec.capsule.util.CookieUtil;
import com.zenretec.capsule.util.StatusBarUtil;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

public class XkBaseFragment extends BaseFragment {

    private static final String TAG = "XkBaseFragment";
    private LinkedList<WeakReference<Call>> pendingCalls = new LinkedList<WeakReference<Call>>();
    private int loginState = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (loginState != 0) {
            // 这里已经由界面知会登录状态发生了变迁，更新界面
            loginResult(null);
        }
        EventBus.getDefault().register(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        try {
            // Exceptions from the superclass are logged and swallowed so the cookie sync below
            // still runs.
            super.setUserVisibleHint(isVisibleToUser);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        if (isVisibleToUser) {
            // 切换到当前Fragment的时候，刷新cookies
            CookieUtil.syncBdussCookie(IkkApp.getInstance());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        IkkApp.refWatcherOf(IkkApp.getInstance()).watch(this);

        for (WeakReference<Call> reference : pendingCalls) {
            Call call = reference.get();
            if (call != null && !call.isCanceled()) {
                call.cancel();
            }
        }
        EventBus.getDefault().unregister(this);
    }

    public void onVisibilityChanged(boolean visible) {
    }

    /**
     * 登录状态变更
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginResult(LoginEvent event) {
        onLoginStateChanged(event.isLoggedIn());
    }

    protected void onLoginStateChanged(boolean loggedIn) {
    }

    protected boolean isHostStatusBarLight() {
        // False when detached or when the host is not an XkBaseActivity; otherwise mirrors the
        // host's isStatusBarLight.
        return getActivity() != null && getActivity() instanceof XkBaseActivity &&
                ((XkBaseActivity) getActivity()).isStatusBarLight();
    }

    protected void applyStatusBarPadding(View view) {
        // The getContext check skips padding for a detached fragment, where getResources would
        // throw.
        if (isHostStatusBarLight() && getContext() != null) {
            StatusBarUtil.applyStatusBarPadding(getResources(), view);
        }
    }
}
