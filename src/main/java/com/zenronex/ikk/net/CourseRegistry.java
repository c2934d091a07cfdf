package com.zenronex.ikk.net;

import java.util.HashMap;
import java.util.Map;

/**
 * 已报名课程所属学校的登记表：课程列表到达时按课程号登记学校号
 */
public class CourseRegistry {
	private static final CourseRegistry instance = new CourseRegistry();

	private final Map<Long, Long> schools = new HashMap<Long, Long>();

	public static CourseRegistry getInstance() {
		return instance;
	}

	public synchronized void register(long courseId, long schoolId) {
		schools.put(courseId, schoolId);
	}
}
