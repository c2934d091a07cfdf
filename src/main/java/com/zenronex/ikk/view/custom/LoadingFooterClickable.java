/*
 * Footer that shows a progress bar and hint text for one of four loading states. Callers move it
 * between states with startLoading, loadedFialed, loadedNoData and loadComplete. A tap on the
 * container re-enters loading and asks the AgainLoadListener to reload, but only after a failure.
 */
package com.zenronex.ikk.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenronex.ikk.R;

public class LoadingFooterClickable extends RelativeLayout{
	
	/**一般状态*/
	public final static int NOMAL = 0;
	/**正在加载数据*/
	public final static int LOADING = 1;
	/**加载失败*/
	public final static int LOADED_FIALED = 2;
	/**不在加载数据了(数据都加载完了)*/
	public final static int LOADED_NODATA = 3;
	
	private View mContainer;
	private View mLoadingBar;
	private TextView mLoadingHintTV;
	
	private int mCurrentState = NOMAL;
	private AgainLoadListener mAgainLoadingListener;
	/**
	 * Time of the last accepted retry tap, used for the two-second gap.
	 */
	private long mLastClickTime = 0;
	
	public LoadingFooterClickable(Context context) {
		super(context);
		setupView(context);
	}

	public LoadingFooterClickable(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupView(context);
	}

	private void setupView(Context context) {
		inflate(context, R.layout.item_list_loading_footer, this);

		mContainer = this.findViewById(R.id.rl_loading_container);
		mLoadingBar = this.findViewById(R.id.pb_loading_bar);
		mLoadingHintTV = (TextView) this.findViewById(R.id.tv_loading_hint);
		
		mContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Three things must all hold: more than 2000 ms since the last accepted tap, the
				// failed state, and a listener. A tap in any other state does nothing.
				if (System.currentTimeMillis() - mLastClickTime > 2000 && mCurrentState == LOADED_FIALED && mAgainLoadingListener != null) {
					mLastClickTime = System.currentTimeMillis();
					// The state becomes LOADING before the callback, so further taps are ignored
					// while the reload runs.
					startLoading();
					mAgainLoadingListener.againLoading();
				}
			}
		});
	}
	
	public int getState() {
		return mCurrentState;
	}
	
	/**
	 * 开始加载.
	 */
	public void startLoading() {
		mCurrentState = LOADING;
		mLoadingBar.setVisibility(View.VISIBLE);
		mLoadingHintTV.setVisibility(View.VISIBLE);
		mLoadingHintTV.setText("请稍候...");
	}
	
	/**
	 * 加载数据失败.
	 */
	public void loadedFialed() {
		mCurrentState = LOADED_FIALED;
		mLoadingBar.setVisibility(View.GONE);
		mLoadingHintTV.setVisibility(View.VISIBLE);
		mLoadingHintTV.setText("加载失败，请点击重试");
	}
	
	public void loadedNoData(){
		mCurrentState = LOADED_NODATA;
		mLoadingBar.setVisibility(View.GONE);
		mLoadingHintTV.setVisibility(View.VISIBLE);
		mLoadingHintTV.setText("全部加载完毕");
	}
	
	/**
	 * 回到最初的状态
	 */
	public void loadComplete() {
		// Only the state changes; the bar and hint keep what the last call showed.
		mCurrentState = NOMAL;
	}
	
	@Override
	public void setBackgroundResource(int resid) {
		super.setBackgroundResource(resid);
		// The inner container gets the same background so it matches the outer view.
		mContainer.setBackgroundResource(resid);
	}
	
	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
		mContainer.setBackgroundColor(color);
	}
	
	public interface AgainLoadListener {
		public void againLoading();
	}
	
	public void setAgainLoadListener(AgainLoadListener l) {
		mAgainLoadingListener = l;
	}
	
	/**
	 * 隐藏自己
	 */
	public void gone() {
		setVisibility(View.GONE);
	}
	
}
