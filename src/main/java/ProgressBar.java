/*
 * Draws a 4-pixel-wide bar marker whose height is the visible share of the length and whose top
 * moves along a track in proportion to the position. All state is static. setColors must run
 * before setup, because setup builds the image from those colors, and setup must run before paint.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProgressBar
{
  private static int x;
  private static int y;
  private static int visible;
  private static int offset;
  private static int range;
  private static int position;
  private static int height;
  private static int barHeight;
  private static int colorA;
  private static int colorB;
  private static Image barImage;

  public static void setup(int x, int y, int height, int visible, int offset, int length)
  {
    ProgressBar.x = x;
    ProgressBar.y = y;
    ProgressBar.height = height;
    ProgressBar.visible = visible;
    ProgressBar.offset = offset;
    // setPosition subtracts offset, so a value equal to length gives position range and paint puts
    // the marker at the bottom of the track.
    range = length - offset;
    position = 0;
    // The image height is visible * height / length, at least 1; for example, 10 * 200 / 50 =
    // 40.
    if ((barHeight = visible * height / (range + offset)) == 0)
    {
      barHeight = 1;
    }

    // Build a 4 pixel wide bar image with transparent corners
    int len = 4 * barHeight;
    int[] ai = new int[len];
    for (int k = 0; k < len; k += 4)
    {
      ai[k + 3] = colorB;
      ai[k] = colorB;
      ai[k + 2] = colorA;
      ai[k + 1] = colorA;
    }

    // The first and last rows get transparent outer pixels and edge-colored middles.
    ai[len - 1] = 0;
    ai[len - 4] = 0;
    ai[3] = 0;
    ai[0] = 0;
    ai[len - 2] = colorB;
    ai[len - 3] = colorB;
    ai[2] = colorB;
    ai[1] = colorB;
    barImage = Image.createRGBImage(ai, 4, barHeight, true);
    System.gc();
  }

  public static void setColors(int inner, int edge)
  {
    colorA = inner;
    colorB = edge;
  }

  public static void setPosition(int value)
  {
    position = value - offset;
  }

  public static void paint(Graphics graphics)
  {
    // Position 0 draws at y, and position equal to range draws at y + height - barHeight.
    int top = y + ((height - barHeight) * position) / range;
    // For example, height 200, bar 40, range 40 and position 20 draw at y + 80.
    graphics.drawImage(barImage, x, top, Graphics.TOP | Graphics.LEFT);
  }
}
