package com.nokia.mid.ui;

/**
 * Stand-in for the phone's vibra and lights (Nokia's DeviceControl), a device that the emulator
 * does not have: the calls do nothing.
 */
public class DeviceControl {

    /**
     * Does nothing here; on Nokia phones this runs the vibra.
     */
    public static void startVibra(int frequency, long duration) {
    }

    public static void setLights(int num, int level) {
    }
}
