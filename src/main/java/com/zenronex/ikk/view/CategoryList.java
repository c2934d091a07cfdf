/*
 * Shows a paged course list for one category with pull-to-refresh and load-more, and opens a
 * course's detail view when a row is tapped. onResume with resumeType 1, onRefresh, onLoadMore and
 * agianGetData set page and isRefresh, then call initData. initData fetches one page in the
 * background and merges it into the shared courses list, updates paging and footer state, and
 * creates or notifies the adapter. The static nested adapter and the scroll and click listeners
 * all read the owner's courses, xlv and isscrolling fields. While the list scrolls, rows show a
 * placeholder, and when it settles the visible rows get their images.
 */
package com.zenronex.ikk.view;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.zenronex.ikk.R;
import com.zenronex.ikk.a.CourseInfo;
import com.zenronex.ikk.a.CoursePage;
import com.zenronex.ikk.d.CourseApi;
import com.zenronex.ikk.view.custom.XListView;
import com.zenronex.ikk.view.manager.BaseView;
import com.zenronex.ikk.view.manager.TitleManager;
import com.zenronex.ikk.view.manager.UIManager;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

public class CategoryList extends BaseView implements
		XListView.IXListViewListener {

	private static final String TAG="CategoryList";
	protected String categoryId = "@#$%^&*(*&%^$%^";
	/**
	 * A 1-based page index: onLoadMore raises it before the request, a successful result
	 * overwrites it with the server's page, and a failed load-more lowers it again.
	 */
	protected int page = 1;
	protected int limit = 15;
	protected boolean isHasMoreData;
	/**
	 * The first successful result's list is adopted as is, and later results are copied into it;
	 * the adapter reads this list directly.
	 */
	List courses = null;
	int pageCount, totalnum;
	XListView xlv;

	/**
	 * isscrolling is written by MyOnScrollListener and read in getView; isRefresh decides whether
	 * a result replaces or extends courses.
	 */
	boolean isscrolling, isRefresh;
	MyXListViewAdapter xlvAdapter;
	/**
	 * While paused, the no-more-data and missing-course toasts are suppressed.
	 */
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
	 * Reloads from page 1 after clearing the shown list, so the result ends up as page 1 alone
	 * whether or not isRefresh is set.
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
		new MyHttpTask<Void, Void, CoursePage>() {
			protected CoursePage doInBackground(
					Void... params) {
				// Each request first waits 1.5 s on the background thread, so the loading view
				// stays visible for at least that long.
				SystemClock.sleep(1500);
				return new CourseApi()
						.getCategoryCourses(categoryId, page, limit, null);
			}

			@Override
			public void noNetwork() {
				// After 2 s, loading and empty views are hidden and the retry container is shown.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						emptyView.setVisibility(View.GONE);
						loading.setVisibility(View.GONE);
						container_not_netWork.setVisibility(View.VISIBLE);
						
					}
				}, 2000);
				
			}

			protected void onPostExecute(CoursePage result) {
				loading.setVisibility(View.GONE);
				container_not_netWork.setVisibility(View.GONE);
				onLoad();
				// Enabled first, then possibly disabled again by the paging check below.
				xlv.setPullLoadEnable(true);
				if (result!=null) {
					xlv.setpullLoadViewVisiblity(true);
				if (result.getCourses().size() > 0) {
					emptyView.setVisibility(View.GONE);
				} else {
					emptyView.setVisibility(View.VISIBLE);
				}

				if (courses == null) {
					courses = result.getCourses();
				} else {
					if (isRefresh) {
						courses.clear();
						courses.addAll(result.getCourses());
					} else {
						courses.addAll(result.getCourses());
					}

				}
				page = result.getPage();
				pageCount = result.getPageCount();
				totalnum = result.getTotal();
				// With limit 15, page 2 of 3 returning 15 items keeps load-more on; page 3 of 3,
				// or any page with fewer than 15 items, turns it off and shows the no-more-data
				// toast.
				if (result.getCourses().size() >= limit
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
				// The adapter is created only once a first result has set courses, so getCount
				// never runs before then.
				if (xlvAdapter == null) {
					xlvAdapter = new MyXListViewAdapter(CategoryList.this);
					xlv.setAdapter(xlvAdapter);
				} else {
					xlvAdapter.notifyDataSetChanged();
				}
				}else {
					// A failed load-more undoes the page++ from onLoadMore: if page 3 fails, page
					// returns to 2, and the next load-more asks for 3 again.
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

	/**
	 * Ends both the refresh and load-more animations and stamps the header with the current HH:mm
	 * time.
	 */
	final void onLoad() {
		xlv.stopLoadMore();
		xlv.stopRefresh();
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
		xlv.setOnScrollListener(new MyOnScrollListener(this));
		xlv.setOnItemClickListener(new MyItemClickListener(this));
		// Pull gestures call back into onRefresh and onLoadMore.
		xlv.setXListViewListener(this);
	}

	@Override
	public void onLoadMore() {
		isRefresh = false;
		page++;
		initData();
	}

	@Override
	public void onNetWorkChanged(boolean hasNet) {
		// HAS_NET is read before super.onNetWorkChanged runs, so a reload happens only when a
		// network appears while HAS_NET is false.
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
	public void onResume(int resumeType) {
		isOnPause = false;
		// resumeType 1 switches to the category in the bundle and loads its first page; other
		// types only set the title. Without a bundle name, the last known name is reused.
		if (bundle != null
				&& !StringUtils.isBlank(bundle.getString("gategoryName"))) {
			categroyName = bundle.getString("gategoryName");
			TitleManager.getInstance().changeTitle(categroyName);
			if (resumeType != 1) {
				super.onResume(resumeType);
			} else {
				this.categoryId = bundle.getString("category");
				loading.setVisibility(View.VISIBLE);
				if (courses != null) {
					courses.clear();
					if (xlvAdapter != null) {
						xlvAdapter.notifyDataSetChanged();
					}
				}
				// The footer stays hidden until a successful result shows it again.
				xlv.setpullLoadViewVisiblity(false);
				isRefresh = true;
				page = 1;
				initData();
				emptyView.setVisibility(View.GONE);
				super.onResume(resumeType);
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

	/**
	 * Binds each course row from the owner's courses list and chooses between a placeholder and
	 * the real image by the owner's scroll state.
	 */
	static class MyXListViewAdapter extends BaseAdapter
	{

		public int getCount()
		{
			return categoryList.courses.size();
		}

		public Object getItem(int position)
		{
			return categoryList.courses.get(position);
		}

		public long getItemId(int position)
		{
			return (long)position;
		}

		public View getView(int position, View view, ViewGroup parent)
		{
			ViewHolder viewholder;
			// Recycled rows reuse their ViewHolder, so the lookups run once per inflated view.
			if(view == null)
			{
				viewholder = new ViewHolder(categoryList);
				view = View.inflate(categoryList.context, R.layout.course_item, null);
				viewholder.iv = (SmartImageView)view.findViewById(R.id.iv);
				viewholder.tv_title = (TextView)view.findViewById(R.id.tv_title);
				viewholder.schoolname = (TextView)view.findViewById(R.id.tv_org_name);
				viewholder.course_length = (TextView)view.findViewById(R.id.course_length);
				view.setTag(viewholder);
			} else
			{
				viewholder = (ViewHolder)view.getTag();
			}
			CourseInfo coursebean = (CourseInfo)categoryList.courses.get(position);
			// While scrolling, a placeholder is set and label is cleared so the idle pass below
			// fills the image in; otherwise the image is requested now and label is set.
			if(categoryList.isscrolling)
			{
				viewholder.iv.setImageResource(R.drawable.course_item);
				viewholder.label = false;
			} else
			{
				viewholder.iv.a(coursebean.getImage(), Integer.valueOf(R.drawable.course_item), Integer.valueOf(R.drawable.course_item), true);
				viewholder.label = true;
			}
			viewholder.tv_title.setText(coursebean.getName());
			viewholder.schoolname.setText(coursebean.getSchoolName());
			// The row shows a string resource prefix followed by the course length.
			viewholder.course_length.setText((new StringBuilder()).append(categoryList.context.getResources().getString(2131230747)).append(coursebean.getLength()).toString());
			return view;
		}

		MyXListViewAdapter(CategoryList owner)
		{
			super();
			categoryList = owner;
		}

		final CategoryList categoryList;
	}

	static class MyOnScrollListener
		implements android.widget.AbsListView.OnScrollListener
	{

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
		}

		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			// States 0, 1 and 2 are AbsListView's idle, touch-scroll and fling.
			switch(scrollState)
			{
			case 0:
				categoryList.isscrolling = false;
				// When idle, child index i shows list position firstVisiblePosition + i; rows
				// whose label is false get their image requested and are marked done.
				int firstVisiblePosition = categoryList.xlv.getFirstVisiblePosition();
				int childCount = categoryList.xlv.getChildCount();
				for(int index = 0; index < childCount; index++)
				{
					if(firstVisiblePosition + index > categoryList.courses.size())
						break;
					int position = firstVisiblePosition + index;
					// position 0 is the list header
					if(position != 0)
					{
						ViewHolder viewholder = (ViewHolder)categoryList.xlv.getChildAt(index).getTag();
						if(!viewholder.label)
						{
							// getItemAtPosition takes list positions that include the header, so
							// position p yields courses entry p - 1.
							CourseInfo coursebean = (CourseInfo)categoryList.xlv.getItemAtPosition(position);
							viewholder.iv.a(coursebean.getImage(), Integer.valueOf(R.drawable.course_item), Integer.valueOf(R.drawable.course_item), true);
							viewholder.label = true;
						}
					}
				}
				break;

			case 1:
				categoryList.isscrolling = true;
				break;

			case 2:
				categoryList.isscrolling = true;
				break;
			}
		}

		MyOnScrollListener(CategoryList owner)
		{
			super();
			categoryList = owner;
		}

		final CategoryList categoryList;
	}

	static class MyItemClickListener
		implements android.widget.AdapterView.OnItemClickListener
	{

		public void onItemClick(AdapterView parent, View view, int position, long id)
		{
			// Position 0 is the header and position size + 1 is the footer (15 courses put the
			// footer at 16); any other position maps to courses[position - 1].
			if(position == 0 || categoryList.courses == null || position - 1 == categoryList.courses.size())
				return;
			CourseInfo coursebean = (CourseInfo)categoryList.courses.get(position - 1);
			Bundle bundle = new Bundle();
			if(coursebean != null)
			{
				// CourseInfoView receives the course's sid and courseid, with is_my_study set to
				// false.
				bundle.putInt("sid", coursebean.getSid());
				bundle.putInt("courseid", coursebean.getCourseId());
				bundle.putBoolean("is_my_study", false);
				UIManager.getInstance().changView(CourseInfoView.class, bundle);
			} else
			if(!categoryList.isOnPause)
				categoryList.myToast.showToast(2131230807);
		}

		MyItemClickListener(CategoryList owner)
		{
			super();
			categoryList = owner;
		}

		final CategoryList categoryList;
	}

	/**
	 * label is true once an image has been requested for the row's current binding.
	 */
	static class ViewHolder
	{

		TextView course_length;
		SmartImageView iv;
		boolean label;
		TextView schoolname;
		TextView tv_title;
		final CategoryList categoryList;

		ViewHolder(CategoryList owner)
		{
			super();
			categoryList = owner;
		}
	}
}
