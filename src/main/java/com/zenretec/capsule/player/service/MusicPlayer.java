/*
 * Static facade over the bound media service. bindService starts and binds MediaService once per
 * top-level Activity, and the connection wrapper stores the binder in the static service field and
 * registers proxyListener on it before the caller's own callback runs. Each playback method
 * forwards to service when it is set and otherwise returns a fixed default such as -1, 0, false,
 * an empty string or null. proxyListener reposts every service event through ThreadManager and
 * fans it out to the listeners added with addListener. playModel also keeps a
 * PlaylistDownloadListener that copies download results into tracks of the current play model
 * until stop removes it.
 */
package com.zenretec.capsule.player.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zenretec.capsule.thread.NamedTask;
import com.zenretec.capsule.thread.ThreadManager;
import com.zenretec.capsule.db.EntityUtil;
import com.zenretec.capsule.download.FileDownloadProxy;
import com.zenretec.capsule.player.db.entity.PlayModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class MusicPlayer {
    // 服务实例
    public static MediaServiceApi service;

    // 监听器列表管理
    private static ArrayList<PlayerListener> listeners = new ArrayList<>();
    /**
     * Maps each bound top-level Activity to the wrapper used for its binding; unbindService needs
     * the same wrapper object to unbind. Keys are weak, so an Activity that is no longer
     * referenced elsewhere can drop out of the map. The map also serves as the lock for binding
     * and unbinding.
     */
    private static WeakHashMap<Context, ServiceConnectionWrapper> contextTokens = new WeakHashMap<>();

    //下载监听器
    private static PlaylistDownloadListener downloadListener;

    /**
     * 服务连接令牌类
     * 解绑服务时用于找到对应的连接
     */
    public static class ServiceToken {
        /**
         * The top-level Activity used as the key in contextTokens, not necessarily the Context
         * passed to bindService.
         */
        public Context context;

        public ServiceToken(Context context) {
            this.context = context;
        }
    }

    // 绑定服务
    public static ServiceToken bindService(Context context, ServiceConnection serviceConnection) {
        // Returns a token only for an Activity context; any other Context, or a bindService call
        // that returns false, gives null.
        synchronized (contextTokens) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                // 有父Activity时使用父Activity
                Activity realActivity = activity.getParent();
                if (realActivity == null) {
                    realActivity = activity;
                }
                // A second bind from the same top-level Activity returns a new token for the
                // existing connection and does not bind again, so the serviceConnection passed on
                // that call is never notified.
                if (contextTokens.containsKey(realActivity)) {
                    return new ServiceToken(realActivity);
                }
                // Starting the service as well as binding it means it keeps running after every
                // client unbinds, until it is stopped.
                realActivity.startService(new Intent(realActivity, MediaService.class));

                // 将 serviceConnection 包装一层，在 onServiceConnected 中保存服务实例并注册监听器代理
                ServiceConnectionWrapper conn = new ServiceConnectionWrapper(serviceConnection, realActivity.getApplicationContext());
                // Flags 0 omit auto-create, so the bind relies on the startService call above to
                // bring the service up.
                if (realActivity.bindService(new Intent().setClass(realActivity, MediaService.class), conn, 0)) {
                    contextTokens.put(realActivity, conn);
                    return new ServiceToken(realActivity);
                }
            }
            return null;
        }
    }

    // 输入的 conn 是用户传递过来的，包装后去进行绑定
    public static class ServiceConnectionWrapper implements ServiceConnection {
        private ServiceConnection connection;
        private Context context;

        public ServiceConnectionWrapper(ServiceConnection connection, Context context) {
            this.connection = connection;
            this.context = context;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            // The stored binder is shared by every caller of MusicPlayer; the proxy listener is
            // registered before the caller's callback, so events already reach listeners when the
            // caller first sees the connection.
            service = (MediaServiceApi) iBinder;
            service.addListener(proxyListener);
            if (connection != null) {
                connection.onServiceConnected(name, iBinder);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (connection != null) {
                connection.onServiceDisconnected(name);
            }
            // Cleared only after the caller's callback has run, so code inside that callback still
            // sees the old service.
            service = null;
        }
    }

    // 解绑服务
    public static void unbindService(ServiceToken token) {
        synchronized (contextTokens) {
            if (token != null) {
                Context context = token.context;
                ServiceConnectionWrapper remove = contextTokens.remove(context);
                // An unknown token, or one already unbound, returns without touching the service
                // field.
                if (remove == null) {
                    return;
                }
                context.unbindService(remove);
                // Other Activities may still be bound to the same service, so the shared field is
                // cleared only when the last entry is removed.
                if (contextTokens.isEmpty()) {
                    service = null;
                }
            }
        }
    }

    /**
     * -1 means no service is bound; otherwise the value is whatever the service returns.
     */
    public static int playNext() {
        if (service != null) {
            return service.playNext();
        }
        return -1;
    }


    public static int playPrevious() {
        if (service != null) {
            return service.playPrevious();
        }
        return -1;
    }

    public static void play() {
        if (service != null) {
            service.play();
        }
    }

    public static void pause() {
        if (service != null) {
            service.pause();
        }
    }

    public static boolean isPlaying() {
        if (service != null) {
            return service.isPlaying();
        }
        return false;
    }

    public static String getCurrentTrackId() {
        if (service != null) {
            return service.getCurrentTrackId();
        }
        // Unbound gives an empty string here, while getPlayingPlaylistId and getCurrentTrack give
        // null.
        return "";
    }

    public static String getPlayingPlaylistId() {
        if (service != null) {
            // Null both when unbound and when the service has no play model yet.
            if (service.getPlayModel() != null) {
                return service.getPlayModel().getPlaylistId();
            }
        }
        return null;
    }

    public static MusicTrack getCurrentTrack() {
        if (service != null) {
            return service.getCurrentTrack();
        }
        return null;
    }

    public static MusicTrack getTrackAt(int index) {
        if (service != null) {
            return service.getTrackAt(index);
        }
        return null;
    }

    public static List<MusicTrack> getPlaylist() {
        if (service != null) {
            return service.getPlaylist();
        }
        return null;
    }


    public static int getBuyStatus() {
        if (service != null) {
            return service.getBuyStatus();
        }
        return -1;
    }

    public static int getPlaylistCount() {
        if (service != null) {
            return service.getPlaylistCount();
        }
        return 0;
    }

    /**
     * False when unbound, because getPlaylistCount then returns 0.
     */
    public static boolean hasPlaylist() {
        if (getPlaylistCount() > 0)
            return true;
        return false;
    }

    public static int getCurrentIndex() {
        if (service != null) {
            return service.getCurrentIndex();
        }
        // The unbound default 0 is the same value as the first track's index.
        return 0;
    }

    public static void playTrackAt(int newIndex, boolean autoPlay) {
        if (service != null) {
            service.playTrackAt(newIndex, autoPlay);
        }
    }

    /**
     * Holds the MusicPlayer class lock, so two concurrent calls cannot both find downloadListener
     * null. Returns -1 for a null model, a null or empty playlist, an unbound service, or an
     * IllegalStateException thrown while applying the model; otherwise 1.
     */
    public static synchronized int playModel(PlayModel playModel, boolean isPlay) {
        if (playModel == null) return -1;

        ArrayList<MusicTrack> playlist = playModel.getPlaylist();
        if (playlist == null || playlist.isEmpty() || service == null) {
            return -1;
        }

        try {
            // The model reaches the service before the index map is rebuilt, so if this throws,
            // the download listener keeps the map of the previous playlist.
            service.setPlayModel(playModel, isPlay);
            // The download listener is created and registered once, and again after stop() drops
            // it. Later calls only rebuild its id-to-index map for the new playlist.
            if (downloadListener == null) {
                downloadListener = new PlaylistDownloadListener();
                FileDownloadProxy.addListener(downloadListener);
            }
            // Built from the same list object that findTrackById later reaches through
            // getPlayModel, so positions line up as long as the service keeps that order.
            downloadListener.updateTrackIndex(playModel.getPlaylist());
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return -1;
        }
        return 1;
    }

    public static PlayModel getPlayModel() {
        if (service != null) {
            return service.getPlayModel();
        }
        return null;
    }

    public static void seekTo(int position) {
        if (service != null) {
            service.seekTo(position);
        }
    }

    public static void seekBy(int offset) {
        if (service != null) {
            service.seekBy(offset);
        }
    }

    public static int getPosition() {
        if (service != null) {
            return service.getPosition();
        }
        return 0;
    }

    public static int getDuration() {
        if (service != null) {
            return service.getDuration();
        }
        return 0;
    }

    /**
     * The download listener is removed even when no service is bound, so downloads stop updating
     * tracks after any stop call.
     */
    public static void stop() {
        if (service != null) {
            service.stop();
        }
        if (downloadListener != null) {
            FileDownloadProxy.removeListener(downloadListener);
            downloadListener = null;
        }
    }

    public static boolean hasNext() {
        if (service != null) {
            return service.hasNext();
        }
        return false;
    }

    public static boolean hasPrevious() {
        if (service != null) {
            return service.hasPrevious();
        }
        return false;
    }

    /**
     * Calls the service's shutdown but leaves the service field, the listeners and the download
     * listener in place; unbinding is still done through unbindService.
     */
    public static void releasePlayer() {
        if (service != null) {
            service.release();
        }
    }

    /**
     * 监听器代理，用于广播事件到所有注册的监听器
     */
    private static PlayerListener proxyListener = new PlayerListener() {
        @Override
        public void onTrackChanged(final MusicTrack musicTrack) {
            // Each event is wrapped in a NamedTask and handed to ThreadManager.post, so listeners
            // run inside that task rather than directly in the service's callback.
            ThreadManager.getInstance().post(new NamedTask() {
                @Override
                public void doWork() {
                    // Holding the listeners lock for the whole loop makes addListener and
                    // removeListener on other threads wait until every listener has returned; a
                    // listener on this thread can still call them because the lock is reentrant.
                    synchronized (listeners) {
                        // A listener may call addListener or removeListener from inside a
                        // callback. The loop runs over a copy, so such a change takes effect
                        // from the next event.
                        for (PlayerListener listener : new ArrayList<>(listeners)) {
                            listener.onTrackChanged(musicTrack);
                        }
                    }
                }
            });
        }

        @Override
        public void onPlaylistUpdated(final List<MusicTrack> playlist) {
            ThreadManager.getInstance().post(new NamedTask() {
                @Override
                public void doWork() {
                    synchronized (listeners) {
                        for (PlayerListener listener : new ArrayList<>(listeners)) {
                            listener.onPlaylistUpdated(playlist);
                        }
                    }
                }
            });
        }

        @Override
        public void onPlaybackReset() {
            ThreadManager.getInstance().post(new NamedTask() {
                @Override
                public void doWork() {
                    synchronized (listeners) {
                        for (PlayerListener listener : new ArrayList<>(listeners)) {
                            listener.onPlaybackReset();
                        }
                    }
                }
            });
        }

        @Override
        public void onChapterStarted(final String chapterId) {
            ThreadManager.getInstance().post(new NamedTask() {
                @Override
                public void doWork() {
                    synchronized (listeners) {
                        for (PlayerListener listener : new ArrayList<>(listeners)) {
                            listener.onChapterStarted(chapterId);
                        }
                    }
                }
            });
        }

        @Override
        public void onChapterProgress(String currentChapterId, int currentPosition, int mediaDuration) {
            ThreadManager.getInstance().post(new NamedTask() {
                @Override
                public void doWork() {
                    synchronized (listeners) {
                        for (PlayerListener listener : new ArrayList<>(listeners)) {
                            listener.onChapterProgress(currentChapterId, currentPosition, mediaDuration);
                        }
                    }
                }
            });
        }

        @Override
        public void onCurrentIndexChanged(final int index) {
            ThreadManager.getInstance().post(new NamedTask() {
                @Override
                public void doWork() {
                    synchronized (listeners) {
                        for (PlayerListener listener : new ArrayList<>(listeners)) {
                            listener.onCurrentIndexChanged(index);
                        }
                    }
                }
            });
        }

        @Override
        public void onLoadingChanged(final boolean isLoading) {
            ThreadManager.getInstance().post(new NamedTask() {
                @Override
                public void doWork() {
                    synchronized (listeners) {
                        for (PlayerListener listener : new ArrayList<>(listeners)) {
                            listener.onLoadingChanged(isLoading);
                        }
                    }
                }
            });
        }

        @Override
        public void onChapterBuffering(final String chapterId, final int percent) {
            ThreadManager.getInstance().post(new NamedTask() {
                @Override
                public void doWork() {
                    synchronized (listeners) {
                        for (PlayerListener listener : new ArrayList<>(listeners)) {
                            listener.onChapterBuffering(chapterId, percent);
                        }
                    }
                }
            });
        }

        @Override
        public void onChapterFailed(final String currentChapterId, final String chapterId, final int what, final int extra) {
            // what and extra are passed through untouched from the service.
            ThreadManager.getInstance().post(new NamedTask() {
                @Override
                public void doWork() {
                    synchronized (listeners) {
                        for (PlayerListener listener : new ArrayList<>(listeners)) {
                            listener.onChapterFailed(currentChapterId, chapterId, what, extra);
                        }
                    }
                }
            });
        }


        @Override
        public void onChapterError(final String s) {
            ThreadManager.getInstance().post(new NamedTask() {
                @Override
                public void doWork() {
                    synchronized (listeners) {
                        for (PlayerListener listener : new ArrayList<>(listeners)) {
                            listener.onChapterError(s);
                        }
                    }
                }
            });
        }

        @Override
        public void onChapterPaused(final String chapterId) {
            ThreadManager.getInstance().post(new NamedTask() {
                @Override
                public void doWork() {
                    synchronized (listeners) {
                        for (PlayerListener listener : new ArrayList<>(listeners)) {
                            listener.onChapterPaused(chapterId);
                        }
                    }
                }
            });
        }
    };

    /**
     * ArrayList allows duplicates, so adding the same listener twice delivers each event twice,
     * and each removeListener call removes only one occurrence.
     */
    public static void addListener(PlayerListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public static void removeListener(PlayerListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Copies download results reported by FileDownloadProxy into the matching track of the current
     * play model for completed, stopped, failed and cancelled downloads; start and progress events
     * are ignored. A track is found by turning the download id into a chapter id and looking up
     * its position in the map from updateTrackIndex.
     */
    static class PlaylistDownloadListener implements FileDownloadProxy.FileDownloadListener {
        /**
         * Chapter id to playlist position; null until updateTrackIndex first runs.
         */
        private Map<String, Integer> trackIndexById;

        public void updateTrackIndex(List<MusicTrack> playlist) {
            if (trackIndexById == null) {
                trackIndexById = new HashMap<>();
            } else {
                trackIndexById.clear();
            }

            for (int i = 0; i < playlist.size(); i++) {
                MusicTrack track = playlist.get(i);
                // If two tracks share an id, the later position overwrites the earlier one, so
                // only the last of them is ever updated.
                trackIndexById.put(track.mId, i);
            }
        }

        @Override
        public void onFileDownloadStarted(FileDownloadProxy.FileInfo fileInfo) {

        }

        @Override
        public void onProgress(FileDownloadProxy.FileInfo fileInfo, long total, long finished, long progress) {

        }

        @Override
        public void onFileDownloadCompleted(FileDownloadProxy.FileInfo fileInfo) {
            if (fileInfo == null) return;
            String unid = fileInfo.getId();
            // Downloads whose id gives no chapter in the map are ignored by findTrackById
            // returning null.
            String chapterId = EntityUtil.parseChapterIdFromUnid(unid);
            MusicTrack track = findTrackById(chapterId);
            if (track != null) {
                // Fields are written on the track object returned from the play model; no
                // PlayerListener event is raised for the change.
                track.fileState = fileInfo.state;
                track.fileUpdateTime = fileInfo.getUpdateTime();
                track.filePath = fileInfo.getSavePath();
                track.fileTotal = fileInfo.getTotal();
                track.fileFinished = fileInfo.getFinished();
            }
        }

        @Override
        public void onFileDownloadStopped(FileDownloadProxy.FileInfo fileInfo) {
            if (fileInfo == null) return;
            String unid = fileInfo.getId();
            String chapterId = EntityUtil.parseChapterIdFromUnid(unid);
            MusicTrack track = findTrackById(chapterId);
            if (track != null) {
                track.fileState = fileInfo.state;
                track.fileUpdateTime = fileInfo.getUpdateTime();
                track.filePath = fileInfo.getSavePath();
                track.fileTotal = fileInfo.getTotal();
                track.fileFinished = fileInfo.getFinished();
            }
        }

        @Override
        public void onCancel(FileDownloadProxy.FileInfo fileInfo) {
            if (fileInfo == null) return;
            String unid = fileInfo.getId();
            String chapterId = EntityUtil.parseChapterIdFromUnid(unid);
            MusicTrack track = findTrackById(chapterId);
            if (track != null) {
                // Cancel resets the download fields to zero and null whatever state fileInfo
                // reports.
                track.fileState = 0;
                track.fileUpdateTime = null;
                track.filePath = null;
                track.fileTotal = 0;
                track.fileFinished = 0;
            }
        }

        @Override
        public void onFileDownloadFailed(FileDownloadProxy.FileInfo fileInfo, Throwable throwable) {
            // Errors copy the file state the same way a stop does.
            onFileDownloadStopped(fileInfo);
        }

        private MusicTrack findTrackById(String chapterId) {
            // Precondition: updateTrackIndex has run, since the map is only created there.
            if (trackIndexById.containsKey(chapterId)) {
                int index = trackIndexById.get(chapterId);
                PlayModel currentPlaylist = MusicPlayer.getPlayModel();
                if (currentPlaylist != null) {
                    List<MusicTrack> playlist = currentPlaylist.getPlaylist();
                    // The stored position is checked against the current list size and the id at
                    // that slot, so a map from an older playlist yields null instead of a
                    // different track. Example: the map says id c is at 2, but the current list
                    // has two tracks, so 2 < 2 fails and null is returned.
                    if (playlist != null && index < playlist.size()) {
                        MusicTrack track = playlist.get(index);
                        if (track != null && track.mId.equals(chapterId)) {
                            return track;
                        }
                    }
                }
            }
            return null;
        }
    }
}
