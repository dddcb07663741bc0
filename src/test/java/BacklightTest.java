import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import com.nokia.mid.ui.DeviceControl;

public class BacklightTest
{
  @Test
  public void theLightIsSetOnEveryFiveSeconds() throws Exception
  {
    Phone.boot();
    List<long[]> calls = DeviceControl.calls;
    Phone.waitUntil(() -> calls.size() >= 2);
    for (long[] call : calls)
    {
      assertEquals(0, call[0]);
      assertEquals(80, call[1]);
    }
    long interval = calls.get(1)[2] - calls.get(0)[2];
    assertTrue("interval " + interval, Math.abs(interval - 5000) < 300);
  }
}
