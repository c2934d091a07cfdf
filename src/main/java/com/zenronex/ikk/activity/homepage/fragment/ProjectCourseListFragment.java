/*
 * Shows the courses of one album under a header that describes it. requestData asks the server for
 * the album named by the "albumID" argument. parseProjectCourses turns the reply into Course rows
 * and fills the shared projectBean and the two counters. updateHeader then copies those values
 * into the header view that sits above the list. The header views are inflated in onCreate so that
 * createAdapter can attach them and updateHeader can write to them. Tapping a course row opens its
 * detail screen by sid and course id.
 */
package com.zenronex.ikk.activity.homepage.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrira.doyao.skeleton.bean.home.QualityProjectBean;
import com.zenronex.ikk.R;
import com.zenronex.ikk.adapter.CourseAdapter;
import com.zenronex.ikk.activity.abase.BaseEntity;
import com.zenronex.ikk.activity.abase.BaseRecyclerAdapter;
import com.zenronex.ikk.activity.abase.BaseRecycleViewFragment;
import com.zenronex.ikk.activity.abase.ListEntity;
import com.zenronex.ikk.activity.course.CourseDetailActivity;
import com.zenronex.ikk.api.ApiServiceHolder;
import com.zenronex.ikk.bean.Course;
import com.zenronex.ikk.stat.SkeletonHelper;
import com.zenronex.ikk.utils.ImageLoaderHelper;
import com.zenronex.ikk.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class ProjectCourseListFragment extends BaseRecycleViewFragment {
    /**
     * Sum of student_number over the last parsed course_list; it is reset at the start of each
     * parse.
     */
    private int studentCount = 0;
    /**
     * Size of the last parsed course_list, shown in the header text.
     */
    private int courseCount = 0;
    private CourseAdapter courseAdapter;
    private Bundle arguments;
    private ImageView headerImage;
    private TextView detailText;
    private RelativeLayout headerView;
    private TextView desText;
    /**
     * One instance is reused: every parse overwrites its album fields, and updateHeader reads them
     * afterwards.
     */
    private QualityProjectBean projectBean = new QualityProjectBean();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SkeletonHelper.noopC(getActivity(),"精品合集页面PV");
        // Kept so requestData can read the album id later; createAdapter reads the title from
        // getArguments directly.
        arguments = getArguments();
        // The header views must exist before createAdapter attaches headerView and before
        // updateHeader writes into it.
        initHeaderView();
    }

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    protected BaseRecyclerAdapter<Course> createAdapter() {
        // The page title comes from the launch bundle under BUNDLE_KEY_PAGE_TITLE.
        String title = getArguments().getString("BUNDLE_KEY_PAGE_TITLE");
        setActionBarTitle(title);
        courseAdapter = new CourseAdapter(getActivity());
        courseAdapter.setHeaderView(headerView);
        return courseAdapter;
    }

    @Override
    protected void onItemClick(View view, int postion) {
        // The header set in createAdapter takes the first list position, so row 1 maps to course
        // 0.
        Course course = courseAdapter.getItem(postion - 1);
        SkeletonHelper.noopC(getActivity(),"精品合集_课程列表click");
        CourseDetailActivity.start(getActivity(), course.getSid(), course.getCourseid());
    }

    @Override
    protected void onUserVisibilityChanged(boolean isVisibleToUser) {
        super.onUserVisibilityChanged(isVisibleToUser);
    }

    @Override
    protected void requestData() {
        Logger.debug(TAG, "mBundle.getString(BUNDLE_KEY_ALBUMID)" + arguments.getString("albumID"));
        // The id arrives as a string, because QualityProjectFragment and HomeAdapter both store it
        // with putString.
        ApiServiceHolder.getAlbumComment(getResponseHandler(), arguments.getString("albumID"));
    }

    @Override
    protected void updateHeader() {
        super.updateHeader();
        Logger.debug(TAG, "qpBean.getPhoto_url()" + projectBean.getPhoto_url());
        ImageLoaderHelper.getInstance().loadHomeImage(projectBean.getPhoto_url(), headerImage);
        // Redraws the rows as well, so the header text and the course rows reflect the same parse.
        courseAdapter.notifyDataSetChanged();
        // Shows the course count, a run of spaces, then the summed students. For example, three
        // courses with 40, 50 and 30 students show 3 and 120.
        detailText.setText(courseCount + " 个课程" + "        " + studentCount + " 人在学习");
        desText.setText(projectBean.getBrief());
    }

    @Override
    protected void onViewReady() {
        super.onViewReady();
    }

    @Override
    protected ListEntity parseResponse(String response) throws Exception {
        // BaseEntity is returned as a ListEntity, so the base class receives the course list built
        // below.
        return parseProjectCourses(response);
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }


    private BaseEntity parseProjectCourses(String response) {
        BaseEntity list = new BaseEntity();
        // Reset so that a second parse does not add to the total from the first; courseCount is
        // simply overwritten at the end.
        studentCount = 0;
        JSONObject data_item = JSON.parseObject(response);
        // Every field sits under the top-level data object, and the album description is read from
        // its message key.
        JSONObject mcourses = data_item.getJSONObject("data");
        projectBean.setTitle(mcourses.getString("title"));
        projectBean.setAlbum_id(mcourses.getIntValue("album_id"));
        projectBean.setPhoto_url(mcourses.getString("photo_url"));
        projectBean.setLink_url(mcourses.getString("link_url"));
        projectBean.setPattern(mcourses.getIntValue("pattern"));
        projectBean.setBrief(mcourses.getString("message"));
        projectBean.setCourseId(mcourses.getLongValue("course_id"));
        projectBean.setSid(mcourses.getLongValue("sid"));
        JSONArray jsonArray = mcourses.getJSONArray("course_list");
        List<Course> data = new ArrayList<Course>();
        // A missing course_list gives a null array; the null check then yields an empty list and
        // courseCount 0.
        for (int i = 0; jsonArray != null && i < jsonArray.size(); i++) {
            JSONObject jo = jsonArray.getJSONObject(i);
            Course bean = new Course();
            // fastjson's getIntValue and getLongValue give 0 for absent keys, so a missing number
            // becomes 0 instead of failing.
            bean.setSid(jo.getLongValue("sid"));
            bean.setPattern(jo.getIntValue("pattern"));
            bean.setCourseid(jo.getLongValue("course_id"));
            bean.setPhotourl(jo.getString("photo_url"));
            bean.setSchoolname(jo.getString("school_name"));
            bean.setPayendtime(jo.getLongValue("pay_end_time"));
            bean.setStudentnumber(jo.getIntValue("student_number"));
            studentCount += bean.getStudentnumber();
            bean.setCoursename(jo.getString("course_name"));
            bean.setCost(jo.getIntValue("cost"));
            data.add(bean);
        }
        courseCount = data.size();
        list.setList(data);
        return list;
    }

    private void initHeaderView() {
        // Inflated without a parent; the adapter places it as its header view.
        headerView = (RelativeLayout) View.inflate(getActivity(), R.layout.v2_item_project_list_header, null);
        headerImage = (ImageView) headerView.findViewById(R.id.quality_project_pic);
        detailText = (TextView) headerView.findViewById(R.id.project_detail);
        desText = (TextView) headerView.findViewById(R.id.project_des);
    }
}
