package com.zenronex.ikk.activity.abase;

import java.util.List;

/**
 * 课程列表页解析出的一页课程
 */
public class CourseListModel implements ParsedResult {

    private List list;

    public void setList(List list) {
        this.list = list;
    }

    @Override
    public List getList() {
        return list;
    }
}
