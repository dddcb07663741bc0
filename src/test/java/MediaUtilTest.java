/*
 * Checks MediaUtil's URL resolving, fit scaling, nearest and averaging resampling, darkening and
 * picture loading. Small ARGB images are built in memory and their pixels are read back.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class MediaUtilTest
{
  @BeforeClass
  public static void boot() throws Exception
  {
    Phone.bootToRootList(false);
  }

  private static Image image(int width, int... argb)
  {
    return Image.createRGBImage(argb, width, argb.length / width, true);
  }

  private static int[] pixels(Image image)
  {
    int[] argb = new int[image.getWidth() * image.getHeight()];
    image.getRGB(argb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
    return argb;
  }

  private static String size(Image image)
  {
    return image.getWidth() + "x" + image.getHeight();
  }

  @Test
  public void relativeUrlsGetTheFolderAndHttpUrlsStayAsTheyAre()
  {
    // Only the relative name gets the folder prefix; an address starting with HTTP in capitals
    // stays as given.
    assertEquals("/img/pic.png", MediaUtil.resolveUrl("pic.png", "/img/"));
    assertEquals("HTTP://host/pic.png", MediaUtil.resolveUrl("HTTP://host/pic.png", "/img/"));
  }

  @Test
  public void fitToWidthFillsTheWidthAndFitInsideKeepsBothLimits()
  {
    Image wide = Image.createImage(100, 50);
    // fitToWidth scales 100x50 up to width 200 and keeps the 2:1 ratio, and fitInside makes the
    // longer side 60 in either orientation.
    assertEquals("200x100", size(MediaUtil.fitToWidth(wide, 1, 200, 10)));
    assertEquals("60x30", size(MediaUtil.fitInside(wide, 3, 60, 60)));
    assertEquals("30x60", size(MediaUtil.fitInside(Image.createImage(50, 100), 3, 60, 60)));
  }

  @Test
  public void nearestScaleRepeatsPixelsAndResampleAveragesThem()
  {
    int red = 0xFFFF0000;
    int blue = 0xFF0000FF;
    assertArrayEquals(new int[] {red, red, blue, blue}, pixels(MediaUtil.nearestScale(image(2, red, blue), 4, 1)));
    // Averaging red and blue halves both channels, 0xFF / 2 = 0x7F; three columns keep the end
    // colours and average the middle.
    assertArrayEquals(new int[] {0xFF7F007F}, pixels(MediaUtil.resampleImage(image(2, red, blue), 1, 1)));
    assertArrayEquals(new int[] {red, 0xFF7F007F, blue}, pixels(MediaUtil.resampleImage(image(2, red, blue), 3, 1)));
  }

  @Test
  public void darkenLowersEachChannelDownToZeroAndKeepsAlpha()
  {
    // Each colour channel drops by 50: C8 (200) becomes 96 (150), 50 (80) becomes 1E (30), and 28
    // (40) clamps at 0. Alpha 80 stays.
    assertArrayEquals(new int[] {0x80961E00}, pixels(MediaUtil.darken(image(1, 0x80C85028), 50)));
  }

  @Test
  public void aPictureThatCannotBeLoadedGivesAOnePixelImageAndAFailedState()
  {
    assertEquals("1x1", size(MediaUtil.loadImage("/img/none.png")));
    assertEquals(-2, MediaUtil.getState());
    // The state follows the last load, so a good picture after a failed one sets it back to 1.
    assertEquals("300x120", size(MediaUtil.loadImage("/img/picture.png")));
    assertEquals(1, MediaUtil.getState());
  }
}
