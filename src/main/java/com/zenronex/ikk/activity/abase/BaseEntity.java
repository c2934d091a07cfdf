/*
 * Stores one list for ListEntity: setList keeps the reference and getList returns it.
 */
package com.zenronex.ikk.activity.abase;

import java.util.List;

public class BaseEntity<T> implements ListEntity{

    private List<?> courseList;

    @Override
    public List<?> getList() {
        return courseList;
    }

    public void setList(List<?> list){
        this.courseList = list;
    }
}
