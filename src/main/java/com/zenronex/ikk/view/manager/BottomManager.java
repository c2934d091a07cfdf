/*
 * Controls an Activity's bottom bar through one shared instance. init() must run first: it looks
 * up every widget and attaches click listeners, and the other methods dereference those fields. As
 * an Observer, update() turns numeric event codes into bar visibility, the highlighted group
 * button, and the label of the selected-items button. Group buttons ask UIManager to switch
 * groups. The select buttons forward to whichever current view implements BottomBtnHandler.
 */
package com.zenronex.ikk.view.manager;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Observable;
import java.util.Observer;

import org.apache.commons.lang3.StringUtils;

import com.zenronex.ikk.R;

/**
 * 底部按钮管理
 */
public class BottomManager implements Observer {
	protected static final String TAG = "BottomManager";

	/**
	 * Created lazily by getInstrance() on first call; later calls reuse it.
	 */
	private static BottomManager instrance;

	/** 首页分组（1） */
	public static int HOME_GROUP = 1;
	/** 我的传课分组（2） */
	public static int MYCHUANKE_GROUP = 2;
	/** 离线分组（3） */
	public static int OFFLINE_GROUP = 3;

	/** 底部容器RelativeLayout */
	private RelativeLayout bottomContainer;
	/** 普通容器，包含“推荐、我的传课、离线” */
	private LinearLayout commonBottom;
	private Button recom_btn;
	private Button mychuanke_btn;
	private Button offvideo_btn;
	private TextView download_count;
	/** 其他容器 */
	private LinearLayout otherBottom;
	private Button select_all_btn;
	private Button handle_selected;

	private BottomManager() {
	}

	public static BottomManager getInstrance() {
		if (null == instrance) {
			instrance = new BottomManager();
		}
		return instrance;
	}

	/** 操作选中项按钮的文字 */
	private String handle_selected_btn_text;

	/**
	 * Set in init(); supplies colors and strings.
	 */
	Activity context;

	private void setListener() {
		recom_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UIManager.getInstance().changGroup(HOME_GROUP);
			}
		});
		mychuanke_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UIManager.getInstance().changGroup(MYCHUANKE_GROUP);
			}
		});
		offvideo_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UIManager.getInstance().changGroup(OFFLINE_GROUP);
			}
		});

		select_all_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The current view is checked at click time; if it doesn't implement
				// BottomBtnHandler the click does nothing.
				BaseView ui = UIManager.getInstance().getCurrentView();
				if (ui instanceof BottomBtnHandler) {
					((BottomBtnHandler) ui).allSelect();
				}
			}
		});
		handle_selected.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BaseView ui = UIManager.getInstance().getCurrentView();
				if (ui instanceof BottomBtnHandler) {
					((BottomBtnHandler) ui).handlerSelect();
				}
			}
		});
	}

	/** 改变分组下方底部按钮 */
	public void changeBottomBtnSelected(int viewId) {
		// All three buttons are reset to the unselected look first, so at most one ends
		// highlighted. A viewId outside 5, 10, 30 and 35 leaves none highlighted.
		recom_btn.setBackgroundResource(2130837513);
		mychuanke_btn.setBackgroundResource(2130837516);
		offvideo_btn.setBackgroundResource(2130837519);
		recom_btn.setTextColor(context.getResources().getColor(2131165184));
		mychuanke_btn.setTextColor(context.getResources().getColor(2131165184));
		offvideo_btn.setTextColor(context.getResources().getColor(2131165184));
		switch (viewId) {
		case 5:
		case 10:
			recom_btn.setBackgroundResource(2130837512);
			recom_btn.setTextColor(context.getResources().getColor(2131165185));
			break;
		case 30:
			mychuanke_btn.setBackgroundResource(2130837515);
			mychuanke_btn.setTextColor(context.getResources().getColor(2131165185));
			break;
		case 35:
			offvideo_btn.setBackgroundResource(2130837518);
			offvideo_btn.setTextColor(context.getResources().getColor(2131165185));

			break;

		default:
			break;
		}
	}

	/** 改变底部容器的显示方式 */
	public void changeBottomVisiblity(int visibility) {
		// Only writes visibility when it differs from the current value.
		if (bottomContainer.getVisibility() != visibility) {
			bottomContainer.setVisibility(visibility);
		}
	}

	/**
	 * 改变显示内容
	 * 
	 * @param size
	 */
	public void changeHandle_selected_content(int size) {

		// Example: size 3 enables the button in white with text label(3). Size 0 or negative
		// disables it, grays it and shows the bare label.
		if (size > 0) {
			select_all_btn.setText(2131230744);
			handle_selected.setEnabled(true);
			handle_selected.setTextColor(Color.WHITE);
			handle_selected.setText(handle_selected_btn_text + "(" + size
					+ ")");

			handle_selected.setBackgroundResource(2130837510);
		} else {
			select_all_btn.setText(2131230743);
			handle_selected.setEnabled(false);
			handle_selected.setTextColor(Color.GRAY);
			handle_selected.setText(handle_selected_btn_text);
			handle_selected.setBackgroundResource(2130837508);
		}
	}

	public void init(Activity context) {
		this.context = context;
		// recom_btn is looked up inside bottomContainer, the other widgets in the whole Activity.
		// The action button starts disabled until a positive count arrives.
		bottomContainer = (RelativeLayout) context
				.findViewById(R.id.bottom_container);
		otherBottom = (LinearLayout) context.findViewById(R.id.other_bottom);
		commonBottom = (LinearLayout) context.findViewById(R.id.common_bottom);
		recom_btn = (Button) bottomContainer.findViewById(R.id.recom_btn);
		mychuanke_btn = (Button) context.findViewById(R.id.mychuanke_btn);
		offvideo_btn = (Button) context.findViewById(R.id.offvideo_btn);
		download_count = (TextView) context.findViewById(R.id.download_num);
		select_all_btn = (Button) context.findViewById(R.id.select_all_btn);
		handle_selected = (Button) context.findViewById(R.id.handle_selected);
		handle_selected.setEnabled(false);
		setListener();
	}

	/** 设置下载中的数量 */
	public void setDownloadCount(int num) {
		// Skipped when the layout has no download_num view. A count of 0 or less hides the badge.
		if (download_count != null) {
			if (num > 0) {
				download_count.setVisibility(View.VISIBLE);
				download_count.setText(num + "");
			} else {
				download_count.setVisibility(View.GONE);
			}
		}
	}

	public void setOtherBottomVisble(int visiblity) {
		otherBottom.setVisibility(visiblity);
	}

	/** 显示普通底部，包含“推荐、我的传课、离线” */
	public void showCommonBottom() {
		commonBottom.setVisibility(View.VISIBLE);
		// INVISIBLE keeps the hidden bar's space in the layout, unlike GONE.
		otherBottom.setVisibility(View.INVISIBLE);
	}

	/** 显示其它底部，包含“全选、操作选中项” */
	public void showOtherBottom() {
		commonBottom.setVisibility(View.INVISIBLE);
		otherBottom.setVisibility(View.VISIBLE);
	}

	/** 根据分组切换事件的编号调整底部显示 */
	@Override
	public void update(Observable observable, Object data) {
		// isNumeric accepts only digit strings, so null data or text such as "-1" or "abc" is
		// ignored.
		if (data != null && StringUtils.isNumeric(data.toString())) {
			switch (Integer.parseInt(data.toString())) {
			case 0:
			case 85:
				changeBottomVisiblity(View.GONE);
				break;
			case 5:
			case 10:
			case 15:
				// Codes 5, 10 and 15 all pass 10, which highlights the recommend button.
				changeBottomBtnSelected(10);
				changeBottomVisiblity(View.VISIBLE);
				showCommonBottom();
				break;
			case 20:
				changeBottomVisiblity(View.GONE);
				break;
			case 25:
				changeBottomVisiblity(View.VISIBLE);
				// Switches to the select-all bar and relabels the action button without changing
				// which group button is highlighted.
				handle_selected_btn_text = context.getString(2131230746);
				handle_selected.setText(handle_selected_btn_text);
				showOtherBottom();
				break;
			case 30:
			case 55:
			case 70:
				changeBottomVisiblity(View.VISIBLE);
				changeBottomBtnSelected(30);
				showCommonBottom();
				break;

			case 35:
			case 40:
				changeBottomVisiblity(View.VISIBLE);
				changeBottomBtnSelected(35);
				showCommonBottom();
				// The label is prepared even though the common bar is shown, so a later
				// showOtherBottom() displays it.
				handle_selected_btn_text = context
						.getString(2131230745);
				handle_selected.setText(handle_selected_btn_text);
				break;
			case 45:
			case 50:
			case 60:
			case 65:
			case 75:
			case 80:
				changeBottomVisiblity(View.GONE);
				break;
			case 90:
				changeBottomVisiblity(View.VISIBLE);
				handle_selected_btn_text = context
						.getString(2131230745);
				handle_selected.setText(handle_selected_btn_text);
				// The container stays visible while both inner bars are GONE.
				commonBottom.setVisibility(View.GONE);
				otherBottom.setVisibility(View.GONE);
				break;

			default:
				// Unlisted codes leave the bar as it was.
				break;
			}
		}
	}

}
