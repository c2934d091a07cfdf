/*
 * A list footer that shows a progress bar and a message chosen by an integer state code. The
 * message texts are string resource ids with defaults set at construction and replaceable through
 * the two setters. setState first resets every child to a visible baseline and then adjusts for
 * the given state, or hides the footer.
 */
package com.zenronex.ikk.view;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenronex.ikk.R;

public class LoadMoreView extends RelativeLayout {

	private int state;

	/**
	 * 空项目
	 */
	public static final int STATE_EMPTY_ITEM = 0;

	/**
	 * 更多
	 */
	public static final int STATE_LOAD_MORE = 1;

	/***
	 * 无更多
	 */
	public static final int STATE_NO_MORE = 2;

	/***
	 * 不足一页
	 */
	public static final int STATE_LESS_ONE_PAGE = 3;

	/**
	 * 网络错误
	 */
	public static final int STATE_NETWORK_ERROR = 4;

	public View loadmore;
	public ProgressBar progress;
	public TextView text;

	/**
	 * String resource ids rather than text; they are read only when setState shows them, so
	 * changing them has no effect until the next setState call.
	 */
	private int _loadmoreText;

	private int _loadFinishText;

	public LoadMoreView(Context context) {
		super(context);
		setupView();
	}

	private void setupView() {
		// Because the layout is attached to this view, inflate returns this view itself, so hiding
		// loadmore hides the whole footer.
		loadmore = View.inflate(getContext(), R.layout.v2_list_cell_footer,
				this);
		progress = (ProgressBar) findViewById(R.id.progressbar);
		text = (TextView) findViewById(R.id.text);
		setLoadmoreText(R.string.data_loading);
		loadFinishText(R.string.data_loading_no_more);
	}

	/**
	 * 设置更多的文字
	 * 
	 * @param text
	 */
	public void setLoadmoreText(int text) {
		_loadmoreText = text;
	}

	/**
	 * 加载结束
	 * 
	 * @param text
	 */
	public void loadFinishText(int text) {
		_loadFinishText = text;
	}

	public void setState(int state) {
		this.state = state;
		// The reset runs before the switch so a progress bar left from STATE_LOAD_MORE does not
		// linger into a later state.
		loadmore.setVisibility(View.VISIBLE);
		progress.setVisibility(View.GONE);
		text.setVisibility(View.VISIBLE);
		switch (getState()) {
		case STATE_LOAD_MORE:
			progress.setVisibility(View.VISIBLE);
			text.setText(_loadmoreText);
			break;
		case STATE_NO_MORE:
			text.setText(_loadFinishText);
			break;
		case STATE_NETWORK_ERROR:
			text.setText(R.string.error_view_network_timeout);
			break;
		// STATE_EMPTY_ITEM, STATE_LESS_ONE_PAGE and any unknown code all land here and hide the
		// footer completely.
		default:
			loadmore.setVisibility(View.GONE);
			progress.setVisibility(View.GONE);
			text.setVisibility(View.GONE);
			break;
		}
	}

	public int getState() {
		return this.state;
	}

}
