package com.zenronex.ikk.api.request;

/** 课程接口，见ApiService.getCourseInfo */
public class CourseApi extends ApiService {
}
