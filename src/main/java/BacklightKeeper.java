/*
 * Keeps the backlight on by calling DeviceControl.setLights every five seconds from a timer, which
 * is scheduled only if that class can be loaded.
 */
import com.nokia.mid.ui.DeviceControl;

import java.util.Timer;
import java.util.TimerTask;

public final class BacklightKeeper extends TimerTask
{
  private static Timer timer;

  public BacklightKeeper()
  {
    timer = new Timer();

    try
    {
      Class.forName("com.nokia.mid.ui.DeviceControl");
      timer.scheduleAtFixedRate(this, 0L, 5000L);
      return;
    }
    catch (ClassNotFoundException e)
    {
    }

    timer = null;
  }


  public final void run()
  {
    DeviceControl.setLights(0, 80);
  }
}
