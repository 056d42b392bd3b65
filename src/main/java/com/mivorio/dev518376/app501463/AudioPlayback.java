package com.mivorio.dev518376.app501463;

/**
 * States that the audio service broadcasts by name.
 */
public final class AudioPlayback {
    private AudioPlayback() {
    }

    public enum PlaybackState {
        Playing,
        Paused
    }
}
