/*
 * Declares what a player host supplies: an overlay view and a container id.
 */
package com.zenretec.capsule.view.player;

/**
 *播放器宿主
 */
public interface PlayerHost<VIEW>
{
    VIEW getOverlayView();

    int getContainerId();
}
