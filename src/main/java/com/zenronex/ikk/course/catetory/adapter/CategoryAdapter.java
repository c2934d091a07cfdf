/*
 * Lists one level of categories for selection, highlighting the row whose id equals the selected
 * id. Colors come from the CategoryLever given at construction. Only CATE_ONE also shows a side
 * indicator on the selected row. The list is held by reference and must not be null, since
 * getCount reads its size directly.
 */
package com.zenronex.ikk.course.catetory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrira.doyao.common.widget.ViewUtils;
import com.evrira.doyao.skeleton.bean.category.CategoryBean;
import com.zenronex.ikk.R;
import com.zenronex.ikk.course.catetory.CategoryLever;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {

    private List<CategoryBean> categories;
    private final Context context;
    private String selectedId;
    private CategoryLever level = CategoryLever.CATETHREE;

    public CategoryAdapter(Context context, String selectedId, CategoryLever level, List<CategoryBean> categories) {
        this.context = context;
        this.categories = categories;
        this.selectedId = selectedId;
        this.level = level;
    }

    /**
     * Redraws at once so the highlight moves to the new row.
     */
    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
        this.notifyDataSetChanged();
    }

    /**
     * Returns the name of the matching category, or "全部" when nothing matches, including when
     * selectedId is null. This loop calls equals on each non-null item id.
     */
    public String getSelectedName() {
        for (CategoryBean category : categories) {
            if (category.id != null && category.id.equals(selectedId)) {
                return category.name;
            }
        }
        return "全部";
    }

    @Override
    public Object getItem(int position) {
        return getCategory(position);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public CategoryBean getCategory(int ps) {
        return categories.get(ps);
    }

    static final class ViewHolder {
        TextView nameText;
        TextView indicator;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a null convertView is inflated; a recycled view is assumed to carry the ViewHolder
        // set below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.app_item_category, parent, false);

            holder = new ViewHolder();
            holder.nameText = (TextView) ViewUtils.findView(convertView, R.id.item_text);
            holder.indicator = (TextView) ViewUtils.findView(convertView, R.id.cate_bl);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Reset on every bind because a recycled row may still show the indicator from a
        // previously selected item.
        holder.indicator.setVisibility(View.INVISIBLE);

        // A null selectedId never matches, and items with a null id are never highlighted.
        if (categories.get(position).id != null && categories.get(position).id.equals(selectedId)) {
            holder.nameText.setSelected(true);
            // For example, at CATE_ONE a selected row gets color_F9F9F9 and other rows get
            // color_F4F4F4.
            holder.nameText.setBackgroundColor(context.getResources().getColor(level.getParentColor()));
            if(level.equals(CategoryLever.CATE_ONE)){
                holder.indicator.setVisibility(View.VISIBLE);
            }
        } else {
            holder.nameText.setSelected(false);
            holder.nameText.setBackgroundColor(context.getResources().getColor(level.getComColor()));
        }
        holder.nameText.setText(categories.get(position).name);
        return convertView;
    }

    /**
     * Replaces the list and clears the selection but does not notify, so the view updates on the
     * next notifyDataSetChanged or setSelectedId call. Until a new id is set, getSelectedName
     * returns 全部.
     */
    public void setCategories(List<CategoryBean> categories) {
        this.categories = categories;

        this.selectedId = null;
    }
}
