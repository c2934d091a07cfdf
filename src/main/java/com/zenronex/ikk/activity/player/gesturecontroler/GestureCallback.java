/*
 * Receives the results of a player touch gesture: live volume, brightness and seek updates while
 * dragging, then final notices when the gesture ends.
 */
package com.zenronex.ikk.activity.player.gesturecontroler;

public interface GestureCallback {
    
    public void onGestureEnd(GestureControler.ChangedType changeType);

    public void setVolume(float volume);
    
    public void onVolumeChanged();
    
    
    public void seekDelta(int startPosition, int deltaPosition);
    
    public void seekTo(int startPosition, float deltaPosition);
    
    
    public void setBrightness(float brightness);
    
    public void onBrightnessChanged();
}
