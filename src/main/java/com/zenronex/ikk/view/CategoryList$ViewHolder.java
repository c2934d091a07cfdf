package com.zenronex.ikk.view;

import android.widget.TextView;

import com.loopj.android.image.SmartImageView;

/**
 * Cached row views for recycling. label is true once the image for the row's current course has
 * been requested.
 */
class CategoryList$ViewHolder
{

    TextView course_length;
    SmartImageView iv;
    boolean label;
    TextView schoolname;
    TextView tv_title;
    final CategoryList categoryList;

    CategoryList$ViewHolder(CategoryList categorylist)
    {
        super();
        categoryList = categorylist;
    }
}
