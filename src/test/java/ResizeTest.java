/*
 * Checks that resizing the canvas rescales the shipped art to the new screen size and narrows the
 * list and cursor. It also checks that the open text page is replaced by a new view laid out to
 * the new width that keeps its scroll position within two percent.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ResizeTest
{
  private static int width(String image)
  {
    return ((Image)Phone.get(ScreenUi.class, image)).getWidth();
  }

  @Test
  public void aSizeChangeReloadsTheArtAndLaysOutTheListAndPageAgain() throws Exception
  {
    ListMenu root = Phone.bootToRootList(false);
    NDGE.canvas.sizeChanged(160, 200);
    assertEquals(160, width("softUpImage"));
    assertEquals(160, width("softDownImage"));
    assertEquals(160, width("backgroundImage"));
    assertEquals(200, ((Image)Phone.get(ScreenUi.class, "backgroundImage")).getHeight());
    // The cursor and the list are both 20 px narrower than the screen, so 140 at a width of 160.
    assertEquals(140, ScreenUi.cursorImage.getWidth());
    assertEquals(140, Phone.getInt(root, "width"));

    Phone.action(Canvas.FIRE);
    TextScrollView page = (TextScrollView)Phone.waitForScreen(TextScrollView.class);
    // The page's clip is 10 px narrower than the screen: 150 at 160 wide, and 166 at 176.
    assertEquals(150, Phone.getInt(page, "clipWidth"));
    // The page must scroll first, or a kept position of zero would prove nothing.
    Phone.action(Canvas.RIGHT);
    Phone.waitUntil(() -> page.getScrollPercent() > 0);
    int percent = page.getScrollPercent();
    NDGE.canvas.sizeChanged(176, 220);
    TextScrollView relaid = (TextScrollView)Phone.screen();
    assertNotSame(page, relaid);
    assertEquals(166, Phone.getInt(relaid, "clipWidth"));
    assertEquals(percent, relaid.getScrollPercent(), 2);
  }
}
