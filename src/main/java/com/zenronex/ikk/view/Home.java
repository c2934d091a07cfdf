/*
 * Builds the home screen: a pull-to-refresh list whose first row is a header holding an
 * auto-advancing image banner with dot indicators, followed by one row per course. initData
 * fetches banners and courses on a background task, publishes them to the static App.bannerList
 * and App.courseList, then rebuilds the banner views and dots, attaches adapters and calls
 * startPoll. The adapters, click listeners and page listener all read those shared static lists.
 * handlerL drives auto-advance while isResume is true. Pausing, refreshing or scrolling the banner
 * out of view stops the chain, and resuming or scrolling back near the top restarts it.
 */
package com.zenronex.ikk.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenronex.ikk.App;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.a.Course;
import com.zenronex.ikk.d.Api;
import com.zenronex.ikk.view.custom.MyViewPagerScroller;
import com.zenronex.ikk.view.custom.XListView;
import com.zenronex.ikk.view.manager.BaseView;
import com.zenronex.ikk.view.manager.TitleBtnHandler;
import com.zenronex.ikk.view.manager.TitleManager;
import com.zenronex.ikk.view.manager.UIManager;
import com.loopj.android.image.SmartImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.time.DateFormatUtils;

//1.显示有复数个view,负责监听每个view的切换
public class Home extends BaseView implements
		XListView.IXListViewListener, TitleBtnHandler{
	protected static final String TAG = "Home";

	protected static final int SWITCH_PAGE = 0;
	protected static final int REFRESH = 2;

	FrameLayout viewPagerContainer;
	ViewPager vp;
	LinearLayout dotContainer;
	MyListViewAdapter lvAdapter;
	List imageViews;
	
	XListView lv;

	/**
	 * Delay in milliseconds between automatic banner advances.
	 */
	int mDuration = 2800;
	/**
	 * Pager page index; it only grows, because the pager reports Integer.MAX_VALUE pages and
	 * positions are mapped to views by modulo.
	 */
	int currentPosition;
	/**
	 * Last selected page, kept so onPageSelected can switch that page's dot back to normal.
	 */
	int oldPosition;
	/**
	 * Gate for the auto-advance chain: a pending SWITCH_PAGE message does nothing once this is
	 * false.
	 */
	boolean isResume;

	/** 正在刷新,防止滚动的细节问题 */
	boolean isRefreshing;
	View loading;
	private View btn_not_netWork;

	private InputMethodManager manager;
	View container_not_netWork;
	Activity activity;

	private PopupWindow popupWindow = null;



	

	/**
	 * Each SWITCH_PAGE message posts the next one before advancing, so the chain keeps itself
	 * alive until isResume turns false or no banner views exist. Callers remove pending
	 * SWITCH_PAGE messages before posting a new one, so two chains never run at once and the
	 * advance rate is not doubled.
	 */
	Handler handlerL = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SWITCH_PAGE:
				if (imageViews == null || imageViews.size() <= 0 || !isResume)
					return;
				handlerL.sendEmptyMessageDelayed(SWITCH_PAGE, mDuration);
				vp.setCurrentItem(++currentPosition);
				break;
			// A pull-to-refresh stops the banner chain and reloads; a successful reload restarts
			// it through startPoll.
			case REFRESH:
				isResume = false;
				handlerL.removeMessages(SWITCH_PAGE);
				initData();
				break;
			}
		};
	};
	public Home(Context context, Bundle param) {
		super(context, param);
	}

	/**
	 * Inflates the layout and wires the list; the banner header is only created later, once
	 * initData succeeds.
	 */
	@Override
	protected void init() {
		activity = (Activity) context;
		manager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		showMiddle = (ViewGroup) View.inflate(context, R.layout.home, null);

		loading = findViewById(R.id.loading);
		container_not_netWork = findViewById(R.id.container_not_netWork);
		btn_not_netWork = findViewById(R.id.btn_not_netWork);

		lv = (XListView) findViewById(R.id.home_main_listview);
		lv.setpullLoadViewVisiblity(false);
		lv.setPullLoadEnable(false);
		lv.setXListViewListener(this);
		lv.setOnItemClickListener(new MyOnItemClickListener());
		lv.setOnScrollListener(new MyScrollerListner());

	}

	// 2.为了在头部显示图片,让头部显示的是一个listview头部.
	void initViewPager() {
		viewPagerContainer = (FrameLayout) View.inflate(context,
				R.layout.home_listview_header, null);
		dotContainer = (LinearLayout) viewPagerContainer.findViewById(R.id.ll);
		vp = (ViewPager) viewPagerContainer.findViewById(R.id.vp);
		
		// 修改viewpager 滑动切换的动画速度
		Field mScroller;
		 // Swaps the pager's private scroller by reflection; if that fails, the exception is
		 // printed and the default scroller stays in place.
		 try {
		 mScroller =
		 ViewPager.class.getDeclaredField("mScroller");
		 mScroller.setAccessible(true);
		 MyViewPagerScroller scroller = new
		 MyViewPagerScroller(vp.getContext());
		 mScroller.set(vp, scroller);
		 } catch (Exception e) {
		 e.printStackTrace();
		 }

		vp.setPageTransformer(true, new ViewPager.PageTransformer() {

			@Override
			public void transformPage(View page, float position) {
				// 图片的切换动画
				page.setAnimation(AnimationUtils.loadAnimation(context,
						R.anim.unfolding));
			}
		});
		
		vp.setOnPageChangeListener(new MyPageChangeListener());

	}

	@Override
	public void onResume(int resumeType) {
		TitleManager.getInstance().getHomeSerach_edit().setText("");
		TitleManager.getInstance().getHomeSerach_btn().setText(R.string.sreach);

		// The loading indicator is shown only on the first resume; later resumes keep whatever is
		// on screen.
		if (isfrist) {
			isfrist = false;
			loading.setVisibility(View.VISIBLE);
		}
		// Auto-advance restarts only while the banner row is near the top of the list and the
		// inherited HAS_NET flag is set.
		if (lv.getFirstVisiblePosition() <= 1 && HAS_NET) {
			isResume = true;
			handlerL.removeMessages(SWITCH_PAGE);
			handlerL.sendEmptyMessageDelayed(SWITCH_PAGE, mDuration);
		}
		super.onResume(resumeType);
	}

	@Override
	public void onPause() {
		// Stops the banner chain so no page switches are posted while the screen is not visible.
		isResume = false;
		handlerL.removeMessages(SWITCH_PAGE);
		super.onPause();
	}

	private boolean isfrist = true;

	@Override
	public void onStart() {
		//首页数据
		initData();

	}

	/**
	 * Called from onStart, from a refresh and from a retry. On success it inflates a fresh header,
	 * ViewPager and dot container each time, so the dots are never added twice to an old
	 * container.
	 */
	void initData() {
		new MyHttpTask<Void, Void, Void>() {
			// This field belongs to the task instance, so it is null on every call, and each new
			// ViewPager gets an adapter whenever there is at least one banner.
			private MyPagerAdapter vpAdapter;
			private List<Course> fetchedBanners;
			private List<Course> fetchedCourses;

			@Override
			protected Void doInBackground(Void... params) {
				// 1.进行网络请求.获取banner
				fetchedBanners = new Api().fetchList(1);
				// 2.下拉列表的内容
				fetchedCourses = new Api().fetchList(2);

				return null;
			}

			// Runs on the UI thread. It clears the loading and no-network views and ends the
			// refresh state first, then shows either the content or, when either list is null, the
			// no-network view after two seconds.
			@Override
			protected void onPostExecute(Void result) {
				loading.setVisibility(View.GONE);
				container_not_netWork.setVisibility(View.GONE);
				onLoad();
				App.bannerList = fetchedBanners;
				App.courseList = fetchedCourses;
				if (lvAdapter != null) {
					lvAdapter.notifyDataSetChanged();
				}

				List<Course> banners = App.bannerList;
				if (banners != null && App.courseList != null) {
					// 3.banner列表
					initViewPager();
					int size = banners.size();
					if (imageViews != null) {
						imageViews.clear();
					} else {
						imageViews = new ArrayList();
					}
					// Repeats the banner images so there are at least four views. Examples: 1
					// banner gives 4 views, 2 give 4, 3 give 6, 5 give 5. The pager keeps up to
					// three neighbouring pages attached by default, and with four or more views,
					// neighbouring positions never need the same view.
					int imageRepeat = size <= 1 ? 4 : size <= 3 ? 2 : 1;
					for (int index = 0; index < size * imageRepeat; index++) {
						//加载url图片使用
						SmartImageView simpleImageView = new SmartImageView(context);
						simpleImageView.a(
								banners.get(index % size).getImageUrl(),
								R.drawable.banner_default,
								R.drawable.banner_default, false);
						simpleImageView.setScaleType(ImageView.ScaleType.FIT_XY);
						imageViews.add(simpleImageView);
						simpleImageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Maps the clicked copy back to its banner. Example: with 2
								// banners, the view at index 3 is 3 % 2 = banner 1.
								int position = imageViews.indexOf(simpleImageView) % size;
								Course course = banners.get(position);
								jumpCourseInfoView(course);
							}
						});
						
					}

					// 4.banner 的底部点
					for (int index = 0; index < size; index++) {
						ImageView imageView = new ImageView(IkkApp.appContext);
						if (index == 0) {
							imageView
									.setBackgroundResource(R.drawable.home_banner_dot_selected);
						} else {
							imageView
									.setBackgroundResource(R.drawable.home_banner_dot_normal);
						}	
						// Dot size and side margins are given in pixels, not dp.
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(10, 10);
						layoutParams.setMargins(3, 0, 3, 0);
						imageView.setLayoutParams(layoutParams);
						dotContainer.addView(imageView);
					}

					// 5.viewpager adapter
					if (vpAdapter == null && size > 0) {
						vpAdapter=new MyPagerAdapter();
						vp.setAdapter(vpAdapter);
					}
					// 6.listview
					if (lvAdapter != null) {
						lvAdapter.notifyDataSetChanged();
					} else {
						lvAdapter = new MyListViewAdapter();
						lv.setAdapter(lvAdapter);
					}
					// Resets to page 0 and starts a fresh auto-advance chain.
					startPoll();
				} else {
					// Shown after a fixed 2000 ms delay, so the loading indicator is visible for a
					// moment before the no-network view replaces it.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							loading.setVisibility(View.GONE);
							container_not_netWork.setVisibility(View.VISIBLE);
						}
					}, 2000);
				}
			};

			@Override
			public void noNetwork() {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						loading.setVisibility(View.GONE);
						container_not_netWork.setVisibility(View.VISIBLE);
					}
				}, 2000);
			}

		}.executeProxy();

	}
	public boolean canscoll = false;

	/**
	 * Must run after the pager has its adapter, since it selects item 0 on it.
	 */
	public void startPoll() {
		currentPosition = 0;
		oldPosition = 0;
		vp.setCurrentItem(currentPosition);
		isResume = true;
		handlerL.removeMessages(SWITCH_PAGE);
		handlerL.sendEmptyMessageDelayed(SWITCH_PAGE, mDuration);
		
	}

	/** 列表条目点击事件 */
	class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions 0 and 1 precede the course rows, so position p opens course p - 2.
			// Example: position 2 opens the first course.
			if (position > 1) {
				Course course = App.courseList.get(position - 2);
				jumpCourseInfoView(course);
			}
		}
	}

	// 跳转到课程详情
	void jumpCourseInfoView(Course course) {
		// Opens the course detail view with the course's sid and courseid, marking it as not
		// opened from the user's own studies.
		Bundle params = new Bundle();
		params.putInt("sid", course.getSid());
		params.putInt("courseid", course.getCourseId());
		params.putBoolean("is_my_study", false);
		UIManager.getInstance().changView(CourseInfoView.class, params);
	}

	/** 刷新 */
	@Override
	public void onRefresh() {
		// Sets isRefreshing so the scroll listener leaves the banner chain alone until onLoad
		// clears the flag.
		isRefreshing = true;
		handlerL.sendEmptyMessage(REFRESH);
	}

	/** 加载跟多 */
	@Override
	public void onLoadMore() {

	}

	/**
	 * Ends both list animations and stamps the refresh label with the current time as hours and
	 * minutes, for example 14:05.
	 */
	final void onLoad() {
		isRefreshing = false;
		lv.stopLoadMore();
		lv.stopRefresh();
		String date = DateFormatUtils.format(System.currentTimeMillis(), "HH:mm");
		lv.setRefreshTime(context.getString(R.string.refreshi_time) + date);
	}

	/** viewpager 的适配器 */
	class MyPagerAdapter extends PagerAdapter {

		/**
		 * Reports an effectively endless page count so the banner can keep advancing forward. Each
		 * position is mapped to a view by position modulo the number of image views.
		 */
		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final ImageView imageView = (ImageView) imageViews
					.get(position % imageViews.size());
			// A view can be reused by a later position while still attached, so it is detached
			// from its old parent before being added again.
			if (imageView.getParent() != null) {
				((ViewGroup) (imageView.getParent())).removeView(imageView);
			}
			container.addView(imageView);
			return imageView;
		}

		/**
		 * Removes the view that this position maps to, using the same modulo as instantiateItem.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) imageViews.get(position
					% imageViews.size()));
		}
	}

	/** banner 的页面切换监听 */
	class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		/**
		 * Also syncs currentPosition with swipes made by hand, so the next automatic advance
		 * continues from the page the user picked. Dots are indexed by position modulo the banner
		 * count. Example: 2 banners, position 5, dot 1.
		 */
		@Override
		public void onPageSelected(int position) {
			if(App.bannerList != null){
				currentPosition = position;
				dotContainer.getChildAt(oldPosition % App.bannerList.size())
				.setBackgroundResource(R.drawable.home_banner_dot_normal);
				dotContainer.getChildAt(position % App.bannerList.size())
				.setBackgroundResource(R.drawable.home_banner_dot_selected);
				oldPosition = position;
			}
		}
	}

	/** 列表滑动监听 */
	class MyScrollerListner implements AbsListView.OnScrollListener {

		/**
		 * Once more than two rows have scrolled off the top, the banner is out of view and
		 * auto-advance stops; otherwise the chain is restarted. Scroll changes are ignored while a
		 * refresh is running.
		 */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (!isRefreshing)
				if (lv.getFirstVisiblePosition() > 2) {
					isResume = false;
					handlerL.removeMessages(SWITCH_PAGE);

				} else {
					isResume = true;
					handlerL.removeMessages(SWITCH_PAGE);
					handlerL.sendEmptyMessageDelayed(SWITCH_PAGE, mDuration);
				}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	}

	/** 实现 listview 的 adpater */
	class MyListViewAdapter extends BaseAdapter {

		/**
		 * Row 0 is the banner header, followed by one row per course, so an empty or null course
		 * list still yields the single header row.
		 */
		public int getCount() {
			return App.courseList == null ? 1 : App.courseList.size() + 1;
		}

		public Object getItem(int position) {
			return position == 0 ? null : position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * There are two view types, 1 for the header and 0 for courses, so the list only hands a
		 * recycled course row back to course positions.
		 */
		public int getItemViewType(int position) {
			return position > 0 ? 0 : 1;
		}

		public int getViewTypeCount() {
			return 2;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View resultView;
			if (position == 0) {
				resultView = viewPagerContainer;
			} else {
				ViewHolder holder;

				// The instanceof check makes sure a recycled view is a course row before its
				// holder is reused.
				if (convertView != null
						&& convertView.getTag() instanceof ViewHolder) {
					holder = (ViewHolder) convertView.getTag();
					resultView = convertView;
				} else {
					holder = new ViewHolder();
					resultView = View.inflate(context, R.layout.item_home_listview, null);
					holder.tv_title = (TextView) resultView
							.findViewById(R.id.tv_title);
					holder.tv_content = (TextView) resultView
							.findViewById(R.id.tv_content);

					resultView.setTag(holder);
				}

				if (position != 0) {
					holder.tv_title
							.setText(App.courseList.get(position - 1).getTitle());
					holder.tv_content
							.setText(App.courseList.get(position - 1).getDescription());
				}

			}
			return resultView;
		}

		class ViewHolder {
			TextView tv_title;
			TextView tv_content;
		}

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
	 * Clears the shared lists and refreshes the adapter so the list drops back to the header row,
	 * then reloads. Message 0 is SWITCH_PAGE.
	 */
	void agianGetData() {
		loading.setVisibility(View.VISIBLE);
		isResume = false;
		handlerL.removeMessages(0);
		App.bannerList = null;
		App.courseList = null;
		if (lvAdapter != null) {
			lvAdapter.notifyDataSetChanged();
		}
		initData();
	}

	@Override
	public int getMyId() {
		return 5;
	}

	@Override
	public void handler1() {
		jumpSreachView();
	}
	
	@Override
	public void handler2() {
		jumpSreachView();
	}

	private void jumpSreachView() {
		UIManager.getInstance().changView(SreachView.class, null);
		
	}
	
	@Override
	public void onNetWorkChanged(boolean hasNet) {
		// HAS_NET is read before the super call, so a reload happens only when the connection
		// returns after being recorded as lost.
		if(hasNet&&!HAS_NET){
			agianGetData();
		}
		super.onNetWorkChanged(hasNet);
	}
}
