// Stand-in for the Gensee live SDK's audio events (com.gensee.callback.IAudioCallBack).
package com.gensee.callback;

public interface IAudioCallBack {
    void onAudioJoinConfirm(boolean joined);

    void onAudioSpeakerOpened();

    void onAudioSpeakerClosed();

    void onAudioMicOpened();

    void onAudioMicClosed();

    void onAudioMicAvailable(boolean available);

    void onAudioLevel(int level, long userId);
}
