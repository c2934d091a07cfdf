package com.zenronex.ikk.classroom;

import static com.zenronex.ikk.CatalogueTestSupport.await;
import static com.zenronex.ikk.CatalogueTestSupport.login;
import static com.zenronex.ikk.CatalogueTestSupport.tap;
import static com.zenronex.ikk.CatalogueTestSupport.tapAt;
import static com.zenronex.ikk.activity.user.LiveSession.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gensee.callback.IChatCallBack;
import com.gensee.callback.IVoteCallBack;
import com.gensee.card.Card;
import com.gensee.entity.InitParam;
import com.gensee.routine.UserInfo;
import com.gensee.vote.VoteAnswer;
import com.gensee.vote.VoteGroup;
import com.gensee.vote.VoteQuestion;
import com.zenronex.ikk.classroom.chat.message.ChatMessage;
import com.zenronex.ikk.classroom.chat.message.PublicChatMessage;
import com.zenronex.ikk.classroom.holder.RoomPrivateChatHolder;
import com.zenronex.ikk.classroom.holder.RoomRollcallHolder;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.WebApiServer;

/**
 * A live class of the Gensee SDK, entered from a course as the app does: the room is looked up on
 * the web API, joined through the SDK stand-in, chatted in, a hand raised and lowered, roll-called, given a vote and an
 * answer card, and left, each control reached by a tap at its middle.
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
		// the system starts the room in its manifest's orientation, which Robolectric leaves unrequested
		room.setRequestedOrientation(room.getPackageManager().getActivityInfo(room.getComponentName(), 0).screenOrientation);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return LiveRoomManager.getInstance().isJoined();
			}
		});
		assertEquals("Ada", LiveRoomManager.getInstance().getSelfInfo().getName());

		// portrait: the player at its height on top, the info row under it, the chat list down to the bottom
		// bar along the bottom; the roll call and the landscape controls hide until they are called for
		View player = room.findViewById(R.id.room_player_container), info = room.findViewById(R.id.room_info_middle);
		View chatContent = room.findViewById(R.id.room_portrait_chat_content), bar = room.findViewById(R.id.room_holder_bottom);
		assertEquals(room.getResources().getDimensionPixelSize(R.dimen.room_play_video_height), player.getHeight());
		assertEquals(player.getBottom(), info.getTop());
		assertEquals(info.getBottom(), chatContent.getTop());
		assertEquals(chatContent.getBottom(), bar.getTop());
		assertEquals(((View) bar.getParent()).getHeight(), bar.getBottom());
		// the chat entry takes the bar up to the hand, so a tap on the bar's middle writes rather than raises a hand
		assertTrue(room.findViewById(R.id.room_bottom_request_chat_tv).getWidth() > bar.getWidth() / 2);
		RoomRollcallHolder rollcall = (RoomRollcallHolder) room.findViewById(R.id.room_rollcall);
		final View expand = room.findViewById(R.id.room_card_expand_tv);
		assertTrue(!rollcall.isShown() && !room.findViewById(R.id.room_horizontal_controller).isShown() && !expand.isShown());
		// the waiting screen's two lines lie one under the other inside the player
		TextView waitName = (TextView) room.findViewById(R.id.media_room_info_course_name);
		View waitHint = room.findViewById(R.id.media_room_info_hint);
		assertTrue(waitName.length() > 0 && waitName.getBottom() <= waitHint.getTop() && waitHint.getBottom() <= player.getHeight());

		// a tap on the bar opens the editor, whose input takes the dialog's width
		tap(room.findViewById(R.id.room_bottom_request_chat_tv));
		android.app.Dialog editor = ShadowDialog.getLatestDialog();
		ViewGroup form = (ViewGroup) editor.getWindow().getDecorView().findViewById(android.R.id.content);
		LinearLayout row = (LinearLayout) form.getChildAt(0);
		EditText input = (EditText) row.getChildAt(0);
		assertTrue(input.getWidth() > player.getWidth() / 2);
		input.setText("hello class");
		tap(row.getChildAt(1));
		final ListView chat = (ListView) room.findViewById(R.id.root_chat_lsit_view);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return chat.getAdapter().getCount() == 1;
			}
		});
		assertTrue(chat.getAdapter().getItem(0) instanceof PublicChatMessage);
		assertEquals("hello class", ((ChatMessage) chat.getAdapter().getItem(0)).getContent());
		// 收藏 on the info row has its word and collects the school
		final TextView collect = (TextView) room.findViewById(R.id.room_middle_collect);
		assertTrue(collect.length() > 0);
		tap(collect);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "已收藏该校".equals(collect.getText().toString());
			}
		});

		// the teacher joins and writes to the student alone; a tap on his message opens the private chat, whose
		// message goes to him and shows there, over the public list; its close hides it
		IChatCallBack says = LiveRoomManager.getInstance().getSdk().memberJoins(new UserInfo(7, "Mr Lee", UserInfo.ROLE_HOST));
		says.onChatWithPersion(7, "Mr Lee", UserInfo.ROLE_HOST, "see me", "see me");
		shadowOf(Looper.getMainLooper()).idle();
		tap(find(chat, "see me"));
		RoomPrivateChatHolder privateChat = (RoomPrivateChatHolder) room.findViewById(R.id.room_private_chat_content);
		assertTrue(privateChat.isShown() && privateChat.getBackground() != null);
		assertEquals("正在和 Mr Lee 私聊", ((TextView) room.findViewById(R.id.private_chat_to_title_tv)).getText().toString());
		tap(room.findViewById(R.id.room_bottom_request_chat_tv));
		form = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(android.R.id.content);
		((EditText) ((LinearLayout) form.getChildAt(0)).getChildAt(0)).setText("on my way");
		tap(((LinearLayout) form.getChildAt(0)).getChildAt(1));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(find(privateChat, "see me").getWidth() > 0 && find(privateChat, "on my way").getWidth() > 0);
		// the teacher leaves (the SDK tells on its own thread) as the close is tapped, which the panel takes first
		final UserInfo lee = new UserInfo(7, "Mr Lee", UserInfo.ROLE_HOST);
		Thread leaves = new Thread(new Runnable() {
			public void run() {
				LiveRoomManager.getInstance().onRoomUserLeave(lee);
			}
		});
		leaves.start();
		leaves.join();
		tap(room.findViewById(R.id.private_chat_close));
		assertEquals(View.GONE, privateChat.getVisibility());
		// a private message from one the room doesn't know (he has left) shows its own words in the list
		says.onChatWithPersion(8, "Ms Wu", UserInfo.ROLE_HOST, "one more", "one more");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(find(chat, "one more") != null);

		// the student's camera opens in the small window; its close, which hides with its border after 3 s while the
		// picture stays, comes back by a tap on the picture and closes the window
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
		LiveRoomManager.getInstance().onVideoCameraOpened();
		shadowOf(Looper.getMainLooper()).idle();
		tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), room.getString(R.string.room_sure)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		View small = room.findViewById(R.id.room_local_video_holder), picture = room.findViewById(R.id.room_local_video_view);
		assertTrue(small.isShown() && picture.isShown() && picture.getWidth() > 0);
		// the room starts upright, so the window stands at its portrait place, not over the bottom bar
		assertTrue(small.getBottom() <= bar.getTop());
		tap(picture);
		tap(room.findViewById(R.id.room_local_video_close));
		assertEquals(View.GONE, small.getVisibility());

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
		// the teacher calls the student to the rostrum before the microphone is allowed: the room asks for it, the
		// student declines the camera, allows the microphone, and it opens (its volume shows); off the rostrum it closes
		long self = LiveRoomManager.getInstance().getSelfInfo().getId();
		LiveRoomManager.getInstance().getSdk().roomSetData("user.rostrum", self, null);
		shadowOf(Looper.getMainLooper()).idle();
		tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), room.getString(R.string.room_cancel)));
		View mic = room.findViewById(R.id.room_mic_container);
		assertTrue(!mic.isShown());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
		room.onRequestPermissionsResult(273, new String[] {android.Manifest.permission.RECORD_AUDIO},
				new int[] {android.content.pm.PackageManager.PERMISSION_GRANTED});
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(mic.isShown());
		LiveRoomManager.getInstance().getSdk().roomSetData("user.rostrum", 0, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, mic.getVisibility());
		// on an asker seat the microphone opens (the camera declined); a reconnect, in which the SDK closes it, claims
		// the seat again on rejoining, and the microphone opens again as it was; off the seat it closes
		LiveRoomManager manager = LiveRoomManager.getInstance();
		manager.getSdk().roomSetData("user.asker", self, null);
		shadowOf(Looper.getMainLooper()).idle();
		tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), room.getString(R.string.room_cancel)));
		assertTrue(mic.isShown());
		manager.onRoomReconnecting();
		manager.onAudioMicClosed();
		// the room forbids chat meanwhile: the rejoin leaves the bar's chat entry off until chat is allowed again
		says.onChatEnable(false);
		manager.onRoomJoin(0, manager.getSelfInfo(), true);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(mic.isShown() && !room.findViewById(R.id.room_bottom_request_chat_tv).isEnabled());
		says.onChatEnable(true);
		manager.getSdk().roomSetData("user.asker", 0, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, mic.getVisibility());

		// vote: the teacher publishes one, then an answer card of four options that lies over it; roll calls come
		// meanwhile and lie over both, one closed and one answered; the student picks "4" on the vote before the card
		// comes; the card folds to its reopening text and back, the student picks D and commits and the card closes;
		// then submits the vote, the SDK counts the choice; the published result is closed by its close
		final VoteAnswer four = answer("4");
		VoteQuestion question = new VoteQuestion();
		question.setM_strType("single");
		question.setM_answers(Arrays.asList(answer("3"), four));
		VoteGroup vote = new VoteGroup();
		vote.setM_strId("v1");
		vote.setM_strText("小测");
		vote.setM_questions(Arrays.asList(question));
		IVoteCallBack teacher = LiveRoomManager.getInstance().getSdk().getVoteCallback();
		teacher.onVotePublish(vote);
		shadowOf(Looper.getMainLooper()).idle();
		View votePanel = room.findViewById(R.id.room_vote);
		assertEquals(View.VISIBLE, votePanel.getVisibility());
		ImageView mark = (ImageView) ((View) find(votePanel, "B.  4").getParent()).findViewById(R.id.vote_answer_single_iv);
		Drawable unchecked = mark.getDrawable().getCurrent();
		tap(mark);
		assertTrue(mark.isSelected() && mark.getDrawable().getCurrent() != unchecked);
		Card card = new Card();
		card.setType(2);
		card.setItemIds(new int[] {1, 2, 3, 4});
		teacher.onCardPublish(card);
		shadowOf(Looper.getMainLooper()).idle();
		final View cardPanel = room.findViewById(R.id.room_card);
		assertEquals(View.VISIBLE, cardPanel.getVisibility());
		// the card takes every touch on it and covers the vote: a tap on its blank header over the vote's close (at
		// the right edge of the vote's title row) leaves the vote open, and one at the foot of the vote's 提交 doesn't submit it
		View lock = room.findViewById(R.id.card_page_suojin_iv), voteClose = room.findViewById(R.id.vote_close_iv);
		View voteCommit = room.findViewById(R.id.vote_commit_btn);
		assertTrue(lock.getRight() < voteClose.getLeft() && voteClose.getRight() == ((View) voteClose.getParent()).getWidth());
		int[] at = new int[2];
		voteClose.getLocationInWindow(at);
		tapAt(room.getWindow().getDecorView(), at[0] + voteClose.getWidth() / 2f, at[1] + voteClose.getHeight() / 2f);
		voteCommit.getLocationInWindow(at);
		tapAt(room.getWindow().getDecorView(), at[0] + voteCommit.getWidth() / 2f, at[1] + voteCommit.getHeight() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(votePanel.isShown() && four.getM_users().length == 0);
		assertEquals("签到", ((TextView) room.findViewById(R.id.rollcall_poging_roll_btn)).getText().toString());
		for (int id : new int[] {R.id.rollcall_close_iv, R.id.rollcall_poging_roll_btn}) {
			LiveRoomManager.getInstance().onRoomRollcall(30);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(rollcall.isShown());
			tap(room.findViewById(id));
			assertEquals(View.GONE, rollcall.getVisibility());
		}
		View commit = room.findViewById(R.id.card_publish_commit_btn);
		assertTrue(!commit.isEnabled() && "提交".equals(((TextView) commit).getText().toString()));
		tap(room.findViewById(R.id.card_page_suojin_iv));
		assertTrue(!cardPanel.isShown() && expand.isShown());
		tap(expand);
		assertTrue(cardPanel.isShown() && !expand.isShown());
		tap(find(cardPanel, "D"));
		assertTrue(find(cardPanel, "D").isSelected());
		tap(commit);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return cardPanel.getVisibility() == View.GONE;
			}
		});
		assertEquals("提交", ((TextView) voteCommit).getText().toString());
		tap(voteCommit);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return four.getM_users().length == 1;
			}
		});
		assertEquals(LiveRoomManager.getInstance().getSelfInfo().getId(), four.getM_users()[0]);
		teacher.onVotePublishResult(vote);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(votePanel.isShown());
		tap(room.findViewById(R.id.vote_close_iv));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, votePanel.getVisibility());

		// the card's published result reads to its last line and leaves the bottom bar's chat entry to a tap; a
		// vote that comes meanwhile lies over it and closes, then the card closes
		teacher.onCardResultPublish(2, 1, new int[] {0, 0, 0, 1}, new int[] {0, 0, 0, 1});
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cardPanel.isShown());
		// a tap on the result's blank header over the teacher's message doesn't reach the chat under it
		View head = (View) room.findViewById(R.id.card_page_close_iv).getParent();
		int[] line = new int[2];
		head.getLocationInWindow(at);
		find(chat, "see me").getLocationInWindow(line);
		assertTrue(line[1] < at[1] + head.getHeight());
		tapAt(room.getWindow().getDecorView(), head.getWidth() / 2f, (line[1] + at[1] + head.getHeight()) / 2f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, privateChat.getVisibility());
		TextView last = (TextView) room.findViewById(R.id.card_result_publish_bottom_tv);
		last.requestRectangleOnScreen(new Rect(0, 0, last.getWidth(), last.getHeight()), true);
		assertEquals("回答正确", last.getText().toString());
		assertTrue(last.getHeight() > 0 && last.getGlobalVisibleRect(new Rect()));
		// the right option shows its tick, and the last line's mark tells a right answer from a wrong one
		ViewGroup options = (ViewGroup) room.findViewById(R.id.card_result_publish_options_ly);
		ImageView tick = (ImageView) options.getChildAt(3).findViewById(R.id.card_result_success_iv);
		ImageView outcome = (ImageView) room.findViewById(R.id.card_result_publish_bottom_iv);
		assertTrue(tick.isShown() && tick.getWidth() > 0 && outcome.isSelected() && outcome.getWidth() > 0);
		Drawable right = outcome.getDrawable().getCurrent();
		outcome.setSelected(false);
		assertTrue(outcome.getDrawable().getCurrent() != right);
		tap(room.findViewById(R.id.room_bottom_request_chat_tv));
		assertTrue(ShadowDialog.getLatestDialog() != editor && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		VoteGroup next = new VoteGroup();
		next.setM_strId("v2");
		next.setM_questions(Arrays.asList(question));
		teacher.onVotePublish(next);
		shadowOf(Looper.getMainLooper()).idle();
		tap(room.findViewById(R.id.vote_close_iv));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(votePanel.getVisibility() == View.GONE && cardPanel.isShown());
		tap(room.findViewById(R.id.card_page_close_iv));
		assertEquals(View.GONE, cardPanel.getVisibility());
		// a judgment card's result shows the teacher's answer and each option by its mark, the true one apart from the false
		Card judgment = new Card();
		judgment.setType(1);
		judgment.setItemIds(new int[] {1, 2});
		teacher.onCardPublish(judgment);
		shadowOf(Looper.getMainLooper()).idle();
		// the student answers it by its words: 正确 or 错误; a second tap takes the answer back
		tap(find(cardPanel, "错误"));
		tap(find(cardPanel, "错误"));
		assertTrue(!find(cardPanel, "错误").isSelected() && !commit.isEnabled());
		tap(find(cardPanel, "错误"));
		assertTrue(find(cardPanel, "错误").isSelected() && commit.isEnabled());
		tap(commit);
		teacher.onCardResultPublish(1, 1, new int[] {1, 0}, new int[] {1, 0});
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(room.findViewById(R.id.card_result_publish_my_iv).getWidth() > 0);
		ImageView teach = (ImageView) room.findViewById(R.id.card_result_publish_teach_iv);
		ImageView yes = (ImageView) options.getChildAt(0).findViewById(R.id.card_result_options_iv);
		ImageView no = (ImageView) options.getChildAt(1).findViewById(R.id.card_result_options_iv);
		assertTrue(teach.isShown() && teach.getWidth() > 0 && yes.getWidth() > 0 && no.getWidth() > 0);
		assertTrue(((GradientDrawable) yes.getDrawable().getCurrent()).getColor().getDefaultColor()
				!= ((GradientDrawable) no.getDrawable().getCurrent()).getColor().getDefaultColor());
		tap(room.findViewById(R.id.card_page_close_iv));

		// the top bar: share opens the share panel, landscape asks for landscape, exit asks and leaves
		tap(room.findViewById(R.id.room_portrait_top_shared));
		await(new Callable<Boolean>() {
			public Boolean call() {
				PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				return share != null && share.isShowing();
			}
		});
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		tap(room.findViewById(R.id.room_portrait_top_landscape));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, room.getRequestedOrientation());
		// landscape: the controls' bar lies along the bottom, its chat toggle hides the chat, and the top
		// bar's button asks for portrait
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(room.getResources().getConfiguration());
		shadowOf(Looper.getMainLooper()).idle();
		View landscape = room.findViewById(R.id.room_horizontal_controller), hideChat = room.findViewById(R.id.room_controller_hide_chat_msg);
		assertEquals(landscape.getHeight(), ((View) hideChat.getParent()).getBottom());
		// its title row's teacher avatar keeps its own size too
		assertTrue(landscape.findViewById(R.id.room_teacher_icon).getWidth() > 1);
		// a room with no capacity to show (its course info not cached) counts only who is online, with no "null人报名"
		assertTrue(!((TextView) room.findViewById(R.id.room_mebers_count)).getText().toString().contains("null"));
		// a vote that comes in full screen shows over the player, and its close closes it
		VoteGroup late = new VoteGroup();
		late.setM_strId("v3");
		late.setM_questions(Arrays.asList(question));
		teacher.onVotePublish(late);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(votePanel.getHeight() > landscape.getHeight() / 2 && votePanel.getGlobalVisibleRect(new Rect()));
		tap(room.findViewById(R.id.vote_close_iv));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, votePanel.getVisibility());
		// its hand goes up by a tap, counting down in its place, and down by a second tap there
		View voice = room.findViewById(R.id.room_controller_requet_voice);
		tap(voice);
		assertEquals("59", ((TextView) room.findViewById(R.id.room_controller_handup_tv)).getText().toString());
		tap(voice);
		assertTrue(!voice.isSelected() && ((TextView) room.findViewById(R.id.room_controller_handup_tv)).length() == 0);
		tap(hideChat);
		assertEquals(View.GONE, room.findViewById(R.id.room_controll_chat_lsit_view).getVisibility());
		tap(room.findViewById(R.id.room_controller_to_vertical));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, room.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange(room.getResources().getConfiguration());
		shadowOf(Looper.getMainLooper()).idle();
		// the teacher's avatar, loaded by now, keeps its own square in the info row (its rounded art has no size of its own)
		View avatar = info.findViewById(R.id.room_middle_teacher_avatar);
		assertTrue(avatar.getWidth() > 1 && avatar.getWidth() == avatar.getHeight());
		// on a mobile network the notice shows under the player, and its close hides it
		room.onNetChanged(2);
		tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "继续"));
		View notice = room.findViewById(R.id.room_user_mobile_net_notice);
		assertTrue(notice.isShown());
		tap(room.findViewById(R.id.mobile_netwrok_close_btn));
		assertEquals(View.GONE, notice.getVisibility());
		tap(room.findViewById(R.id.room_portrait_top_exit));
		android.app.Dialog exit = ShadowDialog.getLatestDialog();
		assertEquals("确定要退出教室吗？", ((TextView) exit.findViewById(R.id.message)).getText().toString());
		tap(find(exit.getWindow().getDecorView(), "退出"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(room.isFinishing());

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
