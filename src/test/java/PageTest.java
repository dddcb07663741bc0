/*
 * Opens the first root page and checks its wrapping, its scaled picture and its scrolling by keys
 * and drag. It also checks auto-scroll toggled by FIRE or by a tap on the top bar, and back to the
 * Contents list.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class PageTest
{
  @Test
  public void aPageWrapsShowsItsPictureScrollsAndAutoScrolls() throws Exception
  {
    Phone.bootToRootList(false);
    Phone.action(Canvas.FIRE);
    TextScrollView page = (TextScrollView)Phone.waitForScreen(TextScrollView.class);
    int width = Phone.getInt(page, "clipWidth");
    Image picture = null;
    for (Object row : (Object[])Phone.get(page, "rows"))
    {
      String text = (String)Phone.get(row, "text");
      // A row with no text is the picture row.
      if (text == null)
      {
        picture = (Image)Phone.get(row, "image");
      }
      else
      {
        // Each wrapped text row fits the page's clip width in the large font once trimmed.
        assertTrue(text, ScreenUi.largeFont.stringWidth(text.trim()) <= width);
      }
    }
    // The 300 px picture is scaled to the screen width less 10.
    assertEquals(ScreenUi.screenWidth - 10, picture.getWidth());
    int view = Phone.getInt(page, "viewHeight");
    // The page is taller than its view, so there is room to scroll.
    assertTrue(Phone.getInt(page, "totalHeight") > view);

    // RIGHT scrolls one view height, and keys 3 and 1 jump to the bottom and top without waiting.
    Phone.action(Canvas.RIGHT);
    Phone.waitUntil(() -> Phone.scrolled(page) == view);
    Phone.press('3');
    assertEquals(Phone.getInt(page, "totalHeight"), Phone.scrolled(page) + view);
    Phone.press('1');
    assertEquals(0, Phone.scrolled(page));
    Phone.action(Canvas.DOWN);
    Phone.waitUntil(() -> Phone.scrolled(page) > 0);
    Phone.press('1');
    NDGE.canvas.pointerPressed(80, 150);
    NDGE.canvas.pointerDragged(80, 130);
    NDGE.canvas.pointerDragged(80, 100);
    NDGE.canvas.pointerReleased(80, 100);
    // After the press at 150 and drags to 130 and 100, the page sits 30 px from its top.
    assertEquals(30, Phone.scrolled(page));

    Phone.action(Canvas.FIRE);
    Phone.waitUntil(() -> page.isAutoScroll());
    Phone.action(Canvas.DOWN);
    // While auto-scroll runs, DOWN sets setting 14 to 2 and UP sets it back to 1; at 1 the page
    // keeps moving.
    Phone.waitUntil(() -> ScreenUi.settings[14] == 2);
    Phone.action(Canvas.UP);
    Phone.waitUntil(() -> ScreenUi.settings[14] == 1);
    int start = Phone.scrolled(page);
    Phone.waitUntil(() -> Phone.scrolled(page) > start + 5);
    Phone.action(Canvas.FIRE);
    Phone.waitUntil(() -> !page.isAutoScroll());

    // A tap on the top bar asks to start auto-scroll.
    Phone.tap(80, ScreenUi.topBarHeight / 2);
    MessageScreen prompt = (MessageScreen)Phone.waitForScreen(MessageScreen.class);
    assertEquals("Start auto-scroll?", Phone.get(prompt, "message"));
    // Yes is the left half of the bottom bar.
    Phone.tap(10, ScreenUi.screenHeight - 5);
    Phone.waitUntil(() -> page.isAutoScroll());
    assertFalse(Phone.screen() instanceof MessageScreen);

    Phone.press(Phone.RIGHT_SOFT);
    Phone.waitForList("Contents");
  }
}
