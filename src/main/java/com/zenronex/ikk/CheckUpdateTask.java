package com.zenronex.ikk;

import android.os.AsyncTask;

import com.zenronex.ikk.utils.UpdateUtils;

/**
 * 菜单中的检查更新：交给升级检查，有新版本时提示下载
 */
class CheckUpdateTask extends AsyncTask<Void, Void, Void> {

    private MainActivity activity;

    CheckUpdateTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (!activity.isFinishing()) {
            UpdateUtils.checkUpdate(activity, "menu", false);
        }
    }
}
