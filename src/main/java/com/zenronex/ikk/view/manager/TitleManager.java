/*
 * Keeps one shared controller for the app's title bar, which switches among three title layouts
 * inside one outer container and wires the bar's buttons. init must run first with the activity,
 * because it looks up every view and then attaches the listeners. After that, update receives a
 * screen number from an Observable and picks the layout, texts and button visibility for that
 * screen. Button clicks either call UIManager.changView, or call handler1 or handler2 on the
 * current view when that view implements TitleBtnHandler. The edit button's state flag is shared
 * with callers through its getter and setter, and toggling it also swaps the bottom bar through
 * BottomManager.
 */
package com.zenronex.ikk.view.manager;

import android.app.Activity;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Observable;
import java.util.Observer;

import org.apache.commons.lang3.StringUtils;

import com.zenronex.ikk.R;
import com.zenronex.ikk.view.CategoryGroup;
import com.zenronex.ikk.view.DownloadList;
import com.zenronex.ikk.view.DownloadingView;
import com.zenronex.ikk.view.Home;
import com.zenronex.ikk.view.OffLineView;
import com.zenronex.ikk.view.RegistView;

/**
 * 标题栏管理
 */
public class TitleManager implements Observer {

	protected static final String TAG = "TitleManager";

	/**
	 * Created eagerly when the class loads, but every view field stays null until init runs, so
	 * calls made earlier throw NullPointerException.
	 */
	private static TitleManager instance = new TitleManager();

	private Activity activity;

	/**
	 * All are looked up in init; setListener attaches a click listener to each except clear_text.
	 */
	private Button break_btn, clear_text, serach_btn, recom_btn, category_btn,
			delete_btn, all_pause, download_btn, send_btn, bt_edit, bt_downloaded,
			bt_downloading;

	/**
	 * Shown for screens 5 and 10 in update, and hidden for 60, so the home layout can appear with
	 * or without the recom and category buttons.
	 */
	private View recom_category_btn_container;

	private AutoCompleteTextView serach_edit;

	// ----------text------------
	private TextView download_title, titleContent;

	/**
	 * titleContainer holds the whole bar; the other three are alternate layouts, and initTitle
	 * with the show methods keeps exactly one of them visible.
	 */
	private RelativeLayout titleContainer, homeContainer, downloadContainer,
			commonContainer;

	/**
	 * Edit-mode toggle flipped by bt_edit_click; the setter changes it without touching text or
	 * the bottom bar.
	 */
	private boolean btn_edit_isCilicked;

	boolean focus = false;

	/**
	 * Private, so getInstance is the only way to reach the object.
	 */
	private TitleManager() {

	}

	/**
	 * Flag 1 gives bt_downloaded white text and bt_downloading grey, each with its own background;
	 * any other value, such as the 2 sent by the bt_downloading listener, reverses the colours and
	 * uses the other two backgrounds.
	 */
	final void changeDownloadTitleBtn(int flag) {
		switch (flag) {
		case 1:
			bt_downloaded.setBackgroundResource(2130837579);
			bt_downloaded.setTextColor(Color.WHITE);
			bt_downloading.setBackgroundResource(2130837581);
			bt_downloading.setTextColor(Color.GRAY);
			break;

		default:
			bt_downloaded.setBackgroundResource(2130837580);
			bt_downloading.setBackgroundResource(2130837582);
			bt_downloading.setTextColor(Color.WHITE);
			bt_downloaded.setTextColor(Color.GRAY);
			break;
		}

	}

	/**
	 * Same scheme as changeDownloadTitleBtn with the same four background ids: 1 highlights
	 * recom_btn, and any other value (2 from the category listener) highlights category_btn.
	 */
	final void changeHomeTitleBtn(int flag) {
		switch (flag) {
		case 1:
			recom_btn.setBackgroundResource(2130837579);
			recom_btn.setTextColor(Color.WHITE);
			category_btn.setBackgroundResource(2130837581);
			category_btn.setTextColor(Color.GRAY);
			break;

		default:
			recom_btn.setBackgroundResource(2130837580);
			category_btn.setBackgroundResource(2130837582);
			category_btn.setTextColor(Color.WHITE);
			recom_btn.setTextColor(Color.GRAY);
			break;
		}

	}

	public static TitleManager getInstance() {
		return instance;
	}

	/**
	 * Hides the three alternate layouts but leaves titleContainer alone, so a show method can then
	 * make just one of them visible.
	 */
	private void initTitle() {

		downloadContainer.setVisibility(View.GONE);
		commonContainer.setVisibility(View.GONE);
		homeContainer.setVisibility(View.GONE);

	}

	private void setListener() {

		// Returning false lets the touch continue to the text field's own handling, so it still
		// takes focus and input after handler1 runs.
		serach_edit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// A view that does not implement TitleBtnHandler just ignores the touch.
				BaseView baseView = UIManager.getInstance().getCurrentView();
				if (baseView instanceof TitleBtnHandler) {
					((TitleBtnHandler) baseView).handler1();
				}
				return false;
			}
		});

		// 点击搜索按钮
		serach_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BaseView baseView = UIManager.getInstance().getCurrentView();
				if (baseView instanceof TitleBtnHandler) {
					((TitleBtnHandler) baseView).handler2();
				}
			}
		});

		// 点击推荐按钮
		recom_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The view is switched first and the tab highlight is updated after it.
				UIManager.getInstance().changView(Home.class, null);
				changeHomeTitleBtn(1);
			}
		});

		// 点击分类按钮
		category_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UIManager.getInstance().changView(CategoryGroup.class, null);
				changeHomeTitleBtn(2);
			}
		});

		// 返回按钮
		break_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UIManager.getInstance().goBack();
			}
		});

		// 删除按钮
		delete_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses handler2 like the search button; update only ever shows delete_btn on
				// screen 90, so the current view decides what handler2 means there.
				BaseView baseView = UIManager.getInstance().getCurrentView();
				if (baseView instanceof TitleBtnHandler) {
					((TitleBtnHandler) baseView).handler2();
				}
			}
		});

		// 跳转到下载列表界面
		download_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIManager.getInstance().changView(DownloadList.class, null);
			}
		});

		// 发表按钮
		send_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseView baseView = UIManager.getInstance().getCurrentView();
				// On the screen whose id is 45 (the same number update uses to show send_btn), the
				// button opens RegistView instead of calling the view's handler.
				if (baseView.getMyId() == 45) {
					UIManager.getInstance().changView(RegistView.class, null);
				} else if (baseView instanceof TitleBtnHandler) {
					((TitleBtnHandler) baseView).handler1();
				}
			}
		});
		// 全部暂停下载
		all_pause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseView baseView = UIManager.getInstance().getCurrentView();
				if (baseView instanceof TitleBtnHandler) {
					((TitleBtnHandler) baseView).handler1();
				}
			}
		});

		bt_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Delegates to the public bt_edit_click so the same toggle can also be started
				// from code.
				bt_edit_click();
			}
		});
		bt_downloaded.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Flag 1 marks the downloaded tab before OffLineView is shown; update case 40 sets
				// the same highlight again.
				changeDownloadTitleBtn(1);
				UIManager.getInstance().changView(OffLineView.class, null);
			}
		});
		bt_downloading.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeDownloadTitleBtn(2);
				UIManager.getInstance().changView(DownloadingView.class, null);
			}
		});

	}

	/**
	 * From false the flag becomes true, the button gets the second text and BottomManager shows
	 * the other bottom bar; from true it goes back. handler2 runs after the flip, so the view sees
	 * the new state through get_Btn_edit_isCilicked.
	 */
	public void bt_edit_click() {
		if (btn_edit_isCilicked) {
			btn_edit_isCilicked = false;
			bt_edit.setText(2131230725);
			BottomManager.getInstrance().showCommonBottom();
		} else {
			btn_edit_isCilicked = true;
			bt_edit.setText(2131230722);
			BottomManager.getInstrance().showOtherBottom();
		}

		BaseView baseView = UIManager.getInstance().getCurrentView();
		if (baseView instanceof TitleBtnHandler) {
			((TitleBtnHandler) baseView).handler2();
		}

	}

	/**
	 * Treated as a string resource id, while the String overload below sets the text as given.
	 */
	public void changeTitle(int title_res) {
		titleContent.setText(title_res);
	}

	public void changeTitle(String title) {
		titleContent.setText(title);

	}

	/**
	 * 设置标题栏可见性
	 * 
	 * @param visiblity 标题栏的可见性
	 */
	public void changeTitleVisiblity(int visiblity) {
		// Checks first so setVisibility is only called when the value actually changes.
		if (titleContainer.getVisibility() != visiblity) {
			titleContainer.setVisibility(visiblity);
		}
	}

	public void changen_all_pause_text(int text) {
		all_pause.setText(text);
	}

	/**
	 * Resets the common layout's optional buttons. all_pause is not in this set, since it belongs
	 * to the download layout.
	 */
	public void clearTitleBtnVisiblity() {
		send_btn.setVisibility(View.GONE);
		delete_btn.setVisibility(View.GONE);
		download_btn.setVisibility(View.GONE);
	}

	public Button getHomeClear_text() {
		return clear_text;
	}

	public Button getHomeSerach_btn() {
		return serach_btn;
	}

	public AutoCompleteTextView getHomeSerach_edit() {
		return serach_edit;
	}

	public Button getSend_btn() {
		return send_btn;
	}

	public boolean get_Btn_edit_isCilicked() {
		return btn_edit_isCilicked;
	}

	/**
	 * Needs an activity whose layout holds every id below. A missing id leaves that field null,
	 * and setListener then fails on it.
	 */
	public void init(Activity activity) {
		this.activity = activity;
		// ------titile------
		titleContainer = (RelativeLayout) activity
				.findViewById(R.id.rl_titleContainer);
		commonContainer = (RelativeLayout) activity
				.findViewById(R.id.rl_title_common);
		homeContainer = (RelativeLayout) activity
				.findViewById(R.id.rl_title_search);
		downloadContainer = (RelativeLayout) activity
				.findViewById(R.id.rl_downloadTitle);
		// ------homeTitle------

		serach_edit = (AutoCompleteTextView) activity
				.findViewById(R.id.home_search_edit);
		recom_category_btn_container = activity
				.findViewById(R.id.recom_category_btn_container);
		clear_text = (Button) activity.findViewById(R.id.clear_text);
		serach_btn = (Button) activity.findViewById(R.id.search_btn);
		recom_btn = (Button) activity.findViewById(R.id.recom_btn);
		category_btn = (Button) activity.findViewById(R.id.category_btn);

		// ------downloadTitile------
		all_pause = (Button) activity.findViewById(R.id.btn_all_pause);
		download_title = (TextView) activity.findViewById(R.id.download_title);
		bt_edit = (Button) activity.findViewById(R.id.bt_edit);
		bt_downloaded = (Button) activity.findViewById(R.id.bt_offline);
		bt_downloading = (Button) activity.findViewById(R.id.bt_downloading);
		// ------commonTitile------
		titleContent = (TextView) activity.findViewById(R.id.tv_titleContent);
		break_btn = (Button) activity.findViewById(R.id.bt_commonBack);
		delete_btn = (Button) activity.findViewById(R.id.btn_delete);
		download_btn = (Button) activity.findViewById(R.id.download_btn);
		send_btn = (Button) activity.findViewById(R.id.sent_btn);

		// Must come after all lookups, since it uses every button field.
		setListener();
	}

	public void set_Btn_edit_isCilicked(boolean isCilicked) {
		btn_edit_isCilicked = isCilicked;
	}

	public void set_bt_all_pause_enable(boolean enabled) {
		all_pause.setEnabled(enabled);
	}

	public void set_bt_edit_enable(boolean enabled) {
		bt_edit.setEnabled(enabled);
	}

	public void set_bt_edit_text(int text) {
		bt_edit.setText(text);
	}

	public void set_delete_btn_visibility(int visibility) {
		delete_btn.setVisibility(visibility);
	}

	/**
	 * Maps false to GONE rather than INVISIBLE, so the hidden button gives up its space in the
	 * layout.
	 */
	public void set_download_btn_visible(boolean visible) {
		int visibility = visible ? View.VISIBLE : View.GONE;
		download_btn.setVisibility(visibility);
	}

	public void set_send_btn_visibility(int visibility) {
		send_btn.setVisibility(visibility);
	}

	/**
	 * Like the other two show methods, it does not change titleContainer, so callers make the bar
	 * visible themselves.
	 */
	public void showCommonTitle() {
		initTitle();
		commonContainer.setVisibility(View.VISIBLE);
	}

	public void showDownloadTitle() {
		initTitle();
		downloadContainer.setVisibility(View.VISIBLE);
	}

	public void showHomeTitle() {
		initTitle();
		homeContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Only data whose toString is all digits is handled, so null, negative or other text is
	 * ignored. A digit string too large for an int makes parseInt throw NumberFormatException.
	 * Example: the Integer 20 becomes "20", which resets the buttons, shows the bar and the common
	 * layout, then shows download_btn.
	 */
	@Override
	public void update(Observable observable, Object data) {

		// 根据界面编号切换标题栏
		if (data != null && StringUtils.isNumeric(data.toString())) {
			int id = Integer.parseInt(data.toString());
			switch (id) {
			// Hides the whole bar but leaves the inner layouts as they were, so the last one shows
			// again when the bar comes back.
			case 0:
			case 30:
			case 85:

				changeTitleVisiblity(View.GONE);
				break;
			// Screens 5 and 10 differ only in which home tab is highlighted.
			case 5:
				recom_category_btn_container.setVisibility(View.VISIBLE);
				changeHomeTitleBtn(1);
				changeTitleVisiblity(View.VISIBLE);
				showHomeTitle();
				break;
			case 10:
				recom_category_btn_container.setVisibility(View.VISIBLE);
				changeHomeTitleBtn(2);
				changeTitleVisiblity(View.VISIBLE);
				showHomeTitle();
				break;
			case 15:
				clearTitleBtnVisiblity();
				changeTitleVisiblity(View.VISIBLE);
				showCommonTitle();
				break;
			case 20:

				clearTitleBtnVisiblity();
				changeTitleVisiblity(View.VISIBLE);
				showCommonTitle();
				// Set after clearTitleBtnVisiblity, so this button stays visible after the reset.
				download_btn.setVisibility(View.VISIBLE);
				break;
			case 25:
				clearTitleBtnVisiblity();
				changeTitleVisiblity(View.VISIBLE);
				showCommonTitle();
				break;

			// Screens 35 and 40 share the download layout; only 35 keeps all_pause, and 40 also
			// highlights the downloaded tab.
			case 35:
				changeTitleVisiblity(View.VISIBLE);
				download_title.setText(2131230788);
				showDownloadTitle();
				all_pause.setVisibility(View.VISIBLE);
				break;
			case 40:
				changeTitleVisiblity(View.VISIBLE);
				download_title.setText(2131230787);
				showDownloadTitle();
				all_pause.setVisibility(View.GONE);
				changeDownloadTitleBtn(1);
				break;
			// These send-button screens skip clearTitleBtnVisiblity, so delete_btn and
			// download_btn keep whatever visibility they had before.
			case 45:
				titleContent.setText(2131230732);
				changeTitleVisiblity(View.VISIBLE);
				send_btn.setText(2131230731);
				send_btn.setVisibility(View.VISIBLE);
				showCommonTitle();
				break;
			case 50:
				titleContent.setText(2131230731);
				changeTitleVisiblity(View.VISIBLE);
				showCommonTitle();
				break;
			case 55:
				titleContent.setText(2131230789);
				changeTitleVisiblity(View.VISIBLE);
				showCommonTitle();
				break;
			// Home layout without the recom and category buttons.
			case 60:
				recom_category_btn_container.setVisibility(View.GONE);
				changeTitleVisiblity(View.VISIBLE);
				showHomeTitle();
				break;
			case 65:
				send_btn.setText(2131230798);
				send_btn.setVisibility(View.VISIBLE);
				titleContent.setText(2131230733);
				changeTitleVisiblity(View.VISIBLE);
				showCommonTitle();
				break;
			case 70:
				titleContent.setText(2131230793);
				changeTitleVisiblity(View.VISIBLE);
				showCommonTitle();
				break;
			case 75:
				send_btn.setText(2131230799);
				send_btn.setVisibility(View.VISIBLE);
				titleContent.setText(2131230794);
				changeTitleVisiblity(View.VISIBLE);
				showCommonTitle();
				break;
			case 80:
				titleContent.setText(2131230830);
				changeTitleVisiblity(View.VISIBLE);
				showCommonTitle();
				break;
			case 90:
				clearTitleBtnVisiblity();
				send_btn.setText(2131230722);
				titleContent.setText(2131230790);
				changeTitleVisiblity(View.VISIBLE);
				showCommonTitle();
				// Shown last, after the reset, so delete_btn is the one visible optional button
				// here.
				delete_btn.setVisibility(View.VISIBLE);
				break;
			// An unknown number leaves the bar exactly as it was.
			default:
				break;
			}

		}

	}

}
