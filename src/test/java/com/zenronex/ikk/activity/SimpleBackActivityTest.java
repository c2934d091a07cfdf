package com.zenronex.ikk.activity;

import static com.zenronex.ikk.CatalogueTestSupport.closeScreens;
import static com.zenronex.ikk.CatalogueTestSupport.openPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.BaseFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The two page hosts: SimpleBackActivity shows the page class it is given with its arguments and
 * title, hands it results and the back key; ToolBarActivity puts its screen under the tool bar
 * with title and buttons (the profile's nickname and signature editors).
 */
@RunWith(RobolectricTestRunner.class)
public class SimpleBackActivityTest {

    /** A page that records what its host hands it. */
    public static class Page extends BaseFragment {
        int result;
        boolean keepOnBack;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            result = requestCode;
        }

        @Override
        public boolean onBackPressed() {
            return keepOnBack;
        }
    }

    @After
    public void closePages() {
        closeScreens();
    }

    @Test
    public void hostsThePageWithItsArgumentsAndHandsItResultsAndBack() {
        Bundle args = new Bundle();
        args.putString("albumID", "301");
        SimpleBackActivity host = openPage(Page.class, args, "Topic");
        Page page = (Page) host.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals("301", page.getArguments().getString("albumID"));
        assertEquals("Topic", page.getArguments().getString("BUNDLE_KEY_PAGE_TITLE"));

        host.startActivityForResult(new Intent(), 7);
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        assertEquals(7, page.result);

        page.keepOnBack = true;
        host.onBackPressed();
        assertFalse(host.isFinishing());
        page.keepOnBack = false;
        host.onBackPressed();
        assertTrue(host.isFinishing());
    }

    @Test
    public void aTurnedHostKeepsOnePage() {
        SimpleBackActivity.start(RuntimeEnvironment.getApplication(), null, "Topic", Page.class);
        ActivityController<SimpleBackActivity> host = Robolectric.buildActivity(SimpleBackActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        host.recreate();
        assertEquals(1, host.get().getSupportFragmentManager().getFragments().size());
        host.pause().stop().destroy();
    }

    @Test
    public void withoutAPageItCloses() {
        Activity host = Robolectric.buildActivity(SimpleBackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SimpleBackActivity.class)).setup().get();
        assertTrue(host.isFinishing());
    }

    @Test
    public void nicknameEditorReturnsTheNewNameAndRefusesAnEmptyOne() {
        EditNicknameActivity editor = Robolectric.buildActivity(EditNicknameActivity.class).setup().get();
        TextView title = (TextView) editor.findViewById(R.id.toolbar_custom_left_btn);
        assertEquals(editor.getString(R.string.edit_nickname), title.getText().toString());
        TextView save = (TextView) editor.findViewById(R.id.toolbar_custom_right_btn);
        assertEquals(editor.getString(R.string.title_save), save.getText().toString());

        com.zenronex.ikk.CatalogueTestSupport.tap(save);
        assertFalse(editor.isFinishing());
        assertEquals(editor.getString(R.string.no_name), ShadowToast.getTextOfLatestToast());

        ((EditText) editor.findViewById(R.id.edit_info_text)).setText("  Ada L ");
        com.zenronex.ikk.CatalogueTestSupport.tap(save);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("Ada L", shadowOf(editor).getResultIntent().getStringExtra("nickName"));
    }

    @Test
    public void signatureEditorMayReturnAnEmptySignature() {
        EditSignActivity editor = Robolectric.buildActivity(EditSignActivity.class).setup().get();
        com.zenronex.ikk.CatalogueTestSupport.tap(editor.findViewById(R.id.toolbar_custom_right_btn));
        assertTrue(editor.isFinishing());
        assertEquals("", shadowOf(editor).getResultIntent().getStringExtra("sign"));
    }
}
