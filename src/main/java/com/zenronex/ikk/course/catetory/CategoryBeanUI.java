package com.zenronex.ikk.course.catetory;

import java.io.Serializable;

/**
 * 分类页选中的分类：一级、二级、三级分类Id（未选的为null）和显示的名称
 */
public class CategoryBeanUI implements Serializable {

    private String firstID;

    private String secondID;

    private String thirdID;

    private String currentName;

    public CategoryBeanUI(String firstID, String secondID, String thirdID, String currentName) {
        this.firstID = firstID;
        this.secondID = secondID;
        this.thirdID = thirdID;
        this.currentName = currentName;
    }

    /**
     * 选中的最深一级分类Id，都未选时为null
     */
    public String getCurrentID() {
        if (thirdID != null) {
            return thirdID;
        }
        if (secondID != null) {
            return secondID;
        }
        return firstID;
    }

    public String getFirstID() {
        return firstID;
    }

    public String getSecondID() {
        return secondID;
    }

    public void setSecondID(String secondID) {
        this.secondID = secondID;
    }

    public String getThirdID() {
        return thirdID;
    }

    public void setThirdID(String thirdID) {
        this.thirdID = thirdID;
    }

    public String getCurrentName() {
        return currentName;
    }

    public void setCurrentName(String currentName) {
        this.currentName = currentName;
    }
}
