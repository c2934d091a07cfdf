/*
 * Shows the signed-in user's purchased courses in a pull-to-refresh list with a local text filter.
 * initData fetches page 1 through CourseApi on a background task and stores the result in
 * buyCourses. It then derives filterCourses from the static sreachKey, and MyXListViewAdapter
 * reads filterCourses directly. onStart and onResume compare the uid field with ViewGlobals.uid to
 * detect an account switch, and on a switch they wipe the cached lists and the search box before
 * reloading. setEmptyView chooses one of three placeholder panels (no search results, no
 * purchases, no network). Every load path touches views looked up in init, so init must run first.
 */
package com.zenronex.ikk.view;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.zenronex.ikk.R;
import com.zenronex.ikk.a.CourseInfo;
import com.zenronex.ikk.a.CoursePage;
import com.zenronex.ikk.ViewGlobals;
import com.zenronex.ikk.d.CourseApi;
import com.zenronex.ikk.view.custom.XListView;
import com.zenronex.ikk.view.manager.BaseView;
import com.zenronex.ikk.view.manager.UIManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

public class MyStudyCourses extends BaseView implements XListView.IXListViewListener {
	private int pageCount;
	private int totalnum;
	int page = 1;
	/**
	 * Page size sent with each request. page is only ever set to 1 and load-more is disabled in
	 * init, so one request of up to this many items fills the list.
	 */
	int limit = 15 * 1000; // 返回数据处理请求数量限制
	protected boolean isHasMoreData;
	/**
	 * When true, onPostExecute replaces both lists with the response; otherwise it only notifies
	 * the adapter.
	 */
	boolean isRefresh = true;
	XListView lv;
	View loading;
	View container_not_netWork;
	EditText search;
	/**
	 * True while the list is dragged or flung; the adapter shows only the default picture while it
	 * is set.
	 */
	boolean isscrolling;
	Button clear;

	/**
	 * buyCourses holds the full server result. filterCourses is the subset matching sreachKey, and
	 * it is what the adapter and item clicks index into.
	 */
	List buyCourses = new ArrayList();
	List filterCourses = new ArrayList();
	private View btn_not_netWork;
	private View no_sreach_content;
	private View no_buy_courses;

	public MyStudyCourses(Context context, Bundle savedInstanceState) {
		super(context, savedInstanceState);
	}

	protected MyXListViewAdapter xlvAdapter;
	/**
	 * True while the search box holds non-blank text, so an empty list shows the no-results panel
	 * rather than the no-purchases panel.
	 */
	boolean has_selection = false;

	/**
	 * Used by the retry button and when the network returns: it shows the spinner and reloads page
	 * 1 without touching isRefresh or the search text.
	 */
	final void agianGetData() {
		loading.setVisibility(View.VISIBLE);
		page = 1;
		initData();
	}

	/**
	 * Always builds a new list, so clearing filterCourses later never empties buyCourses.
	 */
	final List getFilterCourses(List buyCourses) {

		List l = new ArrayList();
		if (StringUtils.isBlank(sreachKey)) {
			for (CourseInfo course : (List<CourseInfo>) buyCourses) {
				l.add(course);
			}

		} else {
			for (CourseInfo course : (List<CourseInfo>) buyCourses) {

				String courseName = course.getName();
				String schoolName = course.getSchoolName();
				// Matching is a case-sensitive substring test on the name, then on the school
				// name. For example, key "Art" keeps "Art History" and a course from "Art
				// Institute" but not "art club". A course matching both is added once, because the
				// second test is an else-if.
				if (StringUtils.isNotBlank(courseName) && courseName.contains(sreachKey)) {
					l.add(course);
				} else if (StringUtils.isNotBlank(schoolName) && schoolName.contains(sreachKey)) {
					l.add(course);
				}
			}

		}

		return l;

	}

	private void initData() {
		// 没有登录
		if (StringUtils.isBlank(ViewGlobals.uid)) {
			// isOnPause keeps the login toast from appearing while this view is hidden; only the
			// refresh indicator is stopped.
			if (!isOnPause) {
				myToast.showToast(R.string.mycourse_pls_login);
			}
			onLoad();

		} else {

			// 用户已切换
			if (!ViewGlobals.uid.equals(uid)) {
				// Account changed since the last load: the old account's search text and lists are
				// dropped before fetching.
				search.getText().clear();
				sreachKey = "";
				page = 1;
				isRefresh = true;// 刷新
				buyCourses.clear();
				filterCourses.clear();

			}
			new MyHttpTask<Void, Void, CoursePage>() {
				long lastTime = 0;

				@Override
				protected CoursePage doInBackground(Void... params) {
					// The elapsed time is measured so the spinner stays up for at least 1500 ms.
					// For example, a reply in 400 ms sleeps another 1100 ms.
					lastTime = System.currentTimeMillis();
					CoursePage coursePage = new CourseApi().getMyCourses(page, limit);
					long tm = System.currentTimeMillis() - lastTime;
					// 请求至少持续1.5秒
					if (tm < 1500) {
						SystemClock.sleep(1500 - tm);
					}
					return coursePage;
				}

				@Override
				protected void onPostExecute(CoursePage result) {
					container_not_netWork.setVisibility(View.GONE);
					loading.setVisibility(View.GONE);
					onLoad();
					// A null page counts as a failed request: both lists are emptied, and after
					// 2000 ms the no-network panel replaces the spinner.
					if (result == null) {
						buyCourses.clear();
						filterCourses.clear();
						if (xlvAdapter != null) {
							xlvAdapter.notifyDataSetChanged();
						}
						onLoad();
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								loading.setVisibility(View.GONE);

								container_not_netWork.setVisibility(View.VISIBLE);
							}
						}, 2000);

					} else {
						if (isRefresh) {
							buyCourses.clear();
							filterCourses.clear();
							// The response's own list object becomes buyCourses, so the clear
							// calls above only empty the previous lists.
							buyCourses = result.getCourses();
							filterCourses = getFilterCourses(buyCourses);
						}
						// 设置适配器数据bind adapter
						if (xlvAdapter == null) {
							xlvAdapter = new MyXListViewAdapter(MyStudyCourses.this);
							lv.setAdapter(xlvAdapter);
						} else {
							xlvAdapter.notifyDataSetChanged();
						}

						setEmptyView(xlvAdapter.getCount());
					}
				}

				@Override
				public void noNetwork() {
					// Same cleanup as a null result, and page is also forced back to 1.
					buyCourses.clear();
					filterCourses.clear();
					if (xlvAdapter != null) {
						xlvAdapter.notifyDataSetChanged();
					}
					onLoad();
					if (page > 1)
						page = 1;
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {

							loading.setVisibility(View.GONE);

							container_not_netWork.setVisibility(View.VISIBLE);
						}
					}, 2000);
					super.noNetwork();
				}
			}.executeProxy();
		}
	}

	final void onLoad() {
		lv.stopRefresh();
		// Refresh label shows the hour and minute of the last stop, e.g. 14:05.
		String time = DateFormatUtils.format(System.currentTimeMillis(), "HH:mm");
		lv.setRefreshTime(context.getString(R.string.refresh_time) + time);
	}

	final void setEmptyView(int datasize) {
		// With no rows: searching shows no-results, online shows no-purchases, offline shows the
		// no-network panel. With rows, all three panels are hidden.
		if (datasize <= 0) {
			if (has_selection) {
				container_not_netWork.setVisibility(View.GONE);
				no_sreach_content.setVisibility(View.VISIBLE);
				no_buy_courses.setVisibility(View.GONE);
			} else {
				if (HAS_NET) {
					container_not_netWork.setVisibility(View.GONE);
					no_sreach_content.setVisibility(View.GONE);
					no_buy_courses.setVisibility(View.VISIBLE);
				} else {
					no_buy_courses.setVisibility(View.GONE);
					no_sreach_content.setVisibility(View.GONE);
					container_not_netWork.setVisibility(View.VISIBLE);
				}
			}
		} else {

			no_buy_courses.setVisibility(View.GONE);
			no_sreach_content.setVisibility(View.GONE);
			container_not_netWork.setVisibility(View.GONE);
		}

	}

	@Override
	public int getMyId() {
		return 55;
	}

	@Override
	protected void init() {
		filterCourses = new ArrayList();
		showMiddle = (ViewGroup) View.inflate(context, R.layout.view_courses_alreadybought, null);
		loading = findViewById(R.id.container_loading);
		container_not_netWork = findViewById(R.id.container_not_netWork);
		btn_not_netWork = findViewById(R.id.btn_not_netWork);
		no_sreach_content = findViewById(R.id.no_sreach_content);
		no_buy_courses = findViewById(R.id.no_buy_courses);

		search = (EditText) findViewById(R.id.search);
		clear = (Button) findViewById(R.id.clear);
		lv = (XListView) findViewById(R.id.lv);
		lv.setPullLoadEnable(false);
		lv.setpullLoadViewVisiblity(false);
		// Images are deferred: while scrolling, rows show the default picture. When the list
		// settles, each visible row whose holder.label is false is passed to iv.a.
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView scrollView, int state) {

				switch (state) {
					case SCROLL_STATE_TOUCH_SCROLL:// 滑动时
						hideKeyBroad();
						isscrolling = true;
						break;
					case SCROLL_STATE_IDLE:// 停止时
						isscrolling = false;

						int firstVisiableItem = lv.getFirstVisiblePosition();
						int visiableChild = lv.getChildCount();
						for (int i = 0; i < visiableChild; i++) {
							int positon = firstVisiableItem + i;
							if (positon > buyCourses.size()) {
								break;
							}
							// Position 0 is the list header, which carries no course holder.
							if (positon == 0) {
								continue;
							}
							ViewHolder holder = (ViewHolder) lv.getChildAt(i).getTag();
							if (holder == null || holder.label == true) {
								continue;
							}
							CourseInfo item = (CourseInfo) lv.getItemAtPosition(positon);
							holder.iv.a(item.getImage(), R.drawable.defualt, R.drawable.defualt, true);
							// Marking label true stops this row from being handed to iv.a again
							// until the adapter rebinds it during a scroll.
							holder.label = true;

						}

						break;
					case SCROLL_STATE_FLING:// 滑动时
						isscrolling = true;
						break;

				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if (position == 0) {
					// 如果单击headview
					return;
				}
				// position counts the header row, so position 1 maps to filterCourses index 0.
				CourseInfo info = (CourseInfo) filterCourses.get(position - 1);
				Bundle b = new Bundle();
				if (info != null) {
					// sid, courseid and the is_my_study flag travel to CourseInfoView in the
					// Bundle.
					b.putInt("sid", info.getSid());
					b.putInt("courseid", info.getCourseId());
					b.putBoolean("is_my_study", true);
					UIManager.getInstance().changView(CourseInfoView.class, b);

				} else {
					if (!isOnPause) {
						myToast.showToast(R.string.tip_fresh_courses);
					}
				}

			}
		});// end lv setItemClick;
		lv.setXListViewListener(this);
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onNetWorkChanged(boolean has_net) {

		// Reloads only on an offline-to-online change. It runs before the super call, so it reads
		// HAS_NET as it stood before that call.
		if (has_net && !HAS_NET) {

			// 网络从断开变成有网络,就刷新；
			agianGetData();
		}
		super.onNetWorkChanged(has_net);
	}

	boolean isOnPause = false;

	@Override
	public void onPause() {
		isOnPause = true;
		hideKeyBroad();
		super.onPause();
	}

	@Override
	public void onRefresh() {
		isRefresh = true;
		page = 1;
		initData();
	}

	@Override
	public void onResume(int resumeType) {
		isOnPause = false;
		// resumeType 1 clears the search box; that fires afterTextChanged, which refilters and
		// resets has_selection.
		if (resumeType == 1) {
			search.getText().clear();
			if (lv != null) {
				lv.setSelection(0);
			}
		}
		// 没有登录
		if (StringUtils.isBlank(ViewGlobals.uid)) {
			if (!isOnPause) {
				myToast.showToast(R.string.mycourse_pls_login);
			}
			onLoad();

		}
		else {
			// 在同一个用户中
			if (ViewGlobals.uid.equals(uid)) {

				// ViewGlobals.reloadMyStudy asks for a reload. It is reset here so the reload happens once.
				if (ViewGlobals.reloadMyStudy) {
					page = 1;
					isRefresh = true;// 刷新
					ViewGlobals.reloadMyStudy = false;
					loading.setVisibility(View.VISIBLE);
					initData();
				}

				super.onResume(resumeType);
			}
			// 在另一个用户中
			else {
				// Adopting the new uid first makes later resumes take the same-user branch.
				uid = ViewGlobals.uid;
				search.getText().clear();
				isRefresh = true;// 刷新
				buyCourses.clear();
				filterCourses.clear();
				if (xlvAdapter != null) {
					xlvAdapter.notifyDataSetChanged();
				}
				ViewGlobals.reloadMyStudy = false;
				loading.setVisibility(View.VISIBLE);
				sreachKey = "";
				no_sreach_content.setVisibility(View.GONE);
				no_buy_courses.setVisibility(View.GONE);
				this.initData();
			}

		}

	}

	private String uid = "";

	@Override
	public void onStart() {
		// uid marks which account the loaded data belongs to. initData and onResume compare it
		// with ViewGlobals.uid.
		uid = ViewGlobals.uid;
		// Any pending reload request is dropped, because this call already loads fresh data.
		ViewGlobals.reloadMyStudy = false;
		// 第一次进入时
		loading.setVisibility(View.VISIBLE);
		sreachKey = "";
		initData();
		super.onStart();
	}

	/**
	 * Static, so every instance of this view shares the filter text; onStart and account switches
	 * reset it.
	 */
	static String sreachKey = "";

	@Override
	protected void setListener() {
		btn_not_netWork.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				agianGetData();
			}
		});

		search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimming makes all-space input count as blank, which hides the clear button and
				// shows every course.
				sreachKey = s.toString().trim();
				filterCourses.clear();
				if (StringUtils.isBlank(sreachKey)) {
					has_selection = false;
					clear.setVisibility(View.GONE);
					filterCourses = getFilterCourses(buyCourses);
				} else {
					has_selection = true;
					clear.setVisibility(View.VISIBLE);
					filterCourses = getFilterCourses(buyCourses);

				}
				// Panels are chosen from the new filtered size before the adapter redraws.
				setEmptyView(filterCourses.size());
				if (xlvAdapter != null) {
					xlvAdapter.notifyDataSetChanged();
				}

			}

		});

		clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				search.getText().clear();
			}
		});

	}
}
