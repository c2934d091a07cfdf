package com.zenronex.ikk;

/**
 * 退出时等待后台任务和下载服务停止（最多约3秒），然后关闭主界面
 */
class ExitThread extends Thread {

    private MainActivity activity;

    ExitThread(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        for (int i = 0; i < 30 && (AppState.backgroundTaskRunning || AppState.serviceRunning); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                break;
            }
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
    }
}
