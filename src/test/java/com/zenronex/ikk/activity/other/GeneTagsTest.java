package com.zenronex.ikk.activity.other;

import static com.zenronex.ikk.CatalogueTestSupport.await;
import static com.zenronex.ikk.CatalogueTestSupport.closeScreens;
import static com.zenronex.ikk.CatalogueTestSupport.openPage;
import static com.zenronex.ikk.CatalogueTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evrira.doyao.skeleton.bean.gene.GeneTagBean;
import com.google.gson.Gson;
import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.MainActivity_v2;
import com.zenronex.ikk.activity.SimpleBackActivity;
import com.zenronex.ikk.activity.user.LiveSession;
import com.zenronex.ikk.net.bus.CSManagerService;
import com.zenronex.ikk.view.gene.FlowGeneView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import server.WebApiServer;

/**
 * Interest tags: picking them on the home page's tag picker, which keeps them for the device, and
 * moving them between "my genes" and the recommended ones on the user centre's gene manager of a
 * new signed-in user; each ends with the picks on the web API.
 */
@RunWith(RobolectricTestRunner.class)
public class GeneTagsTest {

    private ServiceController<CSManagerService> service;

    @After
    public void close() {
        closeScreens();
        if (service != null) LiveSession.close(service);
        // The device's picks stay out of the other tests' home pages.
        if (WebApiServer.store() != null) WebApiServer.store().tagsOf(device()).clear();
    }

    /** Who the web API keeps the tag picks of a device under, whose requests carry no user. */
    private static String device() {
        return "device:" + AppConfig.accessToken;
    }

    private static void awaitTags(final String who, final Integer... tags) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return WebApiServer.store().tagsOf(who).equals(new HashSet<Integer>(Arrays.asList(tags)));
            }
        });
    }

    @Test
    public void pickedTagsAreSavedAndAnEmptyPickIsRefused() throws Exception {
        final SimpleBackActivity picker = openPage(GeneIndiFragment.class, null, null);
        View root = picker.getWindow().getDecorView();
        View submit = picker.findViewById(R.id.gene_indi_submit_button);
        LiveSession.awaitText(root, "Java");
        // The tags show their names.
        assertTrue(((TextView) LiveSession.find(root, "Java")).getTextSize() > 0);

        submit.performClick();
        assertEquals("请至少选中一个标签", ShadowToast.getTextOfLatestToast());

        // A second tap takes a tag back out of the choice; the first group's tags lie clear of 提交.
        tap(LiveSession.find(root, "Java"));
        tap(LiveSession.find(root, "Painting"));
        tap(LiveSession.find(root, "IELTS"));
        tap(LiveSession.find(root, "Java"));
        tap(submit);

        awaitTags(device(), 1, 5);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return picker.isFinishing();
            }
        });
    }

    @Test
    public void managerMovesTagsBetweenMineAndRecommendedAndSubmits() throws Exception {
        service = LiveSession.connect();
        String[] account = LiveSession.newAccount("bd-genes");
        long uid = Long.parseLong(account[0]);
        LiveSession.signIn(uid, account[1]);
        final SimpleBackActivity manager = openPage(GeneManagerFragment.class, null, null);
        View root = manager.getWindow().getDecorView();

        LiveSession.awaitText(root, "Android");
        // A new user's "my genes" is empty and says how to fill it.
        assertNotNull(LiveSession.find(root, manager.getString(R.string.gene_selected_guide)));
        tap(LiveSession.find(root, "Android"));
        tap(LiveSession.awaitText(root, "IELTS"));
        shadowOf(Looper.getMainLooper()).idle();
        // Tapped again among "my genes", Android goes back to the recommended ones.
        tap(LiveSession.awaitText(root, "Android"));
        shadowOf(Looper.getMainLooper()).idle();
        tap(manager.findViewById(R.id.toolbar_custom_right_btn));

        awaitTags("" + uid, 1);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return manager.isFinishing();
            }
        });
        Intent main = shadowOf(manager).getNextStartedActivity();
        assertEquals(MainActivity_v2.class.getName(), main.getComponent().getClassName());
        assertEquals(0, main.getIntExtra("BUNDLE_KEY_SELECTED_INDEX", -1));
        assertTrue(manager.isFinishing());
    }

    @Test
    public void aGeneViewDeliversItsClicks() {
        final boolean[] clicked = new boolean[1];
        FlowGeneView genes = new FlowGeneView(RuntimeEnvironment.getApplication());
        genes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clicked[0] = true;
            }
        });
        genes.performClick();
        assertTrue(clicked[0]);
    }

    @Test
    public void aBeanWithTagsSerializes() throws Exception {
        GeneTagBean bean = new Gson().fromJson("{mine:[{tag_id:1,tag_name:'Java'}],"
                + "height_level:[{level:1,tags:[{tag_id:5,tag_name:'Painting'}]}]}", GeneTagBean.class);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(bean);
        bean = (GeneTagBean) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("Painting", bean.getRecommendTags().get(0).getTags().get(0).getTagName());
    }
}
