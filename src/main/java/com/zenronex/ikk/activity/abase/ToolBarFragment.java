/*
 * Builds a fragment screen from a shared layout that holds a toolbar area and a content area.
 * Subclasses fill the content area and tune the toolbar through overridable hooks that return
 * resource ids, where 0 means keep the default or hide. onCreateView must run before the button
 * and title setters, because they act on views it looks up; until then, those setters do nothing
 * while the views are null.
 */
package com.zenronex.ikk.activity.abase;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenronex.ikk.R;

public abstract class ToolBarFragment extends BaseFragment {

	public static final String BUNDLE_KEY_PAGE_TITLE = "BUNDLE_KEY_PAGE_TITLE";

	/**
	 * Looked up in onCreateView; stays null when hasActionBar is false.
	 */
	protected TextView mLeftBtn;
	private TextView rightBtn;
	protected TextView rightRightBtn;

	protected FrameLayout mContentContainer;
	protected FrameLayout mToolbarContainer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup contentView = (ViewGroup) inflater.inflate(
				R.layout.v2_view_toolbar_base_fragment, null);
		FrameLayout contentContainer = (FrameLayout) contentView
				.findViewById(R.id.toolbar_fragment_content_container);
		mToolbarContainer = (FrameLayout) contentView
				.findViewById(R.id.toolbar_fragment_toolbar_container);

		if (hasActionBar()) {
			// A nonzero layout id replaces the default toolbar content with a custom one. The
			// buttons are then looked up across the whole view, so the custom layout must reuse
			// toolbar_custom_left_btn, because initActionBar uses the left button without a null
			// check.
			if (getToolBarCustomView() != 0) { /* 自定义 titlebar */
				mToolbarContainer.removeAllViews();
				mToolbarContainer.addView(inflater.inflate(
						getToolBarCustomView(), null));
			}
			mLeftBtn = (TextView) contentView.findViewById(R.id.toolbar_custom_left_btn);
			initActionBar();
			initRightBtn(contentView);

		} else {
			mToolbarContainer.setVisibility(View.GONE);
		}

		// Stored before createContentView runs, so subclasses can reach the container from inside
		// that call.
		mContentContainer = contentContainer;

		View view = createContentView(inflater, contentView, savedInstanceState);
		if (view != null) {
			// The returned view is sized to fill the container in both directions.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			view.setLayoutParams(params);
			contentContainer.addView(view);
		}

		return contentView;
	}

	/**
	 * 用于返回到自定义的titlebar id
	 * 
	 * @return id
	 */
	protected int getToolBarCustomView() {
		return 0;
	}

	/**
	 * 返回内容视图
	 */
	protected abstract View createContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);

	/**
	 * titlebar是否显示返回键
	 * 
	 * @return true 默认显示，false 不显示
	 */
	protected boolean hasBackButton() {
		return true;
	}

	/**
	 * 是否含有titlebar
	 * 
	 * @return true 默认有，false 无
	 */
	protected boolean hasActionBar() {
		return true;
	}

	/**
	 * 使用默认返回键时，用于设置返回图标。
	 * 
	 * @return 资源id
	 */
	protected int getNavigationIcon() {
		return 0;
	}

	/**
	 * 用于设置默认返回键的文字
	 * 
	 * @return 资源id
	 */
	protected int getActionBarTitle() {
		return 0;
	}

	/**
	 * 右侧按钮文字，不重写的话将隐藏。
	 * 
	 * @return 资源id
	 */
	protected int getRightBtnText() {
		return 0;
	}

	/**
	 * 最右侧按钮文字，不重写的话将隐藏。
	 * 
	 * @return 资源id
	 */
	protected int getRightRightBtnText() {
		return 0;
	}

	protected void onRightBtnClick() {
	}

	protected void onRightRightBtnClick() {
	}

	/**
	 * Runs only when hasActionBar is true. With the back button on, a click forwards to the
	 * activity's back handling. A nonzero icon gets bounds from its minimum size, because
	 * setCompoundDrawables draws nothing without bounds.
	 */
	protected void initActionBar() {
		// 左边按钮
		if (hasBackButton()) {
			mLeftBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().onBackPressed();
				}
			});
			if (getNavigationIcon() != 0) {
				Drawable leftDrawable = getResources().getDrawable(
						getNavigationIcon());
				leftDrawable.setBounds(0, 0,
						leftDrawable.getMinimumWidth(),
						leftDrawable.getMinimumHeight());
				mLeftBtn.setCompoundDrawables(leftDrawable, null, null, null);
			}
		} else {
			mLeftBtn.setCompoundDrawables(null, null, null, null);
		}

		int actionBarTitle = getActionBarTitle();
		// The left button doubles as the title; a 0 id keeps the text from the layout.
		if (actionBarTitle != 0) {
			mLeftBtn.setText(actionBarTitle);
		}
	}

	/**
	 * Each right button is hidden when its hook returns 0, but its click listener is attached
	 * either way, so a later setter can reveal a working button.
	 */
	private void initRightBtn(ViewGroup contentView) {
		rightBtn = (TextView) contentView.findViewById(R.id.toolbar_custom_right_btn);
		if (rightBtn != null) {
			if (getRightBtnText() == 0) {
				rightBtn.setVisibility(View.GONE);
			} else {
				rightBtn.setText(getRightBtnText());
			}
			rightBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onRightBtnClick();
				}
			});
		}
		rightRightBtn = (TextView) contentView.findViewById(R.id.toolbar_custom_right_right_btn);
		if (rightRightBtn != null) {
			if (getRightRightBtnText() == 0) {
				rightRightBtn.setVisibility(View.GONE);
			} else {
				rightRightBtn.setText(getRightRightBtnText());
			}
			rightRightBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onRightRightBtnClick();
				}
			});
		}
	}

	/**
	 * Does nothing when hasActionBar is false, so a toolbar hidden at creation cannot be shown
	 * again this way.
	 */
	protected void showOrHideActionBar(boolean show) {
		if(hasActionBar()) {
			if (show) {
				mToolbarContainer.setVisibility(View.VISIBLE);
			} else {
				mToolbarContainer.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A 0 id is ignored here, while the String overload below shows the button for any value,
	 * including an empty one.
	 */
	protected void setRightBtnText(int resId) {
		if (rightBtn != null && resId != 0) {
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setText(resId);
		}
	}

	protected void setRightBtnText(String value){
		if(rightBtn != null) {
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setText(value);
		}
	}

	protected void setRightRightBtnText(int resId) {
		if (rightRightBtn != null && resId != 0) {
			rightRightBtn.setVisibility(View.VISIBLE);
			rightRightBtn.setText(resId);
		}
	}

	protected void setRightRightBtnText(String value){
		if(rightRightBtn != null) {
			rightRightBtn.setVisibility(View.VISIBLE);
			rightRightBtn.setText(value);
		}
	}

	protected void setRightBtnVisibility(int visibility) {
		if (rightBtn != null) {
			rightBtn.setVisibility(visibility);
		}
	}

	protected void setRightRightBtnVisibility(int visibility) {
		if (rightRightBtn != null) {
			rightRightBtn.setVisibility(visibility);
		}
	}

	protected void setRightBtnEnabled(boolean enabled) {
		if (rightBtn != null) {
			rightBtn.setEnabled(enabled);
		}
	}

	protected void setRightRightBtnEnabled(boolean enabled) {
		if (rightRightBtn != null) {
			rightRightBtn.setEnabled(enabled);
		}
	}

	/**
	 * The two title overloads skip a 0 id or an empty or null string, keeping the current title.
	 */
	protected void setActionBarTitle(int resId) {
		if (mLeftBtn != null && resId != 0) {
			mLeftBtn.setText(resId);
		}
	}

	protected void setActionBarTitle(String str) {
		if (mLeftBtn != null && !TextUtils.isEmpty(str)) {
			mLeftBtn.setText(str);
		}
	}

}
