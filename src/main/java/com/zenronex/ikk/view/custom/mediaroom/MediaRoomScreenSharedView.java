/*
 * Shows a shared screen stream on a SurfaceView. putData queues incoming DataBlock packets under
 * the obj lock, and a VideoThread started by every constructor takes them off the queue. It
 * decodes each one through H264 into an ARGB_8888 bitmap and draws it scaled to fit and centred
 * over a grey fill. Packets are accepted only after onResume, until onPause, and while the surface
 * exists; the surface callbacks record the view size that scaleWH fits frames into. onDestroy must
 * be called to stop the thread, wait for it and free the decoder.
 */
package com.zenronex.ikk.view.custom.mediaroom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zenronex.ikk.live.videohandler.H264;
import com.zenronex.ikk.net.message.DataBlock;

import java.nio.ByteBuffer;
import java.util.LinkedList;

public class MediaRoomScreenSharedView extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder surfaceHolder;
    private VideoThread mThread = null;
    private H264 h264;
    /**
     * Lock and wait/notify monitor shared by putData, the decoding thread and the lifecycle
     * methods to guard myVideoBytes.
     */
    private Object obj = new Object();
    /**
     * Pending packets in arrival order; the decoding thread takes them from the head.
     */
    private LinkedList<DataBlock> myVideoBytes = new LinkedList<DataBlock>();
    private boolean surfaceIsCreated = false;
    private int lastWidth = 0, lastHeight = 0;
    /**
     * Count of the last accepted packet; a non-principal packet is queued only if its count is
     * exactly one higher.
     */
    private int lastSequence;

    public MediaRoomScreenSharedView (Context context){
        super(context);
        initSurface();
    }
    
    public MediaRoomScreenSharedView (Context context, AttributeSet attrs){
        super(context, attrs);
        initSurface();
    }

    public MediaRoomScreenSharedView (Context context, AttributeSet attr, int style){
        super(context, attr, style);
        initSurface();
    }

    /**
     * Shared by all three constructors: registers for surface callbacks, opens the decoder and
     * starts the thread at once, which waits on obj until a surface exists and packets arrive.
     */
    private void initSurface (){
        surfaceHolder = this.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        h264 = new H264();
        h264.initDecoder();
        mThread = new VideoThread();
        mThread.setVideoRun(true);
        mThread.start();
        
    }

    /**
     * A principal frame empties the queue so decoding restarts from it; any other packet is queued
     * only if it continues the sequence. For example, after count 7 a packet with count 8 is kept,
     * but if 8 is lost then 9, 10 and later are dropped until a principal frame comes. Each
     * accepted packet wakes the thread.
     */
    public void putData(DataBlock data) {

        // Exits early while paused, before taking the lock.
        if (!isResume)
            return;

        synchronized (obj) {
            if (mThread == null || !mThread.isVideoRun())
                return;
            
            if (!this.surfaceIsCreated || data == null)
                return;
            
            int index = data.getIndex();
            int sequence = data.getCount();

            if (isPrincipalFrame(index)) {
                this.myVideoBytes.clear();
                this.myVideoBytes.add(data);
                obj.notifyAll();
                lastSequence = sequence;
            } else if((lastSequence+1 == sequence)) {
            	//   判断视频帧是否分割完毕
            	this.myVideoBytes.add(data);
				obj.notifyAll();
				lastSequence = sequence;
                
            	}
        }
    }
    
    // 检验是否是主帧
    private boolean isPrincipalFrame(int index){
        // True when bit 2 (value 4) or bit 0 (value 1) of the index is set, e.g. index 5 or 1
        // qualifies and index 2 does not.
        return (index & (1 << 2)) == (1 << 2) || (index & (1 << 0)) == (1 << 0); 
    }

    /**
     * Decoding loop that owns the output buffer, bitmap and paint, and releases them and the
     * decoder once isVideoRun turns false.
     */
    class VideoThread extends Thread {
    	byte[] outBuf;
        /**
         * onDestroy clears this while holding obj and then notifies, so a waiting loop wakes and
         * sees it.
         */
        private boolean isVideoRun = true;
        Paint paint = new Paint();
        private Bitmap bitmap = null;
        ByteBuffer byteBuffer = null;
        /**
         * Size outBuf was last allocated for; a new buffer is made only when the decoder reports a
         * different size.
         */
        private int lastFrameSize;

        public VideoThread() {
            this.paint.setFilterBitmap(true);
        }

        public boolean isVideoRun() {
            return this.isVideoRun;
        }

        public void setVideoRun(boolean isVideoRun) {
            this.isVideoRun = isVideoRun;
        }

        @Override
        public void run() {

            while (this.isVideoRun) {
                Canvas canvas = null;
                try {
                    // A packet is handled only when one is queued and the surface exists;
                    // otherwise the else branch waits on obj.
                    if (myVideoBytes != null && myVideoBytes.size() > 0 && surfaceIsCreated) {
                        final DataBlock block;
                        synchronized (obj) {
                            block = myVideoBytes.remove(0);
                        }
                        if (block == null || block.getData().length <= 0)
                            continue;
                        //get the bitmap dimension from the data block
                        int width = block.getKind();
                        int height = block.getRank();
                        if (width <= 0 || height <= 0)
                            continue;
                        if (block.getLength() < 0 || block.getLength() > block.getData().length)
                            continue;

                        MediaRoomScreenSharedView.this.lastWidth = width;
                        MediaRoomScreenSharedView.this.lastHeight = height;
                        
                        // Recomputes mScale for this frame size against the current view size.
                        scaleWH(width, height);
                        
                        if (bitmap != null){
                            bitmap.recycle();
                            bitmap = null;
                        }
                        // A new bitmap is made for every frame after the previous one is recycled.
                        bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
                        if(bitmap == null){
                            continue;
                        }
                        if (h264 == null){
                            h264 = new H264();
                            h264.initDecoder();
                        }
                        
                        int frameSize = h264.decoderGetFrameSize(width, height);
                        // The decoder's frame size must hold a full ARGB_8888 frame at 4 bytes per
                        // pixel; the long cast keeps the product from overflowing int. For
                        // example, 1280x720 needs 3,686,400 bytes.
                        if (frameSize <= 0 || (long) width * height * 4 > frameSize)
                            continue;
                        
                        if(lastFrameSize != frameSize){
                            outBuf = new byte[frameSize];
                            lastFrameSize = frameSize;
                        }
                        
                        int ret = h264.decode(block.getData(), outBuf, block.getLength(),frameSize, width, height);
                        // Only a positive byte count that fits in outBuf is used; anything else
                        // drops the frame.
                        if(ret <= 0 || ret > outBuf.length){
                            continue;
                        }
                        byteBuffer = ByteBuffer.wrap(outBuf, 0, ret);
                        bitmap.copyPixelsFromBuffer(byteBuffer);
                        byteBuffer = null;
                        canvas = surfaceHolder.lockCanvas();
                        if (canvas != null) {
                            
                            // The opaque grey fill erases the previous frame and forms the border
                            // around a frame that does not fill the view.
                            canvas.drawARGB (255, 75, 75, 75);
                            
                            // Drawing happens in scaled coordinates, so the centring offsets are
                            // divided by mScale. For example, a 1080x1920 view and a 1280x720
                            // frame give mScale 0.84375, x 0, and y (1920 - 607.5) / 2 / 0.84375,
                            // truncated to 777.
                            canvas.scale(mScale, mScale);
                            int x = (int) (((originalWidth - width * mScale) / 2) / mScale);
                            int y = (int) (((originalHeight - height * mScale) / 2) / mScale);
                            if(x < 0) x = 0;
                            if(y < 0) y = 0;
                            
                            canvas.drawBitmap(bitmap, x, y, this.paint);
                        }
                    } else {
                        // The condition is checked again under the lock, so a packet or surface
                        // that arrived after the unlocked check prevents the wait.
                        synchronized (obj) {
                            if (this.isVideoRun && (myVideoBytes.isEmpty() || !surfaceIsCreated))
                                obj.wait();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    synchronized (obj) {
                        myVideoBytes.clear();
                    }
                } catch (OutOfMemoryError error){
                    error.printStackTrace();
                    synchronized (obj) {
                        myVideoBytes.clear();
                    }
                } finally {
                    // Posting in finally returns a locked canvas to the surface even when drawing
                    // threw.
                    if (canvas != null) {
                        try {
                            surfaceHolder.unlockCanvasAndPost(canvas);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            
            // Once the loop ends, the thread releases its bitmap, buffers and decoder itself.
            if (bitmap != null){
                bitmap.recycle();
                bitmap = null;
                System.gc();
            }

            if(byteBuffer != null){
                byteBuffer.clear();
                byteBuffer = null;
            }
            
            if(outBuf!=null) {
            	outBuf = null;
            }
            
            if(h264 != null){
                h264.freeDecoder();
                h264 = null;
            }
        }

        /**
         * onDestroy calls this only after join returns, so the thread no longer uses these fields;
         * the decoder is freed here only if run left it set.
         */
        public void destroyData() {
            if (myVideoBytes != null)
                myVideoBytes.clear();
            
            if(byteBuffer != null){
                byteBuffer.clear();
                byteBuffer = null;
            }
            if(outBuf!=null) {
            	outBuf = null;
            }
            
            if(h264 != null){
                h264.freeDecoder();
                h264 = null;
            }
        }
    }
    
    private int originalWidth;
    private int originalHeight;
    private float mScale;
    private boolean isResume;

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Uses the view's own size rather than the reported surface size; scaleWH applies it on
        // the next frame.
        originalWidth = this.getWidth();
        originalHeight = this.getHeight();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Records the view size before marking the surface usable, then wakes the thread in case
        // packets are already waiting.
        surfaceIsCreated = false;
        originalWidth = this.getWidth();
        originalHeight = this.getHeight();
        surfaceIsCreated = true;
        synchronized (obj) {
            obj.notifyAll();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // From here the thread stops taking packets and putData drops new ones.
        surfaceIsCreated = false;
    }

    public void onClear() {
        // Discards queued packets and resets the remembered frame size; does nothing before
        // initSurface has set the holder.
        if (surfaceHolder == null)
            return;
        
        synchronized (obj) {
            if(myVideoBytes!=null) {
                myVideoBytes.clear();
            }
            lastHeight = 0;
            lastWidth = 0;
        }
    }

    public void onResume() {
        // Until this is called, putData drops every packet.
        isResume = true;
    }

    public void onPause() {
        // Stops accepting packets and drops those still queued.
        isResume = false;
        synchronized (obj) {
            if (myVideoBytes != null){
            	myVideoBytes.clear();
            }
        }
    }

    private void scaleWH(int videoWidth, int videoHeight) {
        // Fit-inside scale: the smaller of the view-to-video ratios keeps the whole frame visible.
        // For example, view 1080x1920 and video 1280x720 give min(0.84375, 2.67) = 0.84375.
        float mWidth = (float) originalWidth / (float) videoWidth;
        float mHeight = (float) originalHeight / (float) videoHeight;
        mScale = Math.min(mWidth, mHeight);
    }
    
    public void onDestroy() {
        // Clears the flag and the queue and notifies under obj so a waiting loop exits, then waits
        // for the thread and releases what remains. If interrupted while joining, it restores the
        // interrupt flag and skips destroyData.
        if(mThread!=null) {
            synchronized (obj) {
                mThread.setVideoRun(false);
                myVideoBytes.clear();
                obj.notify();
            }
            try {
                mThread.join();
                mThread.destroyData();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mThread = null;
        }
    }
}
