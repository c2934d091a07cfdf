package com.zenronex.ikk.activity.abase;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.SimpleBackActivity;
import com.zenronex.ikk.activity.consult.MyConsultsFragment;
import com.zenretec.capsule.base.XkLoginHelper;

/**
 * Base fragment with a search toolbar that is always present. The back button and typing are off
 * by default.
 */
public abstract class ToolBarSearchFragment extends BaseFragment {
	protected View leftButton;

	protected EditText searchEdit;

	private View rightContainer;

	private ImageView msgButton;

	protected ImageView voiceButton;

	private View msgNoticeView;
	
	protected ImageView clearButton;

	protected TextView searchText;

	protected FrameLayout toolbarContainer;

	private int getLayoutId() {
		return R.layout.v2_view_toolbar_search_fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		ViewGroup contentView = (ViewGroup) inflater.inflate(getLayoutId(),
				null);
		FrameLayout contentContainer = (FrameLayout) contentView
				.findViewById(R.id.toolbar_fragment_content_container);
		toolbarContainer = (FrameLayout) contentView
				.findViewById(R.id.toolbar_fragment_toolbar_container);

		leftButton = contentView.findViewById(R.id.toolbar_custom_left_btn);
		searchEdit = (EditText) contentView.findViewById(R.id.toolbar_custom_search_edit_text);
		voiceButton = (ImageView) contentView.findViewById(R.id.right_icon_voice);
		clearButton = (ImageView) contentView.findViewById(R.id.right_icon_clear);
		searchText = (TextView) contentView.findViewById(R.id.search_tv);

		rightContainer = contentView.findViewById(R.id.toolbar_right_container);
		msgButton = (ImageView) contentView.findViewById(R.id.toolbar_msg);
		msgNoticeView = contentView.findViewById(R.id.toolbar_msg_notice);
		// Used without a null check, so the layout must contain toolbar_msg.
		msgButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onMsgClick();
			}
		});

		View searchView = contentView.findViewById(R.id.toolbar_custom_search);

		if (hasBackButton()) {
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().onBackPressed();
				}
			});
		} else {
			leftButton.setVisibility(View.GONE);
		}

		// With search disabled, the search area acts as a button. Tapping it calls
		// onSearchAction(false), and tapping the voice icon calls onSearchAction(true). With
		// search enabled, that area is hidden.
		searchEdit.setEnabled(isSearchEnabled());
		if (!isSearchEnabled()) {
			searchView.setVisibility(View.VISIBLE);

			searchView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onSearchAction(false);
				}
			});
			contentView.findViewById(R.id.right_icon_voice).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onSearchAction(true);
				}
			});
		} else {
			searchView.setVisibility(View.GONE);
		}

		View view = createContentView(inflater, contentView, savedInstanceState);
		if (view != null) {
			contentContainer.addView(view);
		}
		return contentView;
	}

	protected boolean hasBackButton() {
		return false;
	}

	protected boolean isSearchEnabled() {
		return false;
	}

	protected abstract void onSearchAction(boolean isVoice);

	protected abstract View createContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);

	/**
	 * Hides the message button together with its notice dot.
	 */
	public void showSearchView() {
		searchText.setVisibility(View.VISIBLE);
		rightContainer.setVisibility(View.VISIBLE);
		msgButton.setVisibility(View.GONE);
		msgNoticeView.setVisibility(View.GONE);
	}

	/**
	 * Leaves msgNoticeView as setUnreadMsgCount last set it.
	 */
	public void showMessageView() {
		searchText.setVisibility(View.GONE);
		rightContainer.setVisibility(View.VISIBLE);
		msgButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void setUnreadMsgCount(int count) {
		// Any positive count shows the dot. Zero or a negative count hides it.
		setMsgNoticeVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	public void setMsgNoticeVisibility(int visibility) {
		if (msgNoticeView != null) {
			msgNoticeView.setVisibility(visibility);
		}
	}

	/**
	 * Logged-in users open the consults page directly. Others log in first, and a failed login
	 * does nothing.
	 */
	protected void onMsgClick() {
		if (IkkApp.getInstance().isLoggedIn()) {
			SimpleBackActivity.start(getActivity(), null, null, MyConsultsFragment.class);
		} else {
			XkLoginHelper.loginWithCallback(new XkLoginHelper.LoginCallback() {
				@Override
				public void onLoginSuccess() {
					FragmentActivity activity = getActivity();
					// Skipped when the fragment is detached or its activity is finishing by the
					// time login succeeds.
					if (activity != null && !activity.isFinishing()) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// getActivity() is read again when the runnable executes, not when
								// it was posted.
								SimpleBackActivity.start(getActivity(), null, null, MyConsultsFragment.class);
							}
						});
					}
				}

				@Override
				public void onLoginFailure() {
				}
			});
		}
	}

}
