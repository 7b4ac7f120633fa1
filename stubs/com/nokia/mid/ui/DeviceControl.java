/*
 * Stand-in for the Nokia UI API's backlight control, which the phone provides and no registry
 * here serves. It controls no light: it prints the light's number and level, so that a run
 * shows the backlight's state.
 */
package com.nokia.mid.ui;

public class DeviceControl {

    public static void setLights(int num, int level) {
        System.out.println("DeviceControl.setLights: light " + num + ", level " + level);
    }

}
