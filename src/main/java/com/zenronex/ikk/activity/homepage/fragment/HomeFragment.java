/*
 * Builds the home page: a recycler list whose header holds an auto-scrolling banner pager with
 * indicator dots, four shortcut entries, up to four recommended courses and up to four albums,
 * while the list body shows the excellent-course list. sendRequestData asks CourseApi for the home
 * data, parseHomeData splits the reply into the banner, recommend, excellent and album fields, and
 * executeOnLoadFinish rebuilds the banner views and binds the header. Message 0 on scrollHandler
 * drives the banner auto-scroll: it starts on resume and after each load, and stops on pause, on
 * reload, on tapping the error view and when the header scrolls away.
 */
package com.zenronex.ikk.activity.homepage.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mobstat.StatService;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.SimpleBackActivity;
import com.zenronex.ikk.activity.abase.BaseRecycleSearchViewFragment;
import com.zenronex.ikk.activity.abase.ParsedResult;
import com.zenronex.ikk.activity.abase.RecycleAdapter;
import com.zenronex.ikk.activity.abase.CourseListModel;
import com.zenronex.ikk.activity.course.CourseDetailActivity;
import com.zenronex.ikk.activity.other.H5PartyFragment;
import com.zenronex.ikk.bean.AlbumItem;
import com.zenronex.ikk.bean.CourseBean;
import com.zenronex.ikk.net.api.CourseApi;
import com.zenronex.ikk.net.api.RecommendApi;
import com.zenronex.ikk.stat.ActionLogger;
import com.zenronex.ikk.stat.StatUtil;
import com.zenronex.ikk.util.DateUtil;
import com.zenronex.ikk.util.DisplayUtil;
import com.zenronex.ikk.util.Logger;
import com.zenronex.ikk.view.custom.MyViewPager;
import com.zenronex.ikk.view.custom.MyViewPagerScroller;
import com.zenronex.ikk.view.customv2.QualityProjectView;
import com.zenronex.ikk.view.customv2.RecomAppriseView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */
public class HomeFragment extends BaseRecycleSearchViewFragment {
	/**
	 * Banner page views, one per banner times the split factor chosen in executeOnLoadFinish;
	 * startAutoScroll reads its size, and falls back to its default delay when this is null or
	 * empty.
	 */
	List indicatorViews;
    int scrollCount;
	/**
	 * Banner position counter, reset to 0 together with scrollCount after each load;
	 * startAutoScroll checks whether it sits on a multiple of indicatorViews' size.
	 */
	int pageIndex;
	/**
	 * Holds one dot per banner, not one per page view, so its child count can be smaller than
	 * indicatorViews.
	 */
	LinearLayout indicatorContainer;
	MyViewPager bannerPager;
	List bannerList;
	/**
	 * Milliseconds between banner auto-scroll ticks, passed to sendEmptyMessageDelayed.
	 */
	int scrollDelay = 2800;
	ArrayList cachedBanner = null;
	/**
	 * Every post of message 0 in this class is preceded by removing pending ones, so this code
	 * keeps at most one tick queued.
	 */
	Handler scrollHandler = new HomeScrollHandler(this);
	public boolean isRefreshing = false;
	
	private HomeListAdapter listAdapter;
	private LinearLayout headerLayout;
	private List recommendList;
	/**
	 * Body rows of the list; adapter position n maps to index n - 1 because position 0 is the
	 * header.
	 */
	List excellentList;

	private View entryViewOne;
	private View entryViewTwo;
	private View entryViewThree;
	private View entryViewFour;

	private RecomAppriseView recomViewOne;
	private RecomAppriseView recomViewTwo;
	private RecomAppriseView recomViewThree;
	private RecomAppriseView recomViewFour;

	private QualityProjectView qualityView1;
	private QualityProjectView qualityView2;
	private QualityProjectView qualityView3;
	private QualityProjectView qualityView4;

	private List albumList;

	/**
	 * True while the header is scrolled off the top; it resets when the first visible item is 0
	 * again, so each return to the top re-arms the report in onListScrolled.
	 */
	private boolean hasScrolled;

	private boolean firstItemClick = true;
	/**
	 * These two flags make the stats events fire only on the first show and the first click in
	 * this fragment's life, while the praise report is sent every time.
	 */
	private boolean firstShowTrack = true;

	private long lastRefreshTime = 0;
	/**
	 * Comma-joined course ids of excellentList, rebuilt on every parse and sent with the show
	 * report.
	 */
	private String excellentIds = "";

	/**
	 * Pattern 1 with a non-empty link opens the link in H5PartyFragment; any other album opens
	 * ProjectCourseListFragment with the album id as a string. Both paths are counted.
	 */
	private void openAlbum(AlbumItem albumItem) {
        Bundle bundle = new Bundle();
        if (albumItem.getPattern() == 1 && !TextUtils.isEmpty(albumItem.getLinkUrl())) {
            bundle.putString("title", albumItem.getTitle());
            bundle.putString("destUrl", albumItem.getLinkUrl());
            SimpleBackActivity.start(getActivity(), bundle, null, H5PartyFragment.class);
        } else {
            bundle.putString("albumID", albumItem.getAlbumId() + "");
            SimpleBackActivity.start(getActivity(), bundle, albumItem.getTitle(), ProjectCourseListFragment.class);
        }
        // 统计-精选合集点击
        StatUtil.trackEvent(getActivity(), "精选合集点击");
        ActionLogger.log(123, 125);
	}

	/**
	 * Same split as openAlbum: pattern 1 with a link goes to the web page, and anything else goes
	 * to CourseDetailActivity with its sid and course id.
	 */
	void openCourse(CourseBean courseBean) {
		Bundle bundle = new Bundle();
		if(courseBean.getPattern() == 1 && !TextUtils.isEmpty(courseBean.getLinkUrl())){
			bundle.putString("title", courseBean.getCourseName());
			bundle.putString("destUrl", courseBean.getLinkUrl());
			SimpleBackActivity.start(getActivity(), bundle, null, H5PartyFragment.class);
		}else{
			CourseDetailActivity.start(getActivity(), courseBean.getSid(), courseBean.getCourseId());
		}
	}


	/** 猜你喜欢课程上报接口 */
	private void requestPraise(String id, String ids){
		// ids is either excellentIds when the list is shown, or a single clicked course id.
		RecommendApi.reportAction(new PraiseCallback(this, this), "1", id, ids);
	}

	/** 好评推荐  点击事件 */
	private void onRecommendClicked(CourseBean clickedCourse) {
		openCourse(clickedCourse);
		ActionLogger.log(0, 121);
		// 统计-好评点击
		StatUtil.trackEvent(getActivity(), "好评推荐课程点击");
	}
	
	private CourseListModel parseHomeData(String response){
		Logger.debug("home parseData", response);
		// The reply must carry a data object; each of the four arrays inside it may be absent, and
		// a missing one ends up as an empty list.
		JSONObject obj = JSON.parseObject(response).getJSONObject("data");
		JSONArray focusoA = obj.getJSONArray("focus_recommend");
		JSONArray recommendA = obj.getJSONArray("praise_recommend");
		Logger.debug("home praise_recommend", String.valueOf(recommendA));
		JSONArray albumA = obj.getJSONArray("album_recommend");
		JSONArray excellentJsonA = obj.getJSONArray("excellent_courses");
		Logger.debug("home excellentJsonA", String.valueOf(excellentJsonA));

        // 拿到banner
        bannerList = parseCourseList(focusoA == null ? null : focusoA.toJSONString());

        // Within a fixed time window a placeholder banner goes to index 0 with only its brief set
        // to the banner_xmt text; executeOnLoadFinish matches that text to give the first page
        // FirstItemClickListener.
        long now = System.currentTimeMillis();
        if (now >= DateUtil.parseTime("2015-09-08 00:00:00", "yyyy-MM-dd HH:mm:ss")
                && now <= DateUtil.parseTime("2015-09-28 23:59:59", "yyyy-MM-dd HH:mm:ss")) {
            
            CourseBean courseBean = new CourseBean();
            courseBean.setBrief(getString(R.string.banner_xmt));
            bannerList.add(0, courseBean);
        }

        // 拿到推荐
		recommendList = parseCourseList(recommendA == null ? null : recommendA.toJSONString());
		// 精选录播
		excellentList = parseCourseList(excellentJsonA == null ? null : excellentJsonA.toJSONString());

		// 精选合集
		albumList = new ArrayList<AlbumItem>();
		for (int i = 0; albumA !=null && i < albumA.size(); i++) {
			JSONObject jsonAlbum = albumA.getJSONObject(i);
			AlbumItem albumItem = new AlbumItem();
			albumItem.setTitle(jsonAlbum.getString("title"));
			albumItem.setAlbumId(jsonAlbum.getIntValue("album_id"));
			albumItem.setPhotoUrl(jsonAlbum.getString("photo_url"));
			albumItem.setLinkUrl(jsonAlbum.getString("link_url"));
			albumItem.setPattern(jsonAlbum.getIntValue("pattern"));
			albumList.add(albumItem);
		}
		// 拼装字符串用于点击
		excellentIds = "";
		// Example: ids 11 and 12 build "11,12," and the trailing comma is removed below; an empty
		// list leaves the string empty.
		for (CourseBean courseBean : (List<CourseBean>)excellentList) {
			excellentIds += courseBean.getCourseId() + ",";
		}
		excellentIds = excellentIds.isEmpty() ? excellentIds : excellentIds.substring(0, excellentIds.length() - 1);

		// Only the excellent courses go into the returned model; banners, recommendations and
		// albums stay in fields for executeOnLoadFinish.
		CourseListModel courseListModel = new CourseListModel();
		courseListModel.setList(excellentList);
		return courseListModel;
	}

	/**
	 * Returns a fresh ArrayList, which the banner insert and clearData modify; a null parsed array
	 * gives an empty list.
	 */
	private List parseCourseList(String jsonStr){
		List courses = new ArrayList<CourseBean>();
		JSONArray dataA = JSON.parseArray(jsonStr);
		for (int i = 0; dataA != null && i < dataA.size(); i++){
			JSONObject item = dataA.getJSONObject(i);
			CourseBean course = new CourseBean();
			course.setSid(item.getLongValue("sid"));
			course.setPattern(item.getIntValue("pattern"));
			course.setCourseId(item.getLongValue("course_id"));

			course.setPhotoUrl(item.getString("photo_url"));
			course.setSchoolName(item.getString("school_name"));
			course.setPayEndTime(item.getLongValue("pay_end_time"));
			course.setStudentNumber(item.getIntValue("student_number"));
			course.setCourseName(item.getString("course_name"));
			course.setCost(item.getIntValue("cost"));
			course.setBrief(item.getString("brief"));
			course.setLinkUrl(item.getString("link_url"));
			courses.add(course);
		}

		return courses;
	}
	
	@Override
	protected ParsedResult parseData(String response) {
		return parseHomeData(response);
	}
	
	@Override
	protected void onListScrolled(RecyclerView parent, int dx, int dy) {

		super.onListScrolled(parent, dx, dy);

        // The cast assumes the list uses a LinearLayoutManager.
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        layoutManager.getChildCount();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        // Position 0 is the header with the banner, so the banner keeps cycling only while it is
        // on screen.
        if(firstVisibleItem == 0) {

            hasScrolled = false;
            // 重新计算广告
            scrollHandler.removeMessages(0);
            scrollHandler.sendEmptyMessageDelayed(0, scrollDelay);
        } else {
            scrollHandler.removeMessages(0);
            // On the first scroll past the header after being at the top, the excellent ids are
            // reported with "4"; the stats event goes out only once per fragment.
            if (!hasScrolled) {
                if (firstShowTrack) {
                    firstShowTrack = false;
                    // 统计-猜你喜欢
                    StatUtil.trackEvent(getActivity(), "猜你喜欢->展现");
                    ActionLogger.log(107, 103);
                }
                requestPraise("4",excellentIds);
                Logger.debug("Home", "猜你喜欢->展现");
            }
            hasScrolled = true;
        }
    }

    @Override
    protected void onItemClick(View convertView, int position) {
        super.onItemClick(convertView, position);
        // 减掉header
        if (position > 0 && excellentList != null) {
            CourseBean clickedCourse = (CourseBean)excellentList.get(position - 1);
            if (firstItemClick) {
                firstItemClick = false;
                StatUtil.trackEvent(getActivity(), "猜你喜欢->点击");
                Logger.debug("Home", "猜你喜欢->点击");
                ActionLogger.log(107, 106);
            }
            requestPraise("8",clickedCourse.getCourseId()+"");
            openCourse(clickedCourse);
        }
    }

    @Override
	protected RecycleAdapter getListAdapter() {
		listAdapter = new HomeListAdapter(this, getActivity());
        listAdapter.setHeaderView(headerLayout);
		Logger.debug("Home", "getListAdapter");
		return listAdapter;
	}
	@Override
	protected void requestData(boolean isDrag) {
		super.requestData(isDrag);
	}
    @Override
    protected void onSearchAction(boolean isSearch) {
        // 统计-搜索点击
        ActionLogger.log(0, 115);
        StatUtil.trackClickEvent(getActivity(), "首页_搜索_click");
    }
    @Override
	protected String getPageName() {
		return HomeFragment.class.getSimpleName();
	}
	@Override
	protected void sendRequestData() {
		// Stops the banner ticks while new data loads; executeOnLoadFinish restarts them.
		scrollHandler.removeMessages(0);
		CourseApi.requestHomeData(getResponseHandler());
	}
	@Override
	protected void onDataChanged() {
		super.onDataChanged();
	}
	@Override
	protected void executeOnLoadFinish() {
		// The fragment may be detached when the load finishes; in that case nothing is bound.
		if(getActivity() == null){
			return;
		}
		super.executeOnLoadFinish();
		List bannerList = this.bannerList;
		// Both lists are set by parseHomeData and only emptied, not nulled, by clearData, so null
		// here means no data has been parsed yet.
		if(bannerList == null || recommendList == null){
			return;
		}

        if(listAdapter != null) {
            listAdapter.clear();
        }
		Logger.debug("Home", "executeOnLoadFinish");

		// 根据广告数量决定拆分次数
		int count = bannerList.size();
		if(indicatorViews != null) {
			indicatorViews.clear();
		} else {
			indicatorViews = new ArrayList<ImageView>();
		}
		// The split factor multiplies the banner page views so a short list still has several
		// pages: 1 banner gives 4 views, 2 or 3 banners give 2 views each (4 or 6 in all), and 4
		// or more give one view each.
		int _splite = 1;	// 拆分次
		if(count <= 1) {
			_splite = 4;
		} else if(count <= 3) {
			_splite = 2;
		} else {
			_splite = 1;
		}
		// 没拆分一个，数量应该对应翻倍
        for(int i = 0; i < count * _splite; i++) {
            ImageView iv = new ImageView(getActivity());
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setTag(i);
            indicatorViews.add(iv);
            // 加可以点击的进来
            if (i == 0 && getActivity().getString(R.string.banner_xmt).equals(((CourseBean) bannerList.get(i)).getBrief())) {
                iv.setOnClickListener(new FirstItemClickListener(this));
            } else {
                // IndicatorClickListener receives the real banner count, not the multiplied page
                // count, together with the banner list.
                iv.setOnClickListener(new IndicatorClickListener(this, count, bannerList));
            }

        }
        indicatorContainer.removeAllViews();
        // Dots follow the real banner count; the first starts blue and the rest grey.
        for(int i = 0; i < count; i++) {
            ImageView point = new ImageView(getActivity());
            if (i == 0) {
                point.setBackgroundResource(R.drawable.round_blue_normal);
            } else {
                point.setBackgroundResource(R.drawable.round_gray_normal);
            }
            // Each dot is a 7 dp square with 2 dp on each side, converted to pixels for this
            // screen.
            int width = DisplayUtil.dpToPx(getActivity().getResources(), 7);
            int margin = DisplayUtil.dpToPx(getActivity().getResources(), 2);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
            params.setMargins(margin, 0, margin, 0);
            point.setLayoutParams(params);
            indicatorContainer.addView(point);
		}

		BannerPagerAdapter bannerAdapter = new BannerPagerAdapter(this);
		bannerPager.setAdapter(bannerAdapter);
		
		// 快捷入口
		entryViewOne.setOnClickListener(new EntryOneClickListener(this));
		entryViewTwo.setOnClickListener(new EntryTwoClickListener(this));
		entryViewThree.setOnClickListener(new EntryThreeClickListener(this));
		entryViewFour.setOnClickListener(new EntryFourClickListener(this));
		
		// 推荐
		CourseBean recommendOne = recommendList.size() > 0 ? (CourseBean) recommendList.get(0) : null;
		if (recommendOne != null) {
			recomViewOne.setTitle(recommendOne.getCourseName());
			recomViewOne.setImage(recommendOne.getPhotoUrl());
			String tips = recommendOne.getBrief();
			if (!TextUtils.isEmpty(tips)) {
				recomViewOne.setIntro(tips);
			}
			recomViewOne.setOnClickListener(new RecomOneClickListener(recommendOne));
		}
		CourseBean recommendTwo = recommendList.size() > 1 ? (CourseBean) recommendList.get(1) : null;
		if (recommendTwo != null) {
			recomViewTwo.setTitle(recommendTwo.getCourseName());
			recomViewTwo.setImage(recommendTwo.getPhotoUrl());
			String tips = recommendTwo.getBrief();
			if (!TextUtils.isEmpty(tips)) {
				recomViewTwo.setIntro(tips);
			}
			recomViewTwo.setOnClickListener(new RecomTwoClickListener(recommendTwo));
		}
		CourseBean recommendThree = recommendList.size() > 2 ? (CourseBean) recommendList.get(2) : null;
		if (recommendThree != null) {
			recomViewThree.setTitle(recommendThree.getCourseName());
			recomViewThree.setImage(recommendThree.getPhotoUrl());
			String tips = recommendThree.getBrief();
			if (!TextUtils.isEmpty(tips)) {
				recomViewThree.setIntro(tips);
			}
			recomViewThree.setOnClickListener(new RecomThreeClickListener(recommendThree));
		}
		CourseBean recommendFour = recommendList.size() > 3 ? (CourseBean) recommendList.get(3) : null;
		if (recommendFour != null) {
			recomViewFour.setTitle(recommendFour.getCourseName());
			recomViewFour.setImage(recommendFour.getPhotoUrl());
			String tips = recommendFour.getBrief();
			if (!TextUtils.isEmpty(tips)) {
				recomViewFour.setIntro(tips);
			}
			recomViewFour.setOnClickListener(new RecomFourClickListener(recommendFour));
		}

		// 品质项目
		AlbumItem albumOne = albumList.size() > 0 ? (AlbumItem) albumList.get(0) : null;
		if (albumOne != null) {
			qualityView1.setImage(albumOne.getPhotoUrl());
			qualityView1.setOnClickListener(new AlbumOneClickListener(albumOne));
		}
		AlbumItem albumTwo = albumList.size() > 1 ? (AlbumItem) albumList.get(1) : null;
		if (albumTwo != null) {
			qualityView2.setImage(albumTwo.getPhotoUrl());
			qualityView2.setOnClickListener(new SubCategoryClickListener(albumTwo));
		}
		AlbumItem albumThree = albumList.size() > 2 ? (AlbumItem) albumList.get(2) : null;
		if (albumThree != null) {
			qualityView3.setImage(albumThree.getPhotoUrl());
			qualityView3.setOnClickListener(new AlbumThreeClickListener(albumThree));
		}
		AlbumItem albumFour = albumList.size() > 3 ? (AlbumItem) albumList.get(3) : null;
		if (albumFour != null) {
			qualityView4.setImage(albumFour.getPhotoUrl());
			qualityView4.setOnClickListener(new AlbumFourClickListener(albumFour));
		}

		// Both counters restart so the rebuilt banner begins at page 0 before auto-scroll resumes.
		pageIndex = 0;
		scrollCount = 0;
		startAutoScroll();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the error view stops auto-scroll and empties the banner and recommend lists.
		case R.id.server_error_view:
			clearData();
			break;
		default:
			break;
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The header is inflated before the base view so that headerLayout already exists when
		// getListAdapter attaches it.
		initHeaderViews();
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	@Override
	public void onPause() {
		super.onPause();
		stopAutoScroll();
	}
	@Override
	public void onResume() {
		super.onResume();
		startAutoScroll();
	}

	@Override
    protected boolean statisLive(){
        return false;
    }

	/**
	 * Inflates the header with no parent and keeps references to the pager, dot container, entries
	 * and cards that executeOnLoadFinish binds later.
	 */
	private void initHeaderViews(){
		headerLayout = (LinearLayout) View.inflate(getActivity(), R.layout.home_fragment_header, null);
		
		indicatorContainer = (LinearLayout) headerLayout.findViewById(R.id.point_container);
		entryViewOne = headerLayout.findViewById(R.id.img_entry_one);
		entryViewTwo = headerLayout.findViewById(R.id.img_entry_two);
		entryViewThree = headerLayout.findViewById(R.id.img_entry_three);
		entryViewFour = headerLayout.findViewById(R.id.img_entry_four);
		
		bannerPager = (MyViewPager) headerLayout.findViewById(R.id.pager_banner);
		// Keeps one page on each side alive.
		bannerPager.setOffscreenPageLimit(1);
		
		// 通过反射替换ViewPager的滚动器
		try {
            // Swaps ViewPager's private mScroller for MyViewPagerScroller through reflection; if
            // the field can't be found or set, the error is printed and the default scroller
            // stays.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");  
            mScroller.setAccessible(true);  
            MyViewPagerScroller scroller = new MyViewPagerScroller(bannerPager.getContext());  
            mScroller.set(bannerPager, scroller);
        } catch (Exception e) { e.printStackTrace();
        }

		bannerPager.addOnPageChangeListener(new PageChangeListener(this));
		bannerPager.setOnDownListener(new DownListener(this));
		
		headerLayout.findViewById(R.id.iv_back).setOnClickListener(new BackClickListener(this));
		
		recomViewOne = (RecomAppriseView) headerLayout.findViewById(R.id.recommend_view_one);
		recomViewTwo = (RecomAppriseView) headerLayout.findViewById(R.id.recommend_view_two);
		recomViewThree = (RecomAppriseView) headerLayout.findViewById(R.id.recommend_view_three);
		recomViewFour = (RecomAppriseView) headerLayout.findViewById(R.id.recommend_view_four);
		headerLayout.findViewById(R.id.super_recommend_action_tv).setOnClickListener(new MoreClickListener());
		
		qualityView1 = (QualityProjectView) headerLayout.findViewById(R.id.quality_project_one);
		qualityView2 = (QualityProjectView) headerLayout.findViewById(R.id.quality_project_two);
		qualityView3 = (QualityProjectView) headerLayout.findViewById(R.id.quality_project_three);
		qualityView4 = (QualityProjectView) headerLayout.findViewById(R.id.quality_project_four);
		
		Logger.debug("HomeFragment", "HomeFragment --> complete");
	}
	
	/**
	 * The lists are emptied in place, not set to null, so a later executeOnLoadFinish still runs
	 * and builds zero banner pages.
	 */
	private void clearData() {
		isAutoScrolling = false;
		scrollHandler.removeMessages(0);
		if (bannerList != null) {
			bannerList.clear();
		}
		if (recommendList != null) {
			recommendList.clear();
		}
	}
	
	/**
	 * Each card listener keeps the course or album it was bound with, so a click opens that item
	 * even after the lists are refilled.
	 */
	private class RecomOneClickListener implements View.OnClickListener {
		
		private CourseBean recommendOne;
		
		private RecomOneClickListener(CourseBean course) {
			this.recommendOne = course;
		}

		@Override
		public void onClick(View v) {
			onRecommendClicked(recommendOne);
		}
	}
	
	private class RecomTwoClickListener implements View.OnClickListener {
		
		private CourseBean recommendTwo;
		
		public RecomTwoClickListener(CourseBean course) {
			recommendTwo = course;
		}

		@Override
		public void onClick(View v) {
			onRecommendClicked(recommendTwo);
		}
	}

	private class RecomThreeClickListener implements View.OnClickListener {
		
		private CourseBean recommendThree;
		
		public RecomThreeClickListener(CourseBean course) {
			recommendThree = course;
		}

		@Override
		public void onClick(View v) {
			onRecommendClicked(recommendThree);
		}
	}
	
	private class RecomFourClickListener implements View.OnClickListener {
		
		private CourseBean recommendFour;
		
		public RecomFourClickListener(CourseBean course) {
			recommendFour = course;
		}

		@Override
		public void onClick(View v) {
			onRecommendClicked(recommendFour);
		}
	}
	
	
	private class MoreClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if (getActivity() != null) {
				// Opens AppriseRecCoursesFragment only while attached to an activity.
				SimpleBackActivity.start(getActivity(), null, getString(R.string.excellentcourse), AppriseRecCoursesFragment.class);
			}
		}
	}
	
	private class AlbumOneClickListener implements View.OnClickListener {
		
		private AlbumItem albumOne;
		
		public AlbumOneClickListener(AlbumItem albumItem) {
			albumOne = albumItem;
		}

		@Override
		public void onClick(View v) {
			openAlbum(albumOne);
		}
		
	}
	
	private class SubCategoryClickListener implements View.OnClickListener {
		
		private AlbumItem albumTwo;
		
		public SubCategoryClickListener(AlbumItem albumItem) {
			albumTwo = albumItem;
		}

		@Override
		public void onClick(View v) {
			openAlbum(albumTwo);
		}
		
	}
	
	private class AlbumThreeClickListener implements View.OnClickListener {
		
		private AlbumItem albumThree;
		
		public AlbumThreeClickListener(AlbumItem albumItem) {
			albumThree = albumItem;
		}

		@Override
		public void onClick(View v) {
			openAlbum(albumThree);
		}
		
	}
	
	private class AlbumFourClickListener implements View.OnClickListener {
		
		private AlbumItem albumFour;
		
		public AlbumFourClickListener(AlbumItem albumItem) {
			albumFour = albumItem;
		}

		@Override
		public void onClick(View v) {
			openAlbum(albumFour);
		}
		
	}

	/**
	 * 广告自动滚动
	 */
	boolean isAutoScrolling;
	/**
	 * Re-arms one tick. The delay is scrollDelay + 2 when pageIndex sits on a multiple of the page
	 * count or no pages exist yet, and scrollDelay otherwise. Example: with 4 pages, pageIndex 8
	 * gives 2802 ms and pageIndex 5 gives 2800 ms.
	 */
	public void startAutoScroll() {
		isAutoScrolling = true;
		scrollHandler.removeMessages(0);
		if(indicatorViews != null && indicatorViews.size() != 0) {
			if(pageIndex % indicatorViews.size() == 0) {
				scrollHandler.sendEmptyMessageDelayed(0, scrollDelay + 2);
			} else {
				scrollHandler.sendEmptyMessageDelayed(0, scrollDelay);
			}
		} else {
			scrollHandler.sendEmptyMessageDelayed(0, scrollDelay + 2);
		}
	}
	
	public void stopAutoScroll() {
		isAutoScrolling = false;
		scrollHandler.removeMessages(0);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// mIsCreate comes from the base class; until it is set, visibility changes log nothing.
		if(!mIsCreate){
			return;
		}
		// Each change to shown starts the page timing in StatService, and each change to hidden
		// ends it.
		if(isVisibleToUser){
			ActionLogger.log(0, 0); // 统计-首页_主界面展示
			StatService.onPageStart(getActivity(), "HOME-首页推荐");
		}else {
			StatService.onPageEnd(getActivity(), "HOME-首页推荐");
		}
	}
}
