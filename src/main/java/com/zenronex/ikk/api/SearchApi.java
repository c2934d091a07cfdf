package com.zenronex.ikk.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenronex.ikk.model.CourseItem;
import com.zenronex.ikk.model.SearchResult;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** 旧版搜索页的课程搜索（同步请求，在后台线程调用） */
public class SearchApi {

    /** 分类type（可为null）下含keyword的课程，第page页；失败时为null */
    public SearchResult search(String type, int page, int limit, String keyword) {
        try {
            String query = "?mod=search&act=course&do=index&cateid=" + (type == null ? "" : URLEncoder.encode(type, "UTF-8"))
                    + "&keyword=" + URLEncoder.encode(keyword == null ? "" : keyword, "UTF-8") + "&page=" + page + "&limit=" + limit;
            JSONObject json = JSON.parseObject(HttpUtil.fetch("https://api1.example/", query));
            if (json.getIntValue("result") != 10000) {
                return null;
            }
            JSONObject data = json.getJSONObject("data");
            JSONArray list = data.getJSONArray("data_list");
            List<CourseItem> courses = new ArrayList<CourseItem>();
            for (int i = 0; list != null && i < list.size(); i++) {
                JSONObject o = list.getJSONObject(i);
                courses.add(new CourseItem(o.getIntValue("course_id"), o.getIntValue("sid"), o.getString("photo_url"),
                        o.getString("course_name"), o.getString("school_name"), o.getIntValue("class_number") + "节"));
            }
            return new SearchResult(courses, data.getIntValue("page"), data.getIntValue("page_count"), data.getIntValue("total_num"));
        } catch (Exception e) {
            return null;
        }
    }
}
