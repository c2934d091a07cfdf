/*
 * Hosts a subclass's content in a container that can fill the screen or shrink to a corner small
 * window, with switcher, hide and show buttons laid over it. onCreateView inflates the frame, gets
 * the content from createContentView and routes all three buttons to onClick. showFullScreen and
 * showSmallWindow resize the view given to setScreenView, which must be set before either runs,
 * and subclasses react through the onSmallWindowHide and onSmallWindowShow hooks.
 * onConfigurationChanged resizes the small window for the orientation and stores the orientation
 * that onClick reads.
 */
package com.zenronex.ikk.mediaroom.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenronex.ikk.R;
import com.zenronex.ikk.stat.SkeletonHelper;
import com.zenronex.ikk.mediaroom.listener.ScreenSwitchListener;
import com.zenronex.ikk.utils.DimensionUtil;

/**
 * 提供双屏切换功能的Fragment基类
 */

public abstract class AbsRoomScreenSwitchableFragment extends Fragment implements View.OnClickListener{

    private View switcherView, hideButton, showButton;
    private FrameLayout screenContainer;
    /**
     * Built in initLayoutParams each time the view is created; onConfigurationChanged later
     * resizes smallWindowParams in place, so setting it on the screen view again applies the new
     * size.
     */
    private FrameLayout.LayoutParams smallWindowParams, fullScreenParams;
    /**
     * Supplied through setScreenView; this is the view whose layout params are swapped, not the
     * content inside screenContainer.
     */
    private View screenView;

    private  boolean isSmallWindow = false;
    private ScreenSwitchListener listener;
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The params are rebuilt before any switch, so a new view's small window starts at 150 by
        // 80 dp with no margin until the next configuration change.
        initLayoutParams();
        View root = inflater.inflate(R.layout.fragment_media_room_screen_abs,null);
        switcherView = root.findViewById(R.id.screen_swicher);
        screenContainer = (FrameLayout) root.findViewById(R.id.screen_container);
        hideButton = root.findViewById(R.id.screen_hide);
        showButton = root.findViewById(R.id.screen_show);

        View contentView = createContentView(inflater,container,savedInstanceState);
        screenContainer.addView(contentView,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));

        hideButton.setOnClickListener(this);
        showButton.setOnClickListener(this);
        switcherView.setOnClickListener(this);

        // isSmallWindow is a field and outlives the view, so a fragment recreated while in
        // small-window mode gets its hide button back.
        if (isSmallWindow){
            hideButton.setVisibility(View.VISIBLE);
        }

        return root;
    }

    protected abstract View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    public void setScreenView(View screenView) {
        this.screenView = screenView;
    }

    public void setListener(ScreenSwitchListener listener) {
        this.listener = listener;
    }

    public void showFullScreen(){
        isSmallWindow = false;
        screenView.setLayoutParams(fullScreenParams);
        switcherView.setVisibility(View.GONE);
        hideButton.setVisibility(View.GONE);
        showButton.setVisibility(View.GONE);
        screenContainer.setVisibility(View.VISIBLE);

        if (listener != null){
            listener.onShowFullScreen();
        }
    }

    public void showSmallWindow(){
        isSmallWindow = true;
        switcherView.setVisibility(View.VISIBLE);
        // The screen view is raised before resizing so the small window, anchored bottom-right, is
        // drawn above its siblings.
        screenView.bringToFront();
        screenView.setLayoutParams(smallWindowParams);
        screenView.requestLayout();
        if (hideButton != null){
            hideButton.setVisibility(View.VISIBLE);
        }
    }

    private void initLayoutParams(){
        fullScreenParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        smallWindowParams = new FrameLayout.LayoutParams(DimensionUtil.dpToPx(150f),DimensionUtil.dpToPx(80f));
        smallWindowParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Example: in landscape the window becomes 275 by 150 dp, lifted 55 dp off the bottom; in
        // portrait it returns to 150 by 80 dp with no margin.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            smallWindowParams.height = DimensionUtil.dpToPx(150f);
            smallWindowParams.width = DimensionUtil.dpToPx(275f);
            smallWindowParams.bottomMargin = DimensionUtil.dpToPx(55f);
        }else{
            smallWindowParams.height = DimensionUtil.dpToPx(80f);
            smallWindowParams.width = DimensionUtil.dpToPx(150f);
            smallWindowParams.bottomMargin = 0;
        }

        // Only a view in small-window mode needs the params reapplied; a full-screen view keeps
        // MATCH_PARENT.
        if (isSmallWindow){
            screenView.setLayoutParams(smallWindowParams);
        }

        super.onConfigurationChanged(newConfig);
        // Stored after super for onClick, which calls SkeletonHelper.noopS only while this is
        // portrait; it is portrait until the first change.
        this.orientation = newConfig.orientation;
    }

    @Override public void onClick(View v) {
        switch (v.getId()){
            case R.id.screen_swicher:
                if (orientation == Configuration.ORIENTATION_PORTRAIT){
                    SkeletonHelper.noopS(getActivity(),"竖屏-切换双屏的点击");
                }
                showFullScreen();
                break;
            // Hiding collapses the content container, swaps the hide button for the show button
            // and notifies the listener through onShowSmallWindow; showing reverses the buttons
            // but notifies nothing.
            case R.id.screen_hide:
                if (orientation == Configuration.ORIENTATION_PORTRAIT){
                    SkeletonHelper.noopS(getActivity(),"竖屏-隐藏小窗的点击");
                }
                onSmallWindowHide();
                hideButton.setVisibility(View.GONE);
                showButton.setVisibility(View.VISIBLE);
                screenContainer.setVisibility(View.GONE);
                if (listener != null){
                    listener.onShowSmallWindow();
                }
                break;
            case R.id.screen_show:
                if (orientation == Configuration.ORIENTATION_PORTRAIT){
                    SkeletonHelper.noopS(getActivity(),"竖屏-展开小窗的点击");
                }
                onSmallWindowShow();
                hideButton.setVisibility(View.VISIBLE);
                showButton.setVisibility(View.GONE);
                screenContainer.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * These hooks run before onClick changes the buttons and the container, so an override still
     * sees the old visibility.
     */
    public void onSmallWindowHide(){}
    public void onSmallWindowShow(){}
}
