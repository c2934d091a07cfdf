/*
 * Runs a course search screen: it sends the keyword from the title bar's search box to SearchApi,
 * shows the pages of results in a pull-to-refresh list, and switches between those results and a
 * stored search-history list. Submitting text or tapping a history row saves the keyword with
 * initSreachHistory(3) and calls agineSreach, which resets to page 1 and calls sreachData.
 * onRefresh and onLoadMore reuse sreachData, and isRefresh decides whether a result replaces or
 * extends courses and whether page is rolled back on failure. The flags isSreaching, isOnPause and
 * isscrolling are shared by UI callbacks, background tasks and the adapters.
 */
package com.zenronex.ikk.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zenronex.ikk.R;
import com.zenronex.ikk.api.SearchApi;
import com.zenronex.ikk.db.SearchHistoryStore;
import com.zenronex.ikk.model.CourseItem;
import com.zenronex.ikk.model.SearchResult;
import com.zenronex.ikk.view.custom.MyListView;
import com.zenronex.ikk.view.custom.XListView;
import com.zenronex.ikk.view.custom.XListView.IXListViewListener;
import com.zenronex.ikk.view.manager.BaseView;
import com.zenronex.ikk.view.manager.TitleBtnHandler;
import com.zenronex.ikk.view.manager.TitleManager;
import com.zenronex.ikk.view.manager.UIManager;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * Receives the list's refresh and load-more callbacks as IXListViewListener, and the title bar's
 * buttons through handler1/handler2.
 */
public class SreachView extends BaseView implements IXListViewListener, TitleBtnHandler {

	public SreachView(Context context, Bundle bd) {
		super(context, bd);
	}

	/****************************************************************************
	 * 
	 * 自定义的全局变量
	 * 
	 ***************************************************************************/

	View loading;
	/**
	 * Created on the first successful result and bound to sreach_content_lv; later results only
	 * notify it.
	 */
	protected MyXListViewAdapter xlvAdapter;
	/**
	 * Created on the first non-add history task and bound to historylv; later tasks only notify
	 * it.
	 */
	protected MyHisotyAdapter hisotyAdapter;
	Button sreachBtn, clear_btn;
	/**
	 * Set in onPause and cleared in onResume; while true, toasts are skipped and typing does not
	 * switch to the history list.
	 */
	boolean isOnPause;

	/**
	 * Both are copied from the latest SearchResult; pageCount is compared with page to decide
	 * whether more pages exist.
	 */
	int pageCount, totalnum;

	/**
	 * agianGetData, onRefresh and onLoadMore search with whatever value is stored here; only
	 * agineSreach replaces it.
	 */
	protected String keyWord = "*&^$@@$%^&&*^^^#";

	/**
	 * One-based page number sent to the API. onLoadMore raises it before the request, a failed
	 * load-more lowers it again, and a success overwrites it with the server's page.
	 */
	protected int page = 1;

	/**
	 * Page size sent to the API; a page with fewer items than this is treated as the last one.
	 */
	protected int limit = 15;

	/**
	 * True for a new search or pull-refresh, where results replace the list and page stays at 1 on
	 * failure; false for load-more, where results are appended and page is rolled back on failure.
	 */
	protected boolean isRefresh;

	protected boolean isHasMoreData;

	/**
	 * Null until the first successful result, whose list object is then kept for good and cleared
	 * or refilled; MyXListViewAdapter reads this field directly.
	 */
	List<CourseItem> courses = null;

	// 搜索历史关键字数组
	ArrayList sreachHistoryKeyArray;

	// 显示搜索结果统计
	TextView sreach_count;

	// 下拉刷新控件
	XListView sreach_content_lv;

	/**
	 * True from the start of a request's background work until its result is shown, or until 2
	 * seconds after a failure; the history thread in afterTextChanged waits while it is true.
	 */
	boolean isSreaching;

	View container_not_netWork;
	private View btn_not_netWork;

	ViewGroup sreach_lv_container;

	// 搜索历史
	MyListView historylv;
	/**
	 * The title bar's edit box obtained from TitleManager, so its text and listeners are shared
	 * with the title bar.
	 */
	AutoCompleteTextView et_complete;

	/****************************************************************************
	 * 
	 * 自定方法的实现
	 * 
	 ***************************************************************************/

	/**
	 * 现居在原页面 重新搜索
	 */
	final void agianGetData() {
		// Repeats the search for the stored keyWord, starting again from page 1.
		agineSreach(keyWord);
	}

	final void agineSreach(String keyword) {
		// Clearing courses in place keeps the same list object that the adapter reads, so the old
		// rows disappear without rebinding.
		isRefresh = true;
		if (courses != null) {
			courses.clear();
		}
		sreach_count.setVisibility(View.GONE);
		// Only the loading view stays visible while the request runs; onPostExecute in sreachData
		// shows the results container again.
		loading.setVisibility(View.VISIBLE);
		historylv.setVisibility(View.GONE);// hide 历史记录
		sreach_lv_container.setVisibility(View.GONE);// 下拉刷新控件的container
		this.page = 1;
		this.keyWord = keyword;
		hideKeyBroad();
		sreachData();

	}

	/**
	 * type 1 loads the stored keywords, 2 clears them, and 3 adds keyWord. The store call runs in
	 * doInBackground and the list and adapter updates run in onPostExecute on the UI thread.
	 */
	final void initSreachHistory(final int type, final String keyWord) {

		new AsyncTask<Void, Void, Void>() {

			ArrayList history;

			@Override
			protected Void doInBackground(Void... params) {

				if (type == 1) {
					// searchHistory
					SearchHistoryStore ms = new SearchHistoryStore(context);

					history = ms.getHistory();

				} else if (type == 2) {
					// clear searchHistory
					new SearchHistoryStore(context).clearHistory();

				} else if (type == 3) {
					// add searchHistory
					new SearchHistoryStore(context).addHistory(keyWord);

				}
				return null;
			}

			@Override
			protected void onPostExecute(Void v) {
				if (type == 1) {
					// Replaces the list reference with the freshly loaded history.
					sreachHistoryKeyArray = history;
				}
				if (type == 2) {
					// Type 2 is only started from the history tail row, which getCount adds only
					// when a type-1 load has already filled sreachHistoryKeyArray.
					sreachHistoryKeyArray.clear();

					if (!isOnPause)
						myToast.showToast(R.string.cleareHistory_success);

				}
				// Type 3 leaves the history adapter alone, so an added keyword appears only after
				// the next type-1 load.
				if (type != 3) {
					if (hisotyAdapter == null) {
						hisotyAdapter = new MyHisotyAdapter();
						historylv.setAdapter(hisotyAdapter);
					} else {
						hisotyAdapter.notifyDataSetChanged();
					}
				}

			};

		}.execute();

	}

	/**
	 * 结束正在刷新的动画
	 */
	final void onLoad() {
		// One callback ends both animations, because onLoad runs after refreshes and load-mores
		// alike.
		sreach_content_lv.stopLoadMore();
		sreach_content_lv.stopRefresh();

		// The current time in 24-hour hours and minutes, for example 14:05, is appended to the
		// last-refresh label.
		String format = DateFormatUtils.format(System.currentTimeMillis(), "HH:mm");

		sreach_content_lv.setRefreshTime(context.getString(R.string.refresh_last_time) + format);

	}

	/**
	 * 设置相关的 搜索信息 和搜索结果统计
	 * 
	 * @param count
	 */
	final void setSreachCount(int count) {
		// Replaces the COUNT placeholder in the string resource with the number and parses the
		// result as HTML, so a template containing "COUNT" shows, for example, "42" together with
		// any markup in the resource.
		String format = context.getString(R.string.sreachResultCount);
		String replace = StringUtils.replace(format, "COUNT", "" + count);
		sreach_count.setText(Html.fromHtml(replace));
	}

	/**
	 * Requests one page using the current page, limit and keyWord. The task's callbacks then merge
	 * the result into courses, update the paging state and footer, or show the no-network panel.
	 */
	private void sreachData() {

		new MyHttpTask<Void, Void, SearchResult>() {

			long lastTime = 0L;

			@Override
			protected SearchResult doInBackground(Void... params) {

				isSreaching = true;

				lastTime = System.currentTimeMillis();

				SearchResult result = new SearchApi().search(null, page, limit, keyWord);

				// Makes the loading phase last at least 1.5 seconds: if the API answers in 400 ms,
				// the thread sleeps another 1100 ms before returning.
				if (System.currentTimeMillis() - lastTime < 1500) {

					SystemClock.sleep(1500 - (System.currentTimeMillis() - lastTime));

				}

				return result;
			}

			@Override
			public void noNetwork() {

				// On load-more, page was raised before this request, so lowering it makes the next
				// load-more ask for the same page again.
				if (!isRefresh) {
					page = page - 1;
				}
				// The no-network panel appears after a 2-second delay; isSreaching stays true
				// until then, so a pending history switch waits.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						isSreaching = false;
						setSreachCount(0);
						loading.setVisibility(View.GONE);
						container_not_netWork.setVisibility(View.VISIBLE);
					}
				}, 2000);

			}

			@Override
			protected void onPostExecute(SearchResult result) {

				// Loading and no-network views are hidden even for a null result, whose branch
				// below shows the panel again after the delay.
				sreach_lv_container.setVisibility(View.VISIBLE);
				// hide the search loading logo;
				loading.setVisibility(View.GONE);
				container_not_netWork.setVisibility(View.GONE);
				onLoad();

				// 处理网络
				if (result != null) {
					// 获取分页信息
					sreach_content_lv.setpullLoadViewVisiblity(true);

					// The first success takes the result's list object itself; later results are
					// copied into that same list.
					if (courses == null) {
						courses = result.getCourses();

					} else {
						if (isRefresh) {
							// 刷新则只需要把原来列表中的值改变.
							courses.clear();
							courses.addAll(result.getCourses());
						} else {
							// 加载部分
							courses.addAll(result.getCourses());
						}
					}

					// The server's page number overrides the local counter.
					page = result.getPage();
					pageCount = result.getPageCount();
					totalnum = result.getTotal();
					// setheadview

					sreach_count.setVisibility(View.VISIBLE);
					setSreachCount(totalnum);

					// Three-way check on the page just received: an empty page hides the footer; a
					// short page or page >= pageCount turns off load-more and shows a toast;
					// otherwise load-more is turned on. With limit 15 and pageCount 3, pages 1 and
					// 2 with 15 items keep it on, and page 3 with 10 items turns it off.
					sreach_content_lv.setpullLoadViewVisiblity(true);

					// hasmoredata?没有更多数据的处理
					if (result.getCourses().size() <= 0) {
						// 直接隐藏尾部
						sreach_content_lv.setpullLoadViewVisiblity(false);
					} else if (result.getCourses().size() < limit || page >= pageCount) {
						// 没有更多数据
						isHasMoreData = false;
						if (sreach_content_lv.getPullLoadEnable()) {
							sreach_content_lv.setPullLoadEnable(false);
						}
						if (!isOnPause) {
							myToast.showToast(R.string.nolessondataToday);
						}
					} else {
						isHasMoreData = true;
						if (!sreach_content_lv.getPullLoadEnable()) {
							sreach_content_lv.setPullLoadEnable(true);
						}
					}

					if (xlvAdapter == null) {
						xlvAdapter = new MyXListViewAdapter();
						sreach_content_lv.setAdapter(xlvAdapter);
					} else {
						xlvAdapter.notifyDataSetChanged();
					}
					isSreaching = false;
				} else {
					// Same rollback of page as in noNetwork, for a failed load-more.
					if (!isRefresh) {
						page = page - 1;
					}
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							isSreaching = false;
							setSreachCount(0);
							loading.setVisibility(View.GONE);
							container_not_netWork.setVisibility(View.VISIBLE);
						}
					}, 2000);
				}

			}

		}.executeProxy();

	}

	@Override
	public int getMyId() {
		return 60;
	}

	/****************************************************************************
	 * 
	 * 不需要自定实现的方法
	 * 
	 ***************************************************************************/

	@Override
	public void onNetWorkChanged(boolean isNetWorkAvailable) {
		// This re-runs the current search when the network comes back, unless history is shown.
		// HAS_NET is read before the super call.
		if (isNetWorkAvailable && !HAS_NET && historylv.getVisibility() != View.VISIBLE) {
			agianGetData();
		}
		super.onNetWorkChanged(isNetWorkAvailable);
	}

	@Override
	protected void setListener() {

		historylv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The last history row is the clear-history tail, whose own listener handles it,
				// so tapping it does nothing here.
				if (position + 1 != parent.getCount()) {
					String keyword = (String) sreachHistoryKeyArray.get(position);
					if (StringUtils.isNotBlank(keyword)) {
						// Saves the tapped keyword first, then sets it as the box text, which runs
						// afterTextChanged with non-blank text, and then searches.
						initSreachHistory(3, keyword);
						// sreach to result
						et_complete.setText(keyword);
						agineSreach(keyword);
					}
				}

			}
		});

		btn_not_netWork.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				agianGetData();

			}
		});

		clear_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Emptying the box runs afterTextChanged with blank text, which leads back to the
				// history list.
				et_complete.getText().clear();

			}
		});

		et_complete.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {

				// The clear button is hidden for blank text even while paused, before the pause
				// check below.
				if (StringUtils.isBlank(editable.toString().trim())) {
					clear_btn.setVisibility(View.GONE);
				}

				if (isOnPause || editable == null) {
					return;
				}

				if (StringUtils.isBlank(editable.toString().trim())) {

					// 等待当前搜索结束后再显示搜索历史
					new Thread() {
						// Polls isSreaching every 200 ms on a separate thread, so a result or
						// failure still in progress does not cover the history list; the view
						// changes are then posted back through handler.
						public void run() {
							while (isSreaching) {
								SystemClock.sleep(200);
							}
							handler.post(new Runnable() {

								@Override
								public void run() {
									// With blank input the button reads cancel, and handler2 then
									// leaves the screen instead of searching.
									sreachBtn.setText(R.string.cancel);
									clear_btn.setVisibility(View.GONE);
									sreach_count.setVisibility(View.GONE);
									sreach_lv_container.setVisibility(View.GONE);
									historylv.setVisibility(View.VISIBLE);// show
									// the
									// history
									initSreachHistory(1, null);

								}
							});
						};

					}.start();

				} else {
					// Non-blank input makes the title button a search button and shows the clear
					// button.
					sreachBtn.setText(R.string.sreachGo);
					clear_btn.setVisibility(View.VISIBLE);

				}

			}
		});

	}

	@Override
	protected void init() {
		// The inflated layout is stored in showMiddle before the lookups below.
		showMiddle = (ViewGroup) View.inflate(context, R.layout.sreach_old, null);

		loading = findViewById(R.id.loading);
		container_not_netWork = findViewById(R.id.container_not_netWork);
		btn_not_netWork = findViewById(R.id.btn_not_netWork);
		sreach_lv_container = (ViewGroup) findViewById(R.id.fill_sreach_container);

		// The clear button, search button and edit box are taken from the title bar held by
		// TitleManager, not from this layout.
		clear_btn = TitleManager.getInstance().getHomeClear_text();

		sreachBtn = TitleManager.getInstance().getHomeSerach_btn();

		et_complete = TitleManager.getInstance().getHomeSerach_edit();

		sreach_count = (TextView) findViewById(R.id.sreach_count);

		sreach_content_lv = (XListView) findViewById(R.id.sreach_content_lv);
		sreach_content_lv.setOnScrollListener(new MyOnScrollListener());
		sreach_content_lv.setOnItemClickListener(new MyItemClickListener());
		sreach_content_lv.setXListViewListener(this);

		historylv = (MyListView) findViewById(R.id.SreachHistoryList);

	}

	/**
	 * Set by MyOnScrollListener; while true, MyXListViewAdapter.getView shows the placeholder
	 * image instead of passing the item's URL.
	 */
	public boolean isscrolling;

	@Override
	public void onLoadMore() {
		// Append mode: page goes up before the request and is lowered again if the request fails.
		isRefresh = false;
		page = page + 1;
		sreachData();
	}

	@Override
	public void onPause() {
		isOnPause = true;
		hideKeyBroad();
		super.onPause();
	}

	@Override
	public void onRefresh() {

		// Restarts at page 1 in replace mode with the same keyword; the count label stays hidden
		// until the result arrives.
		sreach_count.setVisibility(View.GONE);
		isRefresh = true;
		page = 1;
		sreachData();
	}

	@Override
	public void onResume(int resumeType) {
		isOnPause = false;
		// For resumeType values 0 and 2 the current screen is kept. Any other value switches to the
		// history list with results hidden.
		if (resumeType == 2 || resumeType == 0) {
			super.onResume(resumeType);
		} else {
			// 初始化搜索结果的控件是隐藏的，显示出历史。

			initSreachHistory(1, null);
			sreachBtn.setText(R.string.cancel);
			sreach_lv_container.setVisibility(View.GONE);
			historylv.setVisibility(View.VISIBLE);// show the history
			super.onResume(resumeType);
		}
	}

	@Override
	public void handler1() {

	}

	@Override
	public void handler2() {
		// 判断如果 取消，则 回到上一层
		String input = et_complete.getText().toString().trim();
		// Non-blank input is saved to history and searched. Blank input leaves the screen via
		// goBack.
		if (StringUtils.isNotBlank(input)) {
			initSreachHistory(3, input);
			agineSreach(input);
		} else {
			UIManager.getInstance().goBack();
		}
	}

	/************************************************************************
	 * 历史搜索 适配器
	 */
	class MyHisotyAdapter extends BaseAdapter {

		/**
		 * Adds one extra tail row for clearing history when any keywords exist: 3 keywords give 4
		 * rows, 0 keywords give 0 rows and no tail.
		 */
		@Override
		public int getCount() {
			return sreachHistoryKeyArray.size() > 0 ? sreachHistoryKeyArray.size() + 1 : sreachHistoryKeyArray.size();
		}

		@Override
		public Object getItem(int position) {
			// The tail row has no keyword, so 0 is returned for it.
			return getCount() > 0 && getCount() - 1 == position ? 0 : sreachHistoryKeyArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The tail row is inflated anew each time and has no tag, so the reuse check below
			// never treats it as a keyword row.
			if (getCount() > 0 && getCount() - 1 == position) {
				convertView = View.inflate(context, R.layout.sreach_histor_item_tail, null);
				View findViewById = convertView.findViewById(R.id.clear_history);
				findViewById.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						sreach_count.setVisibility(View.GONE);

						initSreachHistory(2, null);

					}
				});

				return convertView;
			}
			HistoryViewHolder holder;
			if (convertView != null && convertView.getTag() != null
					&& convertView.getTag() instanceof HistoryViewHolder) {
				holder = (HistoryViewHolder) convertView.getTag();
			} else {
				holder = new HistoryViewHolder();
				convertView = View.inflate(context, R.layout.sreach_histor_item, null);
				holder.tv = (TextView) convertView.findViewById(R.id.sreachitem_keyword);
				convertView.setTag(holder);
			}
			// Odd and even positions get alternating background colors.
			if (position % 2 == 1) {
				convertView.setBackgroundColor(context.getResources().getColor(R.color.alternant_bg));
			} else {
				convertView.setBackgroundColor(context.getResources().getColor(R.color.alternant_bg2));
			}

			String string = (String) sreachHistoryKeyArray.get(position);

			holder.tv.setText(string);

			return convertView;
		}

		/************************************************************************
		 * 搜索历史 内部类
		 */
		class HistoryViewHolder {

			TextView tv;
			Button clear;
		}

	}

	/************************************************************************
	 * 课程列表的适配器
	 */
	class MyXListViewAdapter extends BaseAdapter {

		/**
		 * Safe to read because this adapter is only created after courses has been set from a
		 * result.
		 */
		@Override
		public int getCount() {
			return courses.size();
		}

		@Override
		public Object getItem(int position) {
			return courses.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder vh = null;
			if (convertView == null) {

				vh = new ViewHolder();
				convertView = View.inflate(context, R.layout.sreach_course_item, null);

				vh.iv = (SmartImageView) convertView.findViewById(R.id.coverImage);

				vh.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				vh.schoolname = (TextView) convertView.findViewById(R.id.source_name);
				vh.course_length = (TextView) convertView.findViewById(R.id.course_length);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			CourseItem item = courses.get(position);

			// set the coverImage

			if (isscrolling) {
				// While scrolling, the row shows the placeholder and label=false marks it for the
				// idle pass in MyOnScrollListener; otherwise the item's URL is passed to iv and
				// the row is marked done.
				vh.iv.setImageResource(R.drawable.picrecourse);
				vh.label = false;
			} else {
				vh.iv.a(item.getImageUrl(), R.drawable.picrecourse, R.drawable.picrecourse, true);
				vh.label = true;
			}

			// set the titles
			vh.tv_title.setText(item.getTitle());

			// set the sourceName
			vh.schoolname.setText(item.getSchoolName());

			// set the length
			vh.course_length.setText(context.getResources().getString(R.string.lesson_length) + item.getLength());

			return convertView;
		}
	}

	/************************************************************************
	 * 点击事件监听
	 * 
	 */
	class MyItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// List positions are shifted by one row in front of the items, so position 0 and
			// position courses.size()+1 are not courses. With 15 courses, positions 1 to 15 map to
			// indices 0 to 14.
			if (position == 0 || courses == null || position - 1 == courses.size())
				return;

			CourseItem itemAtPosition = courses.get(position - 1);

			Bundle bd = new Bundle();
			// A null item opens nothing and only shows a toast when the view is not paused.
			if (itemAtPosition != null) {
				bd.putInt("sid", itemAtPosition.getSid());
				bd.putInt("courseid", itemAtPosition.getCourseId());
				bd.putBoolean("is_my_study", false);

				UIManager.getInstance().changView(CourseInfoView.class, bd);
			} else {
				if (!isOnPause)
					myToast.showToast(R.string.item_data_null_exception);
			}

		}

	}

	/************************************************************************
	 * 滚动监听，停止滚动后再加载可见项的图片
	 * 
	 */
	class MyOnScrollListener implements OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			switch (scrollState) {

			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				// Hides the keyboard as soon as the user starts dragging the list.
				hideKeyBroad();
				isscrolling = true;
				break;
			case OnScrollListener.SCROLL_STATE_FLING:
				isscrolling = true;

				break;
			case OnScrollListener.SCROLL_STATE_IDLE:
				isscrolling = false;
				// On idle, walks the visible children and maps each to its list position. Position
				// 0 is skipped and the loop stops after position courses.size(); with firstVisible
				// 0 and 8 children, positions 1 to 7 are handled.
				int firstVisiblePosition = sreach_content_lv.getFirstVisiblePosition();
				int childCount = sreach_content_lv.getChildCount();

				for (int i = 0; i < childCount; i++) {
					int curId = firstVisiblePosition + i;
					if (curId > courses.size()) {
						break;
					}

					if (curId == 0)
						continue;
					ViewHolder vh = (ViewHolder) sreach_content_lv.getChildAt(i).getTag();
					// Only rows left with the scrolling placeholder get the item's URL; rows
					// already marked are not touched.
					if (!vh.label) {
						CourseItem pos = (CourseItem) sreach_content_lv.getItemAtPosition(curId);

						vh.iv.a(pos.getImageUrl(), R.drawable.picrecourse, R.drawable.picrecourse, true);

						vh.label = true;
					}
				}

				break;

			default:
				break;
			}
		}
	}

	/************************************************************************
	 * 列表holder
	 */
	class ViewHolder {

		SmartImageView iv;
		TextView tv_title;
		TextView schoolname;
		TextView course_length;
		/**
		 * True once iv was given the item's URL, false while the scrolling placeholder is shown.
		 */
		boolean label;

	}
}
