package com.zenronex.ikk.mediaroom;

import static com.zenronex.ikk.CatalogueTestSupport.await;
import static com.zenronex.ikk.CatalogueTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.listener.NetCallback;
import com.zenronex.ikk.live.audiohandler.AudioMixer;
import com.zenronex.ikk.live.audiohandler.AudioRecorder;
import com.zenronex.ikk.net.NetCommand;
import com.zenronex.ikk.net.bus.CSManagerService;
import com.zenronex.ikk.net.bus.CkppManager;
import com.zenronex.ikk.net.bus.PacketHeader;
import com.zenronex.ikk.net.ckpp.mediaroom.MRManagerService;
import com.zenronex.ikk.net.ckpp.mediaroom.MediaRoomConnection;
import com.zenronex.ikk.view.MobileNetwrokNotice;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import liveserver.LiveServer;
import server.WebApiServer;

/**
 * A live room of the app's own protocol against the live server stand-in: the signed-in user enters a
 * class, hears the teacher, chats, follows the teacher's courseware page, answers a quiz, raises a hand and
 * speaks, turns to full screen and chats there, and leaves, each by a tap at the control's middle. The audio and video codecs of live/ are native libraries: instrumented, their calls do nothing on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zenronex.ikk.live.")
public class MediaRoomActivityTest {

	private static final long SID = 101, COURSE = 1001, CID = 5003; // the live class that began ten minutes ago

	/** the room's own delays (a page is shown a second after it is turned to) run on the looper's clock: each wait moves it on by this */
	private static final long STEP = 50;

	private static boolean isMember() {
		return ("," + LiveServer.members(CID) + ",").contains(",10001,");
	}

	@Test
	public void entersChatsFollowsPagesAnswersSpeaksAndLeaves() throws Exception {
		WebApiServer.start();
		LiveServer.start();
		Application app = RuntimeEnvironment.getApplication();
		// signed in on the access connection (whose handshake a test before may have made already)
		final boolean[] handshake = {CkppManager.getInstance().isConnected()};
		NetCallback handshakes = new NetCallback() {
			@Override
			public int ansnet(byte[] data, int cmd, Map<String, Object> map) {
				if (cmd == 0x01040001) handshake[0] = true;
				return 0;
			}
		};
		CkppManager.getInstance().addListener(handshakes);
		ServiceController<CSManagerService> access = Robolectric.buildService(CSManagerService.class).create();
		await(STEP, new Callable<Boolean>() {
			public Boolean call() {
				return handshake[0];
			}
		});
		assertTrue(NetCommand.getInstance().sendLogin("10001", "secret1", (byte) 0) > 0);
		await(STEP, new Callable<Boolean>() {
			public Boolean call() {
				return IkkApp.getInstance().getUid() == 10001 && IkkApp.getInstance().getSession2().getInfo() != null;
			}
		});

		// The room service that the room binds; Robolectric hands its binder over, and the test plays the
		// system's onBind once the room has bound.
		Intent bind = MRManagerService.newIntent(app, SID, COURSE, CID);
		ServiceController<MRManagerService> media = Robolectric.buildService(MRManagerService.class, bind).create();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, MRManagerService.class),
				media.get().new LocalBinder());

		Intent open = new Intent(app, MediaRoomActivity.class).putExtra("sid", SID).putExtra("courseID", COURSE)
				.putExtra("cid", CID).putExtra("type", 1);
		ActivityController<MediaRoomActivity> controller = Robolectric.buildActivity(MediaRoomActivity.class, open).setup();
		final MediaRoomActivity room = controller.get();
		media.bind();
		// a tablet on WiFi without a mobile radio: the room reads the network change and stays open
		ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = net.getNetworkInfo(ConnectivityManager.TYPE_WIFI), mobile = net.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(room.isFinishing());
		shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		final TextView name = (TextView) room.findViewById(R.id.room_name);
		await(STEP, new Callable<Boolean>() {
			public Boolean call() {
				return "IELTS Writing in 30 Days".equals(name.getText().toString()) && isMember();
			}
		});

		// the player keeps its portrait height at the top, the info row lies under it, the chat list between it and
		// the bottom bar along the bottom; the course name is not overprinted by the player's start time
		View player = room.findViewById(R.id.room_fragment_player), info = room.findViewById(R.id.room_info),
				msgs = room.findViewById(R.id.room_fragment_chat_msg), bar = room.findViewById(R.id.room_fragment_interaction);
		assertEquals(room.getResources().getDimensionPixelSize(R.dimen.play_video_height), player.getHeight());
		assertTrue(info.getTop() >= player.getBottom() && msgs.getTop() >= info.getBottom() && msgs.getBottom() <= bar.getTop());
		assertEquals(((View) bar.getParent()).getHeight(), bar.getBottom());
		// the chat entry takes the bar up to 提问; the waiting art covers the player
		assertTrue(room.findViewById(R.id.room_interaciton_text).getWidth() > bar.getWidth() / 2);
		assertEquals(player.getHeight(), room.findViewById(R.id.media_room_wating_bg).getHeight());
		assertTrue(room.findViewById(R.id.media_room_info_hint).getTop() >= room.findViewById(R.id.media_room_info_course_name).getBottom());
		// the room's start time is the class's: begun, so no start time (no day in 1970) shows
		assertEquals(0, ((TextView) room.findViewById(R.id.media_room_info_hint)).length());
		assertTrue(((TextView) room.findViewById(R.id.room_interaciton_voice)).length() > 0 && room.findViewById(R.id.room_shared).getWidth() > 0);

		// the mobile network notice shows its word under the player, not a blank cover over the room nor over 退出
		MobileNetwrokNotice notice = (MobileNetwrokNotice) room.findViewById(R.id.room_user_mobile_net_notice);
		notice.notice(3000);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(notice.getHeight() > 0 && notice.getHeight() < room.findViewById(android.R.id.content).getHeight());
		assertEquals(player.getBottom(), notice.getTop());

		// the teacher's voice (an Opus frame) reaches the room and its mixer plays
		LiveServer.teacherSpeaks(CID, 0x22, new byte[40]);
		await(STEP, new Callable<Boolean>() {
			public Boolean call() {
				return AudioMixer.getInstance().isPlaying();
			}
		});

		// chat: the message goes out and shows in the room's list
		tap(room.findViewById(R.id.room_interaciton_text));
		Dialog editor = ShadowDialog.getLatestDialog();
		ViewGroup content = (ViewGroup) editor.getWindow().getDecorView().findViewById(android.R.id.content);
		LinearLayout row = (LinearLayout) content.getChildAt(0);
		assertTrue(row.getChildAt(0).getWidth() > room.getWindow().getDecorView().getWidth() / 2);
		((EditText) row.getChildAt(0)).setText("hello teacher");
		tap(row.getChildAt(1));
		assertFalse(editor.isShowing());
		ListView chat = (ListView) room.findViewById(R.id.root_chat_lsit_view);
		assertEquals(1, chat.getAdapter().getCount());
		assertTrue(chat.getAdapter().getView(0, null, chat).toString(),
				((TextView) chat.getAdapter().getView(0, null, chat)).getText().toString().endsWith("hello teacher"));

		// courseware: the teacher turns to page 2 and its image is fetched and shown
		LiveServer.showPage(CID, LiveServer.pages(CID).split(",")[1]);
		final ImageSwitcher page = (ImageSwitcher) room.findViewById(R.id.media_room_ppt_image);
		await(STEP, new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) page.getCurrentView()).getDrawable() != null;
			}
		});
		// the page as the app read it (its first 32 bytes turned back) is the served 64×48 image
		Bitmap image = ((BitmapDrawable) ((ImageView) page.getCurrentView()).getDrawable()).getBitmap();
		assertEquals("64x48", image.getWidth() + "x" + image.getHeight());

		// quiz: the teacher publishes one with B right, the student picks B and submits
		LiveServer.publishQuiz(CID, 7, false, "2 + 2 = ?", new String[] {"3", "4"}, new short[] {1});
		await(STEP, new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		Dialog quiz = ShadowDialog.getLatestDialog();
		tap(quiz.findViewById(R.id.btn_dialog_media_room_choice_b));
		tap(quiz.findViewById(R.id.rl_dialog_media_room_qe_submit));
		// a single-choice question, marked by the teacher's right answer
		assertEquals("单选题：2 + 2 = ?", ((TextView) quiz.findViewById(R.id.tv_dialog_media_room_qe_title)).getText().toString());
		assertEquals("回答正确     你的答案：B", ((TextView) quiz.findViewById(R.id.tv_dialog_media_room_qe_submit_result_text)).getText().toString());
		await(STEP, new Callable<Boolean>() {
			public Boolean call() {
				return LiveServer.quizAnswers(CID).contains("10001:7:1");
			}
		});
		Button close = (Button) quiz.findViewById(R.id.btn_dialog_media_room_colse);
		assertTrue(close.length() > 0);
		tap(close);
		assertFalse(quiz.isShowing());

		// speaking, twice: raise a hand from the popup, the teacher gives the floor, the recorder runs, 结束发言 stops it;
		// the popup stays open while the room and the server are quiet (no speak states go back and forth)
		for (int round = 0; round < 2; round++) {
			tap(room.findViewById(R.id.room_interaciton_voice));
			PopupWindow speak = shadowOf(app).getLatestPopupWindow();
			for (int i = 0; i < 10; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			assertTrue(speak.isShowing() && speak.getContentView().getBackground() != null);
			tap(speak.getContentView().findViewById(R.id.pop_room_speak_jion_que));
			await(STEP, new Callable<Boolean>() {
				public Boolean call() {
					return queued();
				}
			});
			LiveServer.grantSpeak(CID, 10001);
			await(STEP, new Callable<Boolean>() {
				public Boolean call() {
					return AudioRecorder.getInstance().isRunning();
				}
			});
			// the second time a call rings meanwhile and pauses the recorder; 结束发言 stops it all the same
			if (round == 1) {
				AudioRecorder.getInstance().setPaused(true);
				Thread.sleep(100);
			}
			tap(speak.getContentView().findViewById(R.id.pop_room_speak_end));
			assertFalse(AudioRecorder.getInstance().isRunning());
			// the recorder's threads end once speaking stops, so the floor can be taken again
			await(STEP, new Callable<Boolean>() {
				public Boolean call() {
					for (Thread thread : Thread.getAllStackTraces().keySet()) {
						if (thread.isAlive() && thread.getClass().getName().startsWith(AudioRecorder.class.getName() + "$")) {
							return false;
						}
					}
					return true;
				}
			});
		}
		AudioRecorder.getInstance().setPaused(false);

		// full screen: the room turns itself (it is not made anew) and shows its landscape controls: the chat list
		// hides and shows again, a message is begun from there; the back key sets the room upright
		tap(room.findViewById(R.id.room_landscape));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, room.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(controller.get() == room);
		// the title row hides itself 3 s after the turn, and the looper's clock runs on with the room's threads: measured only
		assertTrue(room.findViewById(R.id.room_controller_to_vertical).getWidth() > 0 && room.findViewById(R.id.room_share).getWidth() > 0
				&& room.findViewById(R.id.room_title_container).findViewById(R.id.room_teacher_icon).getWidth() > 1);
		View hideChat = room.findViewById(R.id.room_controller_hide_chat_msg);
		tap(hideChat);
		assertFalse(room.findViewById(R.id.room_controll_chat_lsit_view).isShown());
		tap(hideChat);
		tap(room.findViewById(R.id.room_controller_requet_chat));
		assertTrue(ShadowDialog.getLatestDialog() != editor && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		// once the title row has hidden itself, a tap on the page area calls it back (seen at the next layout: the
		// room's threads move the clock on, so its 3 s hide may follow at once)
		final View title = room.findViewById(R.id.room_title_container);
		await(STEP, new Callable<Boolean>() {
			public Boolean call() {
				return !title.isShown();
			}
		});
		final boolean[] shown = {false};
		title.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				shown[0] |= title.isShown();
			}
		});
		tap(player);
		assertTrue(shown[0]);
		room.onBackPressed();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, room.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange();
		shadowOf(Looper.getMainLooper()).idle();

		// the teacher's avatar, loaded by now, keeps its own square in the info row (its rounded art has no size of its own)
		View avatar = info.findViewById(R.id.room_teacher_icon);
		assertTrue(avatar.getWidth() > 1 && avatar.getWidth() == avatar.getHeight());

		// leave by 退出, confirmed: the room is left on the server and the screen closes
		tap(room.findViewById(R.id.room_exit));
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(room.isFinishing());
		assertFalse(AudioMixer.getInstance().isPlaying());
		await(STEP, new Callable<Boolean>() {
			public Boolean call() {
				return !isMember();
			}
		});
		controller.pause().stop().destroy();
		media.destroy();
		access.destroy();
		CkppManager.getInstance().removeListener(handshakes);
	}

	/** The media connection's join carries the class, course and sid, a byte and the protocol flags, and nothing after them. */
	@Test
	public void theMediaJoinCarriesItsFieldsOnly() throws Exception {
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		MediaRoomConnection connection = MediaRoomConnection.getInstance();
		connection.reset();
		connection.setListener(null);
		try {
			connection.connect("127.0.0.1", server.getLocalPort(), CID, COURSE, SID);
			Socket peer = server.accept();
			byte[] head = new byte[40];
			new DataInputStream(peer.getInputStream()).readFully(head);
			PacketHeader header = new PacketHeader();
			header.parse(head);
			assertEquals(67436576, header.command);
			assertEquals(3 * 8 + 1 + 4, header.seq);
		} finally {
			connection.close();
			connection.reset();
			server.close();
		}
	}

	/** Playback stopped (and started again) while its thread, having pulled nothing, waits for the mixer's lock to wait on it. */
	@Test
	public void playbackStoppedBeforeItsThreadWaitsEnds() throws Exception {
		AudioMixer mixer = AudioMixer.getInstance();
		((Map<?, ?>) field(mixer, "buffers")).clear();
		Thread stopped;
		synchronized (field(mixer, "lock")) {
			stopped = startedPlayback(mixer);
			mixer.setPlaying(false);
		}
		stopped.join(2000);
		assertFalse(stopped.isAlive());
		// stopped and at once started again: the old thread ends, and the new one keeps the handler
		Thread restarted;
		synchronized (field(mixer, "lock")) {
			stopped = startedPlayback(mixer);
			mixer.setPlaying(false);
			restarted = startedPlayback(mixer);
		}
		stopped.join(2000);
		assertTrue(!stopped.isAlive() && restarted.isAlive() && field(mixer, "audioHandler") != null);
		mixer.setPlaying(false);
		restarted.join(2000);
		assertFalse(restarted.isAlive());
	}

	/** Starts playback and returns its thread once it is held at the mixer's lock, which the caller holds. */
	private static Thread startedPlayback(AudioMixer mixer) throws Exception {
		mixer.setPlaying(true);
		Thread thread = (Thread) field(mixer, "playbackThread");
		while (thread.getState() != Thread.State.BLOCKED || !thread.getClass().getName().equals(thread.getStackTrace()[0].getClassName())) {
			Thread.sleep(10);
		}
		return thread;
	}

	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private static boolean queued() {
		return com.zenronex.ikk.net.message.CourseManager.getInstance().getSentIds().contains(10001L);
	}
}
