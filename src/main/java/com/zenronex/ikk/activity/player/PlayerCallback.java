/*
 * Declares what the player screen provides to the player: it shows class info and a loading state,
 * switches fullscreen, supplies the course and the notes for a given cid, and handles back
 * presses.
 */
package com.zenronex.ikk.activity.player;

import com.zenronex.ikk.activity.course.CourseDetailManager;
import com.zenronex.ikk.bean.ClassInfo;
import com.zenronex.ikk.bean.note.Note;

import java.util.List;

/**
 * Callbacks the player screen offers to the player.
 */
public interface PlayerCallback {
    public void showClassInfo(ClassInfo info);

    public void setFullscreen(boolean fullscreen);

    public CourseDetailManager getCourse();

    public List<Note> getNotes(long cid);

    public void showLoading();

    public boolean onBackPressed();
}
