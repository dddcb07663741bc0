/*
 * Lays out text in a TextScrollView built outside any screen, and reads its rows through
 * Phone.get. setBounds must come before layoutText so that wrapping uses the 90 px text width. The
 * tests cover word wrapping, line breaks, breaks inside an overlong word, picture tags and
 * scrolling limits.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextScrollViewTest
{
  @BeforeClass
  public static void boot() throws Exception
  {
    Phone.bootToRootList(false);
  }

  /** A view 100 px wide (90 for text) and the given height, laid out with the text. */
  private static TextScrollView view(int height, String text, Image... images)
  {
    TextScrollView view = new TextScrollView("T", "u", null, null, images, NDGE.canvas, Image.createImage(100, 100).getGraphics());
    view.setBounds(0, 0, 100, height);
    view.layoutText(text);
    return view;
  }

  private static String[] texts(TextScrollView view)
  {
    Object[] rows = (Object[])Phone.get(view, "rows");
    String[] texts = new String[rows.length];
    for (int i = 0; i < rows.length; i++)
    {
      texts[i] = (String)Phone.get(rows[i], "text");
    }
    return texts;
  }

  @Test
  public void wordsWrapWithinTheWidthAndLineEndsBreakRows()
  {
    String words = "one two three four five six seven eight nine ten eleven twelve";
    // CRLF counts as one break and a lone CR as another, so "next" and "last" are the final two
    // rows.
    String[] rows = texts(view(100, words + "\r\nnext\rlast"));
    StringBuffer joined = new StringBuffer();
    // Wrapped rows keep their spaces, so joining them restores the original words. Trim drops a
    // row's trailing space before it is measured against the 90 px limit.
    for (int i = 0; i < rows.length - 2; i++)
    {
      assertTrue(rows[i], ScreenUi.largeFont.stringWidth(rows[i].trim()) <= 90);
      joined.append(rows[i]);
    }
    assertTrue(rows.length > 3);
    assertEquals(words, joined.toString());
    assertEquals("next", rows[rows.length - 2]);
    assertEquals("last", rows[rows.length - 1]);
  }

  @Test
  public void aWordWiderThanTheLineIsBrokenBetweenCharacters()
  {
    StringBuffer word = new StringBuffer();
    // The word reaches at least 250 px, so at 90 px per row it needs at least three rows.
    while (ScreenUi.largeFont.stringWidth(word.toString()) < 250)
    {
      word.append('m');
    }
    String[] rows = texts(view(100, word.toString()));
    assertTrue(rows.length >= 3);
    StringBuffer joined = new StringBuffer();
    for (String row : rows)
    {
      assertTrue(ScreenUi.largeFont.stringWidth(row) <= 90);
      joined.append(row);
    }
    assertEquals(word.toString(), joined.toString());
  }

  @Test
  public void aPictureTagBecomesRowsCoveringThePicturePlusTwo()
  {
    Image picture = Image.createImage(20, ScreenUi.rowSpacing * 3 + 1);
    // The "[img0]" line, between "before" and "after", becomes five rows of type 0 for a picture
    // three row spacings and one pixel tall.
    TextScrollView view = view(100, "before\r[img0]\rafter", picture);
    Object[] rows = (Object[])Phone.get(view, "rows");
    assertEquals(1 + 5 + 1, rows.length);
    assertEquals("before", Phone.get(rows[0], "text"));
    for (int i = 1; i <= 5; i++)
    {
      assertEquals(0, ((Label)rows[i]).getType());
    }
    assertEquals("after", Phone.get(rows[6], "text"));
  }

  @Test
  public void scrollingStopsAtBothEndsAndFollowsPercent()
  {
    StringBuffer text = new StringBuffer();
    for (int i = 0; i < 40; i++)
    {
      // Forty lines, each ending in CR, make the text far taller than the 60 px view.
      text.append("line ").append(i).append('\r');
    }
    TextScrollView view = view(60, text.toString());
    int total = Phone.getInt(view, "totalHeight");
    // Key 3 jumps to the end, where the last 60 px are visible, and key 1 jumps back to the top.
    view.keyPressed('3');
    assertEquals(total - 60, Phone.scrolled(view));
    view.keyPressed('1');
    assertEquals(0, Phone.scrolled(view));
    // Fifty percent puts the offset at half of totalHeight, not half of the scrollable range.
    view.scrollToPercent(50);
    assertEquals(total / 2, Phone.scrolled(view));
    assertEquals(50, view.getScrollPercent(), 3);

    TextScrollView small = view(60, "short");
    // Text shorter than the view cannot scroll, so the offset stays at 0.
    small.keyPressed('3');
    assertEquals(0, Phone.scrolled(small));
  }
}
