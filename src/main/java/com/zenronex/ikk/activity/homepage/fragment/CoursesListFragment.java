/*
 * Shows a list of home courses in a recycler view under a titled action bar, picking one of two
 * endpoints from the fragment arguments. onCreate reads the list type, title and tag id;
 * createAdapter applies the title and builds the adapter; requestData fetches the list and hands
 * it to showData, or reports an error otherwise. A tap on a row logs an event and opens the detail
 * screen for that course.
 */
package com.zenronex.ikk.activity.homepage.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.bean.home.HomeCourse;
import com.evrira.doyao.skeleton.http.ApiCallback;
import com.evrira.doyao.skeleton.http.BaseResponse2;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.BaseRecycleViewFragment;
import com.zenronex.ikk.activity.abase.BaseRecyclerAdapter;
import com.zenronex.ikk.activity.course.CourseDetailActivity;
import com.zenronex.ikk.adapter.HomeCourseAdapter;
import com.zenronex.ikk.api.ApiSigner;
import com.zenronex.ikk.stat.SkeletonHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class CoursesListFragment extends BaseRecycleViewFragment {
	private HomeCourseAdapter adapter;
    int listType = 0;
    String pageTitle = "";
    int tagId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Bundle.getInt yields 0 when the key is absent, so a fragment started without LISTTYPE
        // falls into the praise-list branch of requestData; getArguments must be non-null here.
        listType = bundle.getInt("LISTTYPE");
        pageTitle = bundle.getString("BUNDLE_KEY_PAGE_TITLE");

        tagId = bundle.getInt("TAGID");
	}

	@Override
	protected BaseRecyclerAdapter<HomeCourse> createAdapter() {
        // Relies on onCreate having already set pageTitle; the title is applied each time the
        // adapter is built.
        setActionBarTitle(pageTitle);
		adapter = new HomeCourseAdapter(getActivity());
		return adapter;
	}

    @Override
    protected void onItemClick(View view, int position) {
        super.onItemClick(view, position);
        SkeletonHelper.logCourseListEvent(getContext(), "首页-查看全部列表页的课程总点击");
        // position indexes the adapter's data, so the course forwarded is the tapped row, and both
        // its sid and courseId go to the detail screen.
        HomeCourse course = adapter.getItem(position);
        CourseDetailActivity.start(getActivity(), course.getSid(), course.getCourseId());
    }

	@Override
	protected void onRefreshState(boolean isRefreshing) {
		super.onRefreshState(isRefreshing);
	}

	@Override
	protected void requestData() {
        // Type 0 loads the praise list with only the default signed params; any other type loads
        // courses for the current session and tagId. Every outcome, whether success, server error
        // or network failure, ends with hideLoading.
        if (listType == 0) {
            enQueue(Skeleton.getComponent().getApiService().praiseList(ApiSigner.addSignedParams(null)), new ApiCallback<BaseResponse2<List<HomeCourse>>>() {
                @Override
                public void onSucess(Call<BaseResponse2<List<HomeCourse>>> call, Response<BaseResponse2<List<HomeCourse>>> response) {
                    // A body code of 10000 is the only value treated as success; any other code
                    // shows the fixed course-data error string.
                    if (response.body().code == 10000) {
                        showData(response.body().data);
                        hideLoading();
                    } else {
                        showError(getString(R.string.course_data_error));
                        hideLoading();
                    }
                }

                @Override
                public void onFail(Call<BaseResponse2<List<HomeCourse>>> call, Throwable t) {
                    showError(getString(R.string.course_data_error));
                    hideLoading();
                }
            });
        } else {
            Map<String, Object> extra = new HashMap<>();
            // The session id and tag id go both into the signed parameter map and as separate call
            // arguments, each turned into a string by concatenation with an empty string.
            extra.put("uid", "" + IkkApp.initCache().getSessionId());
            extra.put("tag_id", "" + tagId);
            Log.e("getIndividuation", IkkApp.initCache().getSessionId()+","+tagId);
            enQueue(Skeleton.getComponent().getApiService().allCourses("" + IkkApp.initCache().getSessionId(),
                    "" + tagId,
                    ApiSigner.addSignedParams(extra)), new ApiCallback<BaseResponse2<List<HomeCourse>>>() {
                @Override
                public void onSucess(Call<BaseResponse2<List<HomeCourse>>> call, Response<BaseResponse2<List<HomeCourse>>> response) {
                    if (response.body().code == 10000) {
                        showData(response.body().data);
                        hideLoading();
                    } else {
                        // Unlike the type 0 branch, errors here show the server's description or
                        // the throwable's message, not the fixed resource string.
                        showError(response.body().description);
                        hideLoading();
                    }
                }

                @Override
                public void onFail(Call<BaseResponse2<List<HomeCourse>>> call, Throwable t) {
                    showError(t.getMessage());
                    hideLoading();
                }
            });
        }
	}

    @Override
    protected void onLoadComplete() {
        super.onLoadComplete();
    }

    @Override
	protected String getPageName() {
		return CoursesListFragment.class.getSimpleName();
	}

	@Override
    protected boolean hasActionBar() {
        return true;
    }
}
