import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProgressBar
{
  private static int x;
  private static int y;
  private static int barWidth;
  private static int offset;
  private static int range;
  private static int position;
  private static int maxValue;
  private static int steps;
  private static int colorA;
  private static int colorB;
  private static Image barImage;

  /**
   * setColors must be called first. length must be greater than offset, or paint divides by zero.
   */
  public static void setup(int x, int y, int maxValue, int barWidth, int offset, int length)
  {
    ProgressBar.x = x;
    ProgressBar.y = y;
    ProgressBar.maxValue = maxValue;
    ProgressBar.barWidth = barWidth;
    ProgressBar.offset = offset;
    range = length - offset;
    position = 0;
    // The image height is barWidth * maxValue / length, at least 1; for example, 10 * 200 / 50 =
    // 40.
    if ((steps = barWidth * maxValue / (range + offset)) == 0)
    {
      steps = 1;
    }

    // Build a 4 pixel wide bar image with transparent corners
    int k;
    int len;
    int ai[] = new int[len = 4 * steps];
    // In each 4 pixel row, the two outer pixels are colorB and the two inner pixels are colorA.
    for (k = 0; k < len; k += 3, k++)
    {
      ai[k + 3] = colorB;
      ai[k] = colorB;
      ai[k + 2] = colorA;
      ai[k + 1] = colorA;
    }

    // The first and last rows get zero pixels at the corners, which are transparent with alpha
    // processing on, and colorB in the middle.
    ai[len - 1] = 0;
    ai[len - 4] = 0;
    ai[3] = 0;
    ai[0] = 0;
    ai[len - 2] = colorB;
    ai[len - 3] = colorB;
    ai[2] = colorB;
    ai[1] = colorB;
    barImage = Image.createRGBImage(ai, 4, steps, true);
    System.gc();
  }

  public static void setColors(int i, int j)
  {
    colorA = i;
    colorB = j;
  }

  public static void setPosition(int i)
  {
    position = i;
    // The position is stored relative to offset, matching range.
    position = i - offset;
  }

  public static void paint(Graphics graphics)
  {
    // Position 0 draws at y, and position equal to range draws at y + maxValue - steps.
    int i = y + ((maxValue - steps) * position) / range;
    graphics.drawImage(barImage, x, i, 20);
  }
}
