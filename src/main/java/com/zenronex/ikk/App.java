package com.zenronex.ikk;

import com.zenronex.ikk.a.Course;

import java.util.List;

/**
 * 旧版首页（view.Home）读取的轮播和推荐课程
 */
public class App {
    public static List<Course> bannerList;
    public static List<Course> courseList;
}
