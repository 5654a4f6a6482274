package com.android.bc.global;

import android.media.MediaActionSound;

/**
 * Plays the app's feedback sounds; the shutter click uses the platform's own camera sound.
 */
public class SoundPlayManager {

    private static volatile SoundPlayManager sInstance;

    private MediaActionSound mMediaActionSound;

    private SoundPlayManager() {
    }

    public static SoundPlayManager getInstance() {
        if (sInstance == null) {
            synchronized (SoundPlayManager.class) {
                if (sInstance == null) {
                    sInstance = new SoundPlayManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Loaded on first use and kept, so later captures click without delay.
     */
    public void playCaptureSound() {
        if (mMediaActionSound == null) {
            mMediaActionSound = new MediaActionSound();
            mMediaActionSound.load(MediaActionSound.SHUTTER_CLICK);
        }
        mMediaActionSound.play(MediaActionSound.SHUTTER_CLICK);
    }
}
