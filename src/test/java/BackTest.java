/*
 * Opens a page from row 10 of the nested list, then backs out one step at a time. It checks that
 * MainCanvas's historyPaths gains one path per opened list and loses one on each back. A list
 * shown again keeps its selected and top rows, and back from the root list asks to exit.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class BackTest
{
  @Test
  public void theRightSoftKeyRestoresEachListsRowAndScrollThenAsksToExit() throws Exception
  {
    ListMenu list = Phone.openNestedList();
    // Key 3 jumps to row 12, the last row, and two UP presses then leave row 10 selected; its
    // topRow is saved to compare after coming back.
    Phone.press('3');
    Phone.waitForRow(list, 12);
    Phone.action(Canvas.UP);
    Phone.waitForRow(list, 11);
    Phone.action(Canvas.UP);
    Phone.waitForRow(list, 10);
    int topRow = Phone.getInt(list, "topRow");
    Phone.action(Canvas.FIRE);
    Phone.waitForScreen(TextScrollView.class);
    assertArrayEquals(new String[] {"/lists/root.lst", "/lists/more.lst"}, (String[])Phone.get(NDGE.canvas, "historyPaths"));

    // On a touch screen, back is the right half of the bottom bar.
    Phone.tap(ScreenUi.screenWidth - 10, ScreenUi.screenHeight - 5);
    ListMenu again = (ListMenu)Phone.waitForScreen(ListMenu.class);
    assertEquals("More to read", Phone.get(again, "title"));
    assertEquals(10, Phone.getInt(again, "selectedRow"));
    assertEquals(topRow, Phone.getInt(again, "topRow"));

    Phone.press(Phone.RIGHT_SOFT);
    ListMenu first = Phone.waitForList("Contents");
    // Row 1 is the row whose FIRE opened the nested list, so the root list comes back with it
    // still selected.
    assertEquals(1, Phone.getInt(first, "selectedRow"));
    assertArrayEquals(new String[] {"/lists/root.lst"}, (String[])Phone.get(NDGE.canvas, "historyPaths"));

    Phone.press(Phone.RIGHT_SOFT);
    MessageScreen prompt = (MessageScreen)Phone.waitForScreen(MessageScreen.class);
    assertEquals("Exit?", Phone.get(prompt, "message"));
  }
}
