package com.zenronex.ikk.view;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zenronex.ikk.a.c;
import com.zenronex.ikk.view.manager.UIManager;

class CategoryList$MyItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{

    public void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        // Row 0 is the header and the row after the last course is the footer, so both are
        // ignored. The list index is the position minus one.
        if(i == 0 || categoryList.courses == null || i - 1 == categoryList.courses.size())
            return;
        c coursebean = (c)categoryList.courses.get(i - 1);
        Bundle bundle = new Bundle();
        // A null entry opens nothing and only shows a toast, unless the view is paused.
        if(coursebean != null)
        {
            // The course view receives sid and courseid and is marked as not opened from my-study.
            bundle.putInt("sid", coursebean.b());
            bundle.putInt("courseid", coursebean.c());
            bundle.putBoolean("is_my_study", false);
            UIManager.getInstance().changView(CourseInfoView.class, bundle);
        } else
        if(!categoryList.isOnPause)
            categoryList.myToast.showToast(2131230807);
    }

    CategoryList$MyItemClickListener(CategoryList categorylist)
    {
        super();
        categoryList = categorylist;
    }

    final CategoryList categoryList;
}
