/*
 * Frame that hosts one window view in a container, with switch, hide and show buttons. Hide and
 * show toggle the window view's visibility through setWindowExpanded and tell the listener before
 * the change; switch only asks the listener to swap windows. Locking hides all three buttons, and
 * while locked, setVisibility no longer expands or collapses the window. windowExpanded starts as
 * true.
 */
package com.zenronex.ikk.classroom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.zenronex.ikk.classroom.R;

public class RoomWindowSwitcherLayout extends FrameLayout {

	private boolean windowExpanded = true; // 默认是展开状态

	private FrameLayout windowContainer;
	private View switcherButton;
	private View hideButton;
	private View showButton;

	private boolean locked;
	private View windowView;
	private WindowSwitchListener switchListener;

	public RoomWindowSwitcherLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public RoomWindowSwitcherLayout(Context context) {
		this(context, null);
	}

	public RoomWindowSwitcherLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initViews() {
		View.inflate(getContext(), R.layout.room_layout_player_window, this);

		windowContainer = (FrameLayout) findViewById(R.id.room_window_container);
		switcherButton = findViewById(R.id.room_window_switcher);
		hideButton = findViewById(R.id.room_window_hide);
		showButton = findViewById(R.id.room_window_show);

		SwitcherClickListener clickListener = new SwitcherClickListener();
		switcherButton.setOnClickListener(clickListener);
		hideButton.setOnClickListener(clickListener);
		showButton.setOnClickListener(clickListener);

	}

	public boolean isWindowExpanded() {
		return windowExpanded;
	}

	/**
	 * Returns early when the state is unchanged, so the listener is called once per real change.
	 * The listener is told before windowView itself changes, and only when a window view is set.
	 */
	private void setWindowExpanded(boolean expanded) {
		if (windowExpanded == expanded) {
			return;
		} else {
			this.windowExpanded = expanded;
		}

		if (expanded) {
			switcherButton.setVisibility(VISIBLE);
			hideButton.setVisibility(VISIBLE);
			showButton.setVisibility(GONE);

			if (windowView != null) {
				if (switchListener != null) {
					switchListener.onWindowVisibilityChanged(windowView,
							VISIBLE);
				}
				windowView.setVisibility(VISIBLE);
			}
		} else {
			// hide
			switcherButton.setVisibility(GONE);
			hideButton.setVisibility(GONE);
			showButton.setVisibility(VISIBLE);

			if (windowView != null) {
				if (switchListener != null) {
					switchListener.onWindowVisibilityChanged(windowView, GONE);
				}
				windowView.setVisibility(GONE);
			}
		}
	}

	public boolean isLocked() {
		return locked;
	}

	/**
	 * Unlocking shows switch and hide and hides show, whatever windowExpanded is at the time.
	 */
	public void setLocked(boolean locked) {
		if (this.locked != locked) {
			this.locked = locked;

			if (this.locked) {
				switcherButton.setVisibility(GONE);
				showButton.setVisibility(GONE);
				hideButton.setVisibility(GONE);
			} else {
				showButton.setVisibility(GONE);
				switcherButton.setVisibility(VISIBLE);
				hideButton.setVisibility(VISIBLE);
			}
		}
	}

	/**
	 * The view is added to fill the container; earlier views stay in it unless clearWindow was
	 * called.
	 */
	public void setWindowView(View windowView) {
		this.windowView = windowView;
		this.windowContainer.addView(windowView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
	}

	public View getWindowView() {
		return windowView;
	}

	@SuppressWarnings("WeakerAccess")
    public void clearWindow() {
		// Empties the container but keeps the windowView reference, so getWindowView still returns
		// the removed view.
		windowContainer.removeAllViews();
	}

	public void setOnMainWindowSwitchListener(WindowSwitchListener listener) {
		this.switchListener = listener;
	}

	@Override
	public void setVisibility(int visibility) {
		// Any value other than VISIBLE, including INVISIBLE, collapses the window. This runs
		// before super, so the listener hears of the change first.
		if (!locked) {
			if (visibility == View.VISIBLE) {
				setWindowExpanded(true);
			} else {
				setWindowExpanded(false);
			}
		}
		super.setVisibility(visibility);
	}

	class SwitcherClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Dispatches on view id, so one listener instance serves all three buttons.
			if (v.getId() == R.id.room_window_switcher) {
				if (switchListener != null) {
					switchListener.onSwitchRequested(windowView);
				}
			} else if (v.getId() == R.id.room_window_hide) {
				setWindowExpanded(false);
			} else if (v.getId() == R.id.room_window_show) {
				setWindowExpanded(true);
			}
		}
	}

	public interface WindowSwitchListener {
		/**
		 * 需要切换窗口时回调
		 * 
		 * @param windowView 切换前的窗口
		 */
		void onSwitchRequested(View windowView);

		void onWindowVisibilityChanged(View windowView, int visibility);
	}

}
