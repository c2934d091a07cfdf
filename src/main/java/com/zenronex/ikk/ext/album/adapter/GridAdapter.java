package com.zenronex.ikk.ext.album.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenronex.ikk.ext.album.R;
import com.zenronex.ikk.ext.album.entity.ImageInfo;
import com.zenronex.ikk.ext.album.image.ImageLoader;
import com.zenronex.ikk.ext.album.callback.ImageCallback;

import java.util.List;

/**
 * Backs a three-column photo grid in which each cell shows an image and a selection checkbox.
 * getView makes new cells square, loads the image through the injected ImageLoader, and binds the
 * checkbox to the cell's ImageInfo through its tag. One shared checked-change listener enforces
 * the selection limit against the whole list and reports accepted changes to the ImageCallback. A
 * per-cell click listener forwards taps on the image to OnItemClickListener.
 */
public class GridAdapter extends BaseAdapter {

    private List<ImageInfo> images;

    private ImageLoader imageLoader;

    private ImageCallback selectListener;

    /**
     * Upper bound on how many images may be selected at once, compared against the selected count
     * of the whole list.
     */
    private Long maxCount;

    private OnItemClickListener clickCallback;

    private CompoundButton.OnCheckedChangeListener checkedListener;

    private View.OnClickListener itemClickListener;

    public GridAdapter(List<ImageInfo> images, ImageLoader imageLoader, ImageCallback selectListener, Long maxCount, OnItemClickListener clickCallback) {
        this.images = images;
        this.imageLoader = imageLoader;
        this.selectListener = selectListener;
        this.maxCount = maxCount;
        this.clickCallback = clickCallback;
    }

    @Override
    public int getCount() {
        return images == null ? 0 : images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        GridViewHolder holder;
        if (convertView == null) {
            holder = new GridViewHolder();
            convertView = View.inflate(parent.getContext(), R.layout.album_grid_item, null);
            WindowManager wm = (WindowManager) parent.getContext().getSystemService(Context.WINDOW_SERVICE);
            // The cell side is one third of the screen width after subtracting 5 pixels, used for
            // both width and height; e.g. a 1080-pixel display gives (1080 - 5) / 3 = 358.
            int cellWidth = (wm.getDefaultDisplay().getWidth() - 5) / 3;
            convertView.setLayoutParams(new AbsListView.LayoutParams(cellWidth, cellWidth));

            holder.cover = (ImageView) convertView.findViewById(R.id.iv_album_item);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.ckb_image_select);
            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
            // The listener is detached before unchecking so that resetting a recycled cell does
            // not run the selection logic for the image it showed before.
            resetHolder(holder);
        }

        ImageInfo info = images.get(position);

        ImageLoader.ImageOptions options = new ImageLoader.ImageOptions();
        options.placeholderRes = R.mipmap.img_default;
        options.errorRes = R.mipmap.img_error;
        imageLoader.load(holder.cover, info.getImageFile(), options);

        final Context context = convertView.getContext();
        // The checked state is restored while no listener is attached, so this does not count as a
        // user selection.
        holder.checkBox.setChecked(info.isSelected());
        if (checkedListener == null) {
            checkedListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
                    ImageInfo info = (ImageInfo)checkBox.getTag();
                    // The limit applies only to checking. When the selected count already equals
                    // maxCount (e.g. 9 of 9), a new check shows a toast and is undone. That undo
                    // re-enters this listener with isChecked false, which takes the else branch,
                    // marks the image unselected and notifies selectListener.
                    if (maxCount <= ImageInfo.getSelectNum(images) && isChecked) {
                        Toast.makeText(context, String.format(context.getResources().getString(R.string.select_album_num), maxCount), Toast.LENGTH_LONG).show();
                        checkBox.setChecked(false);
                    } else {
                        info.setIsSelected(isChecked);
                        if (selectListener != null) {
                            selectListener.onImageSelected(info);
                        }
                    }
                }
            };
        }
        // The tag ties the shared listener to this cell's current image, so one listener instance
        // can serve every cell.
        holder.checkBox.setTag(info);
        holder.checkBox.setOnCheckedChangeListener(checkedListener);

        // each cell needs a listener bound to its own image
        itemClickListener = new ImageClickListener(info);

        holder.cover.setOnClickListener(itemClickListener);

        return convertView;
    }

    class ImageClickListener implements View.OnClickListener {

        private final ImageInfo image;

        ImageClickListener(ImageInfo image) {
            this.image = image;
        }

        @Override
        public void onClick(View v) {
            if (clickCallback != null) {
                clickCallback.onItemClick(image);
            }
        }
    }

    private void resetHolder(GridViewHolder holder) {
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(false);
    }

    private static class GridViewHolder {
        ImageView cover;
        CheckBox checkBox;
    }

    public interface OnItemClickListener {
        void onItemClick(ImageInfo image);
    }
}
