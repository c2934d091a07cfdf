package com.zenronex.ikk.view;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenronex.ikk.R;
import com.zenronex.ikk.a.d;
import com.zenronex.ikk.d.a;
import com.zenronex.ikk.view.custom.XListView;
import com.zenronex.ikk.view.manager.BaseView;
import com.zenronex.ikk.view.manager.TitleManager;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * Course list for one category, with pull-to-refresh and load-more paging. The rows are built from
 * courses, which each fetch either replaces or extends.
 */
public class CategoryList extends BaseView implements
		XListView.IXListViewListener {

	private static final String TAG="CategoryList";
	protected String type = "@#$%^&*(*&%^$%^";
	protected int page = 1;
	protected int limit = 15;
	protected boolean isHasMoreData;
	List courses = null;
	int pageCount, totalnum;
	XListView xlv;

	boolean isscrolling, isRefresh;
	CategoryList$MyXListViewAdapter xlvAdapter;
	boolean isOnPause = false;
	private View btn_not_netWork;
	View container_not_netWork;
	View loading;
	View emptyView;
	private String categroyName;

	public CategoryList(Context context, Bundle bundle) {
		super(context, bundle);
	}

	/**
	 * Restarts from the first page; the retry button and a regained connection both use it.
	 * Clearing courses first makes the next result land in an empty list.
	 */
	final void agianGetData() {
		loading.setVisibility(View.VISIBLE);
		if (courses != null) {
			courses.clear();
			if (xlvAdapter != null) {
				xlvAdapter.notifyDataSetChanged();
			}
		}
		page = 1;
		initData();
	}

	private void initData() {
		new MyHttpTask<Void, Void, d>() {
			protected d doInBackground(
					Void... params) {
				// Every fetch, load-more included, waits 1.5 s before the request runs.
				SystemClock.sleep(1500);
				return new a()
						.a(type, page, limit, null);
			}

			@Override
			public void noNetwork() {
				// After 2 s the no-network panel replaces the loading and empty views. A null
				// result does the same.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						emptyView.setVisibility(View.GONE);
						loading.setVisibility(View.GONE);
						container_not_netWork.setVisibility(View.VISIBLE);
						
					}
				}, 2000);
				
			}

			protected void onPostExecute(d result) {
				loading.setVisibility(View.GONE);
				container_not_netWork.setVisibility(View.GONE);
				onLoad();
				xlv.setPullLoadEnable(true);
				if (result!=null) {
					xlv.setpullLoadViewVisiblity(true);
				if (result.d().size() > 0) {
					emptyView.setVisibility(View.GONE);
				} else {
					emptyView.setVisibility(View.VISIBLE);
				}

				// The first result becomes the list itself. Later results refill it on refresh or
				// are appended on load-more.
				if (courses == null) {
					courses = result.d();
				} else {
					if (isRefresh) {
						courses.clear();
						courses.addAll(result.d());
					} else {
						courses.addAll(result.d());
					}

				}
				page = result.b();
				pageCount = result.c();
				totalnum = result.a();
				// More data is assumed only when a full page arrived below the page count. For
				// example, with limit 15, 15 items on page 2 of 3 keeps load-more on; 9 items
				// turns it off and shows the no-more-data toast unless paused.
				if (result.d().size() >= limit
						&& page < pageCount) {
					isHasMoreData = true;
					if (!xlv.getPullLoadEnable()) {
						xlv.setPullLoadEnable(true);
					}
				} else {
					isHasMoreData = false;
					if (xlv.getPullLoadEnable()) {
						xlv.setPullLoadEnable(false);
					}
					if (!isOnPause) {
						myToast.showToast(R.string.no_more_data);
					}
				}
				// The adapter is created on the first non-null result and is only notified after
				// that.
				if (xlvAdapter == null) {
					xlvAdapter = new CategoryList$MyXListViewAdapter(CategoryList.this);
					xlv.setAdapter(xlvAdapter);
				} else {
					xlvAdapter.notifyDataSetChanged();
				}
				}else {
					if (!isRefresh && page > 1) {
						page--;
					}
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							emptyView.setVisibility(View.GONE);
							loading.setVisibility(View.GONE);
							container_not_netWork.setVisibility(View.VISIBLE);
							
						}
					}, 2000);
				}
			}
		}.executeProxy(new Void[0]);
	}

	final void onLoad() {
		xlv.stopLoadMore();
		xlv.stopRefresh();
		// The refresh label shows the device clock's hours and minutes, e.g. "14:05".
		String time = DateFormatUtils.format(System.currentTimeMillis(),"HH:mm");

		xlv.setRefreshTime(context
				.getString(R.string.lately_refresh_time)+time);

	}

	@Override
	public int getMyId() {
		return 15;
	}

	@Override
	protected void init() {
		showMiddle = (ViewGroup) View.inflate(context,R.layout.course_list_not_station, null);
		loading = findViewById(R.id.course_loading);
		container_not_netWork = findViewById(R.id.container_not_netWork);
		btn_not_netWork = findViewById(R.id.btn_not_netWork);

		emptyView = findViewById(R.id.container_change_note);
		((ImageView) findViewById(R.id.iv_empty_view))
				.setImageResource(R.drawable.no_course);
		xlv = (XListView) findViewById(R.id.xlv);
		xlv.setOnScrollListener(new CategoryList$MyOnScrollListener(this));
		xlv.setOnItemClickListener(new CategoryList$MyItemClickListener(this));
		xlv.setXListViewListener(this);
	}

	@Override
	public void onLoadMore() {
		isRefresh = false;
		// Load-more asks for the page after the one the last result set.
		page++;
		initData();
	}

	@Override
	public void onNetWorkChanged(boolean hasNet) {
		// Refetches only when a connection appears while HAS_NET still reads false, so this check
		// must stay before the super call.
		if (hasNet && !HAS_NET) {
			agianGetData();
		}
		super.onNetWorkChanged(hasNet);
	}

	@Override
	public void onPause() {
		isOnPause = true;
		super.onPause();
	}

	@Override
	public void onRefresh() {
		isRefresh = true;
		page = 1;
		initData();
	}

	@Override
	public void onResume(int type) {
		isOnPause = false;
		// The bundle keys "gategoryName" and "category" are read as spelled. Type 1 reloads from
		// the first page; other types keep the current list. A blank name only restores the last
		// title.
		if (bundle != null
				&& !StringUtils.isBlank(bundle.getString("gategoryName"))) {
			categroyName = bundle.getString("gategoryName");
			TitleManager.getInstance().changeTitle(categroyName);
			if (type != 1) {
				super.onResume(type);
			} else {
				this.type = bundle.getString("category");
				loading.setVisibility(View.VISIBLE);
				if (courses != null) {
					courses.clear();
					if (xlvAdapter != null) {
						xlvAdapter.notifyDataSetChanged();
					}
				}
				xlv.setpullLoadViewVisiblity(false);
				isRefresh = true;
				page = 1;
				initData();
				emptyView.setVisibility(View.GONE);
				super.onResume(type);
			}

		} else {
			if (StringUtils.isNotBlank(categroyName)) {
				TitleManager.getInstance().changeTitle(categroyName);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void setListener() {
		btn_not_netWork.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				agianGetData();

			}
		});
	}

}
