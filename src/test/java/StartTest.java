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

  /** Whether a pixel of the caption's colour lies at the bottom left. */
  private static boolean caption(int h)
  {
    for (int x = 0; x < 30; x++)
    {
      if (near(Phone.pixel(x, h - 6), 0x3F3F3F))
      {
        return true;
      }
    }
    return false;
  }

  @Test
  public void showsTheLogoWithItsCaptionThePromptTheSecondImageAndTheRootList() throws Exception
  {
    Phone.boot();
    int w = NDGE.canvas.getWidth();
    int h = NDGE.canvas.getHeight();
    // The logo fades in over about 0.9 s, then holds for 3 s. Each frame is drawn over a black
    // fill, so the logo and its caption are read together until one frame shows both.
    Phone.waitUntil("logo and caption", () -> near(Phone.pixel(w / 2, h / 2), 0x404040) && caption(h));

    long pressed = System.currentTimeMillis();
    Phone.press(Phone.IDLE_KEY);
    MessageScreen prompt = (MessageScreen)Phone.waitForScreen(MessageScreen.class);
    assertTrue("a key skips the hold", System.currentTimeMillis() - pressed < 2000);
    assertEquals("Play music?", Phone.get(prompt, "message"));
    Phone.press(Phone.RIGHT_SOFT);
    // The second image fills the screen for 3 s; the music would be loaded before it.
    Phone.waitUntil("second image", () -> Phone.pixel(w / 2, h / 2) == 0x202020);
    assertNull("No loads no music", Phone.get(MediaUtil.class, "player"));
    Phone.press(Phone.IDLE_KEY);

    ListMenu root = (ListMenu)Phone.waitForScreen(ListMenu.class);
    assertEquals("Contents", Phone.get(root, "title"));
    assertArrayEquals(new String[] {"A page with a picture and links", "More to read", "The lists over HTTP", "Exit"},
        (String[])Phone.get(root, "items"));
    // Bars, background and the cursor on the first row are the shipped images; the list redraws
    // them every frame.
    Phone.waitUntil("top bar", () -> Phone.pixel(w / 2, 2) == 0x203040);
    Phone.waitUntil("bottom bar", () -> Phone.pixel(w / 2, h - 2) == 0x203040);
    Phone.waitUntil("background", () -> Phone.pixel(2, h / 2) == 0x101820);
    int rowTop = Phone.getInt(root, "y");
    Phone.waitUntil("cursor", () -> Phone.pixel(12, rowTop + 1) == 0x305070);
  }
}
