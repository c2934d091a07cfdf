package com.zenronex.ikk.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenronex.ikk.R;

/**
 * 下拉刷新、上拉加载更多的列表。刷新头是第0项，加载更多的页脚在最后；
 * 下拉超过一定高度松手触发onRefresh，滚到底部或点页脚触发onLoadMore。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final float DRAG_RATE = 1.8f;

	private final LinearLayout headerView;
	private final TextView headerHint;
	private final TextView headerTime;
	private final TextView footerView;
	private IXListViewListener listener;
	private OnScrollListener userScrollListener;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = true;
	private boolean refreshing;
	private boolean loading;
	private float lastY = -1;
	private int refreshHeight;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
		headerView = new LinearLayout(context);
		headerView.setOrientation(LinearLayout.VERTICAL);
		headerView.setGravity(Gravity.CENTER);
		headerHint = new TextView(context);
		headerHint.setText(R.string.xlistview_header_hint_normal);
		headerTime = new TextView(context);
		headerView.addView(headerHint);
		headerView.addView(headerTime);
		headerView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		setHeaderHeight(0);
		addHeaderView(headerView);
		footerView = new TextView(context);
		footerView.setGravity(Gravity.CENTER);
		int pad = refreshHeight / 4;
		footerView.setPadding(pad, pad, pad, pad);
		footerView.setText(R.string.xlistview_footer_hint_normal);
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footerView);
		super.setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		userScrollListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerView.setText(enable ? R.string.xlistview_footer_hint_normal : R.string.xlistview_footer_hint_none);
	}

	public boolean getPullLoadEnable() {
		return pullLoadEnable;
	}

	/** 显示或隐藏加载更多的页脚 */
	public void setpullLoadViewVisiblity(boolean visible) {
		footerView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (loading) {
			loading = false;
			footerView.setText(pullLoadEnable ? R.string.xlistview_footer_hint_normal
					: R.string.xlistview_footer_hint_none);
		}
	}

	private void startLoadMore() {
		if (!pullLoadEnable || loading || refreshing) return;
		loading = true;
		footerView.setText(R.string.xlistview_footer_hint_loading);
		if (listener != null) listener.onLoadMore();
	}

	private void setHeaderHeight(int height) {
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) headerView.getLayoutParams();
		lp.height = Math.max(0, height);
		headerView.setLayoutParams(lp);
		// a list measures a header of height 0 as tall as its words: they go while it is shut
		headerHint.setVisibility(lp.height > 0 ? View.VISIBLE : View.GONE);
		headerTime.setVisibility(headerHint.getVisibility());
		if (!refreshing) {
			headerHint.setText(lp.height > refreshHeight ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY == -1) lastY = ev.getRawY();
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			int height = headerView.getLayoutParams().height;
			if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0 && (height > 0 || dy > 0)) {
				setHeaderHeight((int) (height + dy / DRAG_RATE));
				return true;
			}
			break;
		default:
			lastY = -1;
			if (pullRefreshEnable && !refreshing && headerView.getLayoutParams().height > refreshHeight) {
				refreshing = true;
				setHeaderHeight(refreshHeight);
				headerHint.setText(R.string.xlistview_header_hint_loading);
				if (listener != null) listener.onRefresh();
			} else if (!refreshing) {
				setHeaderHeight(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1
				&& footerView.getVisibility() == View.VISIBLE) {
			startLoadMore();
		}
		if (userScrollListener != null) userScrollListener.onScrollStateChanged(view, scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (userScrollListener != null)
			userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}
}
