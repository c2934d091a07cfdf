package com.zenronex.ikk.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenronex.ikk.R;
import com.zenronex.ikk.a.c;
import com.loopj.android.image.SmartImageView;

/**
 * Reads the view's courses field on every call, so it follows whatever list is current.
 */
class CategoryList$MyXListViewAdapter extends BaseAdapter
{

    public int getCount()
    {
        // The adapter only exists after courses has been set, so courses is non-null here.
        return categoryList.courses.size();
    }

    public Object getItem(int i)
    {
        return categoryList.courses.get(i);
    }

    public long getItemId(int i)
    {
        // The item id is just the row index.
        return (long)i;
    }

    public View getView(int i, View view, ViewGroup viewgroup)
    {
        CategoryList$ViewHolder viewholder;
        if(view == null)
        {
            viewholder = new CategoryList$ViewHolder(categoryList);
            view = View.inflate(categoryList.context, R.layout.course_item, null);
            viewholder.iv = (SmartImageView)view.findViewById(R.id.iv);
            viewholder.tv_title = (TextView)view.findViewById(R.id.tv_title);
            viewholder.schoolname = (TextView)view.findViewById(R.id.tv_org_name);
            viewholder.course_length = (TextView)view.findViewById(R.id.course_length);
            view.setTag(viewholder);
        } else
        {
            viewholder = (CategoryList$ViewHolder)view.getTag();
        }
        c coursebean = (c)categoryList.courses.get(i);
        // Recycled holders must always reset label. A false label lets the scroll listener load
        // the image once scrolling stops.
        if(categoryList.isscrolling)
        {
            viewholder.iv.setImageResource(R.drawable.course_item);
            viewholder.label = false;
        } else
        {
            viewholder.iv.a(coursebean.a(), Integer.valueOf(R.drawable.course_item), Integer.valueOf(R.drawable.course_item), true);
            viewholder.label = true;
        }
        viewholder.tv_title.setText(coursebean.h());
        viewholder.schoolname.setText(coursebean.k());
        // Course length is a string resource prefix followed by the course's value.
        viewholder.course_length.setText((new StringBuilder()).append(categoryList.context.getResources().getString(2131230747)).append(coursebean.j()).toString());
        return view;
    }

    CategoryList$MyXListViewAdapter(CategoryList categorylist)
    {
        super();
        categoryList = categorylist;
    }

    final CategoryList categoryList;
}
