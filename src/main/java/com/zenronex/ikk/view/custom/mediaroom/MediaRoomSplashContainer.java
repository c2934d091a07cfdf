/*
 * Cover layout shown over the media room, with a waiting background, a title line and a hint line
 * that show either fixed messages or when a class starts. showClassStartTime compares the start
 * time with the current time in milliseconds. It shows the full date for another day, a today
 * label with the time when the start is an hour or more away, and otherwise a minute countdown.
 * The Handler refreshes the countdown every ten seconds on the thread that created the view. Every
 * method that replaces the hint, and hiding the view, removes pending refresh messages, so a
 * countdown cannot overwrite newer text.
 */
package com.zenronex.ikk.view.custom.mediaroom;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenronex.ikk.R;
import com.zenronex.ikk.utils.BitmapUtils;
import com.zenronex.ikk.utils.DateUtil;
import com.zenronex.ikk.utils.ValidationUtils;

import java.util.Calendar;

/**
 * 
 * 封面容器，封装一些涉及UI的操作
 *
 */
public class MediaRoomSplashContainer extends RelativeLayout{
    
    /**
     * The what code for countdown ticks; the literal 0 used when sending them matches it, so
     * removeMessages cancels them.
     */
    private static final int UPDATE_START_TIME = 0;

    private TextView mHint;
    private TextView mHintTitle;
    private long mStartTime;

    /**
     * Set through setOnlineType; the value 3 makes a passed start time show the live-closed
     * message instead of an empty hint.
     */
    private int mOnlineType;

    private String mClassHint;

    /**
     * Templates whose TIME placeholder is replaced before the result is rendered as HTML.
     */
    private String mHintOffsetMinutes;

    private String mHintOffsetDay;

    public MediaRoomSplashContainer (Context context) {
        super(context);
        setupView();
    }
    
    public MediaRoomSplashContainer (Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }
    
    public MediaRoomSplashContainer (Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        setupView();
    }
    private void setupView() {
        
        mClassHint = getResources().getString(R.string.online_class_hint);
        mHintOffsetMinutes = getResources().getString(R.string.online_class_offset_minutes);
        mHintOffsetDay = getResources().getString(R.string.online_class_offset_day);
        
        inflate(getContext(), R.layout.media_room_splash_container, this);
        
        BitmapDrawable bd = BitmapUtils.getBitmapDrawable(getResources(), R.drawable.player_video_wating_bg);
        ((ImageView)findViewById(R.id.media_room_wating_bg)).setImageDrawable(bd);
        mHintTitle = (TextView) findViewById(R.id.media_room_info_course_name);
        mHint = (TextView) findViewById(R.id.media_room_info_hint);
    }
    
    /**
     * Each tick recomputes the time left. At or past the start, it ends the countdown; under one
     * hour, it schedules the next tick 10,000 ms later and shows the minutes. At an hour or more,
     * it stops without changing the text.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            if(msg.what == UPDATE_START_TIME) {
                long mOffset = mStartTime - System.currentTimeMillis();
                
                if(mOffset <= 0) {
                    if(mOnlineType == 3) {
                        //直播时间结束提示直播关闭
                        showLiveClose();
                    }else {
                        //普通课程清除提示
                        mHint.setText("");
                    }
                    return;
                }
                
                if(mOffset > 0 && mOffset < 60*60*1000) {
                    mHandler.sendEmptyMessageDelayed(0, 10000);
                    setOffsetTime(mOffset);
                }else return;
            };
        };
    };
    
    /**
     * 设置提示信息
     */
    public void setHint(String hint) {
        // Cancels the countdown first, so a pending tick cannot replace this hint.
        mHandler.removeMessages(UPDATE_START_TIME);
        mHintTitle.setText("");
        mHint.setText(hint);
    }
    
    public void setOnlineType(int type) {
        mOnlineType = type;
    }
    
    public void showLiveClose() {
        mHandler.removeMessages(UPDATE_START_TIME);
        mHintTitle.setText("稍等片刻,直播再来...");
        mHint.setText("直播关闭，请您耐心等待");
    }
    
    public void showLiveError() {
        mHandler.removeMessages(UPDATE_START_TIME);
        mHintTitle.setText("稍等片刻,直播再来...");
        mHint.setText("直播信号中断，请您耐心等待");
    }
    
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Hiding stops the countdown; showing the view again does not restart it, which takes
        // another showClassStartTime call.
        if(visibility != VISIBLE) {
            mHandler.removeMessages(UPDATE_START_TIME);
        }
    }
    
    /**
     * Year, month and day of the start are compared with now to choose between same-day and
     * other-day text.
     */
    public void showClassStartTime(long startTime) {
        
        mStartTime = startTime;
        
        //移除时间更新handler
        mHandler.removeMessages(UPDATE_START_TIME);
        mHintTitle.setText(mClassHint);
        
        DateUtil.formatDate(startTime * 1000, "yyyy年MM月dd日 HH:mm");
        
        Calendar temp = Calendar.getInstance();
        temp.setTimeInMillis(startTime);
        
        Calendar cur = Calendar.getInstance();
        boolean sameYear = temp.get(Calendar.YEAR) == cur.get(Calendar.YEAR);
        boolean sameMonth = temp.get(Calendar.MONTH) == cur.get(Calendar.MONTH);
        boolean sameDay = temp.get(Calendar.DAY_OF_MONTH) == cur.get(Calendar.DAY_OF_MONTH);
        
        if(sameYear && sameMonth && sameDay) {
            
            long mOffset = mStartTime - System.currentTimeMillis();
            
            // Whole minutes left; less than a full minute, e.g. 30,000 ms, counts as already
            // started.
            if(mOffset/1000/60 <= 0) {
                if(mOnlineType == 3)
                    showLiveClose();
                else
                    mHint.setText("");
            }else if(mOffset > 0 && mOffset < 60*60*1000) {
                
                // Runs the first tick immediately, and the tick then reschedules itself.
                mHandler.sendEmptyMessage(0);
            }else {
                String d = DateUtil.formatDate(startTime, "HH:mm");
                String timeStr2 = ValidationUtils.replaceAllInOrder(mHintOffsetDay, new String[]{"TIME"}, new String[]{"今天  "+d});
                mHint.setText(Html.fromHtml(timeStr2));
            }
        }else {
            
            String timeStr = DateUtil.formatDate(startTime, "yyyy年MM月dd日 HH:mm");
            String timeStr2 = ValidationUtils.replaceAllInOrder(mHintOffsetDay, new String[]{"TIME"}, new String[]{timeStr});
            mHint.setText(Html.fromHtml(timeStr2));
        }
    }
    
    public void removeUpdateHandler(){
        mHandler.removeMessages(UPDATE_START_TIME);
    }
    private void setOffsetTime(long mOffset) {
        // Adds one to the truncated minute count, e.g. 90,000 ms shows 2 and 59,000 ms shows 1.
        int minutesOffset = (int) (mOffset/1000/60 + 1);
        String timeStr = ValidationUtils.replaceAllInOrder(mHintOffsetMinutes, new String[]{"TIME"}, new String[]{minutesOffset+""});
        mHint.setText(Html.fromHtml(timeStr));
    }
}
