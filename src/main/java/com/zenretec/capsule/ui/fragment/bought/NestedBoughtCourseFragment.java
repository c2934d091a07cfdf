/*
 * Shows the same H5 tab as its parent, but with its own layout, page tag and report time, plus
 * setWebVisible to toggle pull-to-refresh. Its onViewCreated first runs the parent's, which
 * installs the parent's scroll listener. Through dynamic dispatch, the parent's call then reaches
 * this class's onVisibilityChanged before nestedPageTag has been read. This class then installs
 * its own listener and reports again. Its onVisibilityChanged ORs in its own Timestamps check and
 * passes the result to the parent's, which applies its own gate and check.
 */
package com.zenretec.capsule.ui.fragment.bought;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.zenronex.ikk.R;
import com.zenretec.capsule.base.H5Fragment;
import com.zenretec.capsule.base.floating.FloatingPlayerViewV2;
import com.zenretec.capsule.common.Timestamps;

/**
 * 我已报名内层tab的子页面
 */
public class NestedBoughtCourseFragment extends BoughtCourseFragment {

    public static String nestedXiaoKeTag = "bought_fragment_xiao_ke";
    public static String nestedOpenClassTag = "bought_fragment_open_class";
    private String nestedPageTag;
    private long nestedLastReportTime;

    @Override
    protected int getLayoutId() {
        return R.layout.xk_fragment_h5_tab;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls this class's private readArguments, not the parent's, and both install the same
        // 30-pixel scroll rule through setScrollListener.
        readArguments();
        Bundle args = getArguments();
        if(args != null){
            nestedPageTag = args.getString("bundle_key_h5_page_tag");
        }
        // nestedPageTag is set by now, so the tag-specific branch applies, whereas the call made
        // from super.onViewCreated took the else branch.
        onVisibilityChanged(false);
    }
    public void setWebVisible(boolean visible) {
        if (refreshLayout != null) {
            // Only changes whether pull-to-refresh is allowed, and does nothing while
            // refreshLayout is null.
            refreshLayout.setAllowRefresh(visible);
        }
    }

    private void readArguments(){
        setScrollListener(new H5Fragment.ScrollListener() {
            int scrollThreshold=30;
            @Override
            public void onScrolled(int sx, int sy, int dx, int dy) {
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
        if(nestedOpenClassTag.equals(nestedPageTag)){
            v|= Timestamps.ResumeTime.time>nestedLastReportTime;
        }else if(nestedXiaoKeTag.equals(nestedPageTag)){
            v|= Timestamps.ClickTime.time>nestedLastReportTime;
        }else{
            v|= Timestamps.ResumeTime.time>nestedLastReportTime;
            v|= Timestamps.ClickTime.time>nestedLastReportTime;
        }

        // The parent repeats the gate and ORs in its own check against lastReportTime, so there v
        // can only stay true or become true.
        super.onVisibilityChanged(v);
        nestedLastReportTime= System.currentTimeMillis();
    }


}
