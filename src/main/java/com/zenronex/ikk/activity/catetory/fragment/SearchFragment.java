/*
 * Runs a course search screen: a keyword typed, picked from the suggestion list or spoken is
 * passed to doSearch, which hides the keyboard, resets paging and view visibility, then starts
 * LoadResultsTask, while SearchTask is started separately with a mode and keyword (mode 3 on each
 * submit, mode 1 with a null keyword on the first resume). A sort popup anchored under the search
 * bar sets sortKey and sortType together and reruns the stored keyword from page one. The listener
 * and task helper classes each receive this fragment and work on its shared fields (searchKeyword,
 * sortKey, pageNumber, results, ignoreTextChange). The activity field is set in onAttach and
 * cleared in onDetach, which is why most entry points first return when it is null or finishing.
 */
package com.zenronex.ikk.activity.catetory.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.voicerecognition.android.ui.BaiduASRDigitalDialog;
import com.baidu.voicerecognition.android.ui.DialogRecognitionListener;
import com.zenronex.ikk.Config;
import com.zenronex.ikk.R;
import com.zenronex.ikk.VoiceConfig;
import com.zenronex.ikk.activity.abase.ToolBarSearchFragment;
import com.zenronex.ikk.activity.course.CourseDetailActivity;
import com.zenronex.ikk.bean.CourseInfo;
import com.zenronex.ikk.stat.ActionRecorder;
import com.zenronex.ikk.stat.StatEvent;
import com.zenronex.ikk.util.DensityUtil;
import com.zenronex.ikk.util.LogUtil;
import com.zenronex.ikk.view.custom.CategoryRadioGroup;
import com.zenronex.ikk.view.custom.LoadingFooterLayout;
import com.zenronex.ikk.view.empty.EmptyLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.apache.commons.lang3.StringUtils;

public class SearchFragment extends ToolBarSearchFragment implements
		View.OnTouchListener, AdapterView.OnItemClickListener {

	int lastVisibleItem;

	int totalItemCount;

	ListView resultList, suggestList;

	protected SearchResultAdapter resultAdapter;

	SuggestAdapter suggestAdapter;

	private CategoryRadioGroup categoryGroup;

	TextView cancelText;

	View backView;

	LoadingFooterLayout footerLayout;

	private InputMethodManager inputManager;

	private DialogRecognitionListener voiceListener;

	/**
	 * Rows shown in resultList; onItemClick casts each entry to CourseInfo, and clearResults
	 * empties it in place before a new search.
	 */
	List results = null;

	private PopupWindow sortPopup;

	private View sortOverlay, sortButton;

	View loadingView, initialView, categoryPanel, categoryLayout,
			dropDownAnchor;

	/**
	 * Holds the five sort options in the same order as sortType 0 to 4, so
	 * updateSortTabs(sortType) can highlight the active one by index.
	 */
	private TextView[] sortItems;

	private ImageView arrowIcon;

	TextView sortLabelView;

	protected String logTag = "SearchView";

	String lastKeyword;

	private View sortPanel;

	View maskView;

	/**
	 * Replaced on every doSearch call; searchCurrent reads it back when a sort change or retry
	 * reruns the query.
	 */
	protected String searchKeyword = "*&^$@@$%^&&*^^^#";

	/**
	 * Null means the default composite order; otherwise it holds student, time, cost or costdesc,
	 * and it is always changed together with sortType in onClick and onItemClick.
	 */
	protected String sortKey = null;

	/**
	 * Set to false just before a suggestion click writes the chosen word into searchEdit.
	 */
	protected boolean ignoreTextChange = true;

	private boolean firstSearch = true;

	protected boolean resultsShown;

	/**
	 * Page size and page number for result loading; doSearch puts pageNumber back to 1 so each new
	 * query starts from the first page.
	 */
	protected int pageSize = 15;

	protected int pageNumber = 1;

	/**
	 * When true, onResume only records the visit and skips the first-resume setup and the paused
	 * reset.
	 */
	public boolean disabled = false;

	private boolean firstResume = true;

	/**
	 * Indexed by suggestList positions, so its order must match what suggestAdapter shows.
	 */
	ArrayList suggestWords = new ArrayList();

	Activity activity;

	ArrayList hotWords;

	/**
	 * 语音搜索对话框
	 */
	private BaiduASRDigitalDialog voiceDialog = null;
	private int voiceTheme = VoiceConfig.theme;

	ArrayList tabViews;

	ArrayList history = new ArrayList();

	EmptyLayout emptyLayout;

	boolean finished = false;

	/**
	 * Screen height less 130 dp, computed once in initViews.
	 */
	private int listHeight;

	/** 排序方式：综合排序(默认)：0，销量:1，最新:2 价格升序：3，价格降序：4 */
	private int sortType = 0;

	/**
	 * True between onPause and the next full onResume; while set, a missing course item is ignored
	 * without a toast.
	 */
	boolean paused;

	/**
	 * Colors the tab at index teal and every other tab grey; an index outside 0 to 4 leaves all
	 * five grey. For example updateSortTabs(3) highlights sortItems[3], the ascending-price
	 * option.
	 */
	private void updateSortTabs(int index) {
		int tabCount = sortItems.length;
		for (int i = 0; i < tabCount; i++) {

			if (index == i) {
				sortItems[i].setTextColor(Color.rgb(0, 171, 154));
			} else {
				sortItems[i].setTextColor(Color.rgb(136, 136, 136));
			}
		}
	}

	/**
	 * Starts a SearchTask for the given mode and keyword; onClick and the suggestion click pass 3
	 * with the submitted word, onResume passes 1 with null.
	 */
	private void requestSearch(int mode, String keyword) {
		new SearchTask(this, this, mode, keyword).execute();
	}

	/**
	 * Rebuilds the category group with one radio button per string, using the list index as the
	 * view id so a checked id maps straight back to its list position; a null or empty list leaves
	 * the group and its visibility unchanged.
	 */
	private void showCategories(Context context, ArrayList list) {
		if (list != null && list.size() != 0) {
			categoryGroup.setVisibility(View.VISIBLE);
			categoryGroup.removeAllViews();
			categoryGroup.setHorizontalSpacing(DensityUtil.dip2px(15.0F));
			categoryGroup.setVerticalSpacing(DensityUtil.dip2px(8.0F));
			int size = list.size();
			for (int i = 0; i < size; i++) {
				RadioButton button = new RadioButton(context);
				button.setId(i);
				// An empty BitmapDrawable draws nothing, replacing the default radio circle so
				// only the padded text and background show.
				button.setButtonDrawable(new BitmapDrawable());
				int horizontalPadding = DensityUtil.dip2px(20.0F);
				int verticalPadding = DensityUtil.dip2px(11.0F);
				button.setPadding(horizontalPadding, verticalPadding,
						horizontalPadding, verticalPadding);
				button.setBackgroundResource(2130838149);
				button.setTextColor(getResources().getColor(2131099816));
				button.setText((CharSequence) list.get(i));
				button.setGravity(Gravity.CENTER);
				button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
				categoryGroup.addView(button);
			}
		}
	}

	/**
	 * The root view gets this fragment as touch listener so onTouch can hide the keyboard when the
	 * layout_search root is touched.
	 */
	@Override
	protected View createContentView(LayoutInflater inflater,
			android.view.ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.view_search1, null);

		view.setOnTouchListener(this);

		initViews(view);

		return view;
	}

	/**
	 * Does nothing once the fragment is finished or detached. With loadMore false the footer is
	 * told it cannot load and loadResults(true) clears old rows; with true the footer can load and
	 * old rows are kept. For example doSearch("java", false) sets pageNumber 1, stores "java" and
	 * starts LoadResultsTask with needClear true.
	 */
	private void doSearch(String keyword, boolean loadMore) {
		if (finished || activity == null || activity.isFinishing()) {
			return;
		}

		// 隐藏软键盘
		inputManager.hideSoftInputFromWindow(activity.getWindow()
				.getDecorView().getWindowToken(), 0);

		StatEvent.onEvent(activity.getApplicationContext(), "搜索结果页");

		if (loadMore) {
			// 重置加载状态为加载
			footerLayout.setCanLoad(true);
		} else {
			footerLayout.setCanLoad(false);
		}

		// Clears rows first so stale results from the previous keyword never sit under the new one
		// while loading.
		clearResults(false);
		resultsShown = true;

		initialView.setVisibility(View.GONE);
		maskView.setVisibility(View.VISIBLE);

		// Keeps the keyboard hidden and pans rather than resizes, so the result list layout does
		// not jump when focus returns to the edit box.
		activity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		pageNumber = 1;

		this.searchKeyword = keyword;
		// 以提交一次正确搜索
		if (firstSearch) {
			firstSearch = false;
		}

		loadResults(!loadMore);
	}

	private void loadResults(boolean needClear) {
		// 搜索
		new LoadResultsTask(this, this, needClear).execute();
	}

	/**
	 * Returns when the window's soft input mode is exactly STATE_VISIBLE; otherwise
	 * ShowKeyboardTask runs once after 300 ms on the Timer's own background thread, not the UI
	 * thread.
	 */
	final void scheduleShowKeyboard() {
		if (activity == null
				|| activity.getWindow().getAttributes().softInputMode == (WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)) {
			return;
		}
		Timer timer = new Timer();
		timer.schedule(new ShowKeyboardTask(this), 300);
	}

	/**
	 * Reruns the stored keyword; all callers here pass false, which means a fresh first-page
	 * search that clears the list.
	 */
	private void searchCurrent(boolean needClear) {
		doSearch(searchKeyword, needClear);
	}

	/**
	 * Wires the four tabs to TabClickListener and looks up the category panel and group; it must
	 * run before bindListeners, which attaches a listener to categoryGroup.
	 */
	private void bindCategoryViews() {

		int[] tabs = { R.id.tv_tab_1, R.id.tv_tab_2, R.id.tv_tab_3,
				R.id.tv_tab_4 };

		tabViews = new ArrayList();
		int n = tabs.length;
		for (int i = 0; i < n; i++) {
			TextView tabView = (TextView) initialView.findViewById(tabs[i]);
			tabViews.add(tabView);
			tabView.setOnClickListener(new TabClickListener(this, tabView));
		}
		categoryPanel = initialView.findViewById(R.id.tab_panel);
		categoryPanel.setVisibility(View.GONE);
		categoryLayout = initialView.findViewById(R.id.category_panel);
		categoryGroup = (CategoryRadioGroup) categoryLayout
				.findViewById(R.id.category_group);

		((TextView) initialView.findViewById(2131296802))
				.setOnClickListener(new CancelClickListener(this));
	}

	/**
	 * Clears the search box, dismisses any previous dialog so only one is open, then builds a new
	 * recognition dialog from VoiceConfig values. Results arrive through voiceListener, which
	 * initViews creates, so this must not run before initViews.
	 */
	private void startVoiceSearch() {

		if (activity == null || activity.isFinishing()) {
			return;
		}

		if (searchEdit != null) {
			searchEdit.setText(null);
		}
		voiceTheme = VoiceConfig.theme;

		if (voiceDialog != null) {
			voiceDialog.dismiss();
		}

		Bundle params = new Bundle();
		params.putString("open_api_key", "YOUR_API_KEY");
		params.putString("open_secret_key", "YOUR_SECRET_KEY");
		params.putInt("BaiduASRDigitalDialog_theme", VoiceConfig.theme);

		voiceDialog = new BaiduASRDigitalDialog(activity, params);
		voiceDialog.setDialogRecognitionListener(voiceListener);

		voiceDialog.getParams().putInt("prop", VoiceConfig.prop);
		voiceDialog.getParams().putString("language",
				VoiceConfig.language());
		voiceDialog.getParams().putBoolean("start_tone_enable",
				VoiceConfig.startToneEnabled);
		voiceDialog.getParams().putBoolean("end_tone_enable",
				VoiceConfig.endToneEnabled);
		voiceDialog.getParams().putBoolean("tips_tone_enable",
				VoiceConfig.tipsToneEnabled);

		voiceDialog.show();
		// The dismiss listener is attached after show, so it is set on the live dialog instance
		// just created above.
		voiceDialog.setOnDismissListener(new VoiceDismissListener(this));

		StatEvent.onEvent(activity.getApplicationContext(),
				"语音搜索点击");
	}

	/**
	 * Acts only when a result list exists; besides emptying it, it refreshes the adapter and hides
	 * the loading view.
	 */
	private void clearResults(boolean keepKeyword) {
		if (results != null) {
			results.clear();
			resultAdapter.notifyDataSetChanged();
			loadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * Consumes touches on the layout_search root to close the keyboard; touches on any other view
	 * fall through.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.layout_search) {
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			return true;
		}
		return false;
	}

	/**
	 * Builds the full-screen sort popup once; taps outside the five options land on
	 * outside_sort_view, whose click goes to onClick, since the popup itself is neither focusable
	 * nor outside-touchable.
	 */
	@SuppressLint("ResourceAsColor")
	void initSortPopup() {
		if (activity == null)
			return;
		// 初始化排序弹窗
		View parent = LayoutInflater.from(activity).inflate(
				R.layout.layout_search_sort, null);

		FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		parent.setLayoutParams(layoutParam);
		sortOverlay = parent.findViewById(R.id.outside_sort_view);
		sortOverlay.setOnClickListener(this);

		// The array is reused when this runs again, and all five slots are refilled from the new
		// layout.
		if (sortItems == null) {
			sortItems = new TextView[5];
		}

		sortItems[0] = (TextView) parent.findViewById(R.id.tv_composite);
		sortItems[1] = (TextView) parent.findViewById(R.id.tv_student);
		sortItems[2] = (TextView) parent.findViewById(R.id.tv_time);
		sortItems[3] = (TextView) parent.findViewById(R.id.tv_price);
		sortItems[4] = (TextView) parent.findViewById(R.id.tv_pricedown);

		sortItems[0].setOnClickListener(this);
		sortItems[1].setOnClickListener(this);
		sortItems[2].setOnClickListener(this);
		sortItems[3].setOnClickListener(this);
		sortItems[4].setOnClickListener(this);

		sortPopup = new PopupWindow(parent, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, false);
		BitmapDrawable cd = new BitmapDrawable();
		sortPopup.setBackgroundDrawable(cd);
		sortPopup.setOutsideTouchable(false);
		sortPopup.setTouchable(true);
		sortPopup.setFocusable(false);
		sortPopup.update();
	}

	/**
	 * Resolves views, then sets up the popup, category views, listeners and keyboard in that
	 * order; bindListeners depends on bindCategoryViews, and the keyboard task is scheduled only
	 * after inputManager is set.
	 */
	protected void initViews(View view) {

		sortPanel = view.findViewById(R.id.sort_panel);

		cancelText = (TextView) view.findViewById(R.id.tv_cancel);
		sortButton = view.findViewById(R.id.sort_button);
		sortLabelView = (TextView) view.findViewById(R.id.sort_tv);
		arrowIcon = (ImageView) view.findViewById(R.id.iv_drop);

		// The clear button starts visible but disabled; the cancel path disables it again after
		// emptying the text.
		clearButton.setVisibility(View.VISIBLE);
		clearButton.setOnClickListener(this);
		clearButton.setEnabled(false);

		maskView = view.findViewById(R.id.overlay);
		initialView = view.findViewById(R.id.initial_view);

		loadingView = view.findViewById(R.id.loading_view);
		emptyLayout = (EmptyLayout) view.findViewById(R.id.list_empty);

		dropDownAnchor = view.findViewById(R.id.anchor);

		resultList = (ListView) view.findViewById(R.id.result_list);
		suggestList = (ListView) view.findViewById(R.id.suggest_list);

		resultList.setOnItemClickListener(this);
		suggestList.setOnItemClickListener(this);

		menuView.setVisibility(View.GONE);

		// The footer is added as a non-selectable extra row after the results, so it sits at
		// position results.size(), which onItemClick skips.
		footerLayout = new LoadingFooterLayout(getActivity());
		footerLayout.setBackgroundResource(R.color.page_background);
		resultList.addFooterView(footerLayout, null, false);

		backView = view.findViewById(R.id.index_button);
		backView.setOnClickListener(new BackClickListener(this));

		// 添加结果查看更多响应
		resultList.setOnScrollListener(new ResultScrollListener2(this));

		voiceListener = new VoiceRecognitionListener(this);

		// 初始化排序窗
		initSortPopup();

		bindCategoryViews();

		// For example on a 1920 px screen where dip2px(130) gives 390 px, listHeight is 1530.
		listHeight = Config.screenHeight - DensityUtil.dip2px(130.0F);

		bindListeners(view);
		searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchEdit.setFocusable(true);
		searchEdit.requestFocus();
		searchEdit.setFocusableInTouchMode(true);
		searchEdit.setOnTouchListener(new SearchTouchListener(this));

		inputManager = (InputMethodManager) getActivity()
				.getApplicationContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
		scheduleShowKeyboard();
	}

	/**
	 * Attaches the category, text, editor-action and button listeners; the buttons all route to
	 * onClick by view id.
	 */
	protected void bindListeners(View view) {
		// 分类
		categoryGroup.setOnCheckedChangeListener(new CategoryCheckListener(
				this));
		searchEdit.addTextChangedListener(new SearchTextWatcher(this));
		searchEdit
				.setOnEditorActionListener(new EditorActionListener(this));

		// 监听按钮事件
		speakButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);

		sortButton.setOnClickListener(this);

		emptyLayout.setOnClickListener(this);
	}

	@Override
	protected boolean hasSearchBar() {
		return true;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	/**
	 * If the sort popup is open, closes it with the slide-out animation, restores the button look
	 * and consumes the back press; otherwise the parent handles it.
	 */
	@Override
	public boolean onBackPressed() {
		if (sortPopup != null) {
			if (sortPopup.isShowing()) {
				sortPopup.dismiss();
				sortButton.setBackgroundColor(getResources().getColor(
						R.color.search_sort_normal_bg));
				sortLabelView.setTextColor(getResources().getColor(
						R.color.popupview_tv_text));
				arrowIcon.setBackgroundResource(R.drawable.arrow_down);

				// 排序框 动画 渐渐消失
				Animation animation = AnimationUtils.loadAnimation(
						getActivity(), R.anim.anim_sort_out);
				sortPanel.startAnimation(animation);
				sortPanel.setVisibility(View.GONE);

				return true;
			} else {
				return super.onBackPressed();
			} // end if
		}
		return super.onBackPressed();
	}

	/**
	 * Dispatches every click registered with this fragment by view id.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.search_button:
			// 进去搜索
			ActionRecorder.record(0, 146);
			String keyword = searchEdit.getText()
					.toString().trim();
			// A blank or whitespace-only keyword only shows a toast; otherwise sorting goes back
			// to composite before the new search so a previous sort choice is not carried over.
			if (StringUtils.isNotBlank(keyword)) {
				emptyLayout.setVisibility(View.GONE);
				requestSearch(3, keyword);

				sortKey = null;
				sortType = 0;
				updateSortTabs(sortType);
				sortLabelView.setText(R.string.search_sort_and);
				doSearch(keyword, false);
			} else {
				showToast("请输入搜索关键词");
			}

			// Runs whether or not the keyword was blank, so submitting always closes an open sort
			// popup.
			if (sortPopup.isShowing()) {
				sortPopup.dismiss();
				sortButton.setBackgroundColor(getResources().getColor(
						R.color.search_sort_normal_bg));

				sortLabelView.setTextColor(getResources().getColor(
						R.color.popupview_tv_text));

				arrowIcon.setBackgroundResource(R.drawable.arrow_down);

				// 开始隐藏动画
				Animation animation = AnimationUtils.loadAnimation(
						activity, R.anim.anim_sort_out);
				sortPanel.startAnimation(animation);
				sortPanel.setVisibility(View.GONE);
			}
			break;
		// Returns to the initial view: clears the text, hides the drop-down anchor, closes the
		// sort popup if open and hides the keyboard.
		case R.id.iv_cancel:

			// 取消进入底层页面
			if (activity != null && !activity.isFinishing()) {
				searchEdit.getText().clear();
				dropDownAnchor.setVisibility(View.GONE);
				clearButton.setEnabled(false);

				if (sortPopup != null && sortPopup.isShowing()) {
					sortPopup.dismiss();
					sortButton.setBackgroundColor(getResources().getColor(
							R.color.search_sort_normal_bg));

					sortLabelView.setTextColor(getResources().getColor(
							R.color.popupview_tv_text));

					arrowIcon.setBackgroundResource(R.drawable.arrow_down);

					Animation animation = AnimationUtils.loadAnimation(
							activity, R.anim.anim_sort_out);
					sortPanel.startAnimation(animation);
					sortPanel.setVisibility(View.GONE);
				}
				// 隐藏软键盘
				inputManager.hideSoftInputFromWindow(activity.getWindow()
						.getDecorView().getWindowToken(), 0);

				initialView.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.speak_button:
			startVoiceSearch();
			break;
		// Tapping the empty or error layout shows it in error type 2 and retries the stored
		// keyword.
		case R.id.list_empty:
			emptyLayout.setVisibility(View.VISIBLE);
			emptyLayout.setErrorType(2);
			searchCurrent(false);
			break;
		case 2131296575:
			searchCurrent(false);
			break;
		case R.id.outside_sort_view:
			if (sortPopup != null && sortPopup.isShowing()) {
				sortPopup.dismiss();
				sortButton.setBackgroundColor(getResources().getColor(
						R.color.search_sort_normal_bg));

				sortLabelView.setTextColor(getResources().getColor(
						R.color.popupview_tv_text));

				arrowIcon.setBackgroundResource(R.drawable.arrow_down);

				Animation animation = AnimationUtils.loadAnimation(activity,
						R.anim.anim_sort_out);
				sortPanel.startAnimation(animation);
				sortPanel.setVisibility(View.GONE);

			}
			break;
		// Each of the five sort cases follows the same steps: close the popup, set sortKey and
		// sortType, highlight the tab, relabel the button, rerun the stored keyword from page one
		// and log the choice. For example tv_price sets cost and 3, so updateSortTabs highlights
		// index 3.
		case R.id.tv_composite:
			sortPopup.dismiss();
			sortButton.setBackgroundColor(getResources().getColor(
					R.color.search_sort_normal_bg));
			arrowIcon.setBackgroundResource(R.drawable.arrow_down);
			sortPanel.setVisibility(View.GONE);

			sortKey = null;
			sortType = 0;
			updateSortTabs(sortType);
			sortLabelView.setText(R.string.search_sort_and);
			sortLabelView.setTextColor(getResources().getColor(
					R.color.popupview_tv_text));

			searchCurrent(false);

			StatEvent.onEvent(activity.getApplicationContext(),
					"排序按钮点击");
			break;
		case R.id.tv_student:
			sortPopup.dismiss();

			sortButton.setBackgroundColor(getResources().getColor(
					R.color.search_sort_normal_bg));
			arrowIcon.setBackgroundResource(R.drawable.arrow_down);
			sortPanel.setVisibility(View.GONE);
			sortKey = "student";
			sortType = 1;
			updateSortTabs(sortType);
			sortLabelView.setText(R.string.search_sort_student);
			sortLabelView.setTextColor(getResources().getColor(
					R.color.popupview_tv_text));
			searchCurrent(false);

			StatEvent.onEvent(activity.getApplicationContext(),
					"销量排序按钮点击");
			break;
		case R.id.tv_time:
			sortPopup.dismiss();
			sortButton.setBackgroundColor(getResources().getColor(
					R.color.search_sort_normal_bg));
			arrowIcon.setBackgroundResource(R.drawable.arrow_down);
			sortPanel.setVisibility(View.GONE);

			sortKey = "time";
			sortType = 2;
			updateSortTabs(sortType);
			sortLabelView.setText(R.string.search_sort_time);
			sortLabelView.setTextColor(getResources().getColor(
					R.color.popupview_tv_text));
			searchCurrent(false);

			StatEvent.onEvent(activity.getApplicationContext(),
					"最新排序按钮点击");
			break;
		case R.id.tv_price:
			sortPopup.dismiss();
			sortButton.setBackgroundColor(getResources().getColor(
					R.color.search_sort_normal_bg));
			arrowIcon.setBackgroundResource(R.drawable.arrow_down);
			sortPanel.setVisibility(View.GONE);

			sortKey = "cost";
			sortType = 3;
			updateSortTabs(sortType);
			sortLabelView.setText(R.string.search_sort_price_up);
			sortLabelView.setTextColor(getResources().getColor(
					R.color.popupview_tv_text));
			searchCurrent(false);

			StatEvent.onEvent(activity.getApplicationContext(),
					"价格升序按钮点击");
			break;
		case R.id.tv_pricedown:
			sortPopup.dismiss();
			sortButton.setBackgroundColor(getResources().getColor(
					R.color.search_sort_normal_bg));
			arrowIcon.setBackgroundResource(R.drawable.arrow_down);
			sortPanel.setVisibility(View.GONE);

			sortKey = "costdesc";
			sortType = 4;
			updateSortTabs(sortType);
			sortLabelView.setText(R.string.search_sort_price_down);
			sortLabelView.setTextColor(getResources().getColor(
					R.color.popupview_tv_text));
			searchCurrent(false);

			StatEvent.onEvent(activity.getApplicationContext(),
					"价格降序按钮点击");

			break;
		// Toggles the popup: when open, closes it with the out animation; when closed, flips the
		// arrow up, recolors the button and opens the popup under dropDownAnchor with the current
		// sortType highlighted.
		case R.id.sort_button:

			if (sortPopup.isShowing()) {
				// 关闭窗口
				sortPopup.dismiss();
				sortLabelView.setTextColor(getResources().getColor(
						R.color.popupview_tv_text));

				sortButton.setBackgroundColor(getResources().getColor(
						R.color.search_sort_normal_bg));
				arrowIcon.setBackgroundResource(R.drawable.arrow_down);
				// 开始隐藏动画
				Animation animation = AnimationUtils.loadAnimation(activity,
						R.anim.anim_sort_out);
				sortPanel.startAnimation(animation);
				sortPanel.setVisibility(View.GONE);
			} else {
				arrowIcon.setBackgroundResource(R.drawable.arrow_up);
				sortLabelView.setTextColor(getResources().getColor(
						R.color.tab_indicator_color));

				// 设置颜色
				sortButton.setBackgroundColor(getResources().getColor(
						R.color.sort_button_point));
				maskView.setBackgroundColor(getResources().getColor(
						R.color.search_sort_normal_bg));
				// 弹出窗口
				sortPopup.showAsDropDown(dropDownAnchor, 0, 0);
				updateSortTabs(sortType);

				// 给出动画
				Animation animation = AnimationUtils.loadAnimation(activity,
						R.anim.anim_sort_in);
				sortPanel.startAnimation(animation);
				sortPanel.setVisibility(View.VISIBLE);
			}

			break;
		default: {
			break;
		}

		}// end switch
	}

	/**
	 * Clearing activity here makes the null checks in doSearch, onItemClick and the other entry
	 * points return early after detach.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		activity = null;
	}

	/**
	 * Ignores clicks once the host activity is gone or finishing.
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {

		if (activity == null || activity.isFinishing()) {
			// 防止界面销毁
			return;
		}

		switch (parent.getId()) {
		case R.id.suggest_list:
			StatEvent.onEvent(activity.getApplicationContext(),
					"联想词点击");
			suggestList.setVisibility(View.GONE);

			// The suggestion at the clicked position is written into the box, sorting is reset to
			// composite and a first-page search is run for it.
			String suggest = (String) suggestWords
					.get(position);
			if (StringUtils.isNotBlank(suggest)) {
				requestSearch(3, suggest);
				ignoreTextChange = false;
				searchEdit.setText(suggest);
				searchEdit.setSelection(suggest.length());
				sortKey = null;
				sortType = 0;
				updateSortTabs(sortType);
				sortLabelView.setText(R.string.search_sort_and);
				doSearch(suggest, false);
			}
			break;
		case R.id.result_list:
			// Position equal to results.size() is the loading footer row, which has no course
			// behind it.
			if (results == null || position == results.size()) {
				// 多一项
				return;
			}

			// Chooses the analytics event from sortKey; a null key counts as the composite order.
			if (sortKey == null) {
				StatEvent.onEvent(activity.getApplicationContext(),
						"综合排序点击搜索结果");
			} else if (sortKey == "student") {
				StatEvent.onEvent(
						activity.getApplicationContext(), "销量排序点击搜索结果");
			} else if (sortKey == "cost") {
				StatEvent.onEvent(activity.getApplicationContext(),
						"价格升序点击搜索结果");
			} else if (sortKey == "costdesc") {
				StatEvent.onEvent(activity.getApplicationContext(),
						"价格降序点击搜索结果");
			} else if (sortKey == "time") {
				StatEvent.onEvent(activity.getApplicationContext(),
						"最新排序点击搜索结果");
			}

			CourseInfo item = (CourseInfo) results
					.get(position);
			if (item != null) {
				// 统计
				ActionRecorder.recordJump(0, 149);

				Intent intent = new Intent(activity, CourseDetailActivity.class);
				intent.putExtra("BUNDLE_KEY_COURSEID", item.getCourseId());
				intent.putExtra("BUNDLE_KEY_SID", item.getSid());
				// Started through the host activity, so the result with request code 256 is
				// delivered to the activity's onActivityResult, not to this fragment.
				getActivity().startActivityForResult(intent, 256);

				LogUtil.log(logTag,
						activity + "," + this);
			} else if (!paused) {
				showToast(R.string.not_found_course);
			}
			break;
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		paused = true;
	}

	/**
	 * Records every resume, but the screen reset and the initial mode-1 request happen only once;
	 * a true is_voice argument then opens voice search immediately.
	 */
	@Override
	public void onResume() {
		super.onResume();

		ActionRecorder.record(0, 0);

		if (disabled || activity == null) {
			return;
		}

		if (firstResume) {

			firstResume = false;

			StatEvent.onEvent(activity,
					"搜索页面");

			searchEdit.getText().clear();

			maskView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
			initialView.setVisibility(View.VISIBLE);
			categoryLayout.setVisibility(View.GONE);
			categoryPanel.setVisibility(View.GONE);
			requestSearch(1, null);

			Bundle bundle = getArguments();
			if (bundle != null) {
				// 是否语音搜索
				boolean isVoice = bundle.getBoolean("is_voice");
				if (isVoice) {
					startVoiceSearch();
				}
			}
		}
		paused = false;
	}

	@Override
	protected boolean hasVoiceButton() {
		return true;
	}

}
