/*
 * Shows a month calendar in a ViewPager above a list of the sessions held on the selected day, and
 * opens a media room when a joinable session is tapped. Pager positions are turned into dates by
 * CalendarUtil, starting at page 500 of 1000. Month buttons, swipes and day taps in a CalendarView
 * all change the page or selectedDate, and each path ends in refreshSchedule, which rebuilds
 * scheduleItems from AppConfig.chatIdentityInfos. The list is also rebuilt on resume and on two
 * network callback types, and the activity closes itself when a login-state broadcast reports any
 * state other than 1.
 */
package com.zenronex.ikk.activity.course;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.ToolBarActivity;
import com.zenronex.ikk.listener.NetCallback;
import com.zenronex.ikk.mediaroom.MediaRoomActivity;
import com.zenronex.ikk.net.message.ScheduleItem;
import com.zenronex.ikk.utils.CalendarUtil;
import com.zenronex.ikk.utils.NetworkUtils2;
import com.zenronex.ikk.view.custom.CalendarView;
import com.zenronex.ikk.view.custom.MyToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Map;

/**
 * @类说明:我的课表
 */
public class MyScheduleFActivity extends ToolBarActivity implements NetCallback {
    /**
     * Number of calendar pages, so positions run from 0 to 999; every page move in this class is
     * clamped to that range.
     */
    final int pageCount = 1000;

    ViewPager viewPager;

    // 本地数据
    private ArrayList<ScheduleItem> scheduleItems = new ArrayList<ScheduleItem>();
    /**
     * Cache of calendar pages by pager position. destroyItem only detaches a view, so a revisited
     * position reuses the same CalendarView and keeps its selected day.
     */
    private SparseArray<CalendarView> calendarViews = new SparseArray<CalendarView>();
    /**
     * The day whose sessions are listed. onCreate replaces it with the date for the start page,
     * and page changes and day taps replace it later; its day of month carries over when the page
     * changes.
     */
    private Calendar selectedDate = Calendar.getInstance();

    CalendarPagerAdapter pagerAdapter;

    private ClassScheduleAdapter scheduleAdapter;

    private TextView selectedDateText;
    private Button preMonthButton;
    private Button nextMonthButton;
    private ListView scheduleList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLeftTitle(R.string.live_curriculum);

        setContentView(R.layout.activity_my_class_schedule);
        toast3 = new MyToast(this);
        viewPager = (ViewPager) findViewById(R.id.vp);
        scheduleList = (ListView) findViewById(R.id.lv_schedule_class_list);
        scheduleAdapter = new ClassScheduleAdapter(this, scheduleItems);
        scheduleList.setAdapter(scheduleAdapter);

        selectedDateText = (TextView) findViewById(R.id.tv_schedule_selected_date);
        // Page 500 is also the pager's start page, so the header and the first list match the
        // first page shown, with 500 pages to go back and 499 to go forward.
        selectedDate = CalendarUtil.getInstance().getCalendar(500);
        String date = selectedDate.get(Calendar.YEAR) + "年" + (selectedDate.get(Calendar.MONTH) + 1) + "月";
        selectedDateText.setText(date);

        preMonthButton = (Button) findViewById(R.id.btn_schedule_pre_month);
        nextMonthButton = (Button) findViewById(R.id.btn_schedule_next_month);

        setupListeners();

        // Registered only with the local broadcast manager, so only in-process broadcasts of this
        // action reach it; onDestroy unregisters it.
        if (null == loginReceiver) {
            loginReceiver = new LoginStateReceiver();
        }
        IntentFilter filter = new IntentFilter("com.zenronex.ikk.LOGIN.STATE");
        LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the list from the shared AppConfig map each time the activity returns to the
        // foreground.
        refreshSchedule();
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    private void setupListeners() {
        class MonthButtonListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                // Both buttons share this listener and step one page from the current one. The
                // pager's page-selected callback then updates the date, the header and the list.
                int position = viewPager.getCurrentItem();

                switch (v.getId()) {
                case R.id.btn_schedule_pre_month:
                    position--;
                    if (position < 0) {
                        position = 0;
                    }
                    viewPager.setCurrentItem(position);
                    break;
                case R.id.btn_schedule_next_month:
                    position++;
                    if (position > pageCount - 1) {
                        position = pageCount - 1;
                    }
                    viewPager.setCurrentItem(position);
                    break;
                default:
                    break;
                }
            }
        }
        MonthButtonListener monthButtonListener = new MonthButtonListener();
        preMonthButton.setOnClickListener(monthButtonListener);
        nextMonthButton.setOnClickListener(monthButtonListener);

        class ScheduleItemClickListener implements ListView.OnItemClickListener {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!NetworkUtils2.isNetworkAvailable(MyScheduleFActivity.this)) {//判断网络是否可用
                    toast3.showToast("当前无网络连接");
                    return;
                }
                // A position past the end of scheduleItems, or a null entry, is ignored instead of
                // failing.
                if (scheduleItems.size() <= position) {
                    return;
                }
                ScheduleItem item = scheduleItems.get(position);
                if (null == item) {
                    return;
                }
                byte result = item.getPrelectResult();
                // Only results 1 and 2 let the user enter; any other value shows the course-ended
                // toast.
                if (result == 1 || result == 2) {
                    // 进入课程
                    if((System.currentTimeMillis()-lastClickTime)<3000){
                        return;
                    }
                    // Taps within 3000 ms of the last accepted tap are dropped. With taps at 0,
                    // 2000 and 3500 ms, the second is ignored and the third is accepted, since
                    // only accepted taps reset the time. The time is reset before the identity
                    // check, so a tap that opens nothing still starts the wait.
                    lastClickTime = System.currentTimeMillis();
                    // The room opens only when the course id is a key of AppConfig.chatIdentities;
                    // otherwise the tap does nothing visible.
                    if (AppConfig.chatIdentities.containsKey(item.getCourseId())) {
                        MediaRoomActivity.openRoom(MyScheduleFActivity.this, item.getSessionId(), item.getCourseId(), item.getClassId(), item.getFlag());
                    }
                } else {
                    toast3.showToast("该课程已结束");
                }
            }
        }
        scheduleList.setOnItemClickListener(new ScheduleItemClickListener());

        // The adapter is attached before setCurrentItem(500), because the pager needs the count of
        // 1000 to accept that position.
        pagerAdapter = new CalendarPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(500);

        // Added after the jump to page 500, so that jump does not reach onPageSelected; the start
        // date comes from onCreate instead.
        viewPager.addOnPageChangeListener(new PageChangeListener());
    }

    private long lastClickTime=0;

     //登录状态广播接收
    public class LoginStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 255, so any intent without state 1 closes the activity.
            if (intent.getIntExtra("LoginState", 255) != 1) {
                MyScheduleFActivity.this.finish();
            }
        }
    }

    private LoginStateReceiver loginReceiver = null;

    @Override
    protected void onDestroy() {
        if (loginReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
        }
        loginReceiver = null;
        super.onDestroy();
    }

    /**
     * Builds the page for a pager position. It uses CalendarUtil's date for that position on the
     * day of month of selectedDate, gives the page all sessions from AppConfig.chatIdentityInfos,
     * and selects that day.
     */
    public CalendarView createCalendarView(int position) {
        Calendar date = CalendarUtil.getInstance().getCalendarOnDay(position, selectedDate.get(Calendar.DAY_OF_MONTH));
        CalendarView pageView = new CalendarView(this);
        pageView.setData(AppConfig.chatIdentityInfos);
        pageView.setSelectedDay(date.getTimeInMillis());
        pageView.setOnDayChangedListener(new CalendarView.OnDayChangedListener() {
            @Override
            public void dayChanged(Calendar date, int direction) {
                // The tapped date becomes selectedDate and the list is rebuilt at once. A nonzero
                // direction then moves one page forward or back, clamped to 0..999, and
                // onPageSelected recomputes selectedDate for the new page on this day of month. A
                // direction of 0 leaves the page as it is.
                selectedDate = date;
                refreshSchedule();

                int position = viewPager.getCurrentItem();
                if (direction > 0) {
                    position++;
                    if (position > pageCount - 1) {
                        position = pageCount - 1;
                    }
                    viewPager.setCurrentItem(position);
                } else if (direction < 0) {
                    position--;
                    if (position < 0) {
                        position = 0;
                    }
                    viewPager.setCurrentItem(position);
                }
            }
        });
        return pageView;
    }

    /**
     * 收到课程相关的网络回调后刷新课表
     */
    @Override
    public int ansnet(final byte[] bs, int RequestType, final Map<String, Object> reqParams) {
        // Only these two request types trigger a refresh, and the response bytes are not read. The
        // refresh is posted to the UI thread because it notifies the list adapter.
        if (RequestType == 67371115 || RequestType == 67371036) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshSchedule();
                }
            });
        }
        return 0;
    }

    private void refreshSchedule() {
        // Rebuilds the list from scratch. It keeps each item in AppConfig.chatIdentityInfos whose
        // start time falls on the same year, month and day as selectedDate in the default time
        // zone.
        scheduleItems.clear();
        int year = selectedDate.get(Calendar.YEAR);
        int month = selectedDate.get(Calendar.MONTH) + 1;
        int day = selectedDate.get(Calendar.DAY_OF_MONTH);
        Calendar itemDate = Calendar.getInstance();
        for (long timestamp : AppConfig.chatIdentityInfos.keySet()) {
            // Start times are in seconds. 1000L makes the product a long: for example, 3,000,000 s
            // times 1000 is already past the int maximum.
            itemDate.setTimeInMillis(AppConfig.chatIdentityInfos.get(timestamp).getPrelectStartTime() * 1000L);
            int itemYear = itemDate.get(Calendar.YEAR);
            int itemMonth = itemDate.get(Calendar.MONTH) + 1;
            int itemDay = itemDate.get(Calendar.DAY_OF_MONTH);
            if (itemYear == year && itemMonth == month && itemDay == day) {
                scheduleItems.add(AppConfig.chatIdentityInfos.get(timestamp));
            }
        }
        // Sorted by ScheduleItem's own ordering, so the list order does not depend on the map's
        // key order.
        Collections.sort(scheduleItems);
        // The items are rebuilt either way; the adapter is notified only once it exists.
        if (null != scheduleAdapter) {
            scheduleAdapter.notifyDataSetChanged();
        }
    }

    // PageAdapter
    class CalendarPagerAdapter extends PagerAdapter {

        public CalendarView getPageView(ViewGroup views, int position) {
            // Reuses the cached view for this position, or creates and caches one, then attaches
            // it to the pager. The view itself is returned, so isViewFromObject can match it by
            // identity.
            CalendarView pageView = calendarViews.get(position);
            if (pageView == null) {
                pageView = createCalendarView(position);
                calendarViews.put((position), pageView);
            }
            views.addView(pageView);

            // 刷新View
            pageView.postInvalidate();
            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return getPageView(container, position);
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Maps the new page to a date on the current day of month, so moving between pages
            // keeps the day. It then updates the year-month header, the cached page's selection
            // and the list. A page not yet built gets the same day later through
            // createCalendarView.
            selectedDate = CalendarUtil.getInstance().getCalendarOnDay(position, selectedDate.get(Calendar.DAY_OF_MONTH));
            String date = selectedDate.get(Calendar.YEAR) + "年" + (selectedDate.get(Calendar.MONTH) + 1) + "月";
            selectedDateText.setText(date);
            if (null != calendarViews.get(position)) {
                calendarViews.get(position).setSelectedDay(selectedDate.getTimeInMillis());
            }
            refreshSchedule();
        }
    }

    private MyToast toast3;
    @Override
    protected boolean hasBackButton() {
        return true;
    }
}
