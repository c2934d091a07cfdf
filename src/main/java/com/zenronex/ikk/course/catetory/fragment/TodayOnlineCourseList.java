/*
 * Shows a paged list of courses in a list fragment whose toolbar is titled with the tody_online
 * string. The base fragment drives loading: requestData asks the API for page pageIndex with
 * pageSize items and hands it the base response handler. parseResponse turns the reply text into a
 * list entity, and the adapter from createAdapter displays the rows. Tapping a row opens the
 * course detail screen by school id and course id.
 */
package com.zenronex.ikk.course.catetory.fragment;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.BaseEntity;
import com.zenronex.ikk.activity.abase.BaseRecycleViewFragment;
import com.zenronex.ikk.activity.abase.BaseRecyclerAdapter;
import com.zenronex.ikk.activity.abase.ListEntity;
import com.zenronex.ikk.activity.course.CourseDetailActivity;
import com.zenronex.ikk.adapter.CourseAdapter;
import com.zenronex.ikk.api.request.ApiService;
import com.zenronex.ikk.bean.Course;

import java.util.ArrayList;
import java.util.List;

public class TodayOnlineCourseList extends BaseRecycleViewFragment<Course> {

    /**
     * Kept so onItemClick reads rows from the same adapter that createAdapter handed to the base
     * class.
     */
    private CourseAdapter courseAdapter;

    @Override
    protected int getPageSize() {
        // Courses requested per page, sent to the API as pageSize.
        return 25;
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    protected int getToolBarCustomView() {
        return R.layout.v2_view_toolbar_center_textview_xk;
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        TextView textView = (TextView) mToolbarContainer.findViewById(R.id.toolbar_center_btn);
        textView.setText(R.string.tody_online);
    }

    @Override
    protected BaseRecyclerAdapter<Course> createAdapter() {
        courseAdapter = new CourseAdapter(getActivity());
        return courseAdapter;
    }

    @Override
    protected void onItemClick(View v, int position) {
        // A null course for the position leaves the tap with no effect.
        Course course = courseAdapter.getItem(position);
        if (course == null) return;

        CourseDetailActivity.start(getActivity(), course.getSid(), course.getCourseid());
    }

    /**
     * Wraps the parsed courses in a BaseEntity; when the reply's result code is not 10000 the list
     * set on it is null.
     */
    @Override
    protected ListEntity parseResponse(String response) throws Exception {
        List<Course> courses = parseCourseList(response);

        BaseEntity entity = new BaseEntity();
        entity.setList(courses);
        return entity;
    }

    @Override
    protected void requestData() {
        ApiService.searchCoursesByPage(pageIndex, pageSize, getResponseHandler());
    }

    /**
     * Reads the JSON reply: the result field must be 10000, courses come from data.class_list, and
     * a missing class_list yields an empty list rather than null.
     */
    private List<Course> parseCourseList(String content) {
        JSONObject object = JSONObject.parseObject(content);
        int result = object.getIntValue("result");
        if (result != 10000) return null;

        JSONObject data = object.getJSONObject("data");
        JSONArray classList = data.getJSONArray("class_list");
        List<Course> courseList = new ArrayList<>();
        for (int i = 0; classList != null && i < classList.size(); i++) {
            JSONObject item = classList.getJSONObject(i);
            // Each item is built on its own, so a failing item is logged and skipped while the
            // remaining items are still added.
            try {
                Course course = new Course();
                // Every course from this list is flagged as a prelect course.
                course.setIsprelect(true);
                course.setCourseid(item.getIntValue("course_id"));
                course.setCoursename(item.getString("course_name"));
                course.setSid(item.getIntValue("sid"));
                course.setSchoolname(item.getString("school_name"));
                course.setPrelectStartTime(item.getLongValue("prelect_start_time"));
                course.setClassnumber(item.getIntValue("class_number"));
                course.setExpirytime(item.getLongValue("expiry_time"));
                course.setPayendtime(item.getLongValue("pay_end_time"));
                course.setCost(item.getIntValue("cost"));
                course.setTrial(item.getBooleanValue("is_trial"));
                course.setPhotourl(item.getString("photo_url"));
                course.setStudentnumber(item.getIntValue("student_number"));
                course.setPaystudentlimit(item.getIntValue("pay_student_limit"));
                courseList.add(course);
            } catch (Exception e) {
                Log.e("TodayOnlineCourseList", " parseCourseList Exception " + e.getMessage());
            }
        }
        return courseList;
    }

}
