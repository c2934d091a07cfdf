package com.zenronex.ikk.ext.attachment.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.zenronex.ikk.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The avatar picker: the album lists the phone's images by folder, and a tapped image comes back as a bitmap. */
@RunWith(RobolectricTestRunner.class)
public class SinPicSelectFragmentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The phone's media store: one row per image file. */
    public static class Images extends ContentProvider {
        public static final List<File> files = new ArrayList<File>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            for (File f : files) {
                c.addRow(new Object[] {f.getAbsolutePath(), f.getName(), f.getName()});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    private File image(File dir, String name, long modified) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        f.setLastModified(modified);
        return f;
    }

    @Before
    public void images() throws Exception {
        Images.files.clear();
        Images.files.add(image(new File(tmp.getRoot(), "Camera"), "a.png", 1000000L));
        Images.files.add(image(new File(tmp.getRoot(), "Screenshots"), "b.png", 3000000L));
        Images.files.add(image(new File(tmp.getRoot(), "Camera"), "c.png", 2000000L));
        Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
    }

    private void await(Condition c) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!c.met() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    interface Condition {
        boolean met();
    }

    @Test
    public void pickedAlbumImageComesBackAsBitmap() throws Exception {
        final Bitmap[] picked = new Bitmap[1];
        final int[] calls = new int[1];
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SinPicSelectFragment fragment = SinPicSelectFragment.newInstance(tmp.getRoot().getPath(),
                new SinPicSelectFragment.PicSelectCallback() {
                    @Override
                    public void onBitmapPicked(Bitmap bitmap) {
                        picked[0] = bitmap;
                        calls[0]++;
                    }
                });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.getView();

        root.findViewById(R.id.tv_pic_album).performClick();
        final GridView grid = (GridView) root.findViewById(R.id.gv_album);
        await(new Condition() {
            public boolean met() {
                return grid.getAdapter() != null;
            }
        });

        // The first folder holds every image; the newest folder's images come first.
        assertEquals(3, grid.getAdapter().getCount());
        ListView folders = (ListView) root.findViewById(R.id.lv_album_folders);
        assertEquals(3, folders.getAdapter().getCount());

        View cell = grid.getAdapter().getView(0, null, grid);
        cell.findViewById(R.id.iv_album_item).performClick();

        assertEquals(1, calls[0]);
        assertNotNull(picked[0]);
        assertTrue(picked[0].getWidth() > 0);
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_pic_actions).getVisibility());
    }

    @Test
    public void cancelHandsBackNothing() {
        final List<Bitmap> picked = new ArrayList<Bitmap>();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SinPicSelectFragment fragment = SinPicSelectFragment.newInstance(tmp.getRoot().getPath(),
                new SinPicSelectFragment.PicSelectCallback() {
                    @Override
                    public void onBitmapPicked(Bitmap bitmap) {
                        picked.add(bitmap);
                    }
                });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        fragment.getView().findViewById(R.id.tv_pic_cancel).performClick();

        assertEquals(1, picked.size());
        assertNull(picked.get(0));
    }
}
