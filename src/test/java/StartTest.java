import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest
{
  private static boolean near(int rgb, int expected)
  {
    for (int shift = 0; shift < 24; shift += 8)
    {
      if (Math.abs((rgb >> shift & 0xFF) - (expected >> shift & 0xFF)) > 3)
      {
        return false;
      }
    }
    return true;
  }

  @Test
  public void showsTheLogoWithItsCaptionThePromptTheSecondImageAndTheRootList() throws Exception
  {
    Phone.boot();
    int w = NDGE.canvas.getWidth();
    int h = NDGE.canvas.getHeight();
    // The logo fades in over about 0.9 s, then holds for 3 s.
    Phone.waitUntil(() -> near(Phone.pixel(w / 2, h / 2), 0x404040));
    boolean caption = false;
    for (int x = 0; x < 30; x++)
    {
      caption |= near(Phone.pixel(x, h - 6), 0x3F3F3F);
    }
    assertTrue("caption", caption);

    long pressed = System.currentTimeMillis();
    Phone.press(Phone.IDLE_KEY);
    MessageScreen prompt = (MessageScreen)Phone.waitForScreen(MessageScreen.class);
    assertTrue("a key skips the hold", System.currentTimeMillis() - pressed < 1000);
    assertEquals("Play music?", Phone.get(prompt, "message"));
    Phone.press(Phone.RIGHT_SOFT);
    assertNull("No loads no music", Phone.get(MediaUtil.class, "player"));
    // The second image fills the screen for 3 s.
    Phone.waitUntil(() -> Phone.pixel(w / 2, h / 2) == 0x202020);
    Phone.press(Phone.IDLE_KEY);

    ListMenu root = (ListMenu)Phone.waitForScreen(ListMenu.class);
    assertEquals("Contents", Phone.get(root, "title"));
    assertArrayEquals(new String[] {"A page with a picture and links", "More to read", "The lists over HTTP", "Exit"},
        (String[])Phone.get(root, "items"));
    Thread.sleep(100);
    // Bars, background and the cursor on the first row are the shipped images.
    assertEquals(0x203040, Phone.pixel(w / 2, 2));
    assertEquals(0x203040, Phone.pixel(w / 2, h - 2));
    assertEquals(0x101820, Phone.pixel(2, h / 2));
    int rowTop = Phone.getInt(root, "y");
    assertEquals(0x305070, Phone.pixel(12, rowTop + 1));
  }
}
