/*
 * A smaller download indicator with four statuses: paused (0), waiting (1), downloading (2) and
 * done (3). Each status shows one child view. setStatus stores valid codes and shows the matching
 * child, and setProgress writes the percentage only while downloading. Unlike DownloadStatusIcon,
 * the constructor applies no status, so the layout's own visibility holds until the first
 * setStatus.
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

public class DownloadStatusIconSmall extends RelativeLayout {
    private ImageView pausedIcon;
    private ImageView waitedIcon;
    private View progressPanel;
    private TextView progressText;
    private ImageView okIcon;

    // 0: 暂停, 1: 等待, 2: 下载中, 3: 完成
    private int status = 0;

    public DownloadStatusIconSmall(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.xk_icon_small_download_status, this);
        pausedIcon = (ImageView) findViewById(R.id.download_status_paused);
        waitedIcon = (ImageView) findViewById(R.id.download_status_waited);
        progressPanel = findViewById(R.id.download_status_progress_panel);
        progressText = (TextView) findViewById(R.id.download_status_progress_text);
        okIcon = (ImageView) findViewById(R.id.download_status_ok);
    }

    public int getStatus()
    {
        return status;
    }

    /**
     * Re-applies even an unchanged status. Any code other than 0 to 3 leaves both the views and
     * the stored status as they were.
     */
    public void setStatus(int status)
    {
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
        // Exactly one child is VISIBLE for a valid code, and the rest are GONE.
        pausedIcon.setVisibility(status == 0 ? VISIBLE : GONE);
        waitedIcon.setVisibility(status == 1 ? VISIBLE : GONE);
        progressPanel.setVisibility(status == 2 ? VISIBLE : GONE);
        okIcon.setVisibility(status == 3 ? VISIBLE : GONE);
    }

    public void setProgress(int progress)
    {
        // Progress is shown only during status 2. A value of 7 becomes "7%", and calls made in
        // other states are dropped.
        if(status == 2)
        {
            progressText.setText(String.valueOf(progress) + "%");
        }
    }
}
