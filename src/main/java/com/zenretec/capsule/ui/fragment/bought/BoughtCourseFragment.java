/*
 * Shows an H5 page for one bought-course tab, chosen by the page tag in its arguments, and hides
 * or shows the floating player as the page scrolls. onHiddenChanged sets the user-visible hint
 * that gates onVisibilityChanged. That method can also force a visible report when a shared
 * Timestamps value is newer than the last report.
 */
package com.zenretec.capsule.ui.fragment.bought;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.zenretec.capsule.base.H5Fragment;
import com.zenretec.capsule.base.floating.FloatingPlayerViewV2;
import com.zenretec.capsule.common.Timestamps;

public class BoughtCourseFragment extends H5Fragment {
    /**
     * These tag values are passed by PageBoughtFragment in the arguments, and onVisibilityChanged
     * matches them to choose which Timestamps field to compare.
     */
    public static String xiaoKeTag = "bought_fragment_xiao_ke";
    public static String openClassTag = "bought_fragment_open_class";
    private String pageTag2;
    /**
     * Wall-clock milliseconds of the last report that passed the gate; it starts at 0.
     */
    private long lastReportTime;
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        readArguments();
        Bundle args = getArguments();
        if(args != null){
            pageTag2 = args.getString("bundle_key_h5_page_tag");
        }
        // This first report has visible false, but because lastReportTime is still 0, any positive
        // Timestamps time turns it into true.
        onVisibilityChanged(false);
    }
    private void readArguments(){
        setScrollListener(new H5Fragment.ScrollListener() {
            int scrollThreshold=30;
            @Override
            public void onScrolled(int sx, int sy, int dx, int dy) {
                // With sy 100 and dy 40, scrollY is 60 and the player is hidden. With sy 10 and dy
                // 20, it is -10, and since sy is at most 30 the player is shown. Values from 1 to
                // 29 change nothing.
                int scrollY=sy-dy;
                if(scrollY>0){
                    if(scrollY>=scrollThreshold){
                        setFloatingVisible(false);
                    }
                }else if(-scrollY>=scrollThreshold||sy<=30){//向上滚动 或者接近顶部了
                    setFloatingVisible(true);
                }
            }
            private void setFloatingVisible(boolean visible){
                FloatingPlayerViewV2.FloatingViewHelper.sendDisplayBroadcast(getContext(), visible);
            }
        });
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Feeds the gate at the start of onVisibilityChanged, so a hidden tab reports nothing.
        setUserVisibleHint(!hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if(!getUserVisibleHint()){
            return;
        }
        boolean v=visible;
        if(openClassTag.equals(pageTag2)){
            // Example: with lastReportTime 1000 and ResumeTime.time 1500, v becomes true even when
            // visible was false. A null or unknown tag checks both times.
            v|= Timestamps.ResumeTime.time>lastReportTime;
        }else if(xiaoKeTag.equals(pageTag2)){
            v|= Timestamps.ClickTime.time>lastReportTime;
        }else{
            v|= Timestamps.ResumeTime.time>lastReportTime;
            v|= Timestamps.ClickTime.time>lastReportTime;
        }

        super.onVisibilityChanged(v);
        // Stamped after each report that passes the gate, so each newer timestamp forces at most
        // one true.
        lastReportTime= System.currentTimeMillis();
    }


}
