/*
 * Shows recommended words as rows, each followed by a divider that the last row hides. Rows are
 * reused only when their tag is this class's ViewHolder, and a null list gives zero rows.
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

public class HotWordAdapter extends BaseAdapter {

    List<String> words = new ArrayList<String>();
    Context context;


    public HotWordAdapter(Context context, List<String> words) {
        this.context = context;
        this.words = words;
    }


    @Override
    public int getCount() {
        if (words == null) return 0;
        return words.size();
    }

    @Override
    public Object getItem(int position) {
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolder)) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_rec_word, null);
            holder.wordText = (TextView) convertView.findViewById(R.id.tv_recoment_word);
            holder.divider = convertView.findViewById(R.id.iv_rec_devider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Out-of-range positions return the row without setting new text or divider state.
        if (position > words.size() - 1) {
            return convertView;
        }

        holder.wordText.setText(words.get(position));

        // With three words, rows 0 and 1 show the divider and row 2 hides it. Both branches set
        // the visibility so that recycled rows are reset.
        if (position == words.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        return convertView;
    }


    class ViewHolder {
        TextView wordText;
        View divider;
    }
}
