/*
 * Shows the details of an offline course: name, time span, intro and a list of locations, of which
 * only the first two show until the user expands the list. start packs a ClassInfo and an sid into
 * arguments and opens this fragment through SimpleBackActivity. initViews reads those arguments
 * back, builds one location row per entry, then requests the class details from the server, whose
 * reply can replace the intro text. expanded and locations are shared between initViews, the
 * toggle listener and updateLocationVisibility.
 */
package com.zenronex.ikk.activity.course;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.SimpleBackActivity;
import com.zenronex.ikk.activity.abase.ToolBarFragment;
import com.zenronex.ikk.api.ApiServiceHolder;
import com.zenronex.ikk.api.WeakResponseHandler;
import com.zenronex.ikk.bean.ClassInfo;
import com.zenronex.ikk.bean.Title;
import com.zenronex.ikk.utils.DateUtil;
import com.zenronex.ikk.utils.Logger;
import com.zenronex.ikk.view.custom.OfflineLocationContainer;

import java.util.ArrayList;

import org.apache.http.Header;

public class OfflineCourseFragment extends ToolBarFragment {
    protected final static String TAG = "OfflineCourseFragment";
    private LinearLayout locationContainer;
    private TextView moreArrow;
    private View moreLayout;
    private TextView nameText;
    private TextView timeText;
    private TextView introText;

    /**
     * True when rows past the second are shown; reset to false each time initViews runs.
     */
    private boolean expanded;
    private ArrayList<String> locations;
    public static String EXTRA_COURSE_NAME = "OFFLINE_COURSE_NAME";
    public static String EXTRA_COURSE_TIME = "OFFLINE_COURSE_TIME";
    public static String EXTRA_COURSE_DURATION = "OFFLINE_COURSE_DURATION";
    public static String EXTRA_LOCATION_LIST = "OFFLINE_COURSE_LOCATION_LIST";
    public static String EXTRA_COURSE_INTRO = "OFFLINE_COURSE_INTRO";

    public static String EXTRA_CLASS_ID = "OFFLINE_COURSE_CLASSID";
    public static String EXTRA_SID = "OFFLINE_COURSE_SID";

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.activity_offline_course, null);
        initViews(view);
        return view;
    }

    /**
     * ClassInfo times are in seconds and are stored in milliseconds. 1000L makes the product a
     * long, so for example 3,000,000 s becomes 3,000,000,000 ms without passing through the int
     * range.
     */
    public static void start(Context activity, ClassInfo classInfo, long sid) {
        ArrayList<String> locations = new ArrayList<>();
        // Only each location's full title is passed on, in list order, which is the row order
        // shown later.
        for (Title loc : classInfo.getOffLineList()) {
            locations.add(loc.getFullTitle());
        }
        Bundle data = new Bundle();
        data.putLong(EXTRA_CLASS_ID, classInfo.getCid());
        data.putLong(EXTRA_SID, sid);
        data.putString(EXTRA_COURSE_INTRO, classInfo.getBrief());
        data.putString(EXTRA_COURSE_NAME, classInfo.getClassname());
        data.putLong(EXTRA_COURSE_TIME, classInfo.getPrelectstarttime() * 1000L);
        data.putLong(EXTRA_COURSE_DURATION, classInfo.getPrelecttimelength() * 1000L);
        data.putStringArrayList(EXTRA_LOCATION_LIST, locations);
        SimpleBackActivity.start(activity, data, null, OfflineCourseFragment.class);
    }

    protected void initViews(View view) {
        setActionBarTitle(R.string.offline_course_detail);

        locationContainer = (LinearLayout) view.findViewById(R.id.ll_location_containner);
        moreArrow = (TextView) view.findViewById(R.id.tv_location_more);
        moreLayout = view.findViewById(R.id.rl_location_more);
        nameText = (TextView) view.findViewById(R.id.tv_offline_course_name);
        timeText = (TextView) view.findViewById(R.id.tv_offline_time);
        introText = (TextView) view.findViewById(R.id.tv_offline_course_intro);

        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow shows the state after the toggle: collapsing sets it to down, and
                // expanding sets it to up.
                if (expanded) {
                    moreArrow.setBackgroundResource(R.drawable.arrow_down);
                } else {
                    moreArrow.setBackgroundResource(R.drawable.arrow_up);
                }
                expanded = !expanded;
                updateLocationVisibility();
            }
        });

        // 显示地址信息等
        Bundle data = getArguments();
        // The arguments are expected to be the ones built by start; a missing duration or time
        // reads as 0.
        String intro = data.getString(EXTRA_COURSE_INTRO);
        long duration = data.getLong(EXTRA_COURSE_DURATION, 0);
        String name = data.getString(EXTRA_COURSE_NAME);
        long time = data.getLong(EXTRA_COURSE_TIME, 0);

        long classId = data.getLong(EXTRA_CLASS_ID);
        long sid = data.getLong(EXTRA_SID);
        if (locations != null) {
            locations.clear();
        }
        // Copied into a new list, so later changes to locations don't reach the list held in the
        // Bundle.
        locations = new ArrayList<>(data.getStringArrayList(EXTRA_LOCATION_LIST));

        nameText.setText(name);
        String timeStart = DateUtil.formatDate(time, getActivity().getString(R.string.pattern_offline_course_start));
        // The end is start plus duration, in its own pattern, appended to the start text, whose
        // pattern ends with the separator.
        String timeEnd = DateUtil.formatDate(time + duration, getActivity().getString(R.string.pattern2));
        timeText.setText(timeStart + timeEnd);

        introText.setText(intro);
        // The toggle is shown only with more than two locations, since the first two rows always
        // stay visible.
        if (locations.size() <= 2) {
            moreLayout.setVisibility(View.GONE);
        } else {
            moreLayout.setVisibility(View.VISIBLE);
        }

        // Rows are rebuilt in the same order as locations. updateLocationVisibility reads child i
        // as location i, so it must run after the rows exist.
        locationContainer.removeAllViews();
        for (String text : locations) {
            OfflineLocationContainer locationView = new OfflineLocationContainer(getActivity());
            locationView.setLocation(text);
            locationContainer.addView(locationView);
        }
        // Every run starts collapsed with a down arrow, whatever state an earlier run left.
        moreArrow.setBackgroundResource(R.drawable.arrow_down);
        expanded = false;
        updateLocationVisibility();

        // Fetches class details by sid, class id and the cached session id. On a result of 10000
        // the server's text replaces the intro from the bundle; failures and parse errors are only
        // logged and leave the intro as it is.
        ApiServiceHolder.ApiService.getClassDetails(new WeakResponseHandler(this) {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error, Object fragment) {
                showLoadError(statusCode, headers, responseBody, error, (Fragment) fragment);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody, Object fragment) {
                parseClassInfo(statusCode, headers, responseBody, (Fragment) fragment);
            }

            public void showLoadError(int statusCode, Header[] headers, String responseBody, Throwable error, Fragment fragment) {

                Logger.error(TAG, "获取classInfo失败：" + responseBody + ":" + error.toString());
            }

            public void parseClassInfo(int statusCode, Header[] headers, String responseBody, Fragment fragment) {
                try {
                    JSONObject json = JSONObject.parseObject(responseBody);
                    int result = json.getIntValue("result");
                    if (result == 10000) {
                        JSONObject data = json.getJSONObject("data");
                        String briefInfo = data.getString("biref");
                        introText.setText(briefInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error(TAG, "解析ClassInfo失败：" + responseBody);
                }
            }
        }, sid, classId, IkkApp.initCache().getSessionId());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Styles and hides rows by index. Row 0 gets the icon and no divider, and every later row gets
     * a divider and no icon. Rows 0 and 1 always show and the rest only when expanded: with four
     * locations collapsed, rows 2 and 3 are gone, and expanding shows all four.
     */
    private void updateLocationVisibility() {
        for (int i = 0; i < locations.size(); i++) {
            OfflineLocationContainer containerView = (OfflineLocationContainer) locationContainer.getChildAt(i);
            if (i == 0) {
                containerView.showIcon(true);
                containerView.showDevider(false);
            } else {
                containerView.showIcon(false);
                containerView.showDevider(true);
            }

            if (i < 2) {
                containerView.setVisibility(View.VISIBLE);
            } else {
                if (!expanded) {
                    containerView.setVisibility(View.GONE);
                } else {
                    containerView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
