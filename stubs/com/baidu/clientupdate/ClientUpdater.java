// Stand-in for the Baidu update SDK (com.baidu.clientupdate.ClientUpdater). The update server
// can't be had: a check answers "no new version" (mStatus "0") unless a run offered one with
// offer(). A download fetches the offer's mDownurl through okhttp (served) into the app's files
// and reports as the SDK does, with broadcasts (PROGRESS_CHANGE with "progress" and "download",
// STATUS_CHANGE with "download"), both to the app's receivers and on its LocalBroadcastManager;
// a finished file goes to the system installer, through the app's FileProvider from Android N.
package com.baidu.clientupdate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.clientupdate.appinfo.ClientUpdateInfo;
import com.baidu.clientupdate.appinfo.RuleInfo;
import com.baidu.clientupdate.download.Download;
import com.baidu.clientupdate.download.DownloadState;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ClientUpdater {
    public static final String ACTION_PROGRESS_CHANGE = "com.baidu.clientupdate.download.PROGRESS_CHANGE";
    public static final String ACTION_STATUS_CHANGE = "com.baidu.clientupdate.download.STATUS_CHANGE";

    private static ClientUpdater instance;
    private static ClientUpdateInfo offered;

    private final Context context;
    private String osName;
    private String typeId;
    private String from;
    private boolean useCfg;
    private boolean useRsa;
    private long lastCheck;

    private ClientUpdater(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized ClientUpdater getInstance(Context context) {
        if (instance == null) {
            instance = new ClientUpdater(context);
        }
        return instance;
    }

    /** The update that later checks offer; null offers none. */
    public static synchronized void offer(ClientUpdateInfo info) {
        offered = info;
    }

    private static synchronized ClientUpdateInfo offered() {
        return offered;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setUseCFG(boolean useCfg) {
        this.useCfg = useCfg;
    }

    public void setUseRSA(boolean useRsa) {
        this.useRsa = useRsa;
    }

    public void checkUpdate(final IClientUpdaterCallback callback) {
        lastCheck = System.currentTimeMillis();
        new Thread("ClientUpdater") {
            @Override
            public void run() {
                ClientUpdateInfo info = offered();
                if (info == null) {
                    info = new ClientUpdateInfo();
                    info.mStatus = "0";
                }
                // The answer always carries the force flag: "0" unless the offer forces the update.
                if (info.mIsForceUpdate == null) {
                    info.mIsForceUpdate = "0";
                }
                JSONObject raw = new JSONObject();
                try {
                    raw.put("status", info.mStatus).put("vername", info.mVername).put("osname", osName)
                            .put("from", from);
                } catch (JSONException ignored) {
                }
                callback.onFetched(raw);
                callback.onCompleted(info, new RuleInfo());
            }
        }.start();
    }

    /** Checks only when the last check is at least intervalDays old. */
    public void checkUpdate(double intervalDays, IClientUpdaterCallback callback) {
        if (lastCheck != 0 && System.currentTimeMillis() - lastCheck < intervalDays * 24 * 3600 * 1000) {
            return;
        }
        checkUpdate(callback);
    }

    /** savePath: a folder to save into, or null for the app's own. */
    public void startDownload(final ClientUpdateInfo info, String savePath) {
        File dir = savePath != null ? new File(savePath) : context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        final Download download = new Download();
        download.mUrl = info.mDownurl;
        download.mFileName = (info.mVername == null ? "update" : info.mVername) + ".apk";
        download.mSavePath = dir.getAbsolutePath();
        new Thread("ClientUpdater-download") {
            @Override
            public void run() {
                try {
                    fetch(download);
                } catch (Exception e) {
                    status(download.copy(DownloadState.FAILED, 0, 0));
                }
            }
        }.start();
    }

    private void fetch(Download download) throws IOException {
        Response response = new OkHttpClient().newCall(new Request.Builder().url(download.mUrl).build()).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            long total = response.body().contentLength();
            status(download.copy(DownloadState.DOWNLOADING, total, 0));
            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(new File(download.mSavePath, download.mFileName));
            long done = 0;
            int lastPercent = -1;
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        send(new Intent(ACTION_PROGRESS_CHANGE).putExtra("progress", percent)
                                .putExtra("download", download.copy(DownloadState.DOWNLOADING, total, done)));
                    }
                }
            } finally {
                out.close();
            }
            status(download.copy(DownloadState.FINISH, total > 0 ? total : done, done));
            install(new File(download.mSavePath, download.mFileName));
        } finally {
            response.close();
        }
    }

    private void install(File apk) {
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk) : Uri.fromFile(apk);
        context.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }

    private void status(Download download) {
        send(new Intent(ACTION_STATUS_CHANGE).putExtra("download", download));
    }

    private void send(Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(intent));
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }
}
