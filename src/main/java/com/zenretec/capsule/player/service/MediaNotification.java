/*
 * Shows and refreshes one foreground media notification for the playback service, using a custom
 * RemoteViews layout with pause, next and stop buttons, track title, subtitle and album cover.
 * showNotification asks buildNotification for a Notification; that method rebuilds the views from
 * the service's current track and play model, then creates the Notification once or swaps in the
 * new content view. The cover sits in a one-entry cache keyed by URL, and on a miss loadCover
 * starts an asynchronous Glide load whose callback fills the cache and calls showNotification
 * again. Text colours depend on whether the system's default notification text is far from black.
 */
package com.zenretec.capsule.player.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.MainActivity_v2;
import com.zenretec.capsule.player.db.entity.PlayModel;

import java.util.LinkedList;

/**
 * 创建通知
 */

public class MediaNotification  {


    private NotificationManager notificationManager;
    private static MediaNotification instance;
    private MediaService service;

    /**
     * The same id is used by startForeground, notify and cancel, so each post replaces the one
     * notification and cancel removes it.
     */
    private int notificationId = 6535;

    /**
     * Kept across updates so later builds only replace its contentView; cancel clears it so the
     * next show creates a new one.
     */
    private Notification notification;

    /**
     * Last views built; showNotification reads it to put the placeholder back when the cached
     * bitmap has been recycled.
     */
    private RemoteViews remoteViews;

    /**
     * 0 means not yet set; createNotification fills it once, so the notification's time stays
     * fixed across updates until cancel resets it.
     */
    private long startTime = 0;//记录时间


    /**
     * 缓存下载的封面图,仅缓存一张.
     */
    private CoverCache coverCache;

    private MediaNotification(MediaService service) {
        // Both fields start null, so the first buildRemoteViews always misses the cache and starts
        // a cover load.
        coverCache = new CoverCache(null,null);
        this.service = service;
        notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * One shared instance is created lazily. It is replaced when a different service is passed in.
     */
    protected static MediaNotification getInstance(MediaService service) {
        // The outer check skips locking on the usual path; the inner check stops two threads that
        // both saw a stale instance from each building one.
        if(instance == null || instance.service != service) {
            synchronized (MediaNotification.class) {
                if(instance == null || instance.service != service) {
                    instance = new MediaNotification(service);
                }
            }
        }

        return instance;
    }




    /**
     * 关闭通知
     */
    protected void cancel() {
        // Resetting both fields makes the next showNotification go through createNotification and
        // take a new start time.
        notificationManager.cancel(notificationId);

        startTime =0 ;//使用完毕后,置为新值
        notification = null;
    }

    /**
     * 显示通知
     */

    protected void showNotification() {
        try {
            // Null only when no Notification exists yet and there is no current track or play
            // model; if one already exists, it is returned unchanged.
            Notification notification = buildNotification();
            if (notification == null) {
                return;
            }

            // A recycled bitmap cannot be drawn, so the image is pointed back at the placeholder
            // resource before posting.
            if (coverCache.bitmap!= null && coverCache.bitmap.isRecycled() && remoteViews != null) {
                remoteViews.setImageViewBitmap(R.id.nc_image, null);
                remoteViews.setImageViewResource(R.id.nc_image,R.drawable.nc_place_holder_album);
            }

             // Any exception from building or posting is printed and swallowed, so a failure here
             // does not stop playback code that called it.
             service.startForeground(notificationId,notification);
            notificationManager.notify(notificationId, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建通知
     */

    private Notification buildNotification() {
        // On repeat calls only contentView changes; icon, content intent, channel and time from
        // the first creation stay as they were.
        RemoteViews views = buildRemoteViews();

        if (views != null) {
            if (notification == null) {
                notification = createNotification(views);
            } else {
                notification.contentView = views;
            }
        }
        return notification;
    }

    /**
     * 创建新的通知
     */
    private Notification createNotification(RemoteViews views) {

        // Only the first creation after construction or cancel records the time; later ones reuse
        // it.
        if(startTime == 0)
            startTime = System.currentTimeMillis();


        // From Android 8.0 a notification must name a channel, so the channel is created, with the
        // same id each time, before the builder is given it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //支持 Android 8.0
            Notification.Builder builder = new Notification.Builder(service).setCustomContentView(views)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(createContentIntent())
                    .setWhen(startTime);

            String ChannelID = "id_default_verb";
            NotificationChannel channel = new NotificationChannel(ChannelID, "播放", NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(false);
            channel.enableVibration(false);
            // Vibration is switched off and given a one-element zero pattern, and lights are off,
            // so updates to the notification do not buzz or blink.
            channel.setVibrationPattern(new long[]{0L});
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(channel);
            builder.setChannelId(ChannelID);
            return builder.build();
        } else {
            //不支持 Android 8.0
            NotificationCompat.Builder builder = new NotificationCompat.Builder(service).setContent(views)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(createContentIntent())
                    .setWhen(startTime);
            // Below 8.0 there are no channels, so the time is hidden and priority raised on the
            // builder instead.
            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                builder.setShowWhen(false);//不显示系统的通知时间
                builder.setPriority(Notification.PRIORITY_MAX);//设置为最大优先级
            }
            return builder.build();

        }
    }


    private PendingIntent createContentIntent() {
        Intent intent = new Intent();

        // An explicit component from the app's package and the main activity class, so tapping
        // opens that activity.
        ComponentName component = new ComponentName(service.getPackageName(),MainActivity_v2.class.getName());

        intent.setComponent(component);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//这个标志对于点击后创建activity是必须的
        // Request code 0 with FLAG_UPDATE_CURRENT makes each call resolve to the same
        // PendingIntent, updated in place.
        return PendingIntent.getActivity(service, 0 , intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Extras do not take part in PendingIntent matching, so the three buttons stay distinct only
     * because their actions differ; with flags 0 an existing match is reused as is.
     */
    private PendingIntent createBroadcastIntent(Context context, String action, int flag) {
        Intent intent = new Intent(action);
        intent.putExtra("FLAG",flag);//用于判断点击的是哪一个按钮
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    /**
     * 加载专辑封面图片
     */
    public Bitmap loadCover(final String url) {
        // Parsing only decides whether to load; Glide is given the raw string. A null URL starts
        // nothing, and the method returns null in every case because the bitmap arrives later
        // through the callback.
        Uri uri = null;
        try {
            uri = url != null ? Uri.parse(url) : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (uri != null) {
            Glide.with(service).load(url).asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                            // The play model may have changed while the image downloaded, so the
                            // cache is filled only when the URL still matches the current cover
                            // URL. A stale success still reposts, and that rebuild sees a cache
                            // miss and loads the current URL.
                            PlayModel playModel = service.getPlayModel();
                            if(playModel == null)
                            return;
                            if (resource != null) {
                                if(url.equals(playModel.coverUrl)) {
                                    coverCache.coverUrl = url;
                                    coverCache.bitmap = resource;
                                }

                                showNotification();
                            } else {
                                // A failed load caches the decoded placeholder for a still-current
                                // URL but does not repost; the next build then finds a cache hit.
                                if(url.equals(playModel.coverUrl)) {
                                    coverCache.coverUrl = url;
                                  coverCache.bitmap = BitmapFactory.decodeResource(service.getResources(),R.drawable.nc_place_holder_album);
                                }
                            }

                        }
                    });


        }
        return null;
    }



    /**
     * 构建通知View
     */
    public RemoteViews buildRemoteViews() {
        MediaService service = this.service;
        MusicTrack musicTrack = service.getCurrentTrack();
        PlayModel playModel = service.getPlayModel();

        // Returning null makes buildNotification keep any earlier Notification as it was.
        if (musicTrack == null || playModel == null) {
            return null;
        }

        boolean isPlaying = service.isPlaying();


        // The RemoteViews, its click intents and its text colours are set up afresh on each call,
        // so actions do not pile up, and then the title, text, play icon and cover are set.
        remoteViews = null;
        if (remoteViews == null) {
            // The default layout is inflated on every build to decide the colour scheme.
            boolean isDarkBackground = isDarkBackground(service);

            remoteViews = new RemoteViews(service.getPackageName(), R.layout.xk_notification_play);

            PendingIntent pausePendingIntent = createBroadcastIntent(service, "com.baidu.zenronex.togglepause", 1);
            PendingIntent nextPendingIntent = createBroadcastIntent(service, "com.baidu.zenronex.next", 2);
            PendingIntent stopPendingIntent = createBroadcastIntent(service, "com.baidu.zenronex.stop", 3);

            remoteViews.setOnClickPendingIntent(R.id.nc_iv_pause, pausePendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.nc_iv_next, nextPendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.nc_iv_stop, stopPendingIntent);
            // White title and light grey text on a dark background, dark greys otherwise.
            remoteViews.setInt(R.id.nc_title, "setTextColor", isDarkBackground ? Color.WHITE : 0xFF333333);
            remoteViews.setInt(R.id.nc_text, "setTextColor", isDarkBackground ? 0xFFCCCCCC : 0xFF666666);

        }

        remoteViews.setTextViewText(R.id.nc_title, musicTrack.mTrackName);

        remoteViews.setTextViewText(R.id.nc_text, playModel.title);
        remoteViews.setImageViewResource(R.id.nc_iv_pause, isPlaying ? R.drawable.nc_player_play : R.drawable.nc_player_pause);

        //图片
        remoteViews.setImageViewResource(R.id.nc_image, R.drawable.nc_place_holder_album);
        // A hit needs a bitmap, a non-empty URL and that URL equal to the current cover URL.
        // Example: the track changes from A to B, the cache still holds A's URL, so B is loaded
        // and the placeholder shows until the callback caches B and reposts. A matching but
        // recycled bitmap counts as a hit, so no reload starts.
        if(coverCache.bitmap != null
                && !TextUtils.isEmpty(coverCache.coverUrl)
                && coverCache.coverUrl.equals(playModel.coverUrl)) {

          if(!coverCache.bitmap.isRecycled())
            remoteViews.setImageViewBitmap(R.id.nc_image, coverCache.bitmap);
        }else {
            loadCover(playModel.coverUrl);
        }

        return remoteViews;
    }



    /**
     * Notification背景是否是深色
     */


    public static boolean isDarkBackground(Context context) {
        RemoteViews contentView = defaultContentView(context);
        // Without a default layout the background is treated as light.
        if(contentView == null) return false;

        // Example: text 0xFF333333 is about 88 away from black, under 180, so light; white text is
        // about 442 away, so dark.
        return !isColorSimilar(Color.BLACK, getNotificationTextColor(context));
    }


    /**
     * 系统默认通知布局
     */
    private static RemoteViews defaultContentView(Context context) {
        // An empty notification is built only to obtain the system's default content layout.
        Notification notification = new NotificationCompat.Builder(context).build();
        // From Android 7 a built notification carries no content view; the system's builder makes it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Notification.Builder.recoverBuilder(context, notification).createContentView();
        }
        return notification.contentView;
    }


    /**
     * 判断colorA是否接近colorB
     */
    private static boolean isColorSimilar(int colorA, int colorB) {

        // Forcing alpha to 255 leaves only RGB in the distance; 0, the fallback from
        // findTextColor, becomes opaque black.
        colorA = colorA | 0xFF000000;//去除透明度给的干扰

        colorB = colorB | 0xFF000000;//去除透明度给的干扰
        
        //三维空间算距
        int redC = Color.red(colorA) - Color.red(colorB);
        int greenC = Color.green(colorA) - Color.green(colorB);
        int blueC = Color.blue(colorA) - Color.blue(colorB);

        //测距
        double count = Math.sqrt(redC * redC + greenC * greenC + blueC * blueC);

        // Straight-line distance between RGB points; black to white is about 441.7, so 180 splits
        // near from far.
        return count < 180;
    }

    /**
     * 获取系统默认通知布局的标题文字颜色
     */
    public static int getNotificationTextColor(Context context) {
        int layoutId = defaultContentView(context).getLayoutId();

        // Inflated with no parent just to read colours; a view with this app's title id is
        // preferred, else the tree is searched.
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(context).inflate(layoutId,null,false);
        if (rootView.findViewById(R.id.nc_title) != null) {
            TextView tv = ((TextView) (rootView.findViewById(R.id.nc_title)));
            return tv.getCurrentTextColor();
        } else{
            return findTextColor(rootView);
        }
    }



    /**
     * 逐层遍历视图树寻找TextView的文字颜色
     */
    private static int findTextColor(ViewGroup rootView) {
        // Breadth-first: child groups are queued at the tail and the head is processed. Each
        // non-white TextView overwrites textColor, so the last one found wins; with none the
        // result stays 0.
        LinkedList<ViewGroup> viewTree = new LinkedList<ViewGroup>();
        viewTree.add(rootView);
        int textColor = 0;
        while(viewTree.size() > 0) {
            ViewGroup vg = viewTree.getFirst();
            for(int i =0;i< vg.getChildCount() ;i++ ) {
                if(vg.getChildAt(i) instanceof ViewGroup) {
                    viewTree.add((ViewGroup)vg.getChildAt(i));
                } else {
                    if(vg.getChildAt(i) instanceof TextView) {
                        if(((TextView)vg.getChildAt(i)).getCurrentTextColor() !=Color.WHITE) {
                            textColor = ((TextView)vg.getChildAt(i)).getCurrentTextColor();
                        }
                    }
                }
            }
            // Removes the first occurrence, which is the head just processed.
            viewTree.remove(vg);
        }




        return textColor;
    }



    /**
     * 避免每次更改图片就需要重复加载,这里对加载过的图片进行缓存.
     */
   class CoverCache {
        Bitmap bitmap;
        String coverUrl;

        public CoverCache(Bitmap bitmap,String coverUrl) {
            this.bitmap = bitmap;
            this.coverUrl = coverUrl;
        }
    }


}
