/*
 * Pairs each category level with two color resource ids. comColor paints unselected rows and
 * parentColor paints the selected row in the category adapters.
 */
package com.zenronex.ikk.course.catetory;

import com.zenronex.ikk.R;

/**
 * 课程分层级选择
 */
public enum CategoryLever {
    CATE_ONE(R.color.color_F4F4F4, R.color.color_F9F9F9), CATE_TWO(R.color.color_F9F9F9, R.color.white), CATETHREE(
            R.color.white, R.color.white);

    private int comColor;

    private int parentColor;

    private CategoryLever(int comColor, int cateOneColor) {
        this.comColor = comColor;
        this.parentColor = cateOneColor;
    }

    public int getComColor() {
        return comColor;
    }

    /**
     * Setters change the shared enum constant, so a new color applies to every adapter using this
     * level.
     */
    public void setComColor(int comColor) {
        this.comColor = comColor;
    }

    public int getParentColor() {
        return parentColor;
    }

    public void setParentColor(int parentColor) {
        this.parentColor = parentColor;
    }

}
