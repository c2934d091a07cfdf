/*
 * Hosts the current track's web page with a MainPlayer laid over the page content as an overlay,
 * acting as the PlayerHost for it. setContentView(int) inflates the layout and passes the view to
 * setContentView(View). There the overlay from PlayerViewHelper is attached around the content.
 * onCreate fills the intent with the current track's source and name before the base is created,
 * then shows the player, and onDestroy hides it. initViews returns true in this class, so each
 * guarded step takes its player path.
 */
package com.zenretec.capsule.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.zenretec.capsule.base.H5V2Activity;
import com.zenretec.capsule.player.service.MusicPlayer;
import com.zenretec.capsule.player.service.MusicTrack;
import com.zenretec.capsule.view.player.MainPlayer;
import com.zenretec.capsule.view.player.PlayerAction;
import com.zenretec.capsule.view.player.PlayerController;
import com.zenretec.capsule.view.player.PlayerHost;
import com.zenretec.capsule.view.player.PlayerViewHelper;

/**
 * 播放页v3
 * <p>
 * 继承H5V2，在页面中嵌入播放控制器
 *
 * @see H5V2Activity
 */
public class PlayerV3Activity extends H5V2Activity implements PlayerHost {

    /**
     * Created lazily by getPlayer, which getOverlayView calls.
     */
    private PlayerController<PlayerAction> player;

    /**
     * Hands out the lazily created player, creating it on first call.
     */
    @Override
    public Object getOverlayView() {
        return getPlayer();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        MusicTrack track = MusicPlayer.getCurrentTrack();
        Intent intent = getIntent();
        // The extras go in before super.onCreate so the base finds the track's URL and name during
        // creation; without a track none are written.
        if (track != null) {
            intent.putExtra("bundle_key_h5_url", track.mSource);
            intent.putExtra("bundle_key_h5_title", track.mTrackName);
        }
        intent.putExtra("bundle_key_h5_support_float_player", false);
        super.onCreate(savedInstanceState);
        // player is set only after getPlayer has run, so it can still be null here if no overlay
        // was built.
        if (initViews() && player != null) {
            player.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (initViews() && player != null) {
            player.hide();
        }
    }

    @Override
    public boolean shouldShowFloatingPlayer() {
        return false;
    }

    public boolean initViews() {
        return true;
    }

    @Override
    public void setContentView(int layoutResID) {
        if (initViews()) {
            // Inflating with no parent means the root's XML layout params are not applied; the
            // view then goes through the overlay path below.
            setContentView(getLayoutInflater().inflate(layoutResID, null));
        } else {
            super.setContentView(layoutResID);
        }
    }

    @Override
    public void setContentView(View view) {
        if (initViews()) {
            View overlay = PlayerViewHelper.getOverlayView(this);
            if (overlay != null) {
                // The content root is cast to ViewGroup, so the inflated layout must have a
                // ViewGroup at its root for the overlay to be attached.
                view = PlayerViewHelper.attachOverlay(this, overlay, (ViewGroup) view);
                super.setContentView(view);
            } else {
                super.setContentView(view);
            }
        } else {
            super.setContentView(view);
        }
    }

    @Override
    public int getContainerId() {
        return 0;
    }

    public PlayerController getPlayer() {
        if (player == null) {
            // Built on first use with this page as its host; later calls return the same instance.
            player = new MainPlayer(this);
        }
        return player;
    }

    @Override
    protected void handleScroll(int l, int t, int oldl, int oldt) {
        // The scroll rule matches the v2 page: each step that grows the offset by 30 or more, such
        // as 200 to 240, calls perform(); smaller or backward steps do nothing.
        if (initViews() && player != null && player.getOperator() != null) {
            int delta = t - oldt;
            if (delta > 0 && delta >= 30) {
                player.getOperator().perform();
            }
        }
    }

}
