/*
 * Small floating control that mirrors the shared MusicPlayer. refresh reads the current play model
 * and playback state to show or hide the view, load the cover, and set the state icon and
 * animation. Clicks on the close, state and root views act on MusicPlayer directly, and
 * setPriorityHide forces the view hidden whatever the player state. The view follows player
 * changes made elsewhere only when a caller invokes refresh.
 */
package com.zenretec.capsule.base.floating;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evrira.doyao.common.widget.CircleImageView;
import com.bumptech.glide.Glide;
import com.zenronex.ikk.R;
import com.zenretec.capsule.player.db.entity.PlayModel;
import com.zenretec.capsule.player.service.MusicPlayer;
import com.zenretec.capsule.ui.activity.PlayerActivity;

public class FloatingPlayerView extends FrameLayout {

    private CircleImageView coverImage;
    private ImageView playAnimView;
    private ImageView closeButton;
    private ImageView stateButton;
    private AnimationDrawable animation;
    /**
     * When true, refresh hides the view before it looks at the player at all.
     */
    private boolean priorityHide;

    public FloatingPlayerView(Context context) {
        super(context);
        this.priorityHide = false;
        initViews();
    }

    public FloatingPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.priorityHide = false;
        initViews();
    }

    public FloatingPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.priorityHide = false;
        initViews();
    }

    public void initViews() {
        View root = View.inflate(getContext(), R.layout.xk_floating_player_layout, this);
        coverImage = (CircleImageView) root.findViewById(R.id.floating_play_cover);
        playAnimView = (ImageView) root.findViewById(R.id.floating_play_anim_play);
        closeButton = (ImageView) root.findViewById(R.id.floating_player_close_view);
        stateButton = (ImageView) root.findViewById(R.id.floating_player_state_view);
        // The drawable on this view must be an AnimationDrawable or this cast throws. A missing
        // drawable leaves animation null, which startAnimation and stopAnimation tolerate.
        animation = (AnimationDrawable) playAnimView.getDrawable();
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses first if playing, then stops, and hides the view until the next refresh
                // finds a play model.
                if (MusicPlayer.isPlaying()) MusicPlayer.pause();
                MusicPlayer.stop();
                setVisibility(View.GONE);
            }
        });
        stateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the live player state rather than the icon, then switches both the player
                // and the icon.
                if (MusicPlayer.isPlaying()) {
                    MusicPlayer.pause();
                    showPausedState();
                } else {
                    MusicPlayer.play();
                    showPlayingState();
                }
            }
        });
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerActivity.start(getContext());
            }
        });
    }

    public void refresh() {
        if (priorityHide) {
            setVisibility(View.GONE);
        } else {
            PlayModel data = MusicPlayer.getPlayModel();
            // With no play model there is nothing to show, so the view hides and skips the cover
            // and state updates.
            if (data == null) {
                setVisibility(View.GONE);
                return;
            }
            setVisibility(View.VISIBLE);
            String url = data.getCoverUrl();
            if (coverImage != null) {
                if (!TextUtils.isEmpty(url)) {
                    try {
                        // Glide is asked to load only when the context is an Activity that is not
                        // finishing. Otherwise the previous cover stays.
                        if (getContext() instanceof Activity && !((Activity) getContext()).isFinishing()) {
                            Glide.with(getContext())
                                    .load(data.coverUrl)
                                    .error(R.drawable.nc_place_holder_album)
                                    .placeholder(R.drawable.nc_place_holder_album)
                                    .centerCrop()
                                    .crossFade()
                                    .crossFade(500)
                                    .into(coverImage);
                        }
                    } catch (Exception e) {
                        // A load failure is printed and otherwise ignored, so the state icon below
                        // is still updated.
                        e.printStackTrace();
                    }
                } else {
                    coverImage.setImageDrawable(getResources().getDrawable(R.drawable.nc_place_holder_album));
                }
            }
            if (MusicPlayer.isPlaying()) {
                showPlayingState();
            } else {
                showPausedState();
            }
        }
    }

    public void showPlayingState() {
        if (stateButton != null)
            stateButton.setImageDrawable(getResources().getDrawable(R.drawable.nm_floating_player_icon));
        startAnimation();
    }

    public void showPausedState() {
        if (stateButton != null)
            stateButton.setImageDrawable(getResources().getDrawable(R.drawable.nm_floating_player_playing_icon));
        stopAnimation();
    }

    public void startAnimation() {
        if (animation != null)
            animation.start();
    }

    public void stopAnimation() {
        if (animation != null)
            animation.stop();
    }

    /**
     * Takes effect at once through refresh. Clearing the flag shows the view again only if a play
     * model exists.
     */
    public void setPriorityHide(boolean hide) {
        this.priorityHide = hide;
        refresh();
    }
}
