package com.zenronex.ikk.activity.consult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.SimpleBackActivity;
import com.zenronex.ikk.activity.course.CourseDetailActivity;
import com.zenronex.ikk.activity.user.LiveSession;
import com.zenronex.ikk.net.bus.CSManagerService;
import com.zenronex.ikk.net.protocol.chat.ChatRecord;
import com.zenronex.ikk.net.protocol.chat.SchoolChatMsg;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import server.WebApiServer;

/**
 * My messages for a signed-in user: the notices from the web API, and consulting a school by chat
 * over the live server, after which the school stands in the consult list.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private ServiceController<CSManagerService> service;
    private final List<ActivityController<SimpleBackActivity>> opened = new ArrayList<ActivityController<SimpleBackActivity>>();

    @BeforeClass
    public static void startServer() {
        WebApiServer.start();
    }

    @Before
    public void signIn() throws Exception {
        service = LiveSession.connect();
        LiveSession.signIn(10001, "secret1");
    }

    @After
    public void close() {
        for (ActivityController<SimpleBackActivity> page : opened) page.pause().stop().destroy();
        LiveSession.close(service);
    }

    private SimpleBackActivity open(Class<? extends Fragment> page, Bundle args) {
        Application app = RuntimeEnvironment.getApplication();
        SimpleBackActivity.start(app, args, null, page);
        return open(shadowOf(app).getNextStartedActivity());
    }

    private SimpleBackActivity open(Intent intent) {
        ActivityController<SimpleBackActivity> page = Robolectric.buildActivity(SimpleBackActivity.class, intent).setup();
        opened.add(page);
        shadowOf(Looper.getMainLooper()).idle();
        return page.get();
    }

    /** Waits until a view shows the text, and returns it. */
    private static View awaitText(final View root, final String text) throws Exception {
        final View[] found = new View[1];
        LiveSession.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                found[0] = find(root, text);
                return found[0] != null;
            }
        });
        return found[0];
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void noticesAreListedAndOpenTheirCourse() throws Exception {
        SimpleBackActivity messages = open(MyMessageViewPagerFragment.class, null);

        View notice = awaitText(messages.getWindow().getDecorView(), "Classes and objects is online.");
        ((View) notice.getParent()).performClick();

        Intent course = shadowOf(messages).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
    }

    @Test
    public void consultsTheSchoolByChat() throws Exception {
        // The messages page sets up the chat store; the chat opens as an order's "contact the
        // school" opens it.
        open(MyMessageViewPagerFragment.class, null);
        Bundle args = new Bundle();
        args.putLong("sid", 101);
        args.putLong("courseID", 1001);
        args.putLong("sponsorUID", IkkApp.getInstance().getUid());
        args.putString("schoolName", "Bright English");
        SimpleBackActivity chat = open(ConsultChatFragment.class, args);

        ((EditText) chat.findViewById(R.id.et_chat_edittext)).setText("When does the class start?");
        chat.findViewById(R.id.bt_text_send).performClick();

        final ListAdapter messages = ((ListView) chat.findViewById(R.id.lv_consult_chat_list)).getAdapter();
        LiveSession.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; i < messages.getCount(); i++) {
                    Object item = messages.getItem(i);
                    if (item instanceof SchoolChatMsg
                            && "When does the class start?".equals(((SchoolChatMsg) item).getChatMsg())) return true;
                }
                return false;
            }
        });

        SimpleBackActivity consults = open(MyConsultsFragment.class, null);
        ListAdapter schools = ((ListView) consults.findViewById(R.id.lv_myconsults_list)).getAdapter();
        boolean listed = false;
        for (int i = 0; i < schools.getCount(); i++) {
            listed |= ((ChatRecord) schools.getItem(i)).getSenderId() == 101;
        }
        assertTrue(listed);
    }
}
