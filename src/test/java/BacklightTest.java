import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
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
    Phone.waitUntil("setLights called twice", () -> calls.size() >= 2);
    Phone.waitUntil("setLights called four times", () -> calls.size() >= 4);
    long[] intervals = new long[3];
    for (int i = 0; i < 4; i++)
    {
      assertEquals(0, calls.get(i)[0]);
      assertEquals(80, calls.get(i)[1]);
      if (i > 0)
      {
        intervals[i - 1] = calls.get(i)[2] - calls.get(i - 1)[2];
      }
    }
    // A late tick lengthens one interval and shortens the next, so the middle one of three is the
    // period even on a busy machine.
    Arrays.sort(intervals);
    assertTrue("intervals " + Arrays.toString(intervals), Math.abs(intervals[1] - 5000) < 300);
  }
}
