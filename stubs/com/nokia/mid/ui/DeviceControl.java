// Stand-in for the phone's Nokia UI backlight control (com.nokia.mid.ui.DeviceControl), which no
// package registry serves: it only remembers the level last given and returns normally.
package com.nokia.mid.ui;

public class DeviceControl {
    private static int lightLevel;

    public static void setLights(int num, int level) {
        lightLevel = level;
    }
}
