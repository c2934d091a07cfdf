/*
 * Abstract base for a screen-sized view that subclasses build inside their own init(). The
 * constructor gathers shared services first (input method manager, UI-thread Handler, the
 * "setting" preferences, a toast helper). It then calls init() and setListener(), so subclasses
 * can use those services there. Finally it attaches a touch listener to showMiddle. The nested
 * MyHttpTask runs background work only when NetworkUtils reports a connection.
 */
package com.zenronex.ikk.view.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenronex.ikk.R;
import com.zenronex.ikk.f.NetworkUtils;
import com.zenronex.ikk.view.custom.MyToast;

public abstract class BaseView implements View.OnClickListener{
	public Context context;
	protected InputMethodManager manager;
	public SharedPreferences shared;
	protected ViewGroup showMiddle;
	protected boolean netWrokState=false;
	protected boolean HAS_NET=true;
    protected Bundle bundle;
    public MyToast myToast;
	/**
	 * The order matters: context, bundle and myToast are assigned before init(), so subclass init
	 * code may use them. init() must assign showMiddle, because setOnClick() dereferences it right
	 * afterwards.
	 */
	public BaseView(Context context,Bundle bundle) {
		manager =  (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		handler=new Handler();
		shared=context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		this.context=context;
        this.bundle=bundle;
        myToast=new MyToast(context);
		init();
		setListener();
		setOnClick();
	}

	private void setOnClick() {
		showMiddle.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyBroad();
				// Returning false leaves the touch unconsumed, so child views and scrolling still
				// receive it; hiding the keyboard is only a side effect of any touch.
				return false;
			}
		});
	}

	protected abstract void init();

	protected abstract void setListener();
	
	public abstract int getMyId();

	public Handler handler;

	@Override
	public void onClick(View v) {

	}

	/**
	 * 获取BaseUI中的widget，若getLayoutParams返回为null则默认设置为MATCH_PARENT属性
	 * 
	 * @return
	 */
	public View getView() {
		// Views attached without params get full-size RelativeLayout params; params already set
		// are kept as they are.
		if (showMiddle.getLayoutParams() == null) {
			showMiddle.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		}
		return showMiddle;
	}

	public void onPause() {

	}
	public void onStart(){
		
	}

	public void onResume(int resumeType) {

	}

	/** 当网络状态改变时触发 */
	public void onNetWorkChanged(boolean hasNet) {

	}
    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }
	protected View findViewById(int id) {
		// Searches only inside showMiddle, so it works only once init() has assigned the root.
		return showMiddle.findViewById(id);
	}
	 /**
     * 隐藏键盘
     */
    public void hideKeyBroad() {
        // Requires context to be an Activity, or the cast throws ClassCastException. With no
        // focused view, or a focus without a window token, nothing happens.
        if(manager!=null&&   ((Activity) context).getCurrentFocus() != null &&  ((Activity) context).getCurrentFocus().getWindowToken() != null) {
        	manager.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(),
        	           InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

	public void setEmptyView(AbsListView lv, int imgId) {
		// The inflated layout must contain R.id.empty_img, whose background becomes imgId; the
		// view is added to showMiddle before being registered as the list's empty view.
		View emptyView = View.inflate(context,
				2130903066, null);
		((ImageView) emptyView.findViewById(R.id.empty_img))
				.setBackgroundResource(imgId);
		emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		showMiddle.addView(emptyView);
		lv.setEmptyView(emptyView);
	}

	/** 仅在网络可用时执行的异步任务，无网络时提示并回调noNetwork */
	public abstract class MyHttpTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	    protected MyHttpTask() {
	    }

	    /**
	     * Records the connectivity result in the outer HAS_NET. Offline, it calls noNetwork()
	     * before showing the toast and returns null, so callers must allow for a null result. An
	     * AsyncTask instance can be executed only once.
	     */
	    public final AsyncTask executeProxy(Params... params) {
	        if (NetworkUtils.isNetworkAvailable(context)) {
	            HAS_NET = true;
	            return this.execute(params);
	        } else {
	            HAS_NET = false;
	            noNetwork();
	            myToast.showToast(2131230785);
	        }
	        return null;
	    }

	    /**
	     * No-op by default; subclasses override it to react when the task was skipped.
	     */
	    public void noNetwork() {}
	}

}
