/*
 * Drives a ListMenu built straight over MainCanvas. Keys and pointer events go directly to the
 * list, and drawing lands in an off-screen image. Each command and row the list reports is
 * recorded in events.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class ListMenuTest
{
  /**
   * Filled by the listener and polled by the tests; copy-on-write lets both touch it at once.
   */
  private final List<int[]> events = new CopyOnWriteArrayList<int[]>();
  private ListMenu list;
  private Image screen;

  @BeforeClass
  public static void boot() throws Exception
  {
    Phone.bootToRootList(false);
  }

  /** A list of the given rows, running and drawing off screen. */
  private ListMenu show(String... items)
  {
    // The list draws into this image's Graphics, so barPixel can read back what it drew.
    screen = Image.createImage(ScreenUi.screenWidth, ScreenUi.screenHeight);
    list = new ListMenu("Test", items, "Back", NDGE.canvas, screen.getGraphics());
    list.layout(10, ScreenUi.screenWidth - 20, ScreenUi.screenHeight);
    list.setListener((menu, command, row) -> events.add(new int[] {command, row}));
    list.show();
    return list;
  }

  private static String[] rows(int count)
  {
    String[] items = new String[count];
    for (int i = 0; i < count; i++)
    {
      items[i] = "Row " + i;
    }
    return items;
  }

  private void key(int gameAction) throws Exception
  {
    // Pressed and released at once, without the 100 ms hold that Phone.press adds.
    list.keyPressed(NDGE.canvas.getKeyCode(gameAction));
    list.keyReleased(NDGE.canvas.getKeyCode(gameAction));
  }

  private int scrolled()
  {
    // Rows above the view times the row height, plus the partial-row offset, gives the pixels
    // scrolled.
    return Phone.getInt(list, "topRow") * ScreenUi.barHeight + Phone.getInt(list, "pixelOffset");
  }

  @After
  public void stop()
  {
    // Ends the loop that show started, before the next test builds a fresh list.
    list.stop();
  }

  @Test
  public void upWrapsToTheLastRowAndPagingStopsAtTheEnds() throws Exception
  {
    show(rows(20));
    int visible = Phone.getInt(list, "visibleRows");
    // UP from row 0 wraps to row 19, scrolled so that the last row sits at the bottom.
    key(Canvas.UP);
    Phone.waitForRow(list, 19);
    assertEquals(20 - visible, Phone.getInt(list, "topRow"));
    assertEquals(19, list.getLastVisibleIndex());
    // RIGHT on the last row stays put, and key 1 resets topRow before keyPressed returns.
    key(Canvas.RIGHT);
    Thread.sleep(100);
    assertEquals(19, Phone.getInt(list, "selectedRow"));
    list.keyPressed('1');
    assertEquals(0, Phone.getInt(list, "topRow"));
    key(Canvas.DOWN);
    Phone.waitForRow(list, 1);
    key(Canvas.LEFT);
    Phone.waitForRow(list, 0);
    key(Canvas.DOWN);
    Phone.waitForRow(list, 1);
    // The selection scrolls the list only once it passes the last visible row.
    list.selectIndex(visible - 1);
    assertEquals(0, Phone.getInt(list, "topRow"));
    list.selectIndex(visible);
    assertEquals(1, Phone.getInt(list, "topRow"));
  }

  @Test
  public void aShortListIsCentredAndItsLastVisibleIndexIsClamped()
  {
    show(rows(3));
    // Three rows fit, so the list is centred around mid-screen, starting one and a half bars above
    // it.
    assertEquals(ScreenUi.screenHeight / 2 - 3 * ScreenUi.barHeight / 2, Phone.getInt(list, "y"));
    assertEquals(2, list.getLastVisibleIndex());
  }

  @Test
  public void holdingAKeyRepeatsUntilTheLastRowWithoutWrapping() throws Exception
  {
    show(rows(20));
    int down = NDGE.canvas.getKeyCode(Canvas.DOWN);
    list.keyPressed(down);
    Phone.waitForRow(list, 1);
    // A single keyRepeated carries the selection down to row 19, and the 200 ms wait shows that it
    // does not wrap to 0.
    list.keyRepeated(down);
    Phone.waitForRow(list, 19);
    Thread.sleep(200);
    list.keyReleased(down);
    assertEquals(19, Phone.getInt(list, "selectedRow"));
  }

  @Test
  public void draggingScrollsByPixelsAndStopsAtBothEnds() throws Exception
  {
    show(rows(20));
    int x = ScreenUi.screenWidth / 2;
    // Moving the finger up 20 px scrolls 20 px, while moving back and 20 px further stops at 0.
    list.pointerDragged(x, 150);
    list.pointerDragged(x, 130);
    assertEquals(20, scrolled());
    list.pointerDragged(x, 150);
    list.pointerDragged(x, 170);
    assertEquals(0, scrolled());
    // A huge drag stops where the last row meets the bottom: 20 rows of barHeight less the list's
    // height.
    list.pointerDragged(x, -5000);
    int height = Phone.getInt(list, "height");
    assertEquals(20 * ScreenUi.barHeight - height, scrolled());
    list.pointerReleased(x, -5000);
    Thread.sleep(100);
    assertTrue("a drag selects nothing", events.isEmpty());
  }

  @Test
  public void aTapReportsTheRowUnderItAndTheSoftKeyReportsBack() throws Exception
  {
    show(rows(20));
    int x = ScreenUi.screenWidth / 2;
    list.pointerDragged(x, 150);
    list.pointerDragged(x, 150 - ScreenUi.barHeight * 2 - 3);
    list.pointerReleased(x, 0);
    int top = Phone.getInt(list, "y");
    // Two rows and three pixels are scrolled off: the fourth row from the top edge is row 5.
    list.pointerPressed(x, top + ScreenUi.barHeight * 3 + 1);
    list.pointerReleased(x, top + ScreenUi.barHeight * 3 + 1);
    Phone.waitUntil(() -> events.size() == 1);
    assertEquals("[1, 5]", java.util.Arrays.toString(events.get(0)));
    list.keyPressed(ScreenUi.leftSoftKey);
    list.keyReleased(ScreenUi.leftSoftKey);
    Phone.waitUntil(() -> events.size() == 2);
    assertEquals(2, events.get(1)[0]);
  }

  @Test
  public void theScrollBarShowsForASecondAfterInput() throws Exception
  {
    show(rows(20));
    Thread.sleep(1200);
    // Over a second after show, the background shows at the bar's pixel. Input brings the black
    // column back for about a second.
    assertEquals(0x101820, barPixel());
    key(Canvas.DOWN);
    Phone.waitForRow(list, 1);
    Thread.sleep(100);
    assertEquals(0x000000, barPixel());
    Thread.sleep(1200);
    assertEquals(0x101820, barPixel());
  }

  /** The bar's inner column is black, over the background image. */
  private int barPixel()
  {
    int[] rgb = new int[1];
    screen.getRGB(rgb, 0, 1, ScreenUi.screenWidth - 3, Phone.getInt(list, "y") + 1, 1, 1);
    return rgb[0] & 0xFFFFFF;
  }

  @Test
  public void aTooWideRowScrollsSidewaysAfterAPause() throws Exception
  {
    StringBuffer wide = new StringBuffer();
    while (ScreenUi.baseFont.stringWidth(wide.toString()) < ScreenUi.screenWidth * 2)
    {
      wide.append("wide row ");
    }
    show(wide.toString(), "short");
    // IDLE_KEY moves nothing. textX is unchanged after 600 ms and only later falls more than 10
    // px.
    list.keyPressed(Phone.IDLE_KEY);
    int start = Phone.getInt(list, "textX");
    Thread.sleep(600);
    assertEquals(start, Phone.getInt(list, "textX"));
    Phone.waitUntil(() -> Phone.getInt(list, "textX") < start - 10);
  }
}
