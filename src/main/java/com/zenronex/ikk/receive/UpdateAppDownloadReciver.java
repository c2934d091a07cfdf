/*
 * Reacts to the system's download-complete broadcast and installs the app update whose download id
 * is saved in the setting preferences. The updating flag gates everything: when it is false the
 * broadcast is ignored. The flag is cleared as soon as the matching download completes, before its
 * status is read. Only a successful download launches the package installer on the file's local
 * URI; other statuses do nothing further.
 */
package com.zenronex.ikk.receive;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

/**
 * 接收app更新下载的广播 - 监听下载完成
 *
 */
public class UpdateAppDownloadReciver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        DownloadManager.Query query;
        Cursor c;

        // SharedPerference To get UpdatingDownloadID
        SharedPreferences preferences = context.getSharedPreferences("setting",
                Context.MODE_PRIVATE);
        boolean isUpdating = preferences.getBoolean("updating", false);

        if (!isUpdating) {// update is not processing, not excute any code.
            return;
        }

        String action = intent.getAction();
        // A broadcast for any other download fails the id comparison below and leaves the updating
        // flag set.
        long updatingDownloadID = preferences.getLong("updatingDownloadID", 0);

        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            long id = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            if (updatingDownloadID == id) {// is updating app item

                // after download complete, set 'updating' is false.
                preferences.edit().putBoolean("updating", false).commit();

                // The download manager is queried by id to read the final status and the local
                // file URI.
                query = new DownloadManager.Query();
                query.setFilterById(id);
                DownloadManager manager = (DownloadManager) context
                        .getSystemService(Context.DOWNLOAD_SERVICE);
                c = manager.query(query);
                // An empty result skips installing.
                if (c.moveToFirst()) {
                    int status = c.getInt(c
                            .getColumnIndex(DownloadManager.COLUMN_STATUS));
                    switch (status) {
                        case DownloadManager.STATUS_SUCCESSFUL:
                            // 安装应用
                            String uriString = c.getString(c
                                    .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            Intent install = new Intent();
                            install.setAction(Intent.ACTION_VIEW);
                            // NEW_TASK is required because the activity is started from a receiver
                            // context, which has no activity task.
                            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            install.addCategory(Intent.CATEGORY_DEFAULT);

                            install.setDataAndType(Uri.parse(uriString),
                                    "application/vnd.android.package-archive");
                            context.startActivity(install);

                            break;
                    }
                }
                c.close();
            }

        }

    }

}
