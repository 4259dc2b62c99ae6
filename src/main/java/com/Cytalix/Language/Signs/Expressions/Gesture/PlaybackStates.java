/*
 * Holds the four playback states: stopped, preparing, playing and paused.
 */
package com.Cytalix.Language.Signs.Expressions.Gesture;

public final class PlaybackStates {

    enum PlaybackState {
        Stopped, Preparing, Playing, Paused
    }
}
