/*
 * Scroll view that lowers a header image when the content is pulled down at the top, and springs
 * it back on release. setScrollHeadView must be called first; without a header, touches go
 * straight to ScrollView. During a drag, the header's top margin follows one third of the finger
 * travel. On release, a Scroller runs from zero to the pulled distance, and computeScroll turns
 * its current value into a margin moving back toward the resting one. isMove keeps the drag and
 * the spring-back from writing the margin at the same time.
 */
package com.zenronex.ikk.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.zenronex.ikk.AppConfig;

public class MyScrollView extends ScrollView
{

    private ImageView scroolHead;// 背景图片
    private LinearLayout.LayoutParams headViewLP;// 背景图片的布局参数
    private Scroller mScroller;// 动画
    private boolean isMove;// 是否移动中
    private int tempTopMargin = 0;// 缓冲头部上边距
    private int topMargin = 0;// 头部上边距
    private int startY = 0;
    private int currentY = 0;

    public MyScrollView(Context context)
    {
        super(context);
        mScroller = new Scroller(context, new LinearInterpolator());
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mScroller = new Scroller(context, new LinearInterpolator());
    }

    public MyScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mScroller = new Scroller(context, new LinearInterpolator());
    }

    /**
     * 设置下拉头显示图
     * 
     * @param imageView
     */
    public void setScrollHeadView(ImageView imageView)
    {
        if (imageView != null)
        {
            // The cast needs the image to sit in a LinearLayout; other layout params cause a
            // ClassCastException here.
            headViewLP = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            headViewLP.weight = AppConfig.screenWidth;
            headViewLP.height = AppConfig.screenWidth;
            // The header becomes a square of screen width, pushed up by half its height, so only
            // its lower half shows at rest. For example, a width of 1080 gives topMargin -540.
            // tempTopMargin starts at the same value, so a release without a drag moves nothing.
            tempTopMargin = topMargin = -(AppConfig.screenWidth / 2);
            headViewLP.topMargin = topMargin;
            imageView.setLayoutParams(headViewLP);
            this.scroolHead = imageView;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // 无背景图，则不做任何动作
        if (scroolHead == null)
        {
            return super.onTouchEvent(ev);
        }

        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN: // 按下
                // Only the press position is recorded; ACTION_MOVE measures the drag distance from
                // it.
                startY = (int) ev.getY();
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: // 手指离开

                if (isMove)
                {
                    isMove = false;
                    // disY is how far the header was pulled past its resting margin, and the
                    // duration scales it against the resting offset. With topMargin -540 and
                    // tempTopMargin -360, disY is 180 and the duration is (180 / 540) * 350 = 116
                    // ms.
                    int disY = tempTopMargin - topMargin;
                    int duration = (int) (((float) disY / -topMargin) * 350);
                    mScroller.startScroll(0, 0, 0, disY, duration);
                }
                break;

            case MotionEvent.ACTION_MOVE: // 滑动
                currentY = (int) ev.getY();
                // 当scrollview自定义图片顶边小于0(刷新头出现时)且整个ScrollView被下拉时。刷新头一直保持居顶
                // 当scrollview滚动至顶部且当前ScrollView还被下拉时，背景图跟ScrollView一起下移
                if (scroolHead.getTop() <= -5 && getScrollY() <= 0)
                {
                    // Stopping any running spring-back lets the drag take over the margin at once.
                    mScroller.forceFinished(true);
                    isMove = true;
                    int disY = currentY - startY;

                    // Dividing by 3 damps the pull, so a 300 px drag lowers the margin by 100 px.
                    tempTopMargin = topMargin + (disY / 3);
                    headViewLP.topMargin = tempTopMargin;
                    scroolHead.setLayoutParams(headViewLP);
                }
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll()
    {
        // 拖动中不处理回弹
        if (isMove)
        {
            return;
        }

        // 先判断mScroller滚动是否完成
        if (mScroller.computeScrollOffset())
        {

            // 按回弹进度更新头部上边距，不超过初始边距
            int CurrY = mScroller.getCurrY();
            // The scroller runs from 0 to disY, so subtracting its value from the pulled margin
            // walks the margin back toward rest. The check below keeps it from passing topMargin.
            int disY = tempTopMargin - CurrY;
            int temp = disY;
            if (disY < topMargin)
            {
                temp = topMargin;
            }
            headViewLP.topMargin = temp;
            scroolHead.setLayoutParams(headViewLP);

            // 必须调用该方法，否则不一定能看到滚动效果
            invalidate();
        }
    }
}
