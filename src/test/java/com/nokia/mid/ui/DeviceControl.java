package com.nokia.mid.ui;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test double of the device API, ahead of the stand-in on the test classpath: records each call
 * as {num, level, time}.
 */
public class DeviceControl
{
  public static final List<long[]> calls = new CopyOnWriteArrayList<long[]>();

  public static void setLights(int num, int level)
  {
    calls.add(new long[] {num, level, System.currentTimeMillis()});
  }
}
