package com.zenronex.ikk;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;

/**
 * 安装包下载进度：更新进度框，完成后打开安装界面
 */
class ApkDownloadCallback extends AjaxCallBack<File> {

    private MainActivity activity;

    ApkDownloadCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoading(long count, long current) {
        activity.progressDialog.setMax((int) (count / 1024));
        activity.progressDialog.setProgress((int) (current / 1024));
    }

    @Override
    public void onSuccess(File file) {
        activity.progressDialog.dismiss();
        file.setReadable(true, false);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }

    @Override
    public void onFailure(Throwable t, String strMsg) {
        activity.progressDialog.dismiss();
        Toast.makeText(activity, R.string.download_fail, Toast.LENGTH_LONG).show();
    }
}
