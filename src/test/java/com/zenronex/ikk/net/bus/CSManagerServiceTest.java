package com.zenronex.ikk.net.bus;

import static com.zenronex.ikk.CatalogueTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.activity.MainActivity_v2;
import com.zenronex.ikk.dao.ConsultationDao;
import com.zenronex.ikk.listener.NetCallback;
import com.zenronex.ikk.net.ChatManager;
import com.zenronex.ikk.net.protocol.chat.SchoolChatMsg;
import com.zenronex.ikk.stat.AvatarUploader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import liveserver.LiveServer;
import server.WebApiServer;

/**
 * The connection service signs in over the live protocol and carries the school consult chat of
 * ChatManager, against the live server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CSManagerServiceTest {

	private ServiceController<CSManagerService> service;
	private final List<Integer> replies = new ArrayList<Integer>();
	private final NetCallback recorder = new NetCallback() {
		@Override
		public int ansnet(byte[] data, int cmd, Map<String, Object> map) {
			synchronized (replies) {
				replies.add(cmd);
			}
			return 0;
		}
	};

	@Before
	public void connect() throws Exception {
		WebApiServer.start();
		LiveServer.start();
		CkppManager.getInstance().addListener(recorder);
		service = Robolectric.buildService(CSManagerService.class).create();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return replied(0x01040001);
			}
		});
	}

	private boolean replied(int cmd) {
		synchronized (replies) {
			return replies.contains(cmd);
		}
	}

	@Test
	public void signsInAndChatsWithTheSchool() throws Exception {
		assertTrue(AppConfig.forceUpdate); // the server names a newer client version (the seed's)
		// Listeners hear the sign-in reply in the order they were registered (keys 3, 2, 1 here),
		// each after LookupResultHandler, registered first, has set the session.
		final List<String> told = new ArrayList<String>();
		for (int k = 3; k > 0; k--) {
			final int key = k;
			CkppManager.getInstance().addListener(key, new NetCallback() {
				@Override
				public int ansnet(byte[] data, int cmd, Map<String, Object> map) {
					if (cmd == 0x01040004) told.add(key + ":" + IkkApp.getInstance().getUid());
					return 0;
				}
			});
		}
		assertTrue(new AvatarUploader().postRequest("10001", "secret1") > 0);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return IkkApp.getInstance().getUid() == 10001 && replied(0x4040046);
			}
		});
		for (int k = 3; k > 0; k--) CkppManager.getInstance().removeListener(k);
		assertEquals(Arrays.asList("3:10001", "2:10001", "1:10001"), told);

		ChatManager.init(IkkApp.getInstance());
		final List<SchoolChatMsg> received = new ArrayList<SchoolChatMsg>();
		final List<SchoolChatMsg> history = new ArrayList<SchoolChatMsg>();
		ChatManager.getInstance().registerMsgListener(101, 10001, new ChatManager.MsgListener() {
			@Override
			public void onMessages(ArrayList<SchoolChatMsg> msgs, boolean isLocal) {
				if (msgs != null) history.addAll(msgs);
			}

			@Override
			public boolean handleMessage(SchoolChatMsg msg) {
				received.add(msg);
				return true;
			}
		});
		assertTrue(ChatManager.getInstance().sendMessage(10001, 101, 1001, 101, "hello school") > 0);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !received.isEmpty();
			}
		});
		assertEquals("hello school", received.get(0).getChatMsg());
		assertEquals(10001, received.get(0).getSourceUid());

		ChatManager.getInstance().loadMessages(101, 10001, 0, 10, 1);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !history.isEmpty();
			}
		});
		assertEquals("hello school", history.get(history.size() - 1).getChatMsg());

		// With the conversation closed, a message shows as unread; a tap on it opens the app.
		ChatManager.getInstance().unregisterMsgListener(101, 10001);
		assertTrue(ChatManager.getInstance().sendMessage(10001, 101, 1001, 101, "anyone there?") > 0);
		final NotificationManager manager = (NotificationManager) IkkApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(manager).getNotification(100001) != null;
			}
		});
		Intent tap = shadowOf(shadowOf(manager).getNotification(100001).contentIntent).getSavedIntent();
		assertEquals(MainActivity_v2.class.getName(), IkkApp.getInstance().getPackageManager()
				.resolveActivity(tap, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
		service.destroy();
	}

	@Test
	public void aTeacherIsToldTheCoursesHeTeaches() throws Exception {
		assertTrue(new AvatarUploader().postRequest("20001", "teach1") > 0);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return IkkApp.getInstance().getUid() == 20001 && replied(0x4040046);
			}
		});
		assertEquals("[1001]", AppConfig.pendingUserIds.toString());
		service.destroy();
	}

	private static SchoolChatMsg message(long schoolId, long userId, long chatId, String text) {
		SchoolChatMsg msg = new SchoolChatMsg();
		msg.setSid(schoolId);
		msg.setSponsorUid(userId);
		msg.setChatId(chatId);
		msg.setMsgType(SchoolChatMsg.MsgType.NOMAL_MSG);
		msg.setChatMsg(text);
		return msg;
	}

	@Test
	public void conversationsWhoseIdsJoinAlikeStayApart() throws Exception {
		ChatManager.init(IkkApp.getInstance());
		final List<SchoolChatMsg> heard = new ArrayList<SchoolChatMsg>();
		ChatManager.getInstance().registerMsgListener(1, 23, new ChatManager.MsgListener() {
			@Override
			public void onMessages(ArrayList<SchoolChatMsg> msgs, boolean isLocal) {
			}

			@Override
			public boolean handleMessage(SchoolChatMsg msg) {
				heard.add(msg);
				return true;
			}
		});
		// School 1 with user 23, then school 12 with user 3.
		ChatManager.getInstance().onNewMessage(message(1, 23, 1, "to school 1"));
		ChatManager.getInstance().onNewMessage(message(12, 3, 2, "to school 12"));
		shadowOf(Looper.getMainLooper()).idle();
		ChatManager.getInstance().unregisterMsgListener(1, 23);
		assertEquals(1, heard.size());
		List<SchoolChatMsg> stored = new ConsultationDao(IkkApp.getInstance(), 12, 3, IkkApp.getInstance().getUid())
				.findAllMsg(1, 10, false).msgList;
		assertEquals(1, stored.size());
		assertEquals("to school 12", stored.get(0).getChatMsg());
	}
}
