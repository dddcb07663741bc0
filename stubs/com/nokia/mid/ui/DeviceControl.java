package com.nokia.mid.ui;

/**
 * Stand-in for Nokia's device API, which no registry serves. The emulator has no backlight to
 * switch, so setLights does nothing.
 */
public class DeviceControl
{
  public static void setLights(int num, int level)
  {
  }
}
