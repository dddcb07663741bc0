/*
 * Checks, with the root list booted, how screen points map to touch zones and how titles too wide
 * for the screen are cut.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScreenUiTest
{
  @BeforeClass
  public static void boot() throws Exception
  {
    Phone.bootToRootList(false);
  }

  @Test
  public void touchZonesAreTheTopBarAndTheHalvesOfTheBottomBarWithExclusiveEdges()
  {
    int w = ScreenUi.screenWidth;
    int bottom = ScreenUi.screenHeight - ScreenUi.bottomBarHeight / 2;
    // Zone 3 is the top bar with both edges left out: y of 1 lies inside, while y of 0 and y of
    // topBarHeight fall to zone 0.
    assertEquals(3, ScreenUi.touchZone(w / 2, 1));
    assertEquals(0, ScreenUi.touchZone(w / 2, 0));
    assertEquals(0, ScreenUi.touchZone(w / 2, ScreenUi.topBarHeight));
    // In the bottom bar the left side gives zone 1 and the right side gives zone 2, but the exact
    // middle column gives 0.
    assertEquals(1, ScreenUi.touchZone(1, bottom));
    assertEquals(2, ScreenUi.touchZone(w - 1, bottom));
    assertEquals(0, ScreenUi.touchZone(w / 2, bottom));
    assertEquals(0, ScreenUi.touchZone(w / 2, ScreenUi.screenHeight / 2));
  }

  @Test
  public void aTitleTooWideForTheScreenIsCutWithOneEllipsis()
  {
    assertEquals("Short", ScreenUi.ellipsize("Short"));
    StringBuffer title = new StringBuffer();
    // The title grows to twice the screen width, so cutting it is certain.
    while (ScreenUi.labelFont.stringWidth(title.toString()) < ScreenUi.screenWidth * 2)
    {
      title.append("word ");
    }
    String cut = ScreenUi.ellipsize(title.toString());
    assertTrue(cut.endsWith("...") && !cut.endsWith("...."));
    assertTrue(ScreenUi.labelFont.stringWidth(cut) < ScreenUi.screenWidth);
    // A title that already ends in an ellipsis is cut to the same result, with no second ellipsis.
    assertEquals(cut, ScreenUi.ellipsize(title + "..."));
  }
}
