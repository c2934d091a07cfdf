/*
 * Builds the home page list from HomeModule items and uses each module's type as the view type.
 * The classify, banner, high-praise and subject bars are created once and reused for every row of
 * their type; every other type gets a new view. Taps on courses and albums go through openCourse2
 * and openSubject2. These share one 1500 ms debounce and choose between an H5 page and a native
 * screen. indiState is set from outside and can be raised while a footer row binds; it decides
 * whether the hot-recommend bar gets data. Removing the last personalized bar posts a bus event.
 */
package com.zenronex.ikk.activity.homepage.fragment.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.evrira.doyao.skeleton.bean.home.HomeCourse;
import com.evrira.doyao.skeleton.bean.home.IndividuationTag;
import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.SimpleBackActivity;
import com.zenronex.ikk.activity.abase.BaseRecyclerAdapter;
import com.zenronex.ikk.activity.course.CourseDetailActivity;
import com.zenronex.ikk.activity.homepage.fragment.CoursesListFragment;
import com.zenronex.ikk.activity.homepage.fragment.ProjectCourseListFragment;
import com.zenronex.ikk.activity.homepage.fragment.QualityProjectFragment;
import com.zenronex.ikk.activity.other.GeneIndiFragment;
import com.zenronex.ikk.activity.other.H5PartyFragment;
import com.zenronex.ikk.bean.CourseSummary;
import com.zenronex.ikk.bean.home.HomeModule;
import com.zenronex.ikk.bus.BusHolder;
import com.zenronex.ikk.stat.SkeletonHelper;
import com.zenronex.ikk.utils.DimensionUtil;
import com.zenronex.ikk.utils.ImageLoaderHelper;
import com.zenronex.ikk.view.ImageCycleView;
import com.zenronex.ikk.view.customv2.HomeBottomIndiTagView;
import com.zenronex.ikk.view.customv2.HomeCourseItemView;
import com.zenronex.ikk.view.customv2.HomeFavorsCourseBar;
import com.zenronex.ikk.view.customv2.HomeHighPraiseRecommendBar;
import com.zenronex.ikk.view.customv2.HomeHotRecommendBar;
import com.zenronex.ikk.view.customv2.HomeIndiCourseBar;
import com.zenronex.ikk.view.customv2.HomeOpenIndiTagView;
import com.zenronex.ikk.view.customv2.HomePopularClassifyBar;
import com.zenronex.ikk.view.customv2.HomeQualitySubjectBar;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends BaseRecyclerAdapter<HomeModule> {
	private Context context5;
	private HomePopularClassifyBar classifyBar;
	private ImageCycleView bannerView;
	private HomeHighPraiseRecommendBar highPraiseBar;
	private HomeQualitySubjectBar subjectBar;
	private String linkOverride; // 设置后覆盖首页轮播推荐的跳转地址
	/**
	 * Personalization state passed to the footer views; the value 2 also makes the hot-recommend
	 * bar receive null data. setIndiState sets it, and footer binding may raise it from 0 to 2.
	 */
	private int indiState;
	/**
	 * Time of the last accepted tap, shared by openCourse2 and openSubject2; because it starts at
	 * 0, the first tap always passes.
	 */
	private long lastClickTime = 0;

	public HomeAdapter(Context context) {
		super(context);
		context5 = context;
		initBars();
	}

	/**
	 * Returns a count of type-5 (personalized course) modules rather than a flag; a null item list
	 * counts as 0. For example, modules of types 1, 5, 5, 7 give 2.
	 */
	public int shouldShowFooter() {
		int count = 0;
		if (items != null) {
			for (HomeModule module : items) {
				if (module.type == 5) {
					count++;
				}
			}
		}
		return count;
	}

	public void setIndiState(int indiState) {
		this.indiState = (indiState);
	}

	/**
	 * Called once from the constructor; createItemView then hands these bars out for every row of
	 * their type.
	 */
	private void initBars() {
		classifyBar = new HomePopularClassifyBar(context5);

		bannerView = new ImageCycleView(context5);
		bannerView.setAutoCycle(true);
		bannerView.setOnPageClickListener(new ImageCycleView.OnPageClickListener() {
			@Override
			public void onClick(View imageView, ImageCycleView.ImageInfo imageInfo) {
				// bindBanner stored the HomeCourse as the page value, so the cast holds for pages
				// built there.
				HomeCourse course = (HomeCourse) imageInfo.value;
				// When online with an override set, the course is rewritten to pattern 1 with the
				// override link, so openCourse2 takes the H5 branch. The change stays on that
				// HomeCourse object.
				if (AppConfig.isOnline && linkOverride != null) {
					course.setPattern(1);
					course.setLinkUrl(linkOverride);
				}
				openCourse2(course);
				SkeletonHelper.noopC(context5, "轮播推荐位");
			}
		});
		highPraiseBar = new HomeHighPraiseRecommendBar(context5);
		highPraiseBar.setActionListener(new HomeHighPraiseRecommendBar.OnOpenHighPraiseCourseListener() {
			@Override
			public void openCourse(HomeCourse course) {
				openCourse2(course);
				SkeletonHelper.noopC(context5, "好评推荐课程点击");
			}

			@Override
			public void openHighPraiseCourseList() {
				SkeletonHelper.noopC(context5, "好评推荐课程->更多点击");

				Bundle bundle = new Bundle();
				// List type 0 with tag 0 is the high-praise list; personalized bars use type 1
				// with their own tag id.
				bundle.putInt("LISTTYPE", 0);
				bundle.putInt("TAGID", 0);
				SimpleBackActivity.start(context5, bundle, context5.getString(R.string.app_high_praise),
						CoursesListFragment.class);
			}
		});
		subjectBar = new HomeQualitySubjectBar(context5);
		subjectBar.setActionListener(new HomeQualitySubjectBar.OnOpenSubjectListener() {
			@Override
			public void openSubjectList() {
				// The bundle carries no keys; the page title is passed to SimpleBackActivity
				// instead.
				Bundle bundle = new Bundle();
				SimpleBackActivity.start(context5, bundle, context5.getString(R.string.app_quality_project),
						QualityProjectFragment.class);
				SkeletonHelper.noopC(context5, "精选合集->更多点击");
			}

			@Override
			public void openSubject(CourseSummary courseSummary) {
				openSubject2(courseSummary);
			}
		});
	}

	/**
	 * 全局分类定义入口
	 * 
	 */
	@Override
	public void onFooterClick(int position) {
		super.onFooterClick(position);
		// Opens the category page through a custom-scheme VIEW intent rather than by starting an
		// activity class directly.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("chuankekk://?ktype=category"));
		context5.startActivity(intent);
	}

	@Override
	public int getItemViewType(int position) {
		// Rows inside the data range use the module type; header and footer positions fall back to
		// the base type.
		if (getItem(position) != null && position < getDataCount()) {
			return getItem(position).type;
		} else {
			return super.getItemViewType(position);
		}

	}

	/**
	 * viewType为模块类型
	 * 
	 */
	@Override
	protected View createItemView(ViewGroup parent, int viewType) {
		// Full width and content height by default; the banner gets a fixed 155dp height and most
		// bars get a 9dp top gap.
		RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		View v = null;
		switch (viewType) {
		case -100:
			v = classifyBar;
			break;
		case 1:
			lp.height = DimensionUtil.dpToPx(155.0F);
			v = bannerView;
			break;
		case 2:
			v = new HomeHotRecommendBar(context5);
			lp.topMargin = DimensionUtil.dpToPx(9.0F);
			break;
		case 3:
			v = highPraiseBar;
			lp.topMargin = DimensionUtil.dpToPx(9.0F);
			break;
		case 4:
			v = subjectBar;
			lp.topMargin = DimensionUtil.dpToPx(9.0F);
			break;
		case 5:
			v = new HomeIndiCourseBar(context5);
			lp.topMargin = DimensionUtil.dpToPx(9.0F);
			break;
		case 6:
			v = new HomeFavorsCourseBar(context5);
			lp.topMargin = DimensionUtil.dpToPx(9.0F);
			break;
		case 7:// 猜你喜欢中的单个课程项
			v = new HomeCourseItemView(context5);
			break;
		case -98:
			v = new HomeOpenIndiTagView(context5);
			lp.topMargin = DimensionUtil.dpToPx(9.0F);
			break;
		case -99:
			v = new HomeBottomIndiTagView(context5);
			lp.topMargin = DimensionUtil.dpToPx(9.0F);
			break;
		}
		v.setLayoutParams(lp);
		// A shared bar may still be attached to an earlier row, and Android lets a view have only
		// one parent, so it is detached before the RecyclerView adds it again.
		ViewParent parent2 = v.getParent();
		if (parent2 != null && parent2 instanceof ViewGroup) {
			((ViewGroup) parent2).removeView(v);
		}
		return v;
	}

	@Override
	protected BaseViewHolder createItemViewHolder(View view, int viewType) {
		// A plain holder is enough, because binding switches on the view type and casts itemView
		// directly.
		BaseViewHolder holder = new BaseViewHolder(viewType, view);
		return holder;
	}

	@Override
	protected void bindItemView(BaseViewHolder holder, final int position) {
		final HomeModule module = getItem(position);
		switch (holder.viewType) {
		case -100:
			break;
		case 1:
			List<HomeCourse> courseBanners = module.datas;
			// Rebuilds the shared banner's pages on every bind.
			bindBanner(courseBanners);
			break;
		case 2:
			bindHotRecommend(module.datas, (HomeHotRecommendBar) holder.itemView);
			break;
		case 3:
			// Types 3 and 4 feed the shared bars held in fields, which are the same objects as
			// holder.itemView.
			highPraiseBar.setDatas(module.datas);
			break;
		case 4:
			subjectBar.setDatas(module.datas);
			break;
		case 5:
			// 个性化课程
			HomeIndiCourseBar indiCourseBar = (HomeIndiCourseBar) holder.itemView;
			indiCourseBar.loadData((IndividuationTag) module.extra);
			// The listener is replaced on each bind so that it captures the module this recycled
			// row now shows.
			indiCourseBar.setActionListener(new HomeIndiCourseBar.OnOpenIndiCourseListener() {
				@Override
				public void openCourse(HomeCourse course) {
					openCourse2(course);
				}

				@Override
				public void delectIndiView() {
					// Removes this personalized module where it stands now (an earlier removal moves
					// it up). It then checks whether any personalized bar remains.
					int at = getData().indexOf(module);
					getData().remove(at);
					notifyItemRemoved(at);
					postEmptyIndiEvent();
				}

				@Override
				public void openSubjectList() {
					Bundle bundle = new Bundle();
					// A type-1 list filtered by this bar's tag, titled with the tag name through
					// the app_home_gene_not format.
					bundle.putInt("LISTTYPE", 1);
					bundle.putInt("TAGID", ((IndividuationTag) module.extra).getTagId());
					SimpleBackActivity.start(context5, bundle,
							String.format(context5.getString(R.string.app_home_gene_not),
									((IndividuationTag) module.extra).getTagName()), CoursesListFragment.class);
				}
			});
			break;
		case 6:
			// Only reports a display event each time this row binds.
			SkeletonHelper.noopT(context5, "首页-猜你喜欢部分的展现");
			break;
		case 7:
			HomeCourseItemView homeCourseItemView = (HomeCourseItemView) holder.itemView;
			homeCourseItemView.setCourseData((HomeCourse) module.extra);
			// Set on every bind so that a recycled row opens its current course, not the one it
			// showed before.
			homeCourseItemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openCourse2((HomeCourse) module.extra);
					SkeletonHelper.noopC(context5, "首页-猜你喜欢部分的课程点击");
				}
			});
			break;
		case -98:
			HomeOpenIndiTagView indiFooter = (HomeOpenIndiTagView) holder.itemView;
			// This writes the field, so the raise sticks: with any personalized bar present and
			// state 0, state becomes 2. For example, state 0 with two type-5 modules gives 2,
			// state 1 stays 1, and no type-5 modules leave 0.
			indiState = shouldShowFooter() > 0 && this.indiState == 0 ? 2 : this.indiState;
			indiFooter.setIndiState(indiState);
			break;
		case -99:
			HomeBottomIndiTagView indiFooter2 = (HomeBottomIndiTagView) holder.itemView;
			// Same rule as the other footer row.
			indiState = shouldShowFooter() > 0 && this.indiState == 0 ? 2 : this.indiState;
			indiFooter2.setIndiState(indiState);
			break;

		}
	}

	private void postEmptyIndiEvent() {
		// Posts only once the last type-5 module is gone; removing one of two posts nothing.
		if (shouldShowFooter() == 0) {
			BusHolder.BusEvent event = new BusHolder.BusEvent(100);
			BusHolder.getEventBus().post(event);
		}
	}

	private void bindHotRecommend(List<HomeCourse> courses, HomeHotRecommendBar hotRecommendBar) {
		// State 2 gives the bar null instead of the module's courses.
		if (indiState == 2) {
			hotRecommendBar.setDatas(null);
		} else {
			hotRecommendBar.setDatas(courses);
		}
		hotRecommendBar.setActionListener(new HomeHotRecommendBar.OnIndiActionListener() {
			@Override
			public void setIndiTag() {
				// Opens GeneIndiFragment with no arguments and no title.
				SimpleBackActivity.start(context5, null, null, GeneIndiFragment.class);
			}

			@Override
			public void openCourse(HomeCourse course) {
				openCourse2(course);
			}

		});
	}

	private void bindBanner(List<HomeCourse> streamBanners) {
		List<ImageCycleView.ImageInfo> banners = new ArrayList<ImageCycleView.ImageInfo>();
		// Each course becomes a page whose image is its photo URL and whose value is the course
		// itself, which the click handler reads back.
		for (HomeCourse streamBanner : streamBanners) {
			ImageCycleView.ImageInfo banner = new ImageCycleView.ImageInfo(streamBanner.getPhotoUrl(), null, streamBanner);
			banners.add(banner);
		}
		bannerView.loadData(banners, new ImageCycleView.LoadImageCallBack() {
			@Override
			public ImageView loadAndDisplay(ImageCycleView.ImageInfo imageInfo) {
				ImageView imageView = new ImageView(context5);
				// FIT_XY stretches the image across the banner's full width and fixed 155dp
				// height.
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				ImageLoaderHelper.getInstance().loadHomeImageNoAnim((String) imageInfo.image, imageView);
				return imageView;
			}
		});
	}

	private void openCourse2(HomeCourse course) {
		// Taps within 1500 ms of the last accepted one are dropped. For example, after a tap
		// accepted at 10000, a tap at 11000 is ignored (1000 ms) and one at 11600 passes.
		if (System.currentTimeMillis() - lastClickTime > 1500) {
			lastClickTime = System.currentTimeMillis();
			Bundle args = new Bundle();
			// Pattern 1 with a non-empty link opens the link in H5PartyFragment; anything else
			// opens the native course detail.
			if (course.getPattern() == 1
					&& !TextUtils.isEmpty(course.getLinkUrl())) {
				args.putString("title", course.getCourseName());
				args.putString("destUrl", course.getLinkUrl());
				SimpleBackActivity.start(context5, args, null, H5PartyFragment.class);
			} else {
				CourseDetailActivity.start(context5, course.getSid(), course.getCourseId());
			}
		}
	}

	private void openSubject2(CourseSummary courseSummary) {
		if (System.currentTimeMillis() - lastClickTime > 1500) {
			lastClickTime = System.currentTimeMillis();
			Bundle mBundle = new Bundle();
			// Rank 1 with a non-empty link opens the link as an H5 page; otherwise the count is
			// sent as the album id to ProjectCourseListFragment.
			if (courseSummary.getRank() == 1
					&& !TextUtils.isEmpty(courseSummary.getLink())) {
				mBundle.putString("title", courseSummary.getTitle());
				mBundle.putString("destUrl", courseSummary.getLink());
				SimpleBackActivity.start(context5, mBundle, null, H5PartyFragment.class);
			} else {
				// The string form matches the getString read in
				// ProjectCourseListFragment.requestData.
				mBundle.putString("albumID", "" + courseSummary.getCount());
				SimpleBackActivity.start(context5, mBundle, courseSummary.getTitle(),
						ProjectCourseListFragment.class);
			}
			// Reported only for taps that pass the debounce.
			SkeletonHelper.noopC(context5, "精选合集点击");
		}
	}

}
