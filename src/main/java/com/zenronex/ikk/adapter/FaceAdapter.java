/*
 * Fills one page of the emotion grid, with 27 cells on every page. The last cell (position 26)
 * always shows the delete key. Cells 0 to 25 show the icon at global index 26 × page + position +
 * 1 in AppConfig.courseIcons. Cell views are recycled through a FaceHolder kept in each view's
 * tag.
 */
package com.zenronex.ikk.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.R;

public class FaceAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    /**
     * Zero-based page number, fixed at construction; it shifts every icon index by 26 per page.
     */
    private int pageIndex = 0;

    public FaceAdapter(Context context, int faceIndex) {
        inflater = LayoutInflater.from(context);
        this.pageIndex = faceIndex;
    }

    @Override
    public Object getItem(int position) {
        return AppConfig.courseIcons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FaceHolder holder = null ;

        View view = null;
        if (convertView == null) {
            holder = new FaceHolder();
            view = inflater.inflate(R.layout.item_media_room_chat_face_view, null, false);
            holder.faceImage = (ImageView) view.findViewById(R.id.face_iv);

            view.setTag(holder);

        } else {
            view = convertView;
            holder = (FaceHolder) view.getTag();
        }

        if (position == 26) {
            holder.faceImage.setImageResource(R.drawable.face_view_pager_emotion_del_selector);
            holder.faceImage.setBackgroundDrawable(null);
        } else {
            // Example: page 1, cell 3 gives 26 + 3 + 1 = 30, and index 0 is never shown. Above 77
            // the cell is left blank, and setting a null drawable also clears an icon left behind
            // by a recycled view.
            int globalIndex = 26 * pageIndex + position + 1;
            if (globalIndex <= 77) {
                Drawable drawable = AppConfig.courseIcons.get(globalIndex).getIcon();
                holder.faceImage.setImageDrawable(drawable);
            }else{
                holder.faceImage.setImageDrawable(null);
            }
        }

        return view;
    }

    public static class FaceHolder {
        ImageView faceImage;
    }

    @Override
    public int getCount() {
        return 26 + 1 ;
    }


}
