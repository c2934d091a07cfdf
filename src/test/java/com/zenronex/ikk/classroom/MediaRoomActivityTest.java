package com.zenronex.ikk.classroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.bean.PlayRecord;
import com.zenronex.ikk.classroom.chat.message.ChatMessage;
import com.zenronex.ikk.classroom.holder.RoomRollcallHolder;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.WebApiServer;

/**
 * A live class of the Gensee SDK, entered from a course as the app does: the room is looked up on
 * the web API, joined through the SDK stand-in, chatted in, rolled-called, and left.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaRoomActivityTest {

	private static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void entersChatsAnswersRollcallAndLeaves() throws Exception {
		WebApiServer.start();
		PlayRecord record = new PlayRecord();
		record.setId(10001);
		IkkApp.getInstance().onLogin(record);
		final Activity course = Robolectric.buildActivity(Activity.class).setup().get();

		com.zenronex.ikk.mediaroom.MediaRoomActivity.openRoom(course, 101, 1001, 5003, 1);
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(course).getNextStartedActivity();
				return started[0] != null;
			}
		});
		assertEquals(MediaRoomActivity.class.getName(), started[0].getComponent().getClassName());

		ActivityController<MediaRoomActivity> controller = Robolectric.buildActivity(MediaRoomActivity.class, started[0]).setup();
		final MediaRoomActivity room = controller.get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return LiveRoomManager.getInstance().isJoined();
			}
		});
		assertEquals("Ada", LiveRoomManager.getInstance().getSelfInfo().getName());

		room.onChatInputClick();
		android.app.Dialog editor = ShadowDialog.getLatestDialog();
		LinearLayout form = (LinearLayout) editor.getWindow().getDecorView().findViewById(android.R.id.content);
		LinearLayout row = (LinearLayout) form.getChildAt(0);
		((EditText) row.getChildAt(0)).setText("hello class");
		((Button) row.getChildAt(1)).performClick();
		final ListView chat = (ListView) room.findViewById(R.id.root_chat_lsit_view);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return chat.getAdapter().getCount() == 1;
			}
		});
		assertEquals("hello class", ((ChatMessage) chat.getAdapter().getItem(0)).getContent());

		LiveRoomManager.getInstance().onRoomRollcall(30);
		shadowOf(Looper.getMainLooper()).idle();
		RoomRollcallHolder rollcall = (RoomRollcallHolder) room.findViewById(R.id.room_rollcall);
		assertEquals(android.view.View.VISIBLE, rollcall.getVisibility());
		room.findViewById(R.id.rollcall_poging_roll_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(room.findViewById(R.id.rollcall_finish_ly));
		assertEquals(android.view.View.VISIBLE, room.findViewById(R.id.rollcall_finish_ly).getVisibility());

		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!LiveRoomManager.getInstance().isJoined());
	}
}
