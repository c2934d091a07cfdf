/*
 * A row of five home shortcuts, each of which opens its own screen and sends a stat event when
 * clicked. Three entries launch through BlankActivity and two through SimpleBackActivity. Only the
 * live and all-categories entries also record a SkeletonHelper click before sending the StatFacade
 * event. The gene, my-course and user-center entries send only the StatFacade event, each with its
 * own numeric code.
 */
package com.zenronex.ikk.view.customv2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.SimpleBackActivity;
import com.zenronex.ikk.activity.course.MyCourseFragment;
import com.zenronex.ikk.activity.other.GeneManagerFragment;
import com.zenronex.ikk.activity.user.fragment.UserCenterFragment;
import com.zenronex.ikk.course.catetory.fragment.CategoryFragment;
import com.zenronex.ikk.course.catetory.fragment.TodayOnlineCourseList;
import com.zenronex.ikk.stat.SkeletonHelper;
import com.zenretec.capsule.base.BlankActivity;
import com.zenretec.capsule.stat2.StatFacade;

public class HomePopularClassifyBar extends LinearLayout implements View.OnClickListener{

	public HomePopularClassifyBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupView();
	}

	public HomePopularClassifyBar(Context context) {
		super(context);
		setupView();
	}

	private void setupView(){
		View.inflate(getContext(), R.layout.v2_view_home_popular_classify_bar, this);
		// All five entries share this view as their listener, and onClick tells them apart by view
		// id.
		findViewById(R.id.popular_classify_live).setOnClickListener(this);
		findViewById(R.id.popular_classify_move).setOnClickListener(this);
		findViewById(R.id.popular_my_course).setOnClickListener(this);
		findViewById(R.id.popular_move).setOnClickListener(this);
        findViewById(R.id.popular_study_gene).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// The event key differs by entry: live and my-course use "homeTabZenronex", while
		// all-categories and gene use "homeTabOpenClass"; user-center also uses "homeTabZenronex".
		switch(v.getId()){
		case R.id.popular_classify_live:
			//打开直播栏目
			BlankActivity.start(getContext(), TodayOnlineCourseList.class, null, null);
			SkeletonHelper.noopC(getContext(), "今日直播");

            StatFacade.sendActEvent("homeTabZenronex" , 1005);
			break;
		case R.id.popular_classify_move:
			//全部分类
			BlankActivity.start(getContext(), CategoryFragment.class, null, "全部分类");
			SkeletonHelper.noopC(getContext(), "更多分类");
            StatFacade.sendActEvent("homeTabOpenClass" , 1042);
			break;
		case R.id.popular_study_gene:
            //学习基因
              BlankActivity.start(getContext(), GeneManagerFragment.class, null, null);
            StatFacade.sendActEvent("homeTabOpenClass" , 1043);
            break;
		case R.id.popular_my_course:
			//我的课程
			SimpleBackActivity.start(getContext(), null, null, MyCourseFragment.class);
            StatFacade.sendActEvent("homeTabZenronex" , 1007);
			break;
		// The popular_move id opens the user center, not a "more" screen.
		case R.id.popular_move:
			//个人中心
			SimpleBackActivity.start(getContext(), null, null, UserCenterFragment.class);
            StatFacade.sendActEvent("homeTabZenronex" , 1008);
			break;
		}

	}

}
