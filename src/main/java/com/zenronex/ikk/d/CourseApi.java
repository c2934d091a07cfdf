package com.zenronex.ikk.d;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenronex.ikk.a.CourseInfo;
import com.zenronex.ikk.a.ApiResult;
import com.zenronex.ikk.a.CatalogChapter;
import com.zenronex.ikk.a.ClassVideo;
import com.zenronex.ikk.ViewGlobals;
import com.zenronex.ikk.api.HttpUtil;

import java.net.URLEncoder;

/**
 * 旧版界面的接口（同步请求，在后台线程调用）：课程列表、课程详情、报名、登录、注册、资料和升级检查。
 * 请求失败时返回null（结果码为-1的ApiResult，或登录码-1）。
 */
public class CourseApi {
	static final String HOST = "https://api1.example/";

	static JSONObject get(String query) {
		try {
			return JSON.parseObject(HttpUtil.fetch(HOST, query));
		} catch (Exception e) {
			return null;
		}
	}

	static String enc(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** 课程列表一项（search/course/index的data_list）转为CourseInfo */
	static CourseInfo course(JSONObject o) {
		return new CourseInfo(o.getString("photo_url"), o.getIntValue("sid"),
				o.getIntValue("course_id"), o.getIntValue("student_number"), o.getIntValue("class_number") + "节",
				o.getLongValue("pay_end_time"), o.getIntValue("pay_student_limit"), o.getString("course_name"),
				o.getString("brief"), o.getString("school_name"), o.getIntValue("is_bought"));
	}

	/** 一页课程列表 */
	static com.zenronex.ikk.a.CoursePage page(JSONObject json) {
		if (json == null || json.getIntValue("result") != 10000) {
			return null;
		}
		JSONObject data = json.getJSONObject("data");
		JSONArray list = data.getJSONArray("data_list");
		com.zenronex.ikk.a.CoursePage page = new com.zenronex.ikk.a.CoursePage(data.getIntValue("total_num"),
				data.getIntValue("page"), data.getIntValue("page_count"));
		for (int i = 0; list != null && i < list.size(); i++) {
			page.getCourses().add(course(list.getJSONObject(i)));
		}
		return page;
	}

	/** 升级地址，无新版本时为"notUpdate" */
	public String getUpdateUrl() {
		JSONObject json = get("?mod=app&act=version&do=check");
		return json == null ? null : json.getString("url");
	}

	/** 分类cateId下的课程，第page页 */
	public com.zenronex.ikk.a.CoursePage getCategoryCourses(String cateId, int page, int limit, String keyword) {
		return page(get("?mod=search&act=course&do=index&cateid=" + enc(cateId) + "&keyword=" + enc(keyword)
				+ "&page=" + page + "&limit=" + limit));
	}

	/** 当前用户购买的课程，第page页 */
	public com.zenronex.ikk.a.CoursePage getMyCourses(int page, int limit) {
		return page(get("?mod=usercenter&act=course&do=list&uid=" + enc(ViewGlobals.uid) + "&page=" + page + "&limit=" + limit));
	}

	/** 课程详情连同目录 */
	public CourseInfo getCourseInfo(int sid, int courseId) {
		JSONObject info = get("?mod=course&act=info&do=courseinfo&sid=" + sid + "&course_id=" + courseId + "&uid=" + enc(ViewGlobals.uid));
		JSONObject catalog = get("?mod=course&act=info&do=catalog&sid=" + sid + "&course_id=" + courseId + "&uid=" + enc(ViewGlobals.uid));
		if (info == null || info.getIntValue("result") != 10000 || catalog == null) {
			return null;
		}
		CourseInfo course = course(info.getJSONObject("data"));
		JSONArray steps = catalog.getJSONArray("data");
		for (int i = 0; steps != null && i < steps.size(); i++) {
			JSONObject step = steps.getJSONObject(i);
			CatalogChapter chapter = new CatalogChapter(step.getString("step_name"));
			JSONArray classes = step.getJSONArray("class_list");
			for (int j = 0; classes != null && j < classes.size(); j++) {
				JSONObject cls = classes.getJSONObject(j);
				boolean video = cls.getIntValue("study_type") == 2;
				com.zenronex.ikk.a.CatalogClass lesson = new com.zenronex.ikk.a.CatalogClass(cls.getIntValue("cid"),
						video ? 2 : 1, cls.getIntValue("prelect_status"), 0, cls.getLongValue("prelect_start_time"),
						cls.getString("class_name"), course.getBought() == 1 || cls.getIntValue("trail_flag") == 2 ? 1 : 0,
						video ? cls.getLongValue("video_time_length") : cls.getLongValue("prelect_time_length"));
				JSONArray videos = cls.getJSONArray("video_list");
				for (int k = 0; videos != null && k < videos.size(); k++) {
					ClassVideo v = new ClassVideo();
					v.setName("v" + videos.getJSONObject(k).getLongValue("vid"));
					v.setUrl(videos.getJSONObject(k).getString("file_url"));
					lesson.getVideos().add(v);
				}
				chapter.getClasses().add(lesson);
			}
			course.getChapters().add(chapter);
		}
		return course;
	}

	/** 报名免费课程 */
	public ApiResult joinFreeCourse(String sid, String courseId) {
		JSONObject json = get("?mod=course&act=buy&do=freeBuy&uid=" + enc(ViewGlobals.uid) + "&sid=" + enc(sid) + "&course_id=" + enc(courseId));
		return json == null ? new ApiResult(-1, "网络错误") : new ApiResult(json.getIntValue("code"), json.getString("description"));
	}

	/** 注册：两次密码不同时不请求 */
	public ApiResult register(String account, String password, String confirm) {
		if (password == null || !password.equals(confirm)) {
			return new ApiResult(-1, "两次输入的密码不一致");
		}
		JSONObject json = get("?mod=user&act=register&account=" + enc(account) + "&password=" + enc(password));
		return json == null ? new ApiResult(-1, "网络错误") : new ApiResult(json.getIntValue("code"), json.getString("description"));
	}

	/** 登录，成功（200）时记下当前用户 */
	public int login(String account, String password) {
		JSONObject json = get("?mod=user&act=login&account=" + enc(account) + "&password=" + enc(password));
		if (json == null) {
			return -1;
		}
		int code = json.getIntValue("code");
		if (code == 200) {
			ViewGlobals.uid = json.getString("uid");
			ViewGlobals.nickname = json.getString("nickname");
			ViewGlobals.avatarUrl = json.getString("avatar");
			ViewGlobals.studyCount = json.getString("study_count");
			ViewGlobals.studyHour = json.getString("study_hour");
			ViewGlobals.gender = json.getString("gender");
		}
		return code;
	}

	/** 修改当前用户的昵称、性别和签名 */
	public ApiResult updateProfile(String nickname, String gender, String sign) {
		JSONObject json = get("?mod=user&act=update&uid=" + enc(ViewGlobals.uid) + "&nickname=" + enc(nickname)
				+ "&gender=" + enc(gender) + "&sign=" + enc(sign));
		return json == null ? new ApiResult(-1, "网络错误") : new ApiResult(json.getIntValue("code"), json.getString("description"));
	}

}
