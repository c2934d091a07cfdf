/*
 * Rotates the image either by horizontal finger drags, held between 0 and -270 degrees, or by a
 * background thread that steps the angle by one degree every duration milliseconds. When a drag
 * ends away from a multiple of 90, smoothRotation starts a worker thread that walks the angle one
 * degree every 10 ms to the nearest multiple of 90. Each step is posted to RotationHandler, which
 * applies the rotation on the handler's looper thread and reports it to the
 * OnRotationAngleListener. currentAngle and oldAngle are shared by the touch path and both worker
 * threads, while rotationState and mutex coordinate starting, pausing and stopping the auto
 * thread. init must run before drags can turn anything, because the touch gain stays 0 until then.
 */
package com.zenronex.ikk.view.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

@TargetApi(11)
public class RotationImageView extends ImageView{
	
	/**
	 * init sets this to 90 / (0.8 * screen width in pixels), so dragging across 80% of the width
	 * turns 90 degrees; on a 1080 px wide screen that is 90 / 864, about 0.104 degrees per pixel.
	 */
	private float touch_rotation_factor = 0f;//旋转速度和触摸移动速度的增益因子，越大可以转得越快
	/**
	 * The touch path keeps this in 0..-270; the auto thread keeps decrementing it and wraps it at
	 * -360.
	 */
	float currentAngle;//当前角度
	/**
	 * Last angle applied by touch or smoothing; a move that leaves the angle equal to it applies
	 * no rotation and fires no callback.
	 */
	float oldAngle;
	
	int rotationState;//旋转状态
	static final private int ROTATION_STATE_STOP = 0;//无旋转
	static final private int ROTATION_STATE_START = 1;//自动旋转
	static final private int ROTATION_STATE_PAUSE = 2;//自动旋转暂停
	
	/**
	 * Values the listener can receive as rotatingTo, the nearest multiple of 90.
	 */
	static final public int QUA1 = 0;
	static final public int QUA2 = 90;
	static final public int QUA3 = 180;
	static final public int QUA4 = 270;
	
	/**
	 * Monitor the auto thread waits on while paused; startRotation and stopRotation notify it.
	 */
	Object mutex;
	/**
	 * RotationHandler binds to the looper of the thread that constructs the view, so rotations
	 * posted from the worker threads are applied there.
	 */
	Handler handler;
	/**
	 * Cleared by a touch move so a running smoothRotation loop stops early and sends no completion
	 * message.
	 */
	boolean isSmoothRotating = false;//是否平滑转动到象限位置中
	
    /**
     * Raw X of the previous event, reset after every event so each move adds only the distance
     * since the last one.
     */
    private int previousX = 0; // 上次移动点坐标
    /**
     * Absolute angle at finger down, the base for the turnedAngle reported during the drag.
     */
    private int downAngle = 0;
    
    private boolean isTouchable = false; //是否可触摸
    private boolean isAutoRotation;//是否自动旋转
    
    private static final int SMOOTH_ROTATION_MSG = 0; // 平滑转动消息
    private static final int SMOOTH_ROTATION_COMP_MSG = 1; // 平滑转动完成消息
    
    int duration;//自动旋转间隔
    private OnRotationAngleListener rotatingListener;
    /**
     * A running RotationThread exits once this field no longer refers to it.
     */
    private volatile Thread autoRotationThread;//自动旋转线程

	public RotationImageView(Context context) {
		super(context);
    	handler = new RotationHandler(this);
    	mutex = new Object();
	}

	public RotationImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
    	handler = new RotationHandler(this);
    	mutex = new Object();
	}

	public RotationImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
    	handler = new RotationHandler(this);
    	mutex = new Object();
	}

	/**
	 * rotatingTo rounds the angle to the nearest multiple of 90 by integer division: 130 gives 175
	 * / 90 = 1, so 90, and 136 gives 181 / 90 = 2, so 180.
	 */
	final void rotating(int angle, int turnedAngle, float movDistance, boolean isQuadrant){
		if(this.rotatingListener != null) {
			int rotatingTo = (angle + 45) / 90 * 90; //计算象限
			rotatingListener.rotating(angle, turnedAngle, movDistance,rotatingTo, isQuadrant);	
		}
	}
	
	final void setMyRotation(float rotation){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setRotation(rotation); //setRotation在3.0以上才有效
		} else {
			// Before API 11 each call animates from 0 to the target over 300 ms around the view's
			// centre and keeps the end state.
			RotateAnimation mRotateAnimation = new RotateAnimation(0, rotation, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF, 0.5f);       
			mRotateAnimation.setDuration(300);    
			mRotateAnimation.setFillAfter(true);     
			startAnimation(mRotateAnimation); 
		}
		
	}
    
    /**
     * Example: currentAngle -130 gives absolute 130 and quadrant 90, so the loop counts down 40
     * steps, posting -129 through -90 with arg2 = 1, and then a completion message carrying -90.
     */
    private void smoothRotation(){
    	new Thread(){
    		public void run(){
    			int absoluteAngle = Math.abs((int)currentAngle)%360;
    			int quadrant = (absoluteAngle+45)/90*90; //计算最接近的90度的倍数，即所在象限
    			boolean dir_toPos = false;//true - 角度绝对值增大
    			
    			if (absoluteAngle < quadrant)//小于最近的象限角则增大，否则减小
    				dir_toPos = true;
    			
    			int count = Math.abs(absoluteAngle-quadrant);//计算所需旋转量
    			
    			for (int i = 0;i<count && isSmoothRotating;i++){
    				if (dir_toPos){
    					absoluteAngle++;
    				}else{
    					absoluteAngle--;
    				}
    				//向UI线程发送转动消息
    				Message msg = handler.obtainMessage();
    				msg.what = SMOOTH_ROTATION_MSG; //转动消息
    				// Negated back because the touch range is 0 to -270.
    				msg.arg1 = -absoluteAngle; //旋转角度为负
    				// Passed to the listener as movDistance: -1 while the absolute angle grows, 1
    				// while it shrinks.
    				msg.arg2 = dir_toPos ? -1 : 1;
    				handler.sendMessage(msg);
    				// Keeps the touch state in step, so a new drag continues from the angle
    				// reached so far.
    				currentAngle = oldAngle = -absoluteAngle;
    				SystemClock.sleep(10); //休眠10毫秒，太快不好看
    			}
    			
    			if (isSmoothRotating){
    				Message msg = handler.obtainMessage();
    				msg.what = SMOOTH_ROTATION_COMP_MSG; //转动完成的消息
    				msg.arg1 = (int)currentAngle;
    				handler.sendMessage(msg);
    			}
    			
    		}
    	}.start();
    }
    
    
    /**
     * 初始化
     * @param widthFactor 相对屏幕高度的倍数
     * @param heightFactor 相对前者的倍数
     * @param isTouchable 是否可以触摸
     */
    public void init(float widthFactor,float heightFactor,boolean isTouchable){
    	this.isTouchable = isTouchable;
    	
    	// The cast needs a RelativeLayout parent, and the layout params must already be set.
    	RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.getLayoutParams();
    	DisplayMetrics metric = getResources().getDisplayMetrics();
    	int width = metric.heightPixels; //并不是错误
    	int height = metric.widthPixels;
    	// The square's side is heightPixels * widthFactor * heightFactor; for example 1920 * 0.5 =
    	// 960, times 2 gives 1920.
    	int scaledWidth = (int)(width * widthFactor);
    	lp.height = (int)(scaledWidth * heightFactor);
    	lp.width = lp.height;

    	// With a 1080 px wide screen and a 1920 px side, the side margins are -420 each, which
    	// centres the square by overflowing both edges equally. A top margin of 1920 - 960 places
    	// the square's top 960 px down, and a bottom margin of -960 lets its lower part run off
    	// screen.
    	lp.setMargins(-((lp.width - height) / 2), width - scaledWidth, -((lp.width - height) / 2), -(lp.height - scaledWidth));//居中
    	
    	touch_rotation_factor = 90f / (height * 0.8f); //触摸滑屏时圆滚转的角度增益
    }
    
    /**
     * Must be fed events by the caller; it does nothing unless init enabled touch.
     */
    public void myTouchEvent(MotionEvent event) {
    	if (!isTouchable){
    		return;
    	}
		float dd;
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			//记录开始滑动点
            previousX = (int)event.getRawX();
            downAngle = Math.abs((int)currentAngle);
			break;
			
		case MotionEvent.ACTION_MOVE:
			 isSmoothRotating = false; //触摸移动时停止平滑转动
			 // Dragging right gives a positive dd, which moves the angle toward 0.
			 dd = (event.getRawX()-previousX)*touch_rotation_factor;
			 
	         currentAngle += dd;
	         
	         // Clamped to the range 0 to -270.
	         if(currentAngle > 0)
	        	 currentAngle = 0;
	         if(currentAngle < -269)
	        	 currentAngle = -270;
	         
	         if (oldAngle != currentAngle && currentAngle <= 0 && currentAngle >= -270){
	        	 oldAngle = currentAngle;
	        	 setMyRotation(currentAngle);
	        	 int curAngle = Math.abs((int)currentAngle);
	        	 // turnedAngle is the angle turned since the finger went down.
	        	 this.rotating(curAngle, Math.abs(curAngle - downAngle), dd , false);
	         }
			break;
			
		// UP falls through to CANCEL so both end a drag the same way.
		case MotionEvent.ACTION_UP: //结束时向出入得90的倍数角度转动
		case MotionEvent.ACTION_CANCEL:
			// Already at an end stop, so the listener is told at once with isQuadrant true and
			// movDistance -1, and no smoothing is started.
			if (currentAngle==0f || currentAngle==-270f){
				int curAngle = Math.abs((int)currentAngle);
				this.rotating(curAngle, Math.abs(curAngle-downAngle), -1, true);
			}else{
				isSmoothRotating = true; //启用外置线程来完成转向
				smoothRotation();
			}
			
		}
		//记录开始滑动点
	    previousX = (int)event.getRawX();
    }
    
    
	/**
	 * Only sets the state; the running thread blocks after its current sleep.
	 */
	public void pauseRotation() {
		this.rotationState = RotationImageView.ROTATION_STATE_PAUSE;
	}
	
	
    /**
     * 设置自动旋转 {@link #setOnRotationListener(OnRotationAngleListener) }
     * @param isAutoRotation 是否自动旋转
     * @param duration 间隔时间
     * @param startAngle 初始角度
     */
    public void setAutoRotation(boolean isAutoRotation,int duration,int startAngle){
    	// Must come before startRotation, which does nothing unless isAutoRotation is true;
    	// startAngle replaces the current angle.
    	this.isAutoRotation = isAutoRotation;
    	this.currentAngle = startAngle;
    	this.duration = duration;
    }
    
    /**
     * Subtracts, so a positive angle turns further negative; there is no clamp and no listener
     * callback.
     */
    public void rotateBy(float angle){
		this.currentAngle -= angle;
		this.setMyRotation(currentAngle);
    }
    
    /**
     * 设置监听 {@link #setAutoRotation(boolean, int, int) }
     * @param rotatingListener
     */
    public void setOnRotationListener(OnRotationAngleListener rotatingListener){
    	this.rotatingListener = rotatingListener;
    }
    
    public void startRotation() {
    	if(isAutoRotation) { //如果不是自动旋转，直接返回
    		// The state is set before notifying so a paused thread's wait loop sees START and
    		// resumes.
    		this.rotationState = RotationImageView.ROTATION_STATE_START;
    		synchronized (mutex) {
    			mutex.notify();
    		}
    		// A thread is created only when none is referenced, so repeated starts reuse the
    		// running one.
    		if ( autoRotationThread == null) {
    			autoRotationThread = new RotationThread(this);
    			autoRotationThread.start();
    		}
    	}
	}
	
    public void stopRotation() {
		this.rotationState = RotationImageView.ROTATION_STATE_STOP;
		
		// Clearing the reference tells the thread to exit after its current sleep and lets the
		// next start create a new one; a paused thread is woken so it can exit.
		if(autoRotationThread != null)
			autoRotationThread = null;
		synchronized (mutex) {
			mutex.notifyAll();
		}
	}

	static class RotationHandler extends Handler {
		
		final RotationImageView imageView;
		
		RotationHandler(RotationImageView imageView) {
			this.imageView = imageView;
		}
		
		@Override
		public void handleMessage(Message msg) {
			// 当前变化的角度
			imageView.setMyRotation(msg.arg1);
			
			// Only completion messages count as reaching a quadrant. turnedAngle is always 1, and
			// auto-rotation messages leave arg2 at 0.
			boolean isQuadrant = msg.what == RotationImageView.SMOOTH_ROTATION_COMP_MSG;
			imageView.rotating(Math.abs(msg.arg1), 1, msg.arg2, isQuadrant);
		}
	}

	/**
	 * RotationImageView监听器
	 *
	 */
	public interface OnRotationAngleListener {
		
		/**
		 * 每次旋转触发<br>
		 * <p>rotatingTo为最接近的象限角度,如QUA1、QUA2等</p>
		 * @param angle 旋转角度
		 * @param turnedAngle 转过的角度量
		 * @param movDistance 	手指单次移动产生的角度变化，平滑转动时表示方向
		 * @param rotatingTo 	最近的旋转点
		 * @param isQuadrant 	true - 表示已转到象限位置，false - 表示旋转中
		 */
		void rotating(int angle, int turnedAngle, float movDistance, int rotatingTo, boolean isQuadrant);

	}

	/**
	 * 自动旋转线程
	 *
	 */
	static class RotationThread extends Thread {
		
		final RotationImageView imageView;
		
		RotationThread(RotationImageView imageView) {
			this.imageView = imageView;
		}
		
		
		@Override
		public void run() {
			// The loop ends after the current sleep once the state becomes STOP.
			while (imageView.rotationState == RotationImageView.ROTATION_STATE_START 
					|| imageView.rotationState == RotationImageView.ROTATION_STATE_PAUSE) {
				SystemClock.sleep(imageView.duration);
				// While paused, the thread blocks here until startRotation or stopRotation notifies the mutex.
				if(imageView.rotationState == RotationImageView.ROTATION_STATE_PAUSE) {
					try {
						synchronized(imageView.mutex) {
							while (imageView.rotationState == RotationImageView.ROTATION_STATE_PAUSE)
								imageView.mutex.wait();
						}
					}catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// After a stop followed by a new start, the field refers to the new thread, so
				// this older one leaves the loop.
				if (imageView.autoRotationThread != this)
					break;
				// Example: at -360 the angle resets to 0 and is then decremented to -1, so auto
				// rotation cycles from -1 to -360.
				if(imageView.currentAngle <= -360)
					imageView.currentAngle = 0;
				imageView.currentAngle--;
				Message msg = imageView.handler.obtainMessage();
				msg.what = RotationImageView.SMOOTH_ROTATION_MSG; //转动消息
				msg.arg1 = (int)imageView.currentAngle;
				imageView.handler.sendMessage(msg);
			}
		}
	}
}
