package com.zenronex.ikk.activity;

import static com.zenronex.ikk.CatalogueTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.bean.PlayRecord;
import com.zenronex.ikk.bean.ReportPacket;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.WebApiServer;

/**
 * The avatar: the profile screen's picker closes on cancel, lists the album, and the tapped picture is uploaded as
 * the new avatar.
 */
@RunWith(RobolectricTestRunner.class)
public class MyselfInfoActivityTest {

    /** The phone's media store: one row per image file. */
    public static class Images extends ContentProvider {
        static final List<File> files = new ArrayList<File>();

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
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startServer() {
        WebApiServer.start();
    }

    @Before
    public void signedInWithOnePicture() throws Exception {
        WebApiServer.reset();
        PlayRecord session = new PlayRecord();
        session.setId(10001);
        ReportPacket info = new ReportPacket();
        info.setNickName("Ada");
        session.setInfo(info);
        IkkApp.getInstance().onLogin(session);

        File picture = new File(tmp.newFolder("Camera"), "me.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Images.files.clear();
        Images.files.add(picture);
        Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
    }

    @After
    public void signOut() {
        IkkApp.getInstance().clearSession();
        WebApiServer.reset();
    }

    @Test
    public void albumPictureBecomesTheAvatar() throws Exception {
        // the screen is turned once (recreated) before the avatar is picked
        MyselfInfoActivity activity = Robolectric.buildActivity(MyselfInfoActivity.class).setup().recreate().get();
        assertEquals("Ada", ((android.widget.TextView) activity.findViewById(R.id.my_nickname)).getText().toString());

        activity.findViewById(R.id.rl_my_icon).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_icon_select).getVisibility());
        activity.findViewById(R.id.tv_pic_cancel).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.rl_icon_select).getVisibility());

        activity.findViewById(R.id.rl_my_icon).performClick();
        activity.findViewById(R.id.tv_pic_album).performClick();
        final GridView grid = (GridView) activity.findViewById(R.id.gv_album);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null;
            }
        });
        assertEquals(1, grid.getAdapter().getCount());
        ImageView cell = (ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_album_item);
        // the album's image loader shows the placeholder until the picture is decoded
        assertNotNull(cell.getDrawable());
        cell.performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.rl_icon_select).getVisibility());

        await(new Callable<Boolean>() {
            public Boolean call() {
                return "上传头像成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals("上传头像成功", ShadowToast.getTextOfLatestToast());
        // "0" from the stand-in means it stored the picture for 10001
        assertNotNull(((ImageView) activity.findViewById(R.id.my_icon)).getDrawable());
    }
}
