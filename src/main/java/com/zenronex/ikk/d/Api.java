package com.zenronex.ikk.d;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenronex.ikk.a.Course;
import com.zenronex.ikk.ViewGlobals;

import java.util.ArrayList;
import java.util.List;

/** 旧版首页与意见反馈的接口（同步请求，在后台线程调用） */
public class Api {

	/** 首页课程：1为轮播的推荐课程，2为列表的热门课程；失败时为null */
	public List<Course> fetchList(int type) {
		JSONObject json = CourseApi.get("?mod=index&act=index&do=index2");
		if (json == null || json.getIntValue("result") != 10000) {
			return null;
		}
		int moduleType = type == 1 ? 2 : 3;
		List<Course> list = new ArrayList<Course>();
		JSONArray modules = json.getJSONObject("data").getJSONArray("modules");
		for (int i = 0; i < modules.size(); i++) {
			JSONObject module = modules.getJSONObject(i);
			if (module.getIntValue("module_type") != moduleType) {
				continue;
			}
			JSONArray items = module.getJSONArray("data");
			for (int j = 0; j < items.size(); j++) {
				JSONObject o = items.getJSONObject(j);
				list.add(new Course(o.getIntValue("course_id"), o.getIntValue("sid"), o.getString("photo_url"),
						o.getString("course_name"), o.getString("brief")));
			}
		}
		return list;
	}

	/** 提交意见和联系邮箱 */
	public boolean sendFeedback(String content, String email) {
		JSONObject json = CourseApi.get("?mod=feedback&act=add&uid=" + CourseApi.enc(ViewGlobals.uid) + "&content=" + CourseApi.enc(content)
				+ "&email=" + CourseApi.enc(email));
		return json != null && json.getIntValue("code") == 0;
	}
}
