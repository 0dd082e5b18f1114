/*
 * Control surface for one view-based ad: playback commands, activity lifecycle hooks and access to
 * its SimpleAdPlayer.
 */
package com.library.starcor.ad.view;

/**
 * Drives one view-based ad; STCAd's control methods act on it.
 */
public interface Presenter {
    void play();

    void pause();

    void skip();

    void close();

    void onResume();

    void onPause();

    SimpleAdPlayer getSimpleAdPlayer();
}
