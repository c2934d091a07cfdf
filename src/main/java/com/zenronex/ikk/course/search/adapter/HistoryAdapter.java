/*
 * Lists search keyword strings as rows, and setKeywords swaps in a new list. A null list counts as
 * zero rows. A reused row is kept only when its tag holds this class's ViewHolder; rows recycled
 * from other layouts are inflated fresh.
 */
package com.zenronex.ikk.course.search.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenronex.ikk.R;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends BaseAdapter {

    List<String> keywords = new ArrayList<String>();

    Context context;

    public HistoryAdapter(Context context, ArrayList<String> keywords) {
        this.context = context;
        this.keywords = keywords;

    }

    /**
     * Only the reference is replaced; the caller must call notifyDataSetChanged for the list to
     * redraw.
     */
    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }

    @Override
    public int getCount() {
        if (keywords == null) return 0;
        return keywords.size();
    }

    @Override
    public Object getItem(int position) {
        return getKeyword(position);
    }

    public String getKeyword(int position) {
        return keywords.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // The tag check guards the cast below when a convertView carries another kind of tag or
        // none.
        if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolder)) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.app_item_text, null);
            holder.keywordText = (TextView) convertView.findViewById(R.id.tv_search_key);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A position past the end returns the row unchanged. For example, position 3 with three
        // keywords keeps whatever text the row already had.
        if (position > keywords.size() - 1) {
            return convertView;
        }

        holder.keywordText.setText(keywords.get(position));

        return convertView;
    }


    class ViewHolder {
        TextView keywordText;
    }

}
