package com.zenronex.ikk.api.request;

/** 课程信息接口，见ApiService.getCourseInfo */
public class CourseInfoApi extends ApiService {
}
