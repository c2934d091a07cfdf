/*
 * Lists a school's courses in a recycler view using two requests. The first request (flag true)
 * fills courseMap with courses marked as prelect. After it succeeds, a second request (flag false)
 * is sent on the UI thread with the base class's response handler. parseResponse then builds the
 * shown list from the map's courses followed by the response's other courses. Each course appears
 * once by id, and the course count is written into the parent pager's second tab title.
 */
package com.zenronex.ikk.activity.school;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrira.doyao.skeleton.Skeleton;
import com.zenronex.ikk.R;
import com.zenronex.ikk.adapter.CourseAdapter;
import com.zenronex.ikk.activity.abase.BaseEntity;
import com.zenronex.ikk.activity.abase.BaseRecycleViewFragment;
import com.zenronex.ikk.activity.abase.BaseRecyclerAdapter;
import com.zenronex.ikk.activity.abase.BaseViewPagerFragment;
import com.zenronex.ikk.activity.abase.ListEntity;
import com.zenronex.ikk.activity.course.CourseDetailActivity;
import com.zenronex.ikk.api.WeakResponseHandler;
import com.zenronex.ikk.api.request.ServiceApi;
import com.zenronex.ikk.bean.Course;
import com.zenronex.ikk.utils.DimensionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class SchoolCourseListFragment extends BaseRecycleViewFragment<Course> {
    /**
     * Read from the "SID" argument and passed to both requests and to the course detail screen.
     */
    private long schoolId;
    private CourseAdapter adapter;
    private Activity activity;

    private List<Course> courses = new ArrayList<Course>();
    /**
     * Prelect courses keyed by course id; it is filled by the first request and read when the
     * second response is merged.
     */
    private Map<Long, Course> courseMap = new HashMap<Long, Course>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        schoolId = getArguments().getLong("SID");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Page statistics are reported only once the view exists, so visibility changes before
        // creation are not counted.
        if (mIsCreate) {
            if (isVisibleToUser) {
	            Skeleton.getComponent().getStatistics().onPageStart(getActivity(), "SCHOOL-学校课程列表");
            } else {
	            Skeleton.getComponent().getStatistics().onPageEnd(getActivity(), "SCHOOL-学校课程列表");
            }
        }
    }

    @Override
    protected void requestData() {
        // 清空老数据
        courses.clear();

        // The flag-true request; its success path parses into courseMap only and then starts the
        // second request.
        ServiceApi.requestSchoolCourses(new WeakResponseHandler(this) {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error, Object reference) {
                handleFailure(statusCode, headers, responseBody, error, (SchoolCourseListFragment)reference);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody, Object reference) {
                handleSuccess(statusCode, headers, responseBody, (SchoolCourseListFragment)reference);
            }

            public void handleFailure(int statusCode, Header[] headers, String responseBody, Throwable error, SchoolCourseListFragment reference) {
                SchoolCourseListFragment.this.showError(error.toString());
            }

            public void handleSuccess(int statusCode, Header[] headers, String responseBody, SchoolCourseListFragment reference) {
                try {
                    parseCourses(responseBody, true);
                    refreshList();
                } catch (Exception e) {
                    // A parse failure shows the exception together with the raw body, so bad JSON
                    // is visible in the error text.
                    SchoolCourseListFragment.this.showError(e.toString() + ":" + responseBody);
                }
            }
        }, schoolId, true);
    }

    private void refreshList() {
        // The second request starts only after courseMap is filled, so parseResponse can skip ids
        // already taken from the map.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ServiceApi.requestSchoolCourses(getResponseHandler(),
                        schoolId, false);
            }
        });
    }

    @Override
    protected ListEntity parseResponse(String responseBody) throws Exception {
        // For example, if the map holds ids 1 and 2 and the response has 2 and 3, courses becomes
        // the map's two entries plus id 3.
        parseCourses(responseBody, false);

        BaseEntity base = new BaseEntity();
        base.setList(courses);
        return base;
    }

    @Override
    protected void updateHeader() {
        super.updateHeader();
        // The activity field is set in onAttach, and a finishing activity is skipped. The parent
        // fragment must be a BaseViewPagerFragment, or the cast throws.
        if (activity != null && !activity.isFinishing()) {
            BaseViewPagerFragment tmp = (BaseViewPagerFragment )getParentFragment();
            tmp.tabLayout.setTabTitle(1,
                    activity.getString(R.string.fragment_school_courses) + "(" + courses.size() + ")");
        }
    }

    @Override
    protected BaseRecyclerAdapter<Course> createAdapter() {
        adapter = new CourseAdapter(getActivity());
        TextView empty = new TextView(getActivity());
        // A 10dp light grey header row sits above the first course, which shifts every item
        // position by one.
        empty.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimensionUtil.dpToPx(10.0F)));
        empty.setBackgroundColor(Color.argb(255, 242, 242, 243));
        adapter.setHeaderView(empty);
        return adapter;
    }

    @Override
    protected boolean statisLive() {
        return false;
    }

    @Override
    protected void onItemClick(View view, int position) {
        // One is subtracted to account for the header view added in createAdapter.
        Course course = adapter.getItem(position - 1);
        // PayEndTime is compared in seconds. For example, a value of 1000 against a current time
        // of 1001000 ms (1001 s) counts as expired and shows the tip instead of opening the detail
        // screen.
        if (course.getPayendtime() < System.currentTimeMillis() / 1000) {
            // 已失效
            showToast(R.string.course_pay_end_tips);
        } else {
            CourseDetailActivity.start(getActivity(), schoolId, course.getCourseid());
        }
    }

    private void parseCourses(String jsonCourses, boolean isPrelect) {
        // Blank or whitespace-only bodies leave both courses and courseMap untouched.
        if (TextUtils.isEmpty(jsonCourses.trim()))
            return;

        // A merge restarts from the map's courses in HashMap iteration order, not server order. A
        // prelect parse instead discards the previous map.
        if (!isPrelect) {
            courses.clear();
            courses.addAll(courseMap.values());
        } else {
            courseMap.clear();
        }

        JSONArray courseArray = JSONObject.parseArray(jsonCourses);
        for (int i = 0, len = courseArray.size(); i < len; i++) {
            JSONObject course = courseArray.getJSONObject(i);
            long cid = course.getLongValue("CourseID");

            // In a prelect parse every entry is kept, so duplicate ids overwrite each other in the
            // map. In a merge, ids already in the map are skipped.
            if (isPrelect || !courseMap.containsKey(cid)) {
                Course c = new Course();
                c.setCourseid(cid);
                c.setPhotourl(course.getString("PhotoURL"));
                c.setCost(course.getIntValue("Cost"));
                c.setCoursename(course.getString("CourseName"));
                c.setStudentnumber(course.getIntValue("StudentNumber"));
                c.setClassnumber(course.getIntValue("ClassNumber"));
                c.setPayendtime(course.getLongValue("PayEndTime"));
                c.setPrelectStartTime(course.getLongValue("PrelectTime"));

                if (isPrelect) {
                    c.setIsprelect(true);
                    courseMap.put(c.getCourseid(), c);
                } else
                    courses.add(c);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored here so updateHeader can check isFinishing and read strings without calling
        // getActivity().
        activity = (Activity)context;
    }
}
