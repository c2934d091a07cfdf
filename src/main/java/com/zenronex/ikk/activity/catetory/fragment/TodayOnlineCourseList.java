/*
 * Loads a paged list of today's online courses through the base recycler fragment: requestData
 * asks CourseApi for the current listType and page (25 per page), and parseResult turns the JSON
 * "ClassList" array into CourseInfo objects wrapped in a ListResultData. The adapter created in
 * createAdapter is kept so item clicks can open the course detail screen with that course's sid
 * and course id.
 */
package com.zenronex.ikk.activity.catetory.fragment;

import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.BaseRecycleAdapter;
import com.zenronex.ikk.activity.abase.BaseRecycleViewFragment;
import com.zenronex.ikk.activity.abase.ListResultData;
import com.zenronex.ikk.activity.abase.ResultData;
import com.zenronex.ikk.activity.course.CourseDetailActivity;
import com.zenronex.ikk.bean.CourseInfo;
import com.zenronex.ikk.net.api.CourseApi;

import java.util.ArrayList;
import java.util.List;

/**
 *  今日公开课
 */
public class TodayOnlineCourseList extends BaseRecycleViewFragment {

	private OnlineCourseAdapter adapter;
	
	@Override
	protected ResultData parseResult(String response) {
		List results = parseCourses(response);
		ListResultData tmp = new ListResultData();
		tmp.setList(results);
		return tmp;
	}
	
	/**
	 * A response with no ClassList array yields an empty list. Absent numeric fields become 0
	 * through getIntValue and getLongValue, and absent string fields become null.
	 */
	private List parseCourses(String json) {
		
		JSONObject root = JSONObject.parseObject(json);
		JSONArray classArray = root.getJSONArray("ClassList");
		List results =  new ArrayList();;
		for (int i=0;classArray!=null&&i<classArray.size();i++) {
			JSONObject courseObject = classArray.getJSONObject(i);
			CourseInfo courseInfo = new CourseInfo();
			courseInfo.setExpiryTime(courseObject.getLongValue("ExpiryTime"));
			courseInfo.setPayEndTime(courseObject.getLongValue("PayEndTime"));
			courseInfo.setClassHour(courseObject.getIntValue("ClassHour"));
			courseInfo.setPhotoUrl(courseObject.getString("PhotoURL"));
			courseInfo.setSid(courseObject.getIntValue("SID"));
			courseInfo.setCourseId(courseObject.getIntValue("CourseID"));
			courseInfo.setSchoolName(courseObject.getString("SchoolName"));
			courseInfo.setCourseName(courseObject.getString("CourseName"));
			courseInfo.setBrief(courseObject.getString("Brief"));
			courseInfo.setLinkUrl(courseObject.getString("LinkURL"));
			courseInfo.setPattern(courseObject.getIntValue("Pattern"));
			courseInfo.setStudentNumber(courseObject.getIntValue("StudentNumber"));
			courseInfo.setPayStudentLimit(courseObject.getIntValue("PayStudentLimit"));
			courseInfo.setPrelectStartTime(courseObject.getIntValue("PrelectStartTime"));
			courseInfo.setClassNumber(courseObject.getIntValue("ClassNumber"));
			courseInfo.setCost(courseObject.getIntValue("Cost"));
			courseInfo.setType(courseObject.getString("Type"));
			courseInfo.setClientType(courseObject.getIntValue("ClientType"));
			courseInfo.setSort(courseObject.getIntValue("Sort"));
			courseInfo.setCreateTime(courseObject.getLongValue("CreateTime"));
			results.add(courseInfo);
		}
		return results;
	}
	
	
	@Override
	protected BaseRecycleAdapter createAdapter() {
		// Kept in a field so onListItemClick can look up the clicked CourseInfo by position.
		adapter = new OnlineCourseAdapter(this, this.getActivity());
		return adapter;
	}
	
	@Override
	protected void onListItemClick(View v, int pos) {
		CourseInfo item = (CourseInfo)adapter.getItem(pos);
		CourseDetailActivity.start(getActivity(), item.getSid(), item.getCourseId());
	}

	@Override
	protected void requestData() {
		// listType and currentPage come from the base class, and the response goes back through
		// its handler into parseResult.
		CourseApi.load(listType, currentPage, getResponseHandler());
	}

	@Override
	protected int getPageSize() {
		return 25;
	}
	
	@Override
	protected boolean hasActionBar() {
		return true;
	}

	@Override
	protected int getActionBarTitle() {
		return R.string.title_today_online_course;
	}
	
}
