/*
 * Declares player controls that show, hide and expose an operator.
 */
package com.zenretec.capsule.view.player;

/**
 * 播放器控制
 */
public interface PlayerController<OPERATOR> {
    OPERATOR getOperator();

    void show();

    void hide();
}
