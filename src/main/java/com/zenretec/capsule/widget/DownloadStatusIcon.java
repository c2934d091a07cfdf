/*
 * A download indicator that shows exactly one of three child views for the status paused (0),
 * waiting (1) or downloading (2). setStatus switches the visible child through showStatus and
 * stores the code. setProgress updates the percentage text, but only while the status is
 * downloading.
 */
package com.zenretec.capsule.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenronex.ikk.R;

/**
 * 用来展示下载的状态ICON
 */
public class DownloadStatusIcon extends RelativeLayout {
    private ImageView pausedIcon;
    private ImageView waitedIcon;
    private View progressPanel;
    private TextView progressText;

    // 0: 暂停, 1: 等待, 2: 下载中
    private int status = 0;

    public DownloadStatusIcon(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.xk_icon_download_status, this);
        pausedIcon = (ImageView) findViewById(R.id.download_status_paused);
        waitedIcon = (ImageView) findViewById(R.id.download_status_waited);
        progressPanel = findViewById(R.id.download_status_progress_panel);
        progressText = (TextView) findViewById(R.id.download_status_progress_text);

        // Applies status 0 at construction, so the paused icon is visible before any setStatus
        // call.
        showStatus(status);
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        // Setting the same status again does nothing, and a code outside 0 to 2 is ignored without
        // changing the stored status.
        if(status == this.status) return;

        switch (status)
        {
            case 0:
            case 1:
            case 2:
                showStatus(status);
                this.status = status;
                break;
        }
    }

    private void showStatus(int status)
    {
        // Each child is either VISIBLE or GONE, so at most one takes up space at a time.
        pausedIcon.setVisibility(status == 0 ? VISIBLE : GONE);
        waitedIcon.setVisibility(status == 1 ? VISIBLE : GONE);
        progressPanel.setVisibility(status == 2 ? VISIBLE : GONE);
    }

    public void setProgress(int progress)
    {
        // Progress sent before the status becomes 2 is dropped. For example, setProgress(42) while
        // downloading shows "42%".
        if(status == 2)
        {
            progressText.setText(String.valueOf(progress) + "%");
        }
    }
}
