/*
 * Hosts the slide image switcher, the drawing canvas and the cursor inside a ZoomView, and routes
 * incoming board and cursor messages to them. A canvas size is computed by fitting the slide's
 * pixel size into the screen size while keeping its aspect ratio. That size goes into the canvas's
 * layout params, which the canvas uses as its drawing scale, and is also handed to the cursor.
 * Setting a slide resizes and clears the board; a changed layout recomputes the size and repaints
 * the stored shapes.
 */
package com.zenronex.ikk.view.custom.mediaroom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.zenronex.ikk.R;
import com.zenronex.ikk.net.message.CursorPosition;
import com.zenronex.ikk.net.message.PPTBoardTransfer;
import com.zenronex.ikk.net.message.ShapeData;

public class MediaRoomPPTContainer extends FrameLayout {

    /**
     * Operation codes carried by board messages; REMOVE evaluates to 2.
     */
    private static final byte OPERATION_ADD=1;//客户白板动作定义
    private static final byte OPERATION_REMOVE=OPERATION_ADD+1;
    private static final byte OPERATION_CLEARALL=4;
    private static final byte OPERATION_SYNCHRO=5;

    private ZoomView mPPTContainer;         // PPT 容器
    private MediaRoomCanvasView mBlackboard;          // PPT 画板
    private MediaRoomCursorView mCursorView;          // 光标画布
    private ImageSwitcher mPPTImage;        // PPT 显示

    private Context mContext;
    /**
     * After the first layout these hold the r and b edges passed to onLayout instead of the
     * display size.
     */
    private int mScreenWidth;               // 屏幕宽
    private int mScreenHeight;              // 屏幕高

    /**
     * Fitted canvas size from resetComponentScop; it stays zero until a slide or a first shape
     * sets it.
     */
    private int mCanvasWidth;
    private int mCanvasHeight;
    /**
     * Kept so onLayout can recompute the size from its intrinsic dimensions.
     */
    private Drawable mBlackboardBackground;

    public MediaRoomPPTContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView(context);
    }

    public MediaRoomPPTContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    public MediaRoomPPTContainer(Context context) {
        super(context);
        setupView(context);
    }

    private void setupView(Context context) {
        mContext= context;
        // 获取屏幕参数
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        // Inflation must come before the findViewById calls below.
        inflate(context, R.layout.media_room_ppt_container, this);
        mPPTContainer = (ZoomView) findViewById(R.id.media_room_ppt_container_zoom_view);
        mBlackboard =  (MediaRoomCanvasView)findViewById(R.id.media_room_blackboard);
        mCursorView =  (MediaRoomCursorView)findViewById(R.id.media_room_cursor);
        mPPTImage = (ImageSwitcher) findViewById(R.id.media_room_ppt_image);
        // The factory must be set before any image, since ImageSwitcher builds its two child views
        // through it.
        mPPTImage.setFactory(new MyImageViewFactory());
        mPPTImage.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.ia_view_change_right_in));
        mPPTImage.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.ia_view_change_left_out));
    }

    /**
     * 处理透传的画板对象
     * @param pageTransfer
     */
    public void roomBoardDraw(PPTBoardTransfer pageTransfer) {
        if(pageTransfer==null)
            return;
        // 画板尺寸未设置时，用第一个图形携带的尺寸计算画板尺寸
        if((mCanvasHeight==0||mCanvasWidth==0)&&pageTransfer.getItemNum()>0){
            ShapeData shape=pageTransfer.getShapes().get(0);
            // This only updates the fields used for the cursor; the canvas view keeps its current
            // layout params.
            resetComponentScop(shape.getWidth(),shape.getHeight());
        }

        switch (pageTransfer.getOperation()){
            case OPERATION_ADD:
                int itemNum=pageTransfer.getItemNum();
                // Single add and remove messages must carry exactly one shape; any other count is
                // ignored.
                if(itemNum!=1)return;
                ShapeData stroke=pageTransfer.getShapes().get(0);
                mBlackboard.addShape(stroke);
                break;
            case OPERATION_REMOVE:
                itemNum=pageTransfer.getItemNum();
                if(itemNum!=1)return;
                stroke=pageTransfer.getShapes().get(0);
                // The canvas matches the shape to remove by color and sequence.
                mBlackboard.removeShape(stroke);
                break;
            case OPERATION_CLEARALL:
                mBlackboard.clearAll();
                break;
            case OPERATION_SYNCHRO://同步所有画板内容
                // Sync appends the shapes without clearing the board first.
                mBlackboard.addShapes(pageTransfer.getShapes());
                break;
            default:
                break;
        }
    }

    /**
	 * 按当前画板尺寸重新定位光标位置
	 * @param cursorPosition 当前光标位置参数
	 */
	public void roomCursorPositionChanged(CursorPosition cursorPosition) {
        // Before any size is known this passes zeros, so the cursor leaves its parent unsized.
        mCursorView.positionChanged(cursorPosition, mCanvasWidth, mCanvasHeight);
	}


    /**
     * 设置主板 PPT 图像
     * @param drawable PPT Drawable
     */
    public void setPPTImage(Drawable drawable) {
        this.mBlackboardBackground = drawable;
        mPPTImage.setImageDrawable(mBlackboardBackground);
        if(drawable==null)
            return;
        // Order matters: resizing first sets the canvas scope, so clearAll creates the bitmap at
        // the new size before painting queued shapes, and only then is the zoom reset.
        resetBlackboard(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mBlackboard.clearAll();
        mPPTContainer.reset();
    }

    /**
     * 重新设置画板相关 view 尺寸
     * @param pW ppt 原图宽
     * @param pH ppt 原图高
     */
    private void resetBlackboard(int pW, int pH) {
        // Only the canvas is resized here; the cursor receives the size with its next position.
        resetComponentScop(pW, pH);
        // 动态调整 PPT 画板高度，达到计算出来的屏幕适合大小
        LayoutParams pptLp = (LayoutParams) mBlackboard.getLayoutParams();
        pptLp.width = mCanvasWidth;
        pptLp.height = mCanvasHeight;
        mBlackboard.setLayoutParams(pptLp);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // 布局改变时，重新计算画板尺寸并重画当前内容
        if (changed) {
            // r and b are edges relative to the parent and equal the size only when the container
            // starts at zero.
            mScreenWidth = r;
            mScreenHeight = b;
            if(mBlackboardBackground!=null) {
                resetBlackboard(mBlackboardBackground.getIntrinsicWidth(), mBlackboardBackground.getIntrinsicHeight());
                // resetDraw repaints stored shapes at the new size and discards any still queued.
                mBlackboard.resetDraw();
            }
        }
    }

    /**
     * 通过课件实际尺寸和屏幕尺寸进行缩放比对
     * @param pW 课件宽
     * @param pH 课件高
     */
    private void resetComponentScop(int pW , int pH){
        // Example: a 1920x1080 slide on a 1280x800 area gives ratios 1.5 and 1.35; dividing by the
        // larger, 1.5, yields a 1280x720 canvas. A slide smaller than the area is scaled up
        // because rMax falls below 1.
        float ratioX=(float)pW/mScreenWidth;
        float ratioY=(float)pH/mScreenHeight;
        float rMax=Math.max(ratioX, ratioY);
        mCanvasWidth=(int)((float)pW/rMax);
        mCanvasHeight=(int)((float)pH/rMax);
    }

    /** 向左淡去向右进入*/
    public void setPPTSwitcherAnimLeftOut() {
    	mPPTImage.setInAnimation(AnimationUtils.loadAnimation(this.getContext(), R.anim.ia_view_change_right_in));
    	mPPTImage.setOutAnimation(AnimationUtils.loadAnimation(this.getContext(), R.anim.ia_view_change_left_out));
    }
    
    /** 向右淡去向左进入*/
    public void setPPTSwitcherAnimRigehtOut() {
    	mPPTImage.setInAnimation(AnimationUtils.loadAnimation(this.getContext(), R.anim.ia_view_change_left_in));
    	mPPTImage.setOutAnimation(AnimationUtils.loadAnimation(this.getContext(), R.anim.ia_view_change_right_out));
    }
    
    
    /**
     * After this the canvas has no bitmap until clearAll or resetDraw allocates a new one.
     */
    public void recycle() {
    	mPPTImage.setImageDrawable(null);
    	mBlackboard.recycleBitmap();
    	mCursorView.setImageDrawable(null);
    }
    
    /** PPT ImageSwitcher*/
    class MyImageViewFactory implements ViewSwitcher.ViewFactory {

    	@Override
    	public View makeView() {
    		// Each child fills the switcher, so the incoming and outgoing slides overlap exactly
    		// during the animation.
    		ImageView imgView = new ImageView(getContext());
    		imgView.setBackgroundColor(Color.TRANSPARENT);
    		imgView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
    				LayoutParams.MATCH_PARENT));
    		return imgView;
    	}
    }
}
