package com.zenronex.ikk.bean;

public class CourseInfo implements java.io.Serializable {
}
