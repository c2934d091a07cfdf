package com.zenronex.ikk.classroom;

import static com.zenronex.ikk.CatalogueTestSupport.await;
import static com.zenronex.ikk.CatalogueTestSupport.login;
import static com.zenronex.ikk.CatalogueTestSupport.tap;
import static com.zenronex.ikk.activity.user.LiveSession.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gensee.callback.IVoteCallBack;
import com.gensee.card.Card;
import com.gensee.entity.InitParam;
import com.gensee.vote.VoteAnswer;
import com.gensee.vote.VoteGroup;
import com.gensee.vote.VoteQuestion;
import com.zenronex.ikk.classroom.chat.message.ChatMessage;
import com.zenronex.ikk.classroom.chat.message.PublicChatMessage;
import com.zenronex.ikk.classroom.holder.RoomRollcallHolder;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.WebApiServer;

/**
 * A live class of the Gensee SDK, entered from a course as the app does: the room is looked up on
 * the web API, joined through the SDK stand-in, chatted in, a hand raised and lowered, roll-called, given a vote and an
 * answer card, and left.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaRoomActivityTest {

	private static VoteAnswer answer(String text) {
		VoteAnswer answer = new VoteAnswer();
		answer.setM_strText(text);
		return answer;
	}

	@Test
	public void entersChatsAnswersRollcallVoteCardAndLeaves() throws Exception {
		WebApiServer.start();
		login(10001);
		final Activity course = Robolectric.buildActivity(Activity.class).setup().get();

		com.zenronex.ikk.mediaroom.MediaRoomActivity.openRoom(course, 101, 1001, 5003, 1);
		final Intent[] started = new Intent[1];
		await(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(course).getNextStartedActivity();
				return started[0] != null;
			}
		});
		assertEquals(MediaRoomActivity.class.getName(), started[0].getComponent().getClassName());

		ActivityController<MediaRoomActivity> controller = Robolectric.buildActivity(MediaRoomActivity.class, started[0]).setup();
		final MediaRoomActivity room = controller.get();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return LiveRoomManager.getInstance().isJoined();
			}
		});
		assertEquals("Ada", LiveRoomManager.getInstance().getSelfInfo().getName());

		room.onChatInputClick();
		android.app.Dialog editor = ShadowDialog.getLatestDialog();
		ViewGroup form = (ViewGroup) editor.getWindow().getDecorView().findViewById(android.R.id.content);
		LinearLayout row = (LinearLayout) form.getChildAt(0);
		((EditText) row.getChildAt(0)).setText("hello class");
		((Button) row.getChildAt(1)).performClick();
		final ListView chat = (ListView) room.findViewById(R.id.root_chat_lsit_view);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return chat.getAdapter().getCount() == 1;
			}
		});
		assertTrue(chat.getAdapter().getItem(0) instanceof PublicChatMessage);
		assertEquals("hello class", ((ChatMessage) chat.getAdapter().getItem(0)).getContent());

		// the hand button shows 举手 and its icon from the start; a real tap raises the hand, then it goes down
		// once: the room's hand-down ends the round
		View hand = room.findViewById(R.id.room_bottom_handup_container);
		assertEquals("举手", ((TextView) room.findViewById(R.id.room_bottom_handup_tv)).getText().toString());
		assertTrue(hand.isShown() && room.findViewById(R.id.room_bottom_handup_iv).getWidth() > 0);
		tap(hand);
		assertTrue(hand.isSelected());
		assertEquals("59", ((TextView) room.findViewById(R.id.room_bottom_handup_tv)).getText().toString());
		hand.performClick();
		for (int i = 0; i < 50 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());

		LiveRoomManager.getInstance().onRoomRollcall(30);
		shadowOf(Looper.getMainLooper()).idle();
		RoomRollcallHolder rollcall = (RoomRollcallHolder) room.findViewById(R.id.room_rollcall);
		assertEquals(View.VISIBLE, rollcall.getVisibility());
		room.findViewById(R.id.rollcall_poging_roll_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, rollcall.getVisibility());

		// vote: the teacher publishes one, the student picks "4" and submits; the SDK counts the choice
		final VoteAnswer four = answer("4");
		VoteQuestion question = new VoteQuestion();
		question.setM_strType("single");
		question.setM_answers(Arrays.asList(answer("3"), four));
		VoteGroup vote = new VoteGroup();
		vote.setM_strId("v1");
		vote.setM_questions(Arrays.asList(question));
		IVoteCallBack teacher = LiveRoomManager.getInstance().getSdk().getVoteCallback();
		teacher.onVotePublish(vote);
		shadowOf(Looper.getMainLooper()).idle();
		View votePanel = room.findViewById(R.id.room_vote);
		assertEquals(View.VISIBLE, votePanel.getVisibility());
		find(votePanel, "B.  4").performClick();
		room.findViewById(R.id.vote_commit_btn).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return four.getM_users().length == 1;
			}
		});
		assertEquals(LiveRoomManager.getInstance().getSelfInfo().getId(), four.getM_users()[0]);

		// answer card: the teacher publishes one, the student picks B and commits; the card closes
		Card card = new Card();
		card.setType(2);
		card.setItemIds(new int[] {11, 12, 13});
		teacher.onCardPublish(card);
		shadowOf(Looper.getMainLooper()).idle();
		final View cardPanel = room.findViewById(R.id.room_card);
		assertEquals(View.VISIBLE, cardPanel.getVisibility());
		View commit = room.findViewById(R.id.card_publish_commit_btn);
		assertTrue(!commit.isEnabled());
		find(cardPanel, "B").performClick();
		commit.performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return cardPanel.getVisibility() == View.GONE;
			}
		});

		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!LiveRoomManager.getInstance().isJoined());
	}

	@Test
	public void refusesARoomWithoutNickname() {
		Activity course = Robolectric.buildActivity(Activity.class).setup().get();
		InitParam init = new InitParam();
		init.setDomain("live.example");
		init.setNumber("5003");
		init.setNickName("  ");
		ClassRoomParam param = new ClassRoomParam();
		param.setInitParam(init);
		ClassRoomManager.launchRoom(course, param);
		assertNull(shadowOf(course).getNextStartedActivity());
		assertEquals("域名、编号、昵称不能为空", ShadowToast.getTextOfLatestToast());
	}
}
