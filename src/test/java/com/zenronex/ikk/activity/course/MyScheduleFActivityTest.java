package com.zenronex.ikk.activity.course;

import static com.zenronex.ikk.CatalogueTestSupport.await;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.CatalogueTestSupport;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.user.LiveSession;
import com.zenronex.ikk.net.bus.CSManagerService;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.android.controller.ServiceController;

/**
 * My live schedule: the calendar opens on this month and the month buttons step through it; signed in,
 * the day lists the live classes of the enrolled courses that the live server sends, and a tap on one going on enters its room.
 */
@RunWith(RobolectricTestRunner.class)
public class MyScheduleFActivityTest {

    private static String month(int offset) {
        Calendar date = Calendar.getInstance();
        date.set(Calendar.DAY_OF_MONTH, 1);
        date.add(Calendar.MONTH, offset);
        return date.get(Calendar.YEAR) + "年" + (date.get(Calendar.MONTH) + 1) + "月";
    }

    @Test
    public void monthButtonsStepTheCalendar() {
        MyScheduleFActivity schedule = Robolectric.buildActivity(MyScheduleFActivity.class).setup().get();
        TextView heading = (TextView) schedule.findViewById(R.id.tv_schedule_selected_date);
        assertEquals(month(0), heading.getText().toString());

        CatalogueTestSupport.tap(schedule.findViewById(R.id.btn_schedule_next_month));
        assertEquals(month(1), heading.getText().toString());
        CatalogueTestSupport.tap(schedule.findViewById(R.id.btn_schedule_pre_month));
        CatalogueTestSupport.tap(schedule.findViewById(R.id.btn_schedule_pre_month));
        assertEquals(month(-1), heading.getText().toString());
    }

    @Test
    public void signedInTodayListsTheLiveClass() throws Exception {
        CatalogueTestSupport.fresh();
        AppConfig.chatIdentityInfos.clear();
        ServiceController<CSManagerService> service = LiveSession.connect();
        TimeZone zone = TimeZone.getDefault();
        try {
            LiveSession.signIn(10001, "secret1"); // enrolled in 1001, whose class 5003 began ten minutes ago
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return AppConfig.chatIdentityInfos.containsKey(5003L);
                }
            });
            // The class began ten minutes ago: today at any hour where it is now noon.
            TimeZone.setDefault(new SimpleTimeZone((int) (43200000L - System.currentTimeMillis() % 86400000L), "noon"));
            MyScheduleFActivity schedule = Robolectric.buildActivity(MyScheduleFActivity.class).setup().get();
            View row = LiveSession.awaitText(schedule.findViewById(R.id.lv_schedule_class_list), "Essay clinic");
            while (!(row.getParent() instanceof ListView)) {
                row = (View) row.getParent();
            }
            // a tap on the class going on enters its room
            CatalogueTestSupport.tap(row);
            final ShadowActivity shown = Shadows.shadowOf(schedule);
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return shown.peekNextStartedActivity() != null;
                }
            });
            assertEquals(com.zenronex.ikk.classroom.MediaRoomActivity.class.getName(),
                    shown.getNextStartedActivity().getComponent().getClassName());
        } finally {
            TimeZone.setDefault(zone);
            LiveSession.close(service);
        }
    }
}
