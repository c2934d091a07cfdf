/*
 * Lists second-level category groups with the same row layout and holder as CategoryAdapter,
 * always using the CATE_TWO colors. selectCategory replaces the list and the selection together,
 * notifies the view, and returns the group matching the selected id.
 */
package com.zenronex.ikk.course.catetory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrira.doyao.common.widget.ViewUtils;
import com.evrira.doyao.skeleton.bean.category.SuperCategoryBean;
import com.zenronex.ikk.R;
import com.zenronex.ikk.course.catetory.CategoryLever;

import java.util.List;

public class SuperCategoryAdapter extends BaseAdapter {

    private List<SuperCategoryBean> categories;
    private final Context context;
    private String selectedId;
    String parentId = null;

    public SuperCategoryAdapter(Context context, String parentId, String selectedId, List<SuperCategoryBean> categories) {
        this.context = context;
        this.categories = categories;
        this.parentId = parentId;


        this.selectedId = selectedId;
    }

    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;

        this.notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return getCategory(position);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view requests no rows.
        return categories == null ? 0 : categories.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public SuperCategoryBean getCategory(int ps) {
        return categories.get(ps);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryAdapter.ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.app_item_category, parent, false);

            // Only nameText is filled; the holder's indicator stays null and this adapter never
            // touches it.
            holder = new CategoryAdapter.ViewHolder();
            holder.nameText = (TextView) ViewUtils.findView(convertView, R.id.item_text);
            convertView.setTag(holder);
        } else {
            holder = (CategoryAdapter.ViewHolder) convertView.getTag();
        }
        // The selected row gets CATE_TWO's parent color (the white resource) and other rows its
        // common color (color_F9F9F9).
        if (categories.get(position).id != null && categories.get(position).id.equals(selectedId)) {
            holder.nameText.setSelected(true);
            holder.nameText.setBackgroundColor(context.getResources().getColor(CategoryLever.CATE_TWO.getParentColor()));
        } else {
            holder.nameText.setSelected(false);
            holder.nameText.setBackgroundColor(context.getResources().getColor(CategoryLever.CATE_TWO.getComColor()));
        }
        holder.nameText.setText(categories.get(position).name);
        return convertView;
    }

    /**
     * Returns the group whose id equals selectedId, or null when selectedId or the list is null or
     * nothing matches. notifyDataSetChanged runs on both paths. For example, ids 3 and 5 with
     * selectedId 5 return the second group.
     */
    public SuperCategoryBean selectCategory(List<SuperCategoryBean> categories, String selectedId) {
        this.categories = categories;

        this.selectedId = selectedId;

        if (selectedId != null && categories != null) {
            for (SuperCategoryBean superCategoryBean : categories) {
                if (selectedId.equals(superCategoryBean.id)) {
                    notifyDataSetChanged();
                    return superCategoryBean;
                }
            }

        }
        notifyDataSetChanged();
        return null;
    }
}
