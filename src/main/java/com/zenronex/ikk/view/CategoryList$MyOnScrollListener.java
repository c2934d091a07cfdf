package com.zenronex.ikk.view;

import android.widget.AbsListView;

import com.zenronex.ikk.R;
import com.zenronex.ikk.a.c;

class CategoryList$MyOnScrollListener
    implements android.widget.AbsListView.OnScrollListener
{

    public void onScroll(AbsListView abslistview, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
    }

    /**
     * While the list moves (states 1 and 2), rows keep a placeholder. When it stops (state 0),
     * visible rows without a loaded image get one, and label marks them done.
     */
    public void onScrollStateChanged(AbsListView abslistview, int scrollState)
    {
        switch(scrollState)
        {
        case 0:
            categoryList.isscrolling = false;
            int firstVisiblePosition = categoryList.xlv.getFirstVisiblePosition();
            int childCount = categoryList.xlv.getChildCount();
            for(int index = 0; index < childCount; index++)
            {
                // Positions run: header 0, courses 1 to size, then the footer, so the loop stops
                // at the footer.
                if(firstVisiblePosition + index > categoryList.courses.size())
                    break;
                int position = firstVisiblePosition + index;
                // position 0 is the list header
                if(position != 0)
                {
                    CategoryList$ViewHolder viewholder = (CategoryList$ViewHolder)categoryList.xlv.getChildAt(index).getTag();
                    if(!viewholder.label)
                    {
                        // getItemAtPosition counts the header, so the position is used unchanged.
                        c coursebean = (c)categoryList.xlv.getItemAtPosition(position);
                        viewholder.iv.a(coursebean.a(), Integer.valueOf(R.drawable.course_item), Integer.valueOf(R.drawable.course_item), true);
                        viewholder.label = true;
                    }
                }
            }
            break;

        case 1:
            categoryList.isscrolling = true;
            break;

        case 2:
            categoryList.isscrolling = true;
            break;
        }
    }

    CategoryList$MyOnScrollListener(CategoryList categorylist)
    {
        super();
        categoryList = categorylist;
    }

    final CategoryList categoryList;
}
