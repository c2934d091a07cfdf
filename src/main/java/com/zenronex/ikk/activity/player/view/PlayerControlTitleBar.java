/*
 * Top bar of the player with a title and back, class list, download and note buttons. It holds a
 * landscape and a portrait sub-bar and shows the one that matches the current orientation, both at
 * construction and on each configuration change. Button clicks are forwarded to a
 * TitleBarListener. The setShow methods toggle single buttons between VISIBLE and GONE, and the
 * bar consumes every touch on it.
 */
package com.zenronex.ikk.activity.player.view;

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

public class PlayerControlTitleBar extends FrameLayout implements View.OnClickListener {

    private final static String TAG = PlayerControlTitleBar.class.getSimpleName();

    private ImageButton breakButton;
    private ImageButton classListButton;
    private ImageButton downloadButton;
    private ImageButton noteButton;
    private TextView titleText;
    /**
     * A second back control; both it and breakButton report onBackClick.
     */
    private ImageView breakButton2;
    private View landscapeBar, portraitBar;

    public interface TitleBarListener {
        void onBackClick();

        void onClassListClick();

        void onNoteClick();

        void onDownloadClick();
    }

    private TitleBarListener listener;
    /**
     * Last mode given to setDownloadBtnMode; it is read only there, to pick the icon.
     */
    private boolean downloaded = false;

    public PlayerControlTitleBar(Context context) {
        this(context, null);
    }

    public PlayerControlTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerControlTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        View.inflate(getContext(), R.layout.v2_player_control_title_bar, this);
        breakButton = (ImageButton) findViewById(R.id.player_control_title_bar_break);
        classListButton = (ImageButton) findViewById(R.id.player_control_title_bar_class_list);
        downloadButton = (ImageButton) findViewById(R.id.player_control_title_bar_download);
        noteButton = (ImageButton) findViewById(R.id.player_control_title_bar_note);
        titleText = (TextView) findViewById(R.id.player_control_title_bar_title);
        breakButton2 = (ImageView) findViewById(R.id.player_control_title_bar_break2);
        landscapeBar = findViewById(R.id.player_control_title_landscape);
        portraitBar = findViewById(R.id.player_control_title_portrait);

        breakButton.setOnClickListener(this);
        breakButton2.setOnClickListener(this);
        classListButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        noteButton.setOnClickListener(this);

        // Applies the orientation layout once at construction, since the framework calls
        // onConfigurationChanged only when the configuration changes.
        onConfigurationChanged(getResources().getConfiguration());
    }

    public void setShowClassList(boolean showClassList) {
        // GONE removes the button from the layout, so a hidden button takes no space.
        if (showClassList) {
            this.classListButton.setVisibility(View.VISIBLE);
        } else {
            this.classListButton.setVisibility(View.GONE);
        }
    }

    public void setShowNote(boolean showNote) {
        if (showNote) {
            this.noteButton.setVisibility(View.VISIBLE);
        } else {
            this.noteButton.setVisibility(View.GONE);
        }
    }

    public void setShowDownload(boolean showDownload) {
        if (showDownload) {
            this.downloadButton.setVisibility(View.VISIBLE);
        } else {
            this.downloadButton.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps the download icon between the downloaded and not-downloaded images. Visibility is
     * controlled separately by setShowDownload.
     */
    public void setDownloadBtnMode(boolean downloaded) {
        this.downloaded = downloaded;
        if (this.downloaded) {
            this.downloadButton.setImageResource(R.drawable.player_control_title_downloaded);
        } else {
            this.downloadButton.setImageResource(R.drawable.player_control_title_download);
        }
    }

    public void setTitle(String title) {
        titleText.setText(title);
        titleText.requestFocus();
    }

    public void setTitleBarListener(TitleBarListener listener) {
        // Only one listener is held; a later call replaces the earlier one.
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Without a listener every click is ignored.
        if (listener == null)
            return;

        switch (v.getId()) {
            // Both back controls share one case and report the same onBackClick.
            case R.id.player_control_title_bar_break:
            case R.id.player_control_title_bar_break2:
                listener.onBackClick();
                break;
            case R.id.player_control_title_bar_class_list:
                listener.onClassListClick();
                break;
            case R.id.player_control_title_bar_download:
                listener.onDownloadClick();
                break;
            case R.id.player_control_title_bar_note:
                listener.onNoteClick();
                break;
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {

        Logger.debug(TAG, "PlayercontrolTitleBar ConfigurationChanged orientation:" + newConfig.orientation);
        // The hidden sub-bar is set INVISIBLE, not GONE, so it keeps its layout space while the
        // other is shown.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscapeBar.setVisibility(View.VISIBLE);
            portraitBar.setVisibility(View.INVISIBLE);
        } else {
            portraitBar.setVisibility(View.VISIBLE);
            landscapeBar.setVisibility(View.INVISIBLE);
        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
