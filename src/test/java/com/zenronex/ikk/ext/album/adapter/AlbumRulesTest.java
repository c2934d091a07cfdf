package com.zenronex.ikk.ext.album.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.zenronex.ikk.R;
import com.zenronex.ikk.ext.album.callback.ImageCallback;
import com.zenronex.ikk.ext.album.callback.result.FolderListResult;
import com.zenronex.ikk.ext.album.entity.ImageInfo;
import com.zenronex.ikk.ext.album.image.ImageLoaderSingleton;
import com.zenronex.ikk.ext.album.loader.MediaStoreDataSource;
import com.zenronex.ikk.ext.album.presenter.result.ScanResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** The album's rules: the selection limit and how scanned folders become the folder list. */
@RunWith(RobolectricTestRunner.class)
public class AlbumRulesTest {

    @Test
    public void checkPastTheLimitIsUndone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<ImageInfo> images = ImageInfo.buildFromFileList(Arrays.asList(new File("/a.png"), new File("/b.png"), new File("/c.png")));
        final List<ImageInfo> notified = new ArrayList<ImageInfo>();
        GridAdapter adapter = new GridAdapter(images, ImageLoaderSingleton.getInstance(), new ImageCallback() {
            @Override
            public void onImageSelected(ImageInfo image) {
                notified.add(image);
            }
        }, 2L, null);
        FrameLayout parent = new FrameLayout(activity);

        for (int i = 0; i < 3; i++) {
            View cell = adapter.getView(i, null, parent);
            ((CheckBox) cell.findViewById(R.id.ckb_image_select)).setChecked(true);
        }

        assertTrue(images.get(0).isSelected());
        assertTrue(images.get(1).isSelected());
        assertFalse(images.get(2).isSelected());
        assertEquals(2, ImageInfo.getSelectNum(images));
        assertEquals(String.format(activity.getString(R.string.select_album_num), 2L), ShadowToast.getTextOfLatestToast());
        // only the two accepted checks reach the listener
        assertEquals(2, notified.size());
    }

    @Test
    public void foldersStartWithAllImages() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MediaStoreDataSource source = new MediaStoreDataSource();
        assertNull(source.buildFolders(activity, null));

        File camera = new File("/sdcard/Camera"), shots = new File("/sdcard/Shots");
        HashMap<String, ArrayList<File>> byFolder = new HashMap<String, ArrayList<File>>();
        byFolder.put(camera.getAbsolutePath(), new ArrayList<File>(Arrays.asList(new File(camera, "2.png"), new File(camera, "1.png"))));
        byFolder.put(shots.getAbsolutePath(), new ArrayList<File>(Arrays.asList(new File(shots, "3.png"))));
        ScanResult scan = new ScanResult();
        scan.setFiles(new ArrayList<File>(Arrays.asList(shots, camera)));
        scan.setFilesByFolder(byFolder);

        FolderListResult result = source.buildFolders(activity, scan);

        assertEquals(3, result.getFolders().size());
        assertEquals(activity.getString(R.string.all_image), result.getFolders().get(0).getFolderName());
        assertEquals(3, result.getFolders().get(0).getImageInfoList().size());
        assertEquals("Shots", result.getFolders().get(1).getFolderName());
        assertEquals(new File(camera, "2.png"), result.getFolders().get(2).getFrontCover());
    }
}
