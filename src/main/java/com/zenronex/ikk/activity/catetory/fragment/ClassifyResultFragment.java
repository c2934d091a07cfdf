/*
 * Shows a course list for one category, with three tabs above it that each open a full-screen
 * popup (sub-category, sort and filter) and a search bar from the parent class. createContentView
 * calls initViews, which builds the three popups first, then finds the list views and reads the
 * fragment arguments to build a CategoryData and pick cateId. It then wires the listeners and
 * starts the first load. Loading goes through loadData, which checks the network, cancels any
 * unfinished LoadDataTask and starts a new one. The listener, runnable and task helper classes are
 * each given this fragment, so the paging, filter and list fields here are the state they share.
 */
package com.zenronex.ikk.activity.catetory.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.ToolBarSearchFragment;
import com.zenronex.ikk.bean.CategoryData;
import com.zenronex.ikk.stat.ActionLogger;
import com.zenronex.ikk.stat.StatUtil;
import com.zenronex.ikk.util.Logger;
import com.zenronex.ikk.util.NetworkUtils2;
import com.zenronex.ikk.view.custom.CategoryRadioGroup;
import com.zenronex.ikk.view.custom.LoadingFooterLayout;
import com.zenronex.ikk.view.custom.MyToast;
import com.zenronex.ikk.view.empty.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * hasSearchBar returns true, so the parent's search bar is shown, and search-state changes reach
 * onSearchStateChanged.
 */
public class ClassifyResultFragment extends ToolBarSearchFragment {

	/**
	 * 当前课程分类ID
	 */
	String cateId = "@#$%^&*(*&%^$%^";
	/**
	 * 当前搜索关键字
	 */
	String searchText = "";
	/**
	 * 搜索关键字为空时的替代字段
	 */
	String nullPlaceholder = "null";
	/**
	 * 当前页、每页多少条数据
	 */
	int pageNo = 1, pageSize = 15;
	/**
	 * 默认错误信息
	 */
	int defaultErrorType = 2;
	/**
	 * 默认分类、排序列表项选中文本
	 */
	private String defaultCategoryName, defaultSortName;

	private MyToast toast;
	/**
	 * 分类上方的tab
	 */
	View topBar, filterTabOne, filterTabTwo, filterTabThree;
	/**
	 * tab左侧文字
	 */
	TextView tabTextOne, tabTextTwo, tabTextThree;
	/**
	 * tab右侧箭头
	 */
	ImageView arrowOne, arrowTwo, arrowThree;

	/**
	 * The three popups are built in initViews before any click listener is set, so onBackPressed
	 * can call isShowing on them without null checks.
	 */
	PopupWindow categoryPopup;
	CategoryRadioGroup categoryGroup;
	private CategoryData categoryModel;
	/**
	 * Created in setListeners and kept as a field while it is also registered on categoryGroup.
	 */
	private RulesChangeListener rulesChangeListener;

	PopupWindow sortPopup;
	PopupWindow filterPopup;
	View dismissView;
	// ListView 视图
	ListView resultList;
	// 最后一项的加载更多布局
	LoadingFooterLayout footerLayout;
	// 课程列表视图的容器
	View resultContainer;
	EmptyLayout emptyLayout;
	// ListView适配器
	ResultAdapter resultAdapter;

	// 列表绑定的数据
	List resultItems = null;

	/**
	 * Holds the task that is currently loading; loadData keeps at most one running by cancelling
	 * an unfinished one before it starts the next.
	 */
	private AsyncTask loadTask;
	boolean hasMore = true;

	/**
	 * Built when the fragment is constructed, so it posts to that thread's Looper; the no-network
	 * message is queued instead of run inline.
	 */
	Handler uiHandler = new Handler();

	private String fromSource;// 进入课程列表的入口来源

	/**
	 * The layout is inflated with a null root, and initViews runs before the view is returned, so
	 * the first data load starts while the view is still being created.
	 */
	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = View.inflate(getActivity(), R.layout.fragment_classify_result,
				null);
		initViews(v);

		return v;
	}

	/**
	 * 清空列表后重新加载数据
	 */
	final void reloadData(boolean refreshTotal) {
		// The list is cleared in place and the adapter is notified before the new load, so old
		// rows disappear at once. pageNo is not touched here, so a caller that wants the first
		// page sets it first, as onClick does.
		if (resultItems != null)
			resultItems.clear();
		if (resultAdapter != null)
			resultAdapter.notifyDataSetChanged();

		loadData(refreshTotal);
	}

	/**
	 * 加载数据；无网络时只提示，有正在运行的加载任务时先取消
	 */
	private void loadData(boolean refreshTotal) {

		// When offline it returns early without touching loadTask, so a task that is already
		// running keeps going.
		if (!NetworkUtils2.isNetworkConnected(getActivity())) {
			uiHandler.post(new NoNetworkRunnable(this));
			return;
		}

		if (loadTask != null
				&& loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			// cancel(true) also asks the running task to interrupt its thread.
			loadTask.cancel(true);
			loadTask = null;
		}

		// refreshTotal goes into the task's constructor; execute takes no parameters.
		loadTask = new LoadDataTask(this, refreshTotal).execute();
	}

	/**
	 * Must run after initViews has found the tabs and initCategoryPopup has created categoryGroup,
	 * otherwise these calls hit null fields.
	 */
	protected void setListeners() {

		// Taps on the empty or error layout are handled by this fragment's onClick, which retries
		// from page 1.
		emptyLayout.setOnClickListener(this);
		rulesChangeListener = new RulesChangeListener(this);
		categoryGroup.setOnRulesChangeListener(rulesChangeListener);
		filterTabOne.setOnClickListener(new FilterTabOneClickListener(this));
		filterTabTwo.setOnClickListener(new FilterTabTwoClickListener(this));
		filterTabThree
				.setOnClickListener(new FilterTabThreeClickListener(this));
	}

	/**
	 * The popups are built first because categoryGroup comes from the category popup's layout and
	 * is used further down.
	 */
	protected void initViews(View v) {
		defaultCategoryName = getActivity().getString(R.string.category_all);
		defaultSortName = getActivity().getString(R.string.category_sort_zh);

		toast = new MyToast(getActivity());
		initCategoryPopup();
		initSortPopup();
		initFilterPopup();

		resultContainer = v.findViewById(R.id.category_result_container);
		emptyLayout = (EmptyLayout) v.findViewById(R.id.category_empty_layout);
		resultList = (ListView) v.findViewById(R.id.result_lv);
		resultList.setOnItemClickListener(new ResultItemClickListener(this));

		footerLayout = new LoadingFooterLayout(getActivity());
		footerLayout
				.setBackgroundResource(R.color.bg_category_result_item_selector);
		// The footer is added as not selectable, so taps on it do not reach the item click
		// listener.
		resultList.addFooterView(footerLayout, null, false);

		// 分类上方的tab
		topBar = v.findViewById(R.id.category_filter_bar);

		filterTabOne = v.findViewById(R.id.category_tab_one);
		filterTabTwo = v.findViewById(R.id.category_tab_two);
		filterTabThree = v.findViewById(R.id.category_tab_three);

		tabTextOne = (TextView) v.findViewById(R.id.category_label_textview_one);
		tabTextTwo = (TextView) v.findViewById(R.id.category_label_textview_two);
		tabTextThree = (TextView) v
				.findViewById(R.id.category_label_textview_three);

		arrowOne = (ImageView) v.findViewById(R.id.category_arrow_one);
		arrowTwo = (ImageView) v.findViewById(R.id.category_arrow_two);
		arrowThree = (ImageView) v.findViewById(R.id.category_arrow_three);

		dismissView = v.findViewById(R.id.dismiss_category_result);
		dismissView.setOnClickListener(new DismissClickListener(this));

		resultList.setOnScrollListener(new ResultScrollListener(this));

		Bundle bundle = getArguments();
		// Arguments must be set, or this throws. Setting the class loader lets
		// getParcelableArrayList rebuild the app's own Parcelable types.
		bundle.setClassLoader(getClass().getClassLoader());

		// The key is read exactly as spelled; a caller must use the same spelling.
		String categoryName = bundle.getString("gategoryName");
		tabTextOne.setText(categoryName);

		fromSource = bundle.getString("intent_from");

		// bundle获取相关参数
		int categoryIndex = bundle.getInt("categoryIndex");
		Logger.debug("ClassifyResultFragment", "当前被选中子类index： " + categoryIndex);
		if ("recommend_label".equals(fromSource)) { // 从推荐标签进入分类列表页
			String parentId = bundle.getString("parent_id");
			String parentName = bundle.getString("parent_name");
			ArrayList subList = bundle.getParcelableArrayList("sub_list");
			categoryModel = new CategoryData(subList, parentId);
			// The parent name replaces the name of entry 0 only when it is non-empty; otherwise
			// CategoryData keeps its own name.
			if (!TextUtils.isEmpty(parentName)) {
				categoryModel.setName(0, parentName);
			}
		} else {// 从一级分类进入分类列表页
			categoryModel = new CategoryData(getActivity(), categoryName,
					categoryIndex);
		}
		// 一级分类是今日直播时不初始化二级分类，此时cateId为0
		if ("今日直播".equals(categoryName)) {
			cateId = "0";
		} else {
			// 初始化二级分类内容，同时获取到二级分类中当前被选中项的ID
			categoryGroup.initCategoryView(categoryModel);
			cateId = categoryModel.getCategoryId(categoryIndex);
			Logger.debug("ClassifyResultFragment", "mCateId:" + cateId);
		}

		// 设置二级分类中被选中项
		if ("recommend_label".equals(fromSource)) {
			categoryGroup.setCheckedState(categoryIndex);
		} else {
			categoryGroup.setCheckedState(0);
		}

		// Clears items left from an earlier view of the same fragment instance before the first
		// load.
		if (resultItems != null)
			resultItems.clear();
		setListeners();

		// 首次加载数据
		loadData(true);
	}

	/**
	 * Each popup is sized -1 by -1 (MATCH_PARENT) and made non-focusable, so the Back key goes to
	 * the activity and onBackPressed closes it.
	 */
	void initCategoryPopup() {
		View layoutMask = LayoutInflater.from(getActivity()).inflate(
				R.layout.layout_classify_bar_mask2, null);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		layoutMask.setLayoutParams(params);
		categoryGroup = (CategoryRadioGroup) layoutMask
				.findViewById(R.id.category_group);
		View helpPage = layoutMask.findViewById(R.id.category_helppage);
		categoryPopup = new PopupWindow(layoutMask, -1, -1, false);
		// A BitmapDrawable with no bitmap draws nothing, so the popup gets an empty background.
		BitmapDrawable bd = new BitmapDrawable();
		categoryPopup.setBackgroundDrawable(bd);
		categoryPopup.setOutsideTouchable(false);
		categoryPopup.setTouchable(true);
		categoryPopup.setFocusable(false);
		categoryPopup.update();
		helpPage.setOnClickListener(new CategoryPopupClickListener(this));
	}

	/**
	 * The three sort options start with the second one highlighted in rgb(0, 171, 154). Each
	 * option listener receives all three views so it can recolor the whole set.
	 */
	@SuppressLint("ResourceAsColor")
	void initSortPopup() {

		View layoutMask = LayoutInflater.from(getActivity()).inflate(
				R.layout.layout_classify_bar_sortmask2, null);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		layoutMask.setLayoutParams(params);
		final TextView defaultSort = (TextView) layoutMask
				.findViewById(R.id.lv_category_sort_view1);

		final TextView newSort = (TextView) layoutMask
				.findViewById(R.id.lv_category_sort_view2);

		final TextView chargeSort = (TextView) layoutMask
				.findViewById(R.id.lv_category_sort_view3);
		View helpPage = layoutMask.findViewById(R.id.sort_helppage);

		sortPopup = new PopupWindow(layoutMask, -1, -1, false);
		BitmapDrawable bd = new BitmapDrawable();
		sortPopup.setBackgroundDrawable(bd);
		sortPopup.setOutsideTouchable(false);
		sortPopup.setTouchable(true);
		sortPopup.setFocusable(false);
		sortPopup.update();

		newSort.setTextColor(Color.rgb(0, 171, 154));
		// Taps on the help-page area of the mask go to SortViewClickListener.
		helpPage.setOnClickListener(new SortViewClickListener(this));
		newSort.setOnClickListener(new SortTextClickListener(this, newSort,
				defaultSort, chargeSort));

		defaultSort.setOnClickListener(new SortOptionOneClickListener(this,
				newSort, defaultSort, chargeSort));

		chargeSort.setOnClickListener(new SortOptionTwoClickListener(this,
				newSort, defaultSort, chargeSort));

	}

	/**
	 * The stat event is sent on every change, whether search is being opened or closed.
	 */
	@Override
	protected void onSearchStateChanged(boolean isSearch) {
		super.onSearchStateChanged(isSearch);
		StatUtil.onEvent(getActivity(), "分类列表_搜索_click");

	}

	/**
	 * Like the sort popup, but with four options and the first highlighted. Each listener receives
	 * all four views.
	 */
	@SuppressLint("ResourceAsColor")
	void initFilterPopup() {
		View layoutMask = LayoutInflater.from(getActivity()).inflate(
				R.layout.layout_classify_bar_filtermask2, null);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		layoutMask.setLayoutParams(params);
		final TextView allOption = (TextView) layoutMask
				.findViewById(R.id.lv_category_value_onlyone);

		final TextView proOption = (TextView) layoutMask
				.findViewById(R.id.lv_category_value_two);

		final TextView newsOption = (TextView) layoutMask
				.findViewById(R.id.lv_category_value_three);
		final TextView liveOption = (TextView) layoutMask
				.findViewById(R.id.lv_category_value_four);
		View helpPage = layoutMask.findViewById(R.id.filter_helppage);

		filterPopup = new PopupWindow(layoutMask, -1, -1, false);
		BitmapDrawable bd = new BitmapDrawable();
		filterPopup.setBackgroundDrawable(bd);
		filterPopup.setOutsideTouchable(false);
		filterPopup.setTouchable(true);
		filterPopup.setFocusable(false);
		filterPopup.update();

		allOption.setTextColor(Color.rgb(0, 171, 154));

		helpPage.setOnClickListener(new FilterViewClickListener(this));
		allOption.setOnClickListener(new FilterOptionOneClickListener(this,
				allOption, proOption, newsOption, liveOption));

		proOption.setOnClickListener(new FilterOptionTwoClickListener(this,
				allOption, proOption, newsOption, liveOption));
		newsOption.setOnClickListener(new FilterOptionThreeClickListener(this,
				allOption, proOption, newsOption, liveOption));
		liveOption.setOnClickListener(new FilterOptionFourClickListener(this,
				allOption, proOption, newsOption, liveOption));

	}

	@Override
	protected boolean hasSearchBar() {
		return true;
	}

	/**
	 * If any popup is showing, it dismisses all three, resets every tab background and arrow,
	 * fades out and hides the result container, and consumes Back. Otherwise the parent class
	 * decides.
	 */
	@Override
	public boolean onBackPressed() {
		boolean isShowPopu = false;
		if (categoryPopup.isShowing() || sortPopup.isShowing()
				|| filterPopup.isShowing()) {
			// Calling dismiss on a popup that is not showing does nothing, so all three can be
			// closed without checking each one.
			categoryPopup.dismiss();
			sortPopup.dismiss();
			filterPopup.dismiss();
			filterTabOne.setBackgroundResource(R.color.white);
			filterTabTwo.setBackgroundResource(R.color.white);
			filterTabThree.setBackgroundResource(R.color.white);
			arrowThree.setBackgroundResource(R.drawable.category_arrow);
			arrowOne.setBackgroundResource(R.drawable.category_arrow);
			arrowTwo.setBackgroundResource(R.drawable.category_arrow);
			resultContainer.startAnimation(AnimationUtils.loadAnimation(
					getActivity(), R.anim.fade_out));
			// The fade-out is started first; visibility is set to GONE right after it.
			resultContainer.setVisibility(View.GONE);
			isShowPopu = true;
		}

		if (isShowPopu)
			return true;

		return super.onBackPressed();
	}

	/**
	 * The parent handles its own toolbar clicks first. An empty-layout tap shows error type 2,
	 * which is the same value as defaultErrorType, and reloads page 1 without refreshing the
	 * total.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.category_empty_layout) {
			emptyLayout.setErrorType(2);
			emptyLayout.setVisibility(View.VISIBLE);
			pageNo = 1;
			reloadData(false);
		}
	}

	@Override
	public void onResume() {
		// Logs to ActionLogger before the parent's onResume runs.
		ActionLogger.update(0, 0);
		super.onResume();
	}

}
