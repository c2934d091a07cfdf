package com.zenronex.ikk.activity.consult;

import static com.zenronex.ikk.CatalogueTestSupport.await;
import static com.zenronex.ikk.CatalogueTestSupport.closeScreens;
import static com.zenronex.ikk.CatalogueTestSupport.open;
import static com.zenronex.ikk.CatalogueTestSupport.openPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evrira.doyao.skeleton.bean.notice.Notice;
import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.MediaTestSupport;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.SimpleBackActivity;
import com.zenronex.ikk.activity.course.CourseDetailActivity;
import com.zenronex.ikk.activity.user.LiveSession;
import com.zenronex.ikk.activity.user.fragment.UserCenterFragment;
import com.zenronex.ikk.net.ChatManager;
import com.zenronex.ikk.net.bus.CSManagerService;
import com.zenronex.ikk.net.protocol.chat.ChatCourseInfo;
import com.zenronex.ikk.net.protocol.chat.ChatRecord;
import com.zenronex.ikk.net.protocol.chat.SchoolChatMsg;
import com.zenronex.ikk.utils.DateUtil;
import com.zenronex.ikk.utils.FileUtil;
import com.zenronex.ikk.view.custom.ChatEditText;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import server.WebApiServer;

/**
 * My messages for a signed-in user: the notices from the web API, and consulting a school by chat
 * over the live server (a link in a message shows as a link), after which the school stands in the
 * consult list.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private ServiceController<CSManagerService> service;

    @BeforeClass
    public static void startServer() {
        WebApiServer.start();
    }

    @Before
    public void signIn() throws Exception {
        service = LiveSession.connect();
        LiveSession.signIn(10001, "secret1");
    }

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @After
    public void close() throws Exception {
        closeScreens();
        LiveSession.close(service);
        MediaTestSupport.restoreStorage();
    }

    @Test
    public void noticesAreListedAndOpenTheirCourse() throws Exception {
        SimpleBackActivity messages = openPage(MyMessageViewPagerFragment.class, null, null);

        View notice = LiveSession.awaitText(messages.getWindow().getDecorView(), "Classes and objects is online.");
        com.zenronex.ikk.CatalogueTestSupport.spanningRow(notice); // each notice row spans the list
        // The notices' tab lies under the page's own bar, with no bar and blank back button of its own.
        assertFalse(messages.findViewById(R.id.main_tab_pager).findViewById(R.id.toolbar_fragment_toolbar_container).isShown());
        // The time-change notice shows when the moved class starts and ends (the web API gives seconds), not a day in 1970.
        View moved = (View) LiveSession.awaitText(messages.getWindow().getDecorView(), "Mock test review moves to Saturday.").getParent();
        JSONObject review = null;
        for (Object step : WebApiServer.store().course(1001).getJSONArray("steps")) {
            for (Object c : ((JSONObject) step).getJSONArray("classes")) {
                if (((JSONObject) c).getLongValue("cid") == 5004) review = (JSONObject) c;
            }
        }
        long start = review.getLongValue("start_time");
        assertEquals(DateUtil.formatFullDateTime(start * 1000L), ((TextView) moved.findViewById(R.id.times_info)).getText().toString());
        assertEquals(DateUtil.formatFullDateTime((start + review.getLongValue("length")) * 1000L),
                ((TextView) moved.findViewById(R.id.to_times)).getText().toString());
        // The push notice's row, bound again to a course notice as the list reuses rows, shows the course's picture and name.
        View push = (View) LiveSession.awaitText(messages.getWindow().getDecorView(), "Coupons for every school this week.").getParent();
        RecyclerView rows = (RecyclerView) push.getParent();
        rows.getAdapter().bindViewHolder(rows.getChildViewHolder(push), rows.getChildViewHolder((View) notice.getParent()).getAdapterPosition());
        assertTrue(push.findViewById(R.id.notice_image).isShown() && push.findViewById(R.id.course_name).isShown());
        ((View) notice.getParent()).performClick();

        Intent course = shadowOf(messages).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
    }

    @Test
    public void pushNoticesShowWhenTheServerSendsNone() throws Exception {
        FileUtil.writeTextFile(IkkApp.getInstance(), "pushlist.xml", "[{receiveTime:1,messageInfo:'{\"title\":\"Open day\"}'}]");
        SimpleBackActivity page = openPage(NoticeListFragment.class, null, null);
        NoticeListFragment notices = (NoticeListFragment) page.getSupportFragmentManager().findFragmentById(R.id.container);
        Notice push = (Notice) notices.parseResponse("{result:10000,data:{notices:[]}}").getList().get(0);
        assertEquals("Open day", push.getTitle());
    }

    @Test
    public void anotherUserSeesOnlyHisOwnConsults() throws Exception {
        assertTrue(ChatManager.getInstance().sendMessage(10001, 102, 1003, 102, "Is there a discount?") > 0);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return consulted(102);
            }
        });
        IkkApp.getInstance().logout();
        LiveSession.close(service);
        service = LiveSession.connect();
        LiveSession.signIn(10002, "secret2");
        assertFalse(consulted(102));
    }

    @Test
    public void consultsTheSchoolByChat() throws Exception {
        // The messages page sets up the chat store; the chat opens as an order's "contact the
        // school" opens it.
        openPage(MyMessageViewPagerFragment.class, null, null);
        Bundle args = new Bundle();
        args.putLong("sid", 101);
        args.putLong("courseID", 1001);
        args.putLong("sponsorUID", IkkApp.getInstance().getUid());
        args.putBoolean("needStatis", true);
        args.putString("schoolName", "Bright English");
        // The app loads its emotes at its start, off the main thread.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return AppConfig.courseIcons.size() == 77;
            }
        });
        SimpleBackActivity.start(IkkApp.getInstance(), args, null, ConsultChatFragment.class);
        ActivityController<SimpleBackActivity> opened = Robolectric.buildActivity(SimpleBackActivity.class,
                shadowOf(IkkApp.getInstance()).getNextStartedActivity()).setup();
        SimpleBackActivity chat = opened.get();
        // The school's service (its teacher 20001) is offline: the auto reply gives its days and hours.
        awaitMessage(chat, "抱歉，现在客服不在线哦；本校客服在线时间是周一至周五8:00-22:00。你可以在线留言，我们上线后会立即联系你的~");

        // The face panel shows the emotes; a tap on the first puts it into the input, drawn, as the
        // text that is sent.
        com.zenronex.ikk.CatalogueTestSupport.tap(chat.findViewById(R.id.bt_face));
        final ViewPager faces = (ViewPager) chat.findViewById(R.id.face_pager);
        final GridView[] grid = new GridView[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; i < faces.getChildCount(); i++) {
                    if (faces.getChildAt(i).getLeft() == 0 && ((GridView) faces.getChildAt(i)).getChildCount() == 27) grid[0] = (GridView) faces.getChildAt(i);
                }
                return grid[0] != null;
            }
        });
        assertEquals(3, faces.getAdapter().getCount());
        View first = grid[0].getChildAt(0);
        assertTrue(((ImageView) first.findViewById(R.id.face_iv)).getDrawable() != null);
        com.zenronex.ikk.CatalogueTestSupport.tap(first);
        ChatEditText input = (ChatEditText) chat.findViewById(R.id.et_chat_edittext);
        assertEquals("[Emote:{1}]", input.getMsg());
        assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);
        // On the last page, the blank cell after the last emote puts nothing in.
        faces.setCurrentItem(2, false);
        await(new Callable<Boolean>() {
            public Boolean call() {
                grid[0] = null;
                for (int i = 0; i < faces.getChildCount(); i++) {
                    if (faces.getChildAt(i).getLeft() == faces.getScrollX() && ((GridView) faces.getChildAt(i)).getChildCount() == 27) grid[0] = (GridView) faces.getChildAt(i);
                }
                return grid[0] != null;
            }
        });
        grid[0].performItemClick(grid[0].getChildAt(25), 25, 25);
        assertEquals("[Emote:{1}]", input.getMsg());

        String question = "When does the class start? https://courses.example/1001.html";
        ((EditText) chat.findViewById(R.id.et_chat_edittext)).setText(question);
        chat.findViewById(R.id.bt_text_send).performClick();

        int at = awaitMessage(chat, question);
        // The message shows with its link as a link.
        ListView list = (ListView) chat.findViewById(R.id.lv_consult_chat_list);
        View text = list.getAdapter().getView(at, null, list);
        TextView shown = (TextView) text.findViewById(R.id.msg_text);
        assertEquals(question, shown.getText().toString());
        URLSpan[] links = ((Spanned) shown.getText()).getSpans(0, question.length(), URLSpan.class);
        assertEquals(1, links.length);
        assertEquals("https://courses.example/1001.html", links[0].getURL());
        // The sender's avatar is a small square beside the message, not a band over it.
        text.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        text.layout(0, 0, text.getMeasuredWidth(), text.getMeasuredHeight());
        View avatar = text.findViewById(R.id.msg_user_icon);
        assertTrue(avatar.getWidth() > 0 && avatar.getWidth() == avatar.getHeight() && avatar.getWidth() + shown.getWidth() <= list.getWidth());
        // Each row shows its own parts: the course card (a row of its own, not its JSON, when it
        // comes before the first message, else on the last message), the school's questions, a
        // text and no list.
        int cardAt = awaitMessage(chat, ChatCourseInfo.class);
        View card = list.getAdapter().getView(cardAt, null, list);
        boolean ownRow = ((SchoolChatMsg) list.getAdapter().getItem(cardAt)).getMsgType() == SchoolChatMsg.MsgType.STAT_MSG;
        assertTrue(shows(card, R.id.chat_statis_course_name) && shows(card, R.id.msg_text) != ownRow);
        assertTrue(shows(list.getAdapter().getView(awaitMessage(chat, SchoolChatMsg.MsgType.QUESTION_MSG), null, list), R.id.question_lv));
        assertTrue(shows(text, R.id.msg_text) && !shows(text, R.id.question_lv));
        // With the phone turned (the chat made again), a photo taken from the picture panel goes as
        // its picture code, and the chat shows the picture, not the code.
        SimpleBackActivity turned = opened.recreate().get();
        ListView turnedList = (ListView) turned.findViewById(R.id.lv_consult_chat_list);
        MediaTestSupport.useStorage(storage.getRoot()); // the phone's storage, where the picture is kept
        FileUtil.clearCacheDirs();
        Fragment pics = turned.getSupportFragmentManager().findFragmentByTag("vr_board_container");
        Method taken = pics.getClass().getDeclaredMethod("onPhotoTaken", Bitmap.class);
        taken.setAccessible(true);
        taken.invoke(pics, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        final ListAdapter rows = turnedList.getAdapter();
        final int[] pic = new int[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                for (pic[0] = 0; pic[0] < rows.getCount(); pic[0]++) {
                    Object item = rows.getItem(pic[0]);
                    if (item instanceof SchoolChatMsg && String.valueOf(((SchoolChatMsg) item).getChatMsg()).startsWith("[Image:{")) return true;
                }
                return false;
            }
        });
        TextView picture = (TextView) rows.getView(pic[0], null, turnedList).findViewById(R.id.msg_text);
        assertEquals(1, ((Spanned) picture.getText()).getSpans(0, picture.length(), ImageSpan.class).length);
        assertFalse(picture.getText().toString().contains("[Image:"));

        SimpleBackActivity consults = openPage(MyConsultsFragment.class, null, null);
        ListAdapter schools = ((ListView) consults.findViewById(R.id.lv_myconsults_list)).getAdapter();
        assertTrue(rowOf(schools, 101) >= 0);

        // A message while the chat is closed counts on the messages page's customer-service tab,
        // which lists the chat as well: a tap opens it again and the count goes once it is read,
        // a long press deletes it.
        opened.pause().stop().destroy();
        closeScreens();
        ChatManager.getInstance().sendMessage(10001, 101, 1001, 101, "anyone there?");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ChatManager.getInstance().getUnreadCount() == 1;
            }
        });
        // 个人中心's 我的消息 marks it too.
        assertTrue(openPage(UserCenterFragment.class, null, null).findViewById(R.id.user_center_my_consults_count).isShown());
        SimpleBackActivity.start(IkkApp.getInstance(), null, null, MyMessageViewPagerFragment.class);
        ActivityController<SimpleBackActivity> page = Robolectric.buildActivity(SimpleBackActivity.class,
                shadowOf(IkkApp.getInstance()).getNextStartedActivity()).setup();
        SimpleBackActivity messages = page.get();
        ((ViewPager) messages.findViewById(R.id.main_tab_pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        TextView count = (TextView) ((ViewGroup) ((ViewGroup) ((ViewGroup) messages.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildAt(1)).getChildAt(1);
        assertTrue(count.isShown() && "1".equals(count.getText().toString()));
        // With the page open, the next answer counts on the tab at once.
        ChatManager.getInstance().sendMessage(10001, 101, 1001, 101, "still there?");
        final TextView counted = count;
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "2".equals(counted.getText().toString());
            }
        });
        ListView tab = (ListView) messages.findViewById(R.id.lv_myconsults_list);
        int row = rowOf(tab.getAdapter(), 101);
        tab.performItemClick(null, row, row);
        awaitMessage(open(SimpleBackActivity.class, shadowOf(messages).getNextStartedActivity()), question);
        page.pause().resume();
        assertFalse(count.isShown());

        tab.getOnItemLongClickListener().onItemLongClick(tab, null, row, row);
        // A chat with another school, newer, comes first once the page is back while the dialog
        // is open; the pressed chat is still the one deleted.
        Thread.sleep(1100); // a later second than the pressed chat's last message (the list sorts by lastTime)
        ChatManager.getInstance().sendMessage(10001, 102, 1003, 102, "Is there a discount?");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return consulted(102);
            }
        });
        page.pause().resume();
        assertEquals(0, rowOf(tab.getAdapter(), 102));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
        assertEquals(-1, rowOf(tab.getAdapter(), 101));
        assertEquals(0, rowOf(tab.getAdapter(), 102));
        page.pause().stop().destroy();
    }

    @Test
    public void aSchoolServingOneDayNamesThatDay() throws Exception {
        // The school's service works on Mondays only: the auto reply names that day, not a range.
        JSONObject desk = WebApiServer.store().school(101).getJSONObject("service");
        Object days = desk.put("days", 1);
        try {
            openPage(MyMessageViewPagerFragment.class, null, null);
            Bundle args = new Bundle();
            args.putLong("sid", 101);
            args.putLong("courseID", 1001);
            args.putLong("sponsorUID", IkkApp.getInstance().getUid());
            args.putString("schoolName", "Bright English");
            SimpleBackActivity.start(IkkApp.getInstance(), args, null, ConsultChatFragment.class);
            SimpleBackActivity chat = Robolectric.buildActivity(SimpleBackActivity.class,
                    shadowOf(IkkApp.getInstance()).getNextStartedActivity()).setup().get();
            awaitMessage(chat, "抱歉，现在客服不在线哦；本校客服在线时间是周一8:00-22:00。你可以在线留言，我们上线后会立即联系你的~");
        } finally {
            desk.put("days", days);
        }
    }

    /** Whether the signed-in user's consult list holds the school. */
    private static boolean consulted(long sid) {
        for (ChatRecord record : ChatManager.getInstance().getLatelyList()) {
            if (record.getSenderId() == sid) return true;
        }
        return false;
    }

    private static int rowOf(ListAdapter schools, long sid) {
        for (int i = 0; i < schools.getCount(); i++) {
            if (((ChatRecord) schools.getItem(i)).getSenderId() == sid) return i;
        }
        return -1;
    }

    /** Whether the row shows the view: it and all that hold it are visible. */
    private static boolean shows(View row, int id) {
        for (View view = row.findViewById(id); view != null; view = (View) view.getParent()) {
            if (view.getVisibility() != View.VISIBLE) return false;
        }
        return true;
    }

    /** Waits until the chat lists the message (its text, its type, or ChatCourseInfo for a course card), and returns its row. */
    private static int awaitMessage(SimpleBackActivity chat, final Object text) throws Exception {
        final ListAdapter messages = ((ListView) chat.findViewById(R.id.lv_consult_chat_list)).getAdapter();
        final int[] row = new int[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                for (row[0] = 0; row[0] < messages.getCount(); row[0]++) {
                    Object item = messages.getItem(row[0]);
                    if (item instanceof SchoolChatMsg && (text.equals(((SchoolChatMsg) item).getChatMsg()) || text == ((SchoolChatMsg) item).getMsgType()
                            || text == ChatCourseInfo.class && ((SchoolChatMsg) item).getStatisInfo() != null)) return true;
                }
                return false;
            }
        });
        return row[0];
    }
}
