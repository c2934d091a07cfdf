package com.zenronex.ikk.bean;

public class SchoolInfo implements java.io.Serializable {
}
