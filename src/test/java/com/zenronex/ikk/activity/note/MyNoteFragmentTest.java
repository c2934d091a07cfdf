package com.zenronex.ikk.activity.note;

import static com.zenronex.ikk.CatalogueTestSupport.awaitRows;
import static com.zenronex.ikk.CatalogueTestSupport.login;
import static com.zenronex.ikk.CatalogueTestSupport.openNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrira.doyao.skeleton.bean.CourseBean;
import com.zenronex.ikk.CatalogueTestSupport;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.SimpleBackActivity;
import com.zenronex.ikk.activity.abase.BaseRecyclerAdapter;
import com.zenronex.ikk.activity.player.PlayerActivity;
import com.zenronex.ikk.bean.note.Note;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.WebApiServer;

/** My notes: the courses with notes, then one course's notes in class order; a note's time plays its video. */
@RunWith(RobolectricTestRunner.class)
public class MyNoteFragmentTest {

    @Before
    public void freshData() {
        CatalogueTestSupport.fresh();
    }

    @Test
    public void courseNotesOpenFromTheCourseList() throws Exception {
        login(10001); // notes in courses 1001 (two) and 1003 (one)
        Bundle args = new Bundle();
        args.putLong("BUNDLE_KEY_UID", 10001);
        SimpleBackActivity.start(RuntimeEnvironment.getApplication(), args, null, MyNoteFragment.class);
        RecyclerView courses = awaitRows(openNext(SimpleBackActivity.class), 2);

        int writing = -1;
        for (int i = 0; i < 2; i++) {
            if (((CourseBean) ((BaseRecyclerAdapter<?>) courses.getAdapter()).getData().get(i)).getCourseId() == 1001) {
                writing = i;
            }
        }
        CatalogueTestSupport.tap(CatalogueTestSupport.spanningRow(courses.getChildAt(writing)));

        SimpleBackActivity course = openNext(SimpleBackActivity.class);
        RecyclerView notes = awaitRows(course, 2);
        Note first = (Note) ((BaseRecyclerAdapter<?>) notes.getAdapter()).getData().get(0);
        assertEquals("Four criteria, each a quarter of the mark.", first.getNote());
        CatalogueTestSupport.spanningRow(notes.getChildAt(0));

        // the note's time plays its video from there
        CatalogueTestSupport.tap(notes.getChildAt(0).findViewById(R.id.tv_time_video_point));
        Intent play = shadowOf(course).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(95L, play.getLongExtra(PlayerActivity.BUNDLE_KEY_PLAYER_TIMER, 0));

        // a long note shows five lines (the expand icon's click takes five as folded) and the icon, with its picture
        first.setNote(new String(new char[800]).replace("\0", "word "));
        notes.getAdapter().notifyItemChanged(0);
        shadowOf(Looper.getMainLooper()).idle();
        ImageView expand = (ImageView) notes.getChildAt(0).findViewById(R.id.tv_expanding_all);
        TextView content = (TextView) notes.getChildAt(0).findViewById(R.id.tv_note_content);
        assertEquals(View.VISIBLE, expand.getVisibility());
        assertNotNull(expand.getDrawable());
        assertEquals(5, content.getMaxLines());
    }

    @Test
    public void aCourseWithoutACoverStillLists() throws Exception {
        WebApiServer.store().course(1003).remove("photo_url");
        login(10001);
        Bundle args = new Bundle();
        args.putLong("BUNDLE_KEY_UID", 10001);
        SimpleBackActivity.start(RuntimeEnvironment.getApplication(), args, null, MyNoteFragment.class);
        awaitRows(openNext(SimpleBackActivity.class), 2);
    }
}
