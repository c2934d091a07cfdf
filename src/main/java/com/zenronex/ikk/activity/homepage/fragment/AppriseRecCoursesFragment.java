/*
 * Lists courses fetched by CourseApi.requestPraiseCourses. The response's data array is mapped
 * into CourseBean objects wrapped in a CourseListModel, and tapping a row opens
 * CourseDetailActivity for that course's sid and course id. The adapter built in getListAdapter is
 * kept in a field so that clicks can look items up by position.
 */
package com.zenronex.ikk.activity.homepage.fragment;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenronex.ikk.activity.abase.BaseRecycleViewFragment;
import com.zenronex.ikk.activity.abase.ParsedResult;
import com.zenronex.ikk.activity.abase.RecycleAdapter;
import com.zenronex.ikk.activity.abase.CourseListModel;
import com.zenronex.ikk.activity.course.CourseDetailActivity;
import com.zenronex.ikk.bean.CourseBean;
import com.zenronex.ikk.net.api.CourseApi;
import com.zenronex.ikk.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 好评推荐课程列表
 */
public class AppriseRecCoursesFragment extends BaseRecycleViewFragment  {
	private CourseListAdapter courseAdapter;

	/**
	 * A missing or null data array gives an empty list rather than an error; fastjson's
	 * getLongValue and getIntValue give 0 for absent keys, so a sparse item still becomes a
	 * CourseBean.
	 */
	private CourseListModel parseCourseList(String response){
		Logger.debug("------parseQualityProjectList--- parseData", response);
		JSONObject rootObj = JSON.parseObject(response);
		JSONArray dataA = rootObj.getJSONArray("data");
		List<CourseBean> courses = new ArrayList<CourseBean>();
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
			courses.add(course);
		}
		CourseListModel model = new CourseListModel();
		model.setList(courses);
		return model;
	}
	@Override
	protected ParsedResult parseData(String response) {
		return parseCourseList(response);
	}

	@Override
	protected void onItemClick(View convertView, int position) {
		super.onItemClick(convertView, position);
		// Relies on getListAdapter having run first, since courseAdapter is only assigned there;
		// the position is used directly, with no header offset.
		CourseBean course = (CourseBean) courseAdapter.getItem(position);
		CourseDetailActivity.start(getActivity(), course.getSid(), course.getCourseId());
	}
	@Override
	protected void requestData(boolean isDrag) {
		super.requestData(isDrag);
	}
	@Override
	protected RecycleAdapter getListAdapter() {
		// Each call replaces the stored adapter, so onItemClick reads from whichever adapter was
		// created last.
		courseAdapter = new CourseListAdapter(this, getActivity());
		return courseAdapter;
	}
	@Override
	protected boolean hasActionBar() {
		return true;
	}
	@Override
	protected String getPageName() {
		return AppriseRecCoursesFragment.class.getSimpleName();
	}
	@Override
	protected void sendRequestData() {
		CourseApi.requestPraiseCourses(getResponseHandler());
	}
	@Override
	protected void onDataChanged() {
		super.onDataChanged();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
