// Stand-in for the phone's Nokia UI backlight control (com.nokia.mid.ui.DeviceControl), which no
// package registry serves: there is no backlight here, so it takes the level and returns normally.
package com.nokia.mid.ui;

public class DeviceControl {
    public static void setLights(int num, int level) {
    }
}
