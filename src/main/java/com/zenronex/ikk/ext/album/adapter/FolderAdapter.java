/*
 * Feeds a list view of album folders, where each row shows the folder's cover image, name and
 * image count. Rows are recycled through the view-holder pattern, so inflation and view lookups
 * happen once per row view, and getView rebinds the data on every call. Cover loading goes to the
 * injected ImageLoader with fixed placeholder and error images.
 */
package com.zenronex.ikk.ext.album.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenronex.ikk.ext.album.R;
import com.zenronex.ikk.ext.album.entity.AlbumFolderInfo;
import com.zenronex.ikk.ext.album.entity.ImageInfo;
import com.zenronex.ikk.ext.album.image.ImageLoader;

import java.io.File;
import java.util.List;

public class FolderAdapter extends BaseAdapter {

    private List<AlbumFolderInfo> folders;

    private ImageLoader imageLoader;

    public FolderAdapter(List<AlbumFolderInfo> folders, ImageLoader imageLoader) {
        this.folders = folders;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can exist before folders are loaded; getItem
        // and getView still expect a non-null list.
        return folders == null ? 0 : folders.size();
    }

    @Override
    public Object getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderViewHolder holder;
        // A null convertView means no recycled row is available, so one is inflated and its child
        // views are cached in a holder stored as the tag.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.album_directory_item, null);
            holder = new FolderViewHolder();
            holder.cover = (ImageView) convertView.findViewById(R.id.iv_album_cover);
            holder.name = (TextView) convertView.findViewById(R.id.tv_directory_name);
            holder.count = (TextView) convertView.findViewById(R.id.tv_child_count);
            convertView.setTag(holder);

        } else {
            holder = (FolderViewHolder) convertView.getTag();
        }
        AlbumFolderInfo folderInfo = folders.get(position);

        File cover =  folderInfo.getFrontCover();
        ImageLoader.ImageOptions options = new ImageLoader.ImageOptions();
        options.placeholderRes = R.mipmap.img_default;
        options.errorRes = R.mipmap.img_error;
        imageLoader.load(holder.cover, cover, options);

        String folderName = folderInfo.getFolderName();
        holder.name.setText(folderName);

        List<ImageInfo> infos = folderInfo.getImageInfoList();
        // The label shows the folder's image count, concatenated into a string so setText receives
        // text rather than an int resource id.
        holder.count.setText("" + infos.size());

        return convertView;
    }

    private static class FolderViewHolder {
        ImageView cover;
        TextView name;
        TextView count;
    }
}
