/*
 * Builds the IjkMediaPlayer that the inherited VideoView plays through, but only once a media
 * address has been set on the view. createPlayer reads the parent's private mUri by reflection.
 * When it is present, the player is created, initialised with the application context and given
 * fixed player, format and codec options; otherwise null is returned.
 */
package com.zenretec.capsule.video.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;

import java.lang.reflect.Field;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.widget.VideoView;

public class CoreView extends VideoView {
    private Context context;
    /**
     * Kept for createPlayer, which passes its application context to the player's Init.
     */
    public CoreView(Context context) {
        super(context);
        this.context = context;
    }

    public CoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
    }

    @Override
    public IMediaPlayer createPlayer(int playerType) {
        // The native log level is set on every call, even when no player ends up being created.
        IjkMediaPlayer.native_setLogLevel(8);
        IjkMediaPlayer mediaPlayer = null;
        Uri uri = null;
        // 通过反射读取父类私有的 mUri, 只有设置了地址才创建播放器
        try {
            // getSuperclass() is only the direct parent, so this lookup works only while CoreView
            // itself is the instantiated class; a subclass would look on CoreView, get
            // NoSuchFieldException and leave uri null.
            Field f = this.getClass().getSuperclass().getDeclaredField("mUri");
            f.setAccessible(true);
            Object obj = f.get(this);
            if (obj != null) uri = (Uri) obj;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        if (uri != null) {
            mediaPlayer = new IjkMediaPlayer();
            Log.d("IjkCoreView", "Init IjkMediaPlayer engine ...");
            int initRet = mediaPlayer.Init("www.video-app.example", "PLAYER_LICENSE_KEY", context.getApplicationContext());
            // A non-zero result is only logged; the player is still configured and returned.
            if (initRet != 0) {
                Log.d("IjkCoreView", "Init IjkMediaPlayer engine failed, please check Key!--" + initRet);
            }

            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
            // With start-on-prepared at 0, playback does not begin by itself once preparation
            // finishes, so a separate start call is needed.
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);
            // 48: 所有帧都跳过环路滤波处理
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);
        }
        return mediaPlayer;
    }
}
