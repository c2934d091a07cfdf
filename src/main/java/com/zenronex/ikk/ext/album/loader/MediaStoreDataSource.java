package com.zenronex.ikk.ext.album.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;

import com.zenronex.ikk.ext.album.R;
import com.zenronex.ikk.ext.album.presenter.result.ScanResult;
import com.zenronex.ikk.ext.album.entity.AlbumFolderInfo;
import com.zenronex.ikk.ext.album.entity.ImageInfo;
import com.zenronex.ikk.ext.album.callback.result.FolderListResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Scans images on external storage and groups them by parent folder. loadAlbums starts a
 * CursorLoader. When the cursor arrives, each image path is filed under its folder, folders and
 * images are sorted newest first, and the ScanResult is posted to a Handler that passes it to the
 * stored callback. buildFolders then turns a ScanResult into AlbumFolderInfo entries, led by an
 * aggregate folder that collects every image.
 */
public class MediaStoreDataSource implements AlbumDataSource {
    private static final String TAG = "b";

    private static final String[] projection = new String[]{
            MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.DISPLAY_NAME
            , MediaStore.Images.ImageColumns.TITLE};

    /**
     * Set on each loadAlbums call and read by the handler, so a later call replaces the receiver
     * of any results still pending.
     */
    private LoadCallback callback;

    /**
     * Runs on the thread whose looper the handler was created with. A null result is dropped here,
     * unlike the empty-cursor path, which calls onLoaded(null) directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ScanResult scanResult = (ScanResult)msg.obj;
            if (callback != null && scanResult != null) {
                callback.onLoaded(scanResult);
            }
        }
    };

    public MediaStoreDataSource() {
    }

    @Override
    public void loadAlbums(final Context context, LoaderManager loaderManager, final LoadCallback loadCallback) {
        this.callback = loadCallback;

        // Uses loader id 1000; if a loader with that id already exists, the LoaderManager reuses
        // it rather than starting a new query.
        loaderManager.initLoader(1000, null, new LoaderManager.LoaderCallbacks() {
            @Override
            public Loader onCreateLoader(int id, Bundle args) {
                Log.i(TAG, "-----onCreateLoader-----");
                return new CursorLoader(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
                        null, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
            }

            @Override
            public void onLoadFinished(Loader loader, Object data) {
                Log.i(TAG, "-----onLoadFinished-----");
                processCursor(loader, (Cursor) data);

            }

            @Override
            public void onLoaderReset(Loader loader) {
                Log.i(TAG, "-----onLoaderReset-----");
            }

            public void processCursor(Loader<Cursor> loader, Cursor data) {
                // An empty cursor produces onLoaded(null) immediately, bypassing the handler;
                // buildFolders returns null for that result.
                if (data.getCount() == 0) {
                    if (loadCallback != null) {
                        loadCallback.onLoaded(null);
                    }
                } else {
                    int dataColIdx = data.getColumnIndex(MediaStore.Images.Media.DATA);
                    ArrayList<File> files = new ArrayList<>();
                    HashMap<String, ArrayList<File>> filesByFolder = new HashMap<>();
                    // Rewinding to before the first row makes the loop visit every row, even when
                    // a cursor that was already read is delivered again.
                    data.moveToPosition(-1);
                    while (data.moveToNext()) {
                        String path = data.getString(dataColIdx);
                        File image = new File(path);
                        File folderFile = image.getParentFile();

                        // 将目录添加到集合，方便后面排序
                        if (!files.contains(folderFile)) {
                            files.add(folderFile);
                        }

                        // 获取
                        String key = folderFile.getAbsolutePath();
                        ArrayList<File> images = filesByFolder.get(key);
                        if (images == null) {
                            images = new ArrayList<>();
                            filesByFolder.put(key, images);
                        }
                        images.add(image);
                    }

                    // 对目录排序
                    sortByModified(files);
                    // 对每个文件夹下的图片依修改时间排序
                    for (String key : filesByFolder.keySet()) {
                        ArrayList<File> images = filesByFolder.get(key);
                        sortByModified(images);
                    }

                    ScanResult scanResult = new ScanResult();
                    scanResult.setFiles(files);
                    scanResult.setFilesByFolder(filesByFolder);

                    // Posting through the handler makes onLoaded run as a separate message on the
                    // handler's thread.
                    Message msg = handler.obtainMessage();
                    msg.obj = scanResult;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    public FolderListResult buildFolders(Context context, ScanResult scanResult) {
        if (scanResult == null) {
            return null;
        }

        List<File> files = scanResult.getFiles();
        Map<String, ArrayList<File>> filesByFolder = scanResult.getFilesByFolder();
        // A missing or empty folder list, or a missing map, gives null rather than an empty
        // result.
        if (files == null || files.size() <= 0 || filesByFolder == null) {
            return null;
        }
        List<AlbumFolderInfo> folders = new ArrayList<>();
        // The aggregate folder comes first; its image list starts empty and is filled by the loop
        // below.
        AlbumFolderInfo allFolder = buildAllFolder(context, filesByFolder);
        if (allFolder != null) {
            folders.add(allFolder);
        }

        for (int i = 0, size = files.size(); i < size; i++) {
            File file = files.get(i);
            AlbumFolderInfo folderInfo = new AlbumFolderInfo();
            folderInfo.setFolderName(file.getName());
            // The lookup uses the absolute-path key stored by the scan, so each folder has at
            // least one image, and after sorting its cover is its newest file.
            List<File> images = filesByFolder.get(file.getAbsolutePath());
            folderInfo.setFrontCover(images.get(0));

            List<ImageInfo> imageInfos = ImageInfo.buildFromFileList(images);
            folderInfo.setImageInfoList(imageInfos);

            // The aggregate receives the same ImageInfo instances, in folder order; e.g. folders
            // holding 3 and 2 images give an aggregate of 5.
            allFolder.getImageInfoList().addAll(imageInfos);

            folders.add(folderInfo);
        }

        FolderListResult folderListResult = new FolderListResult();
        folderListResult.setFolders(folders);

        return folderListResult;
    }

    private AlbumFolderInfo buildAllFolder(Context context, Map<String, ArrayList<File>> filesByFolder) {
        if (filesByFolder == null) {
            return null;
        }

        AlbumFolderInfo allFolder = new AlbumFolderInfo();
        allFolder.setFolderName(context.getString(R.string.all_image));
        allFolder.setImageInfoList(new ArrayList<ImageInfo>());

        boolean isFirs = true;
        // Only the first key the HashMap yields is used, so the aggregate's cover is the first
        // image of whichever folder comes first, not necessarily the newest image overall.
        for (String key : filesByFolder.keySet()) {
            List<File> images = filesByFolder.get(key);
            if (isFirs) {
                allFolder.setFrontCover(images.get(0));
                isFirs = false;
            }
        }

        return allFolder;
    }

    /**
     * Sorts in place by File.lastModified, newest first; e.g. times 200 and 100 order as 200, 100.
     * Equal times compare as 0 and keep their relative order, because Collections.sort is stable.
     */
    private void sortByModified(List<File> files) {
        Collections.sort(files,new Comparator(){

            public int compare(Object arg0, Object arg1) {
                return compareByModified((File)arg0,(File)arg1);
            }

            public int compareByModified(File file0, File file1) {
                if (file0.lastModified() > file1.lastModified()) {
                    return -1;
                } else if (file0.lastModified() < file1.lastModified()){
                    return 1;
                } else {
                    return 0;
                }
            }

        });
    }
}
