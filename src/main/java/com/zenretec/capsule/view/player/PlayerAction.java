/*
 * Declares a single action that a player can carry out.
 */
package com.zenretec.capsule.view.player;

/**
 * 播放器的某个行为
 */
public interface PlayerAction {
    void perform();
}
