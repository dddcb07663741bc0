/*
 * Moves through the nested list by keys: RIGHT pages down by visibleRows, 3 jumps to the end and
 * DOWN there wraps to the start. A tap on a row then opens its page.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class BrowseTest
{
  @Test
  public void fireOpensANestedListKeysMoveAndATapOpensAPage() throws Exception
  {
    ListMenu list = Phone.openNestedList();
    assertEquals(13, ((String[])Phone.get(list, "items")).length);
    int visible = Phone.getInt(list, "visibleRows");
    Phone.action(Canvas.RIGHT);
    Phone.waitForRow(list, visible);
    Phone.press('3');
    Phone.waitForRow(list, 12);
    // With 13 rows and the last one selected, 13 - visibleRows rows lie above the view.
    assertEquals(13 - visible, Phone.getInt(list, "topRow"));
    Phone.action(Canvas.DOWN);
    Phone.waitForRow(list, 0);
    assertEquals(0, Phone.getInt(list, "topRow"));

    int barHeight = ScreenUi.barHeight;
    // Half a bar below the list's top edge lies inside row 0, the row that names the about page.
    Phone.tap(NDGE.canvas.getWidth() / 2, Phone.getInt(list, "y") + barHeight / 2);
    TextScrollView page = (TextScrollView)Phone.waitForScreen(TextScrollView.class);
    assertEquals("About this reader", page.getTitle());
    assertEquals("/pages/about.txt", page.getUrl());
  }
}
