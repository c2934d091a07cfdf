/*
 * Keeps a list of whiteboard shapes and paints them onto an offscreen bitmap, which onDraw draws
 * before the ImageView's own content. The bitmap's size is the width and height last passed to
 * setLayoutParams. Shapes that arrive before the bitmap exists wait in a pending list: clearAll
 * creates the bitmap and paints them, while resetDraw drops them. Adding a shape paints only that
 * shape onto the existing bitmap. Removing one erases the bitmap and repaints every remaining
 * shape, so the stored list and the pixels stay in step.
 */
package com.zenronex.ikk.view.custom.mediaroom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenronex.ikk.bean.Shape;
import com.zenronex.ikk.net.message.ShapeData;

import java.util.ArrayList;
import java.util.ListIterator;

public class MediaRoomCanvasView extends ImageView {

    /**
     *  与服务器数据通信基准尺度
     */
    private int scopeX;
    /**
     * Both scope values are set only in setLayoutParams, and they give both the bitmap size and
     * the target scale passed to toScaledStroke.
     */
    private int scopeY;

    /**
     * Layer that all shapes are painted into; it is null until createNewBitmap succeeds with a
     * positive size, and null again after recycleBitmap.
     */
    private Bitmap newBitmap;
    private Bitmap baseBitmap;
    /**
     * Shapes currently painted on newBitmap, in drawing order; removeShape repaints them in this
     * order.
     */
    private ArrayList<ShapeData> shapeStoreList=new ArrayList<>();
    /**
     * Shapes received while newBitmap was null, held until clearAll paints them.
     */
    private ArrayList<ShapeData> tempShapeStoreList=new ArrayList<>();
    /**
     * Size the current bitmap was created at; createNewBitmap compares it with the scope to choose
     * between erasing and reallocating.
     */
    private int lastScopeX;
    private int lastScopeY;


    public MediaRoomCanvasView(Context context) {
        super(context);
    }

    public MediaRoomCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The layer is skipped while no shapes are stored, even if a bitmap exists.
        if(newBitmap!=null && shapeStoreList.size()>0) {
            canvas.drawBitmap(newBitmap, 0,0, null);
        }
        super.onDraw(canvas);
        getParent().requestLayout();
    }

    /**
     * Scales the stroke to scopeX by scopeY and paints it onto newBitmap, then returns that
     * bitmap, or null for a null stroke; newBitmap must already be non-null because the Canvas
     * wraps it.
     */
    private Bitmap HandWriting(ShapeData stroke){
        if(stroke==null){
            return null;
        }
        Shape shape=stroke.toScaledStroke(scopeX,scopeY);
        Canvas canvas = new Canvas(newBitmap);//将空的Bitmap加载到画布中、
        Paint p=shape.preparePaint();

        // 类型 5 为文字，其余按路径绘制
        if(shape.getType()!= 5) {
            Path path = shape.buildPath();
            if (path != null) {
                canvas.drawPath(path,p);

            }
        }
        else{
            String text=shape.getText();
            float offsetY=shape.getLeft();
            canvas.translate(offsetY ,shape.getTop());

            // Text wraps at the bitmap width left of the shape's left edge: with scopeX 800 and
            // left 200 it wraps at 600 pixels; the cast requires preparePaint to return a
            // TextPaint for text shapes.
            StaticLayout sl = new StaticLayout(text, (TextPaint) p, (int)(scopeX-offsetY),
                        Layout.Alignment.ALIGN_NORMAL,1.0F,0.0F,true);
            sl.draw(canvas);
        }
        return newBitmap;
    }

    /**
     * With no bitmap the stroke is only queued; otherwise it is stored and painted on top of the
     * earlier strokes without erasing them.
     */
    public void addShape(ShapeData stroke) {
        if(newBitmap == null){
            tempShapeStoreList.add(stroke);
        }else {
            shapeStoreList.add(stroke);
            HandWriting(stroke);
            invalidate();
        }
    }

    /**
     * The whole list is either queued or painted in order, followed by a single invalidate.
     */
    public void addShapes(ArrayList<ShapeData> list) {
        if(newBitmap == null){
            tempShapeStoreList.addAll(list);
        }else {
            shapeStoreList.addAll(list);
            for(ShapeData shape:list){
                HandWriting(shape);
            }
            invalidate();
        }
    }
    /**
     * A bitmap stroke cannot be taken out, so the first stored shape matching on both color and
     * sequence is removed, and the bitmap is then erased and rebuilt from the rest; with no match
     * the unchanged list is still repainted.
     */
    public void removeShape(ShapeData shape){
        ListIterator<ShapeData> itr=shapeStoreList.listIterator();
        while(itr.hasNext()){
            ShapeData current=itr.next();
            if(shape.getColor()==current.getColor()&&shape.getSequence()==current.getSequence()){
                // Removing through the list instead of the iterator works only because the loop
                // breaks at once; advancing the iterator afterwards would throw
                // ConcurrentModificationException.
                shapeStoreList.remove(current);
                break;
            }
        }
        createNewBitmap();
        itr=shapeStoreList.listIterator();
        while(itr.hasNext()){
            ShapeData next=itr.next();
            // newBitmap stays null if the scope is not positive or allocation failed; shapes then
            // remain stored but unpainted.
            if(newBitmap!=null){
                HandWriting(next);
            }
        }
        invalidate();
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // MATCH_PARENT and WRAP_CONTENT are negative, so such params make createNewBitmap return
        // without a bitmap.
        super.setLayoutParams(params);
        scopeX = params.width;
        scopeY = params.height;
    }

    /**
     * Rebuilds at the current size and replays the stored shapes. A copy is taken because
     * addShapes appends to shapeStoreList, and anything queued in the temp list beforehand is
     * discarded.
     */
    public void resetDraw() {
        createNewBitmap();
        tempShapeStoreList.clear();
        ArrayList<ShapeData> list=new ArrayList<>(shapeStoreList);
        shapeStoreList.clear();
        addShapes(list);
        invalidate();
    }
    /**
     * Drops the stored shapes and blanks the bitmap, then paints anything queued before the bitmap
     * existed; addAll copies the queued entries into shapeStoreList before the queue is cleared.
     */
    public void clearAll() {
        shapeStoreList.clear();
        createNewBitmap();
        if(newBitmap!=null && tempShapeStoreList.size()>0){
            addShapes(tempShapeStoreList);
            tempShapeStoreList.clear();
        }
        invalidate();
    }

    /**
     * Does nothing until both scopes are positive. At an unchanged size the bitmap is erased to
     * transparent, or allocated if it was recycled; at a new size the old one is recycled and
     * replaced. ARGB_4444 uses two bytes per pixel, so a 1280x720 layer takes about 1.8 MB.
     */
    private void createNewBitmap() {
        if(scopeX<=0||scopeY<=0)
            return;

        try {
            if (lastScopeX == scopeX && lastScopeY == scopeY) {
                if (newBitmap == null){
                    newBitmap = Bitmap.createBitmap(scopeX, scopeY, Bitmap.Config.ARGB_4444);
                }else{
                    newBitmap.eraseColor(Color.TRANSPARENT);
                }
            } else {
                recycleBitmap();
                newBitmap = Bitmap.createBitmap(scopeX, scopeY, Bitmap.Config.ARGB_4444);
                lastScopeX = scopeX;
                lastScopeY = scopeY;
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * The last scope fields are kept, so the next createNewBitmap at the same size allocates a
     * fresh bitmap.
     */
    public void recycleBitmap() {
        if(newBitmap!=null){
            newBitmap.recycle();
            newBitmap=null;
            System.gc();
        }
    }
}
