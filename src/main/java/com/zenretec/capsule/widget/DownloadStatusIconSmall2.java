/*
 * A compact download indicator that switches between four panels: pause (0), wait (1), progress
 * (2) and done (3). Only setStatus changes which panel is shown. It accepts codes 0 to 3 and
 * re-applies them even when unchanged. The constructor leaves every panel as the layout inflates
 * it until the first setStatus. The percentage text changes only while the status is 2.
 */
package com.zenretec.capsule.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenronex.ikk.R;

/**
 * 小的下载状态按钮
 */
public class DownloadStatusIconSmall2 extends RelativeLayout {

    private View pausePanel;
    private View waitPanel;
    private View progressPanel;
    private TextView progressText;
    private View okPanel;

    // 0: 暂停, 1: 等待, 2: 下载中, 3: 完成
    private int status = 0;

    public DownloadStatusIconSmall2(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.xk_icon_small2_download_status, this);
        pausePanel = findViewById(R.id.download_status_pause_panel);
        waitPanel = findViewById(R.id.download_status_wait_panel);
        progressPanel = findViewById(R.id.download_status_progress_panel);
        progressText = (TextView) findViewById(R.id.download_status_progress_text);
        okPanel = findViewById(R.id.download_status_ok_panel);
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        // An unknown code, such as 5, changes nothing: not the visible panel and not the stored
        // status.
        switch (status)
        {
            case 0:
            case 1:
            case 2:
            case 3:
                showStatus(status);
                this.status = status;
                break;
        }
    }

    private void showStatus(int status)
    {
        // Each panel is set either VISIBLE or GONE, so a valid code leaves one panel showing.
        pausePanel.setVisibility(status == 0 ? VISIBLE : GONE);
        waitPanel.setVisibility(status == 1 ? VISIBLE : GONE);
        progressPanel.setVisibility(status == 2 ? VISIBLE : GONE);
        okPanel.setVisibility(status == 3 ? VISIBLE : GONE);
    }

    public void setProgress(int progress)
    {
        // For example, 100 is shown as "100%" only if setStatus(2) came first. Otherwise the call
        // has no effect.
        if(status == 2)
        {
            progressText.setText(String.valueOf(progress) + "%");
        }
    }
}
