/*
 * Shows a course's class catalog as a list grouped by chapter, with a header bar that announces
 * the next scheduled class and can count down to it. onCreateView builds the list, then
 * loadClasses fetches the catalog. On success the parsed list is stored in classList, handed to
 * the hosting CourseView, and used by updateTopBar to fill the header before the adapter is
 * refreshed. Each row looks up its chapter through the activity's CourseDetailManager, so the
 * adapter relies on that manager holding the same classes as classList. Row and header taps go
 * through selectClassAt, which records selectedIndex for highlighting, while TimerHandler ticks
 * the countdown once a second.
 */
package com.zenronex.ikk.activity.course;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrira.doyao.skeleton.Skeleton;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.BaseFragment;
import com.zenronex.ikk.api.WeakResponseHandler;
import com.zenronex.ikk.api.request.ApiService;
import com.zenronex.ikk.bean.ClassInfo;
import com.zenronex.ikk.bean.Lesson;
import com.zenronex.ikk.stat.SkeletonHelper;
import com.zenronex.ikk.utils.DateUtil;
import com.zenronex.ikk.utils.DimensionUtil;
import com.zenronex.ikk.utils.Logger;
import com.zenronex.ikk.utils.NetworkUtils;
import com.zenronex.ikk.utils.ValidationUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;

/**
 * 课程详情目录
 */

public class ContentsFragment extends BaseFragment {
    private static final String TAG = "ContentsFragment";
    /**
     * Header views bound in initHeaderAndFooter and written by updateTopBar, updateCountdown and
     * TimerHandler.
     */
    TextView liveNumView, liveLabelView, liveFlagView, liveTimeView;

    /**
     * Caches one row's child views; it is stored as the row view's tag so a recycled row skips the
     * findViewById lookups.
     */
    class ClassViewHolder {
        TextView labelView,
                flagView;
        TextView numView,
                titleView,
                durationView;
        View topLine, bottomLine, separatorLine, contentRow;
        ImageView dotView;
        View rootView;
    }


    /**
     * Reports page start and end to the statistics component as the tab is shown or hidden, but
     * only once mIsCreate is set, so hints that arrive before creation are not reported.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (mIsCreate) {
            if (isVisibleToUser) {
                Skeleton.getComponent().getStatistics().onPageStart(getActivity(), "详情-目录");
            } else {
                Skeleton.getComponent().getStatistics().onPageEnd(getActivity(), "详情-目录");
            }

        }
    }

    /**
     * Adapter over classList; the ListView's header and footer are not counted here, so adapter
     * positions are indexes into classList.
     */
    private class ClassListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 until the catalog has loaded, so the adapter can be attached in
            // onCreateView before classList is set.
            if (classList != null) {
                return classList.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Fills a row from classList at position. The chapter (Lesson) comes from the activity's
         * CourseDetailManager by the class's step id, and the row's place in that chapter comes
         * from indexOf on the chapter's items, which depends on ClassInfo equality. The label,
         * lines, number and flag all derive from that place.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ClassViewHolder holder = createHolder(convertView);
            final ClassInfo info = classList.get(position);
            // The listener is replaced on every bind and captures the current position, so a
            // recycled row always selects the class it now shows.
            holder.contentRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectClassAt(position);
                }
            });


            CourseDetailManager detailManager = ((CourseView) getActivity()).getDetailManager();
            Lesson step = detailManager.getStep(info.getStepId());
            int itemIndex = step.getItems().indexOf(info);
            int itemCount = step.getItems().size();

            updateChapterLabel(holder, step, itemIndex);
            updateLines(holder, itemIndex, itemCount);
            updateDot(holder, info.getStudyState());

            updateTypeFlag(holder, info);

            // Chapter sort order plus 1-based position in the chapter, e.g. the third class of
            // chapter 2 reads "2-3".
            String chapterAndClassTitle = step.getSortOrder() + "-" + (itemIndex + 1);
            holder.numView.setText(chapterAndClassTitle);
            holder.titleView.setText(info.getClassname());

            updateStatusText(holder, info, info.getStudytype());
            updateTextColors(position, holder);
            Logger.debug(TAG, position + "");
            return holder.rootView;
        }

        private ClassViewHolder createHolder(View convertView) {
            ClassViewHolder holder;
            // A new row is inflated only when there is nothing to recycle; otherwise the holder
            // saved in the recycled view's tag is reused.
            if (convertView == null) {
                holder = new ClassViewHolder();
                View itemView = getActivity().getLayoutInflater().inflate(R.layout.fragment_course_content_list_item, null);
                holder.separatorLine = itemView.findViewById(R.id.course_item_sep_line);
                holder.labelView = (TextView) itemView.findViewById(R.id.course_label_tv);

                holder.topLine = itemView.findViewById(R.id.course_line_top);
                holder.bottomLine = itemView.findViewById(R.id.course_line_bottom);
                holder.dotView = (ImageView) itemView.findViewById(R.id.course_line_dot);

                holder.flagView = (TextView) itemView.findViewById(R.id.course_flag_tv);
                holder.numView = (TextView) itemView.findViewById(R.id.course_num_tv);

                holder.titleView = (TextView) itemView.findViewById(R.id.course_title_tv);
                holder.durationView = (TextView) itemView.findViewById(R.id.course_time_tv);
                holder.contentRow = itemView.findViewById(R.id.course_content_rl);

                holder.rootView = itemView;
                itemView.setTag(holder);
            } else {
                holder = (ClassViewHolder) convertView.getTag();
            }
            return holder;
        }

        /**
         * Only the row at selectedIndex gets green text; every other row gets the grey colors, so
         * moving selectedIndex un-highlights the old row on the next refresh.
         */
        private void updateTextColors(int position, ClassViewHolder holder) {
            if (position == selectedIndex) {
                int greenColor = Color.parseColor("#19a97b");
                holder.numView.setTextColor(greenColor);
                holder.titleView.setTextColor(greenColor);
                holder.durationView.setTextColor(greenColor);
            } else {
                holder.numView.setTextColor(getResources().getColor(R.color.color_666));
                holder.titleView.setTextColor(getResources().getColor(R.color.color_666));
                holder.durationView.setTextColor(getResources().getColor(R.color.color_999));
            }
        }

        /**
         * For study types 1 and 3 the text follows prelectstatus: 1 shows the start day or time, 2
         * to 5 show fixed status strings, any other value shows a literal fallback. Type 2 shows
         * the video length and type 4 the start day or time.
         */
        private void updateStatusText(ClassViewHolder holder, ClassInfo info, int studyType) {
            if (3 == studyType || 1 == studyType) {
                if (info.getPrelectstatus() == 1) {
                    // The start time is scaled by 1000 to milliseconds, the unit setDateText
                    // compares against the current day.
                    long startTime = info.getPrelectstarttime() * 1000L;
                    setDateText(holder.durationView, startTime);

                } else if (info.getPrelectstatus() == 2) {
                    holder.durationView.setText(R.string.course_status_ing);

                } else if (info.getPrelectstatus() == 3) {
                    holder.durationView.setText(R.string.course_status_over);

                } else if (info.getPrelectstatus() == 4) {
                    holder.durationView.setText(R.string.course_status_cancel);

                } else if (info.getPrelectstatus() == 5) {
                    holder.durationView.setText(R.string.course_status_null);
                } else {
                    holder.durationView.setText("未知");
                }

            } else if (2 == studyType) {
                // 显示视频时长
                long videoTimeLength = info.getVideotimelength();
                // Minutes use integer division, so 90 seconds shows as 1 with the minute suffix
                // and 45 seconds as 45 with the seconds suffix.
                if (videoTimeLength < 60) {
                    holder.durationView.setText(videoTimeLength + "秒");
                } else {
                    holder.durationView.setText((videoTimeLength / 60) + "分钟");
                }

            } else if (4 == studyType) {
                // 显示开课时间
                long startTime = info.getPrelectstarttime() * 1000L;
                setDateText(holder.durationView, startTime);

            }
        }

        /**
         * The flag starts visible with the frame background. Types 3, 1, 4 and 5 each set a fixed
         * label; type 2 shows the trial label only when updateTrailFlag applies, otherwise the
         * flag is hidden while keeping its space.
         */
        private void updateTypeFlag(ClassViewHolder holder, ClassInfo info) {
            holder.flagView.setVisibility(View.VISIBLE);
            holder.flagView.setBackgroundResource(R.drawable.course_flag_frame_shape);
            if (3 == info.getStudytype()) {
                holder.flagView.setText(R.string.course_type_live);

            } else if (1 == info.getStudytype()) {
                holder.flagView.setText(R.string.course_type_line);

            } else if (4 == info.getStudytype()) {
                holder.flagView.setText(R.string.course_type_offline);

            } else if (5 == info.getStudytype()) {
                holder.flagView.setText(R.string.course_type_unknown);
            } else if (2 == info.getStudytype()) {
                if (!updateTrailFlag(holder, info)) {
                    holder.flagView.setVisibility(View.INVISIBLE);
                }
            }
        }

        /**
         * Applies the trial label, with its own text color and background, only when the course is
         * paid, not yet bought and the class's trail flag is 2. The return value tells
         * updateTypeFlag whether to hide the flag instead.
         */
        public boolean updateTrailFlag(ClassViewHolder holder, final ClassInfo info) {
            CourseDetailManager detailManager = ((CourseView) getActivity()).getDetailManager();
            if (detailManager != null && detailManager.isPaid() && info.getTrailflag() == 2 && !detailManager.isBought()) {
                holder.flagView.setTextColor(getResources().getColor(R.color.theme_bg_color));
                holder.flagView.setBackgroundResource(R.drawable.course_flag_frame1);
                holder.flagView.setText(R.string.course_type_trail);
                return true;
            } else {
                return false;
            }

        }

        /**
         * Study states 1, 2 and 3 map to dot images 3, 2 and 1; any other state keeps the image
         * set on the first line.
         */
        private void updateDot(ClassViewHolder holder, int studyState) {
            holder.dotView.setImageResource(R.drawable.course_item_dot_3);
            if (studyState == 1) {
                holder.dotView.setImageResource(R.drawable.course_item_dot_3);
            } else if (studyState == 2) {
                holder.dotView.setImageResource(R.drawable.course_item_dot_2);
            } else if (studyState == 3) {
                holder.dotView.setImageResource(R.drawable.course_item_dot_1);
            }
        }

        /**
         * Only the first class of a chapter carries the chapter heading, built from the sort order
         * as a Chinese numeral plus the title. The top_view spacer shows above every heading
         * except chapter 1's and is hidden on all other rows.
         */
        private void updateChapterLabel(ClassViewHolder holder, Lesson chapter, int currentItemIndex) {
            if (currentItemIndex == 0) {
                holder.labelView.setVisibility(View.VISIBLE);
                String chapterLabel = ValidationUtils.toChineseNumber(chapter.getSortOrder()) + "、 " + chapter.getTitle();
                holder.labelView.setText(chapterLabel);

                if (chapter.getSortOrder() == 1) {
                    holder.rootView.findViewById(R.id.top_view).setVisibility(View.GONE);
                } else {
                    holder.rootView.findViewById(R.id.top_view).setVisibility(View.VISIBLE);
                }
            } else {
                holder.labelView.setVisibility(View.GONE);
                holder.rootView.findViewById(R.id.top_view).setVisibility(View.GONE);
            }
        }

        /**
         * Timeline connectors: both start visible, then the first class hides its top line and the
         * last hides its bottom line; a one-class chapter hides both. In a 3-class chapter, index
         * 0 loses the top, index 2 the bottom, and index 1 keeps both.
         */
        private void updateLines(ClassViewHolder holder, int currentItemIndex, int totalItemCount) {
            holder.topLine.setVisibility(View.VISIBLE);
            holder.bottomLine.setVisibility(View.VISIBLE);

            if (totalItemCount == 1) {
                // 只有一个
                holder.topLine.setVisibility(View.INVISIBLE);
                holder.bottomLine.setVisibility(View.INVISIBLE);

            } else {
                if (currentItemIndex == 0) {
                    holder.topLine.setVisibility(View.INVISIBLE);

                } else if (currentItemIndex == totalItemCount - 1) {
                    holder.bottomLine.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private ClassListAdapter classAdapter;
    private ListView listView;
    private View topBarContainer;
    /**
     * Null until the catalog loads; set in handleSuccess and read by the adapter, the header click
     * and the selection methods.
     */
    private ArrayList<ClassInfo> classList;

    /**
     * Position in classList of the highlighted class; -1 means no row is highlighted.
     */
    private int selectedIndex = -1;

    //定时器
    private long countdownMillis;
    /**
     * Posts message 3 once a second while a countdown runs; countdownMillis above holds the
     * remaining time, set by updateTopBar and reduced by each tick.
     */
    private TimerHandler timerHandler = new TimerHandler(this);


    /**
     * Holds the fragment weakly and drops messages once it is gone or no longer added, so a
     * pending tick does not write to a removed fragment's views.
     */
    private class TimerHandler extends android.os.Handler {
        private WeakReference<Fragment> fragmentRef = null;

        public TimerHandler(Fragment mFragment) {
            fragmentRef = new WeakReference<Fragment>(mFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Fragment parent = fragmentRef.get();
            if (parent == null || !parent.isAdded()) return;
            if (msg.what == 3) {
                // Each tick subtracts one second, and queued message 3 is removed before reposting
                // so at most one tick stays pending. E.g. 2500 ms left becomes 1500, then 500,
                // then -500, at which point the header switches to the in-progress texts and the
                // list is refreshed.
                countdownMillis = countdownMillis - 1000L;
                if (countdownMillis >0) {
                    removeMessages(3);
                    updateCountdown(countdownMillis);
                    timerHandler.sendEmptyMessageDelayed(3, 1000);
                } else {
                    removeMessages(3);
                    liveFlagView.setText(R.string.course_status_ing2);
                    liveTimeView.setText(R.string.course_status_ing);
                    if (classAdapter != null) {
                        classAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Header and footer are added before the adapter is set; loading starts only when
        // arguments exist, with the course id and sid longs sent as decimal strings along with the
        // session id.
        View view = inflater.inflate(R.layout.fragment_course_content, null);
        listView = (ListView) view.findViewById(R.id.courese_list_lv);
        initHeaderAndFooter();
        classAdapter = new ClassListAdapter();
        listView.setAdapter(classAdapter);

        Bundle args = getArguments();
        if (args != null) {
            String sid = args.getLong("BUNDLE_KEY_SID") + "";
            String courseId = args.getLong("BUNDLE_KEY_COURSEID") + "";
            String uid = IkkApp.getInstance().getSessionId() + "";
            loadClasses(uid, sid, courseId);
        }
        // The page event is logged only while a network connection is available.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            SkeletonHelper.logEvent(getActivity(), "课程目录");
        }
        return view;
    }

    /**
     * Adds a blank 50 dp footer below the last row and a header holding the next-class bar. The
     * header is added as not selectable and sits at list position 0, which is why selection code
     * adds 1 to classList indexes.
     */
    private void initHeaderAndFooter() {
        TextView footerTextView = new TextView(getActivity());
        footerTextView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DimensionUtil.dpToPx(50)));
        listView.addFooterView(footerTextView);

        View header = View.inflate(getActivity(), R.layout.v2_sub_course_info_class_list_top_bar, null);
        topBarContainer = header.findViewById(R.id.course_class_list_top_container);

        liveLabelView = (TextView) header.findViewById(R.id.course_live_lable_tv);
        liveNumView = (TextView) header.findViewById(R.id.course_live_num_tv);
        liveFlagView = (TextView) header.findViewById(R.id.course_live_flag_tv);
        liveTimeView = (TextView) header.findViewById(R.id.course_live_time_tv);

        listView.addHeaderView(header, null, false);
    }

    /**
     * Redraws all rows; does nothing before onCreateView has created the adapter.
     */
    public void refreshAdapter() {
        if (classAdapter != null) {
            classAdapter.notifyDataSetChanged();
        }
    }

    public void loadClasses(String uid, String sid, String courseId) {
        Logger.debug(TAG, uid + "," + sid + "," + courseId);
        // Both callbacks receive the fragment from WeakResponseHandler and forward to the handle
        // methods below.
        ApiService.getCourseCatalog(new WeakResponseHandler<ContentsFragment>(this) {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable, ContentsFragment contentsFragment) {
                handleFailure(statusCode, headers, responseString, throwable, contentsFragment);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString, ContentsFragment contentsFragment) {
                handleSuccess(statusCode, headers, responseString, contentsFragment);
            }

            // On failure the activity is only asked to show its load error.
            public void handleFailure(int statusCode, Header[] headers, String responseString, Throwable throwable, ContentsFragment contentsFragment) {
                CourseView activity = (CourseView) contentsFragment.getActivity();
                activity.showLoadError();
            }

            public void handleSuccess(int statusCode, Header[] headers, String responseString, ContentsFragment contentsFragment) {
                CourseView activity = (CourseView) contentsFragment.getActivity();
                CourseDetailManager detailManager = activity.getDetailManager();
                // Any exception while parsing, passing the list on or filling the header ends in
                // the activity's load error.
                try {
                    ArrayList<ClassInfo> classList = detailManager.parseClassList(responseString);
                    ContentsFragment.this.classList = classList;
                    activity.showClasses((List<ClassInfo>) classList);
                    // The next scheduled class fills the header with its chapter sort order and
                    // 1-based position; with none, updateTopBar is given null and hides the bar.
                    ClassInfo liveClass = detailManager.getNextPrelectClass();
                    if (liveClass != null) {
                        Lesson step = detailManager.getStep(liveClass.getStepId());
                        contentsFragment.updateTopBar(liveClass, step.getSortOrder(), step.getItems().indexOf(liveClass) + 1);
                    } else {
                        contentsFragment.updateTopBar(null, 0, 0);
                    }

                    contentsFragment.classAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.showLoadError();
                }
            }
        }, uid, sid, courseId);
    }

    /**
     * The header is hidden when there is no class or no loaded list. Status 2 shows the
     * in-progress texts at once; otherwise the time left until the start decides what is shown.
     */
    private void updateTopBar(final ClassInfo info, int sortOrder, int index) {
        if (info == null || classList == null || classList.size() == 0) {
            topBarContainer.setVisibility(View.GONE);
            return;
        }
        // Tapping the header selects the class by its index in classList, under the same
        // canEnterClass check as a row tap.
        topBarContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int indexOf = classList.indexOf(info);
                selectClassAt(indexOf);
            }
        });
        topBarContainer.setVisibility(View.VISIBLE);
        if (info.getPrelectstatus() == 2) {
            liveTimeView.setText(R.string.course_status_ing);
            liveFlagView.setText(R.string.course_status_ing2);
            liveLabelView.setText(info.getClassname());

        } else {
            long startTime = info.getPrelectstarttime() * 1000L;
            long now = System.currentTimeMillis();
            long diff = startTime - now;
            // More than 24 hours (86400000 ms) away shows the day; more than 40 minutes (2400000
            // ms) shows HH:mm; within 40 minutes a countdown starts. E.g. a start 30 minutes away
            // sets countdownMillis to 1800000 and posts the first tick a second later.
            if (diff > 0) {
                if (diff > 86400000L) {
                    liveFlagView.setText(getString(R.string.course_state_will_play));
                    setDateText(liveTimeView, startTime);

                } else if (diff > 2400000L) {
                    liveFlagView.setText(getString(R.string.course_state_will_play));
                    liveTimeView.setText(DateUtil.formatDate(startTime, "HH:mm"));

                } else {
                    countdownMillis = diff;
                    updateCountdown(countdownMillis);
                    liveTimeView.setText(DateUtil.formatDate(startTime, "HH:mm"));
                    timerHandler.sendEmptyMessageDelayed(3, 1000);
                }

            } else {
                // A start time already reached is shown with the in-progress texts.
                liveTimeView.setText(R.string.course_status_ing);
                liveFlagView.setText(R.string.course_status_ing2);
            }

            // Same "chapter-position" number format as the rows.
            String chapterClassNum = sortOrder + "-" + index;
            liveNumView.setText(chapterClassNum);
            liveLabelView.setText(info.getClassname());
        }
    }

    /**
     * A time on the current day shows as HH:mm; any other day shows month and day, adding 1
     * because Calendar.MONTH counts from 0, so 5 March gives 3月5日.
     */
    private void setDateText(TextView textView, long startMillis) {
        if (DateUtil.isSameDay(startMillis)) {
            textView.setText(DateUtil.formatDate(startMillis, "HH:mm"));
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startMillis);
            String startDate = (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日";
            textView.setText(startDate);
        }

    }

    /**
     * Splits milliseconds into whole minutes and leftover seconds, each padded to two digits:
     * 125000 ms gives minute 2 and second 5, shown as 02 and 05.
     */
    private void updateCountdown(long countdownMillis) {
        long minute = countdownMillis / 1000 / 60;
        long second = (countdownMillis - minute * 60 * 1000) / 1000;
        Logger.debug(TAG, minute + "," + second);
        String minuteText = minute < 10 ? "0" + minute : (minute + "");
        String secondText = second < 10 ? "0" + second : (second + "");
        liveFlagView.setText(getString(R.string.course_play_countdown_time, minuteText, secondText));
    }

    /**
     * Selection takes effect only when the activity's canEnterClass allows the class; setSelection
     * adds 1 because the header holds list position 0.
     */
    private void selectClassAt(int index) {
        final ClassInfo info = classList.get(index);
        CourseView activity = (CourseView) getActivity();
        if (activity.canEnterClass(info)) {
            selectedIndex = index;
            classAdapter.notifyDataSetChanged();
            listView.setSelection(index + 1);

        }
    }


    @Override
    protected boolean statisLive() {
        return false;
    }

    /**
     * Highlights and scrolls to a class chosen elsewhere; a class not found in classList is
     * ignored. Expects the catalog to be loaded before it is called.
     */
    public void setSelectedClass(ClassInfo classInfo) {
        int indexOfClass = classList.indexOf(classInfo);
        if (indexOfClass != -1) {
            selectedIndex = indexOfClass;
            classAdapter.notifyDataSetChanged();
            listView.setSelection(indexOfClass + 1);
        }
    }
}
