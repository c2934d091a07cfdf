/*
 * Title strip above the video holding a title, two back buttons, a chapter list button and a
 * download button. It shows one of two containers depending on orientation. All four buttons
 * report to one TitleBarListener, and the bar consumes every other touch. The chapter list and
 * download buttons start hidden until setChapterListButtonDisplay or setDownloadButtonDisplay
 * shows them.
 */
package com.zenretec.capsule.video.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenronex.ikk.R;
import com.zenronex.ikk.utils.Logger;

public class PlayerTitleBar extends FrameLayout implements View.OnClickListener {

    private static final String TAG = "PlayerTitleBar";

    private TextView titleText;

    private View landscapeContainer;

    private ImageButton backButton;

    private ImageButton downloadButton;

    private ImageButton chapterListButton;

    private ImageView backButtonAlt;

    private View portraitContainer;

    private TitleBarListener titleBarListener;

    /**
     * Set by setDownloadBtnMode and used only to pick the download icon.
     */
    private boolean downloaded = false;

    public PlayerTitleBar(Context context) {
        this(context, null);
    }

    public PlayerTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        View.inflate(getContext(), R.layout.xk_video_view_player_title_bar, this);

        landscapeContainer = findViewById(R.id.video_player_title_landscape);
        backButton = (ImageButton) findViewById(R.id.video_player_title_bar_break);
        chapterListButton = (ImageButton) findViewById(R.id.video_player_title_bar_chapter_list);
        downloadButton = (ImageButton) findViewById(R.id.video_player_title_bar_download);
        titleText = (TextView) findViewById(R.id.video_player_title_bar_title);

        portraitContainer = findViewById(R.id.video_player_title_portrait);
        backButtonAlt = (ImageView) findViewById(R.id.video_player_title_bar_break2);

        backButton.setOnClickListener(this);
        backButtonAlt.setOnClickListener(this);
        chapterListButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);

        // Applies the current orientation once at construction; later changes arrive through the
        // framework.
        onConfigurationChanged(getResources().getConfiguration());

        // Both optional buttons start hidden, whatever the orientation, until a caller shows them.
        chapterListButton.setVisibility(GONE);
        downloadButton.setVisibility(GONE);
    }

    /**
     * 章节列表入口按钮显示,不显示的话只有返回和标题.
     *
     * @param show 是否显示
     */
    public void setChapterListButtonDisplay(boolean show) {
        // GONE rather than INVISIBLE, so a hidden button takes no space.
        chapterListButton.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * 下载入口按钮显示.
     *
     * @param show 是否显示
     */
    public void setDownloadButtonDisplay(boolean show) {
        downloadButton.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * 设置下载按钮的图标
     *
     * @param state true:下载完成状态;false:未下载状态
     */
    public void setDownloadBtnMode(boolean state) {
        // True selects the downloaded icon, false the plain download icon.
        this.downloaded = state;
        if (downloaded) {
            downloadButton.setImageResource(R.drawable.player_control_title_downloaded);
        } else {
            downloadButton.setImageResource(R.drawable.player_control_title_download);
        }
    }

    public void setTitle(String title) {
        titleText.setText(title);
        titleText.requestFocus();
    }

    public void setTitleBarListener(TitleBarListener titleBarListener) {
        this.titleBarListener = titleBarListener;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, every button click is ignored.
        if (titleBarListener == null) {
            return;
        }

        switch (v.getId()) {
            // Both back buttons lead to the same callback.
            case R.id.video_player_title_bar_break:
            case R.id.video_player_title_bar_break2:
                titleBarListener.onBackClick();
                break;
            case R.id.video_player_title_bar_chapter_list:
                titleBarListener.onChapterListClick();
                break;
            case R.id.video_player_title_bar_download:
                titleBarListener.onDownloadClick();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        Logger.debug(TAG, "PlayercontrolTitleBar ConfigurationChanged orientation:"
                + newConfig.orientation);
        // Any orientation other than landscape, including undefined, gets the portrait container.
        // The hidden container is INVISIBLE rather than GONE, so it still takes its space in
        // layout.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscapeContainer.setVisibility(VISIBLE);
            portraitContainer.setVisibility(INVISIBLE);
        } else {
            portraitContainer.setVisibility(VISIBLE);
            landscapeContainer.setVisibility(INVISIBLE);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // intercept touch events
        return true;
    }

    /**
     * Implemented by PlayerControlView, which sends back to the controller and chapter list to its
     * own listener.
     */
    public interface TitleBarListener {
        void onBackClick();

        void onChapterListClick();

        void onDownloadClick();
    }
}
