/*
 * Builds a fragment screen from a shared layout with a toolbar strip above a content area;
 * subclasses supply the content and tune the toolbar by overriding hook methods that return
 * resource ids, where 0 means none. onCreateView inflates the layout, optionally swaps in a custom
 * toolbar, wires the left title/back button and two right-hand buttons, then asks the subclass for
 * its content. The button fields are only set inside onCreateView, so the null-checked setters do
 * nothing before then or when the toolbar is turned off.
 */
package com.zenronex.ikk.activity.abase;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenronex.ikk.R;

public abstract class ToolBarFragment1 extends BaseFragment {

	public static final String BUNDLE_KEY_PAGE_TITLE = "BUNDLE_KEY_PAGE_TITLE";

	private TextView rightBtn;

	protected FrameLayout mContentContainer;
	protected FrameLayout mToolbarContainer;
	protected TextView mLeftBtn;
	protected TextView rightRightBtn;

	/**
	 * The returned view is stretched to fill the content container; returning null leaves that
	 * area empty.
	 */
	protected abstract View createContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);

	/**
	 * Drawable resource shown left of the title; 0 keeps whatever the layout already defines.
	 */
	protected int getNavigationIcon() {
		return 0;
	}

	/**
	 * Layout resource that replaces every child of the toolbar container; 0 keeps the default
	 * toolbar.
	 */
	protected int getToolBarCustomView() {
		return 0;
	}

	protected int getActionBarTitle() {
		return 0;
	}

	protected boolean hasActionBar() {
		return true;
	}

	protected boolean hasBackButton() {
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup viewGroup = (ViewGroup) inflater.inflate(
				R.layout.abase_toolbar_fragment, null);

		FrameLayout contentContainer = (FrameLayout) viewGroup
				.findViewById(R.id.abase_toolbar_fragment_content);
		mToolbarContainer = (FrameLayout) viewGroup
				.findViewById(R.id.abase_toolbar_fragment_toolbar);

		if (hasActionBar()) {
			if (getToolBarCustomView() != 0) {
				mToolbarContainer.removeAllViews();
				View toolbarContainerView = inflater.inflate(getToolBarCustomView(), null);
				mToolbarContainer.addView(toolbarContainerView);
			}
			// This lookup searches the custom toolbar if one was inflated, so that layout needs a
			// view with id left_btn, because initActionBar uses mLeftBtn without a null check.
			mLeftBtn = (TextView) viewGroup.findViewById(R.id.left_btn);
			initActionBar();
			initRightBtn(viewGroup);

		} else {
			// With no action bar the button fields stay null, so every later button setter is
			// skipped.
			mToolbarContainer.setVisibility(View.GONE);
		}

		mContentContainer = contentContainer;
		LinearLayout.LayoutParams layoutParams;

		View contentView = createContentView(inflater, viewGroup,
				savedInstanceState);
		if (contentView != null) {
			layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			contentView.setLayoutParams(layoutParams);
			contentContainer.addView(contentView);
		}
		return viewGroup;
	}

	protected void onRightBtnClick() {

	}

	protected void onRightRightBtnClick() {

	}

	protected int getRightBtnText() {
		return 0;
	}

	protected int getRightRightBtnText() {
		return 0;
	}

	protected void setRightBtnEnabled(boolean enabled) {
		if (rightBtn != null) {
			rightBtn.setEnabled(enabled);
		}
	}

	/**
	 * A resource id of 0 is ignored, leaving the button's current text and visibility unchanged.
	 */
	protected void setRightBtnText(final int text) {
		if (rightBtn != null) {
			if (text != 0) {
				rightBtn.setVisibility(View.VISIBLE);
				rightBtn.setText(text);
			}
		}
	}

	protected void setRightRightBtnText(final String text) {
		if (rightRightBtn != null) {
			rightRightBtn.setVisibility(View.VISIBLE);
			rightRightBtn.setText(text);
		}
	}

	/**
	 * Unlike the int overload, any string, including an empty one, makes the button visible.
	 */
	protected void setRightBtnText(final String text) {
		if (rightBtn != null) {
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setText(text);
		}
	}

	/**
	 * When hasActionBar is false the toolbar stays hidden whatever is passed.
	 */
	protected void showOrHideActionBar(boolean showOrHide) {
		if(hasActionBar()) {
			if (showOrHide) {
				mToolbarContainer.setVisibility(View.VISIBLE);
			} else {
				mToolbarContainer.setVisibility(View.GONE);
			}
		}
	}

	protected void setRightRightBtnEnabled(boolean enabled) {
		if (rightRightBtn != null) {
			rightRightBtn.setEnabled(enabled);
		}
	}

	protected void setRightRightBtnText(final int text) {
		if (rightRightBtn != null) {
			if (text != 0) {
				rightRightBtn.setVisibility(View.VISIBLE);
				rightRightBtn.setText(text);
			}
		}
	}

	protected void setRightBtnVisibility(final int visibility) {
		if (rightBtn != null) {
			rightBtn.setVisibility(visibility);
		}
	}

	public void setRightRightBtnVisibility(int visibility) {
		if (rightRightBtn != null) {
			rightRightBtn.setVisibility(visibility);
		}
	}

	private void initRightBtn(ViewGroup viewGroup) {
		rightBtn = (TextView) viewGroup.findViewById(R.id.right_btn);
		if (rightBtn != null) {
			// A hook text of 0 hides the button; a later setRightBtnText call can still reveal it.
			if (getRightBtnText() == 0) {
				rightBtn.setVisibility(View.GONE);
			} else {
				rightBtn.setText(getRightBtnText());
			}
			rightBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onRightBtnClick();
				}
			});
		}
		rightRightBtn = (TextView) viewGroup
				.findViewById(R.id.abase_title_right_right_tv);
		if (rightRightBtn != null) {
			if (getRightRightBtnText() == 0) {
				rightRightBtn.setVisibility(View.GONE);
			} else {
				rightRightBtn.setText(getRightRightBtnText());
			}
			rightRightBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onRightRightBtnClick();
				}
			});
		}
	}

	protected void initActionBar() {
		if (hasBackButton()) {
			mLeftBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Back closes the whole hosting activity rather than popping only this
					// fragment.
					getActivity().finish();
				}
			});

			if (getNavigationIcon() != 0) {
				Drawable drawable = getResources().getDrawable(
						getNavigationIcon());
				// setCompoundDrawables draws nothing without bounds, so the drawable is sized to
				// its minimum width and height first.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				mLeftBtn.setCompoundDrawables(drawable, null, null, null);
			}

		} else {
			// Without a back button the left drawable is cleared and no click listener is
			// attached, leaving the view as a plain title.
			mLeftBtn.setCompoundDrawables(null, null, null, null);
		}
		int actionBarTitle = getActionBarTitle();
		if (actionBarTitle != 0) {
			mLeftBtn.setText(actionBarTitle);
		}
	}

	protected void setActionBarTitle(int titleId) {
		if (mLeftBtn != null) {
			if (titleId != 0) {
				mLeftBtn.setText(titleId);
			}
		}
	}

	public void setActionBarTitle(String title) {
		if (mLeftBtn != null) {
			// A null or empty title is ignored, so the previous title stays.
			if (!TextUtils.isEmpty(title)) {
				mLeftBtn.setText(title);
			}
		}
	}
}
