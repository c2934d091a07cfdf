/*
 * Base fragment that routes toasts and the loading dialog to the hosting BaseActivity, reports
 * page start and end to Skeleton statistics, and can listen for login state broadcasts. Retrofit
 * calls started through enQueue are tracked weakly, and any still running are cancelled in
 * onDestroy. mState and its three constants hold the load state that list subclasses switch
 * between refresh and load more.
 */
package com.zenronex.ikk.activity.abase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;

import com.evrira.doyao.skeleton.Skeleton;
import com.zenronex.ikk.utils.Logger;
import com.zenronex.ikk.view.tips.LoadingDialog;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * 一个基础的Fragment
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

	protected static final String BASE_TAG = BaseFragment.class.getSimpleName();

	public static final String BUNDLE_KEY_COURSEID = "BUNDLE_KEY_COURSEID";
	public static final String BUNDLE_KEY_UID = "BUNDLE_KEY_UID";
	public static final String BUNDLE_KEY_SID = "BUNDLE_KEY_SID";

	private BroadcastReceiver mReceiver;

	/**
	 * Weak references let finished calls be collected; the list only serves the cancel loop in
	 * onDestroy.
	 */
	private LinkedList<WeakReference<Call>> callsRefence = new LinkedList<>();

	protected static final int STATE_NONE = 0;
	protected static final int STATE_REFRESH = 1;
	protected static final int STATE_LOADMORE = 2;
	/**
	 * Subclasses set STATE_REFRESH or STATE_LOADMORE when a load starts and STATE_NONE when it
	 * ends.
	 */
	protected int mState = STATE_NONE;
    /**
     * True between onCreate and onDestroy.
     */
    protected boolean mIsCreate = false;     //是否已创建

	//-------------------------接口方法-------------------------------

    /**
     * 点击事件处理
     * @param v view
     */
	@Override
	public void onClick(View v) {

	}

	//------------------------方法------------------------------

    public void showToast(int messageId){
        // The host must be a BaseActivity, since any other activity makes the cast throw; a
        // detached fragment just skips the toast.
        if(getActivity() != null)
            ((BaseActivity) getActivity()).showToast(messageId);
    }

    public void showToast(String message){
        if(getActivity() != null)
            ((BaseActivity) getActivity()).showToast(message);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is registered with the local broadcast manager for the login state action;
		// receiveLoginStateChanged must return the same value in onDestroy for it to be
		// unregistered.
		if(receiveLoginStateChanged()) {
			if (mReceiver == null) {
				mReceiver = new LoginStateReceiver();
			}
			IntentFilter filter = new IntentFilter("com.zenronex.ikk.LOGIN.STATE");
			LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver, filter);
		}
		mIsCreate = true;
	}
    
    @Override
    public void onResume() {
        super.onResume();
        // statisLive is checked in both onResume and onPause, so start and end calls stay paired.
        if(statisLive()) {
	        Skeleton.getComponent().getStatistics().startPage(this);
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        if(statisLive()) {
	        Skeleton.getComponent().getStatistics().endPage(this);
        }
    }

	@Override
	public void onDestroy() {
        mIsCreate = false;
		if(receiveLoginStateChanged() && mReceiver != null) {
			LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		super.onDestroy();

		// 将未完成的请求全部取消
		for(WeakReference<Call> callRef : callsRefence){
			// Runs after super.onDestroy; calls already collected or already cancelled are
			// skipped.
			Call call = callRef.get();
			if(call != null && !call.isCanceled()){
				call.cancel();
			}
		}
	}

	/**
	 * A call is tracked only after enqueue succeeds; if enqueue throws, the callback gets
	 * onFailure at once, on the calling thread, with that exception.
	 */
	protected void enQueue(Call call, Callback callback){
		try {
			call.enqueue(callback);

			callsRefence.add(new WeakReference<Call>(call));
		} catch (Exception ex) {
			callback.onFailure(call, ex);
			Log.e(BASE_TAG, "enQueue :" + ex.getMessage());
		}
	}

	/**
	 * Unlike showToast, these check the host type and return null or do nothing when it is not a
	 * BaseActivity.
	 */
	protected LoadingDialog showWaitDialog(){
		FragmentActivity activity = getActivity();
		if(activity instanceof BaseActivity)
			return ((BaseActivity)activity).showLoadingDialog();
		return null;
	}

	protected LoadingDialog showWaitDialog(int resid){
		FragmentActivity activity = getActivity();
		if(activity instanceof BaseActivity)
			return ((BaseActivity)activity).showLoadingDialog(resid);
		return null;
	}

	protected void hideWaitDialog(){
		FragmentActivity activity = getActivity();
		if(activity instanceof BaseActivity)
			((BaseActivity)activity).dismissLoadingDialog();
	}

	/**
	 * 是否监听用户登录状态改变
	 * @return boolean,默认false
	 */
	protected boolean receiveLoginStateChanged(){
		return false;
	}

	protected boolean statisLive(){
		return true;
	}

	public class LoginStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The state is 255 when the broadcast has no LoginState extra, and it is passed
			// unchanged to userLoginStateChanged.
			int loginState = intent.getIntExtra("LoginState", 255);
			Logger.debug(BASE_TAG, "用户登录状态发生变更：loginState=" + loginState);

			userLoginStateChanged(loginState);
		}
	}

	protected void userLoginStateChanged(int state){

	}

    public void setUnreadMsgCount(int count){

    }

    public boolean onBackPressed() {
        return false;
    }
}
