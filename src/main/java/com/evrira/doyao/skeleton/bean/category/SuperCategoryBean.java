package com.evrira.doyao.skeleton.bean.category;

import java.util.ArrayList;

/**
 * 二级分类，带其下的三级分类
 */
public class SuperCategoryBean extends CategoryBean {

    /**
     * 三级分类
     */
    public ArrayList<CategoryBean> categoryBeans = new ArrayList<CategoryBean>();

    /**
     * 所属一级分类，不来自接口
     */
    public transient String parentId;
}
