package com.zenronex.ikk.activity.course;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.zenronex.ikk.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My live schedule: the calendar opens on this month and the month buttons step through it. */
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

        schedule.findViewById(R.id.btn_schedule_next_month).performClick();
        assertEquals(month(1), heading.getText().toString());
        schedule.findViewById(R.id.btn_schedule_pre_month).performClick();
        schedule.findViewById(R.id.btn_schedule_pre_month).performClick();
        assertEquals(month(-1), heading.getText().toString());
    }
}
