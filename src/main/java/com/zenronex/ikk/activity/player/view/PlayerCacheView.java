/*
 * Overlay with a cached-percentage label and a download-speed label; each updateSpeed call reads
 * the speed from TrafficSpeedMonitor.
 */
package com.zenronex.ikk.activity.player.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.player.TrafficSpeedMonitor;

import java.text.DecimalFormat;

public class PlayerCacheView extends FrameLayout {

    private Context context;

    private TextView percentText;

    private TextView speedText;

    public PlayerCacheView(Context context) {
        super(context);
        this.context = context;

        initViews();
    }

    private void initViews() {
        View.inflate(context, R.layout.v2_player_video_cache_view, this);
        percentText = (TextView) findViewById(R.id.tv_player_cache_percent);
        speedText = (TextView) findViewById(R.id.tv_player_cache_net_speed);
    }

    public void updateSpeed() {
        long speed = TrafficSpeedMonitor.getInstance().getDownloadSpeed();

        // Speeds over 900 are divided by 1024 and shown with two decimals and a MB/s suffix, e.g.
        // 1536 becomes 1.50 MB/s. Lower values print as they are with KB/s.
        if (speed > 900) {
            DecimalFormat df = new DecimalFormat("0.00");
            speedText.setText("努力加载中" + df.format(speed / 1024f) + " MB/s");
        } else {
            speedText.setText("努力加载中" + speed + " KB/s");
        }

        speedText.invalidate();
    }

    public void setCacheHint(int percent) {
        // The percentage is updated only while its label is visible; a hidden label keeps its old
        // text.
        if(percentText.getVisibility() == VISIBLE)
        {
            percentText.setText(percent + "%");
        }
    }
    
    public void setCacheVisiable(int visibility)
    {
        setVisibility(visibility);
    }
}
