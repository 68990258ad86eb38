package com.nokia.mid.sound;

/**
 * Stand-in for the phone's tone player (Nokia's Sound), a device that the emulator does not
 * have: it takes the tone data and plays nothing.
 */
public class Sound {
    public static final int FORMAT_TONE = 1;

    public Sound(byte[] data, int type) {
    }

    public void init(byte[] data, int type) {
    }

    public void setGain(int gain) {
    }

    /**
     * Plays nothing here, unlike Nokia's Sound, which plays the loaded tone.
     */
    public void play(int loop) {
    }

    public void stop() {
    }
}
