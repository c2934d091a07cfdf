/*
 * Title bar for the media room that shows a back button, a member-page button, a course title and
 * a member count. Clicks on either button go to a MediaRoomTitleBarListener. The count is kept as
 * a long and written to its label on every change. Showing and dismissing play enter and exit
 * animations, and the exit animation's listener hides the bar when it finishes.
 */
package com.zenronex.ikk.view.custom.mediaroom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenronex.ikk.R;

public class MediaRoomTitleBar extends RelativeLayout implements View.OnClickListener {
    
    /**
     * Receives clicks from the two buttons: exit for the back button, openMemberPage for the
     * member-page button.
     */
    public interface MediaRoomTitleBarListener {
        public void openMemberPage();
        public void exit();
        
    }

    private TextView mTitle;
    private View mBreak;
    private View mMemberPage;
    private MediaRoomTitleBarListener listener;
    private TextView mMemberNum;
    /**
     * Member count shown in mMemberNum; it has no lower bound, so decreasing from 0 shows -1.
     */
    private long mNum;
    private Animation mTitleInAnim;
    private Animation mTitleOutAnim;
    
    public MediaRoomTitleBar (Context context) {
        super(context, null);
        setupView(context);
    }
    
    public MediaRoomTitleBar (Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }
    
    private void setupView(Context context) {
        inflate(context, R.layout.media_room_title_bar, this);
        mBreak = findViewById(R.id.media_room_btn_back);
        mTitle = (TextView) findViewById(R.id.media_room_title_course_name);
        mMemberPage = findViewById(R.id.media_room_btn_member_page);
        mMemberNum = (TextView) findViewById(R.id.media_room_member_num);
        setListener();
        initAnim();
    }
    
    private void initAnim() {
        mTitleInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.media_room_title_container_in);
        mTitleOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.media_room_title_container_out);
        // The bar becomes GONE only when the exit animation ends, so it stays on screen while
        // animating out.
        mTitleOutAnim.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(GONE);
            }
        });
    }
    
    private void setListener() {
        mBreak.setOnClickListener(this);
        mMemberPage.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        // Clicks do nothing until setMediaRoomTitleBarListener has been called.
        if(listener == null) return;
        
        switch (v.getId()) {
            case R.id.media_room_btn_back:
                listener.exit();
                break;
            case R.id.media_room_btn_member_page:
               listener.openMemberPage(); 
                break;
            default:
                break;
        }
    }
    
    public void setOpenMemberBtnEnable(boolean enable) {
        mMemberPage.setEnabled(enable);
    }

    public void setMemberNumVisibilityy(int visibility) {
        mMemberNum.setVisibility(visibility);
    }

    public void decreaseMemberNum() {
        mNum--;
        mMemberNum.setText("" + mNum);
    }

    public void increaseMemberNum() {
        mNum++;
        mMemberNum.setText("" + mNum);
    }

    /**
     * Sets the value that later increaseMemberNum and decreaseMemberNum calls count from.
     */
    public void setMemberNum(long mNum) {
        this.mNum = mNum;
        mMemberNum.setText("" + mNum);
    }
    
    public void setTitle(String title) {
        mTitle.setText(title);
    }
    
    public void addPaddingTop(int dimensionPixelSize) {
        // Repeated calls accumulate, e.g. 10 then +24 gives 34.
        setPadding(getPaddingLeft(), getPaddingTop() + dimensionPixelSize, getPaddingRight(), getPaddingBottom());
    }
    
    public void showTitleBar() {
        // Clears any running animation, such as an exit in progress, before making the bar
        // visible, so it ends up shown and plays the enter animation.
        this.clearAnimation();
        this.setVisibility(VISIBLE);
        this.startAnimation(mTitleInAnim);
    }
    
    public void dimissTitleBar() {
        // Made visible first so the exit animation can be seen even on a hidden bar; the end
        // listener then sets it to GONE.
        this.setVisibility(VISIBLE);
        this.clearAnimation();
        this.startAnimation(mTitleOutAnim);
    }
    
    public void setMediaRoomTitleBarListener (MediaRoomTitleBarListener listener) {
        this.listener = listener;
    }
}
