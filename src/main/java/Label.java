import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A type of -1 means a text label; any other type draws the image.
 */
public final class Label
{
  private final String text;
  private Image image;
  private final int type;
  private int baseline;

  public Label(String s)
  {
    text = s;
    ScreenUi.largeFont.stringWidth(s);
    type = -1;
  }

  public Label(Image image, int i, int baseline, int j, int j1)
  {
    this.image = image;
    text = null;
    type = i;
    this.baseline = baseline;
  }

  public Label()
  {
    image = null;
    text = new String();
    type = -1;
  }

  public final int getType()
  {
    return type;
  }

  public final void paint(int x, int y, int width, Graphics g)
  {
    switch (type)
    {
      default:
        // The image is centered across the width, with its top raised by baseline.
        g.drawImage(image, x + width / 2, y - baseline, 17);
        break;

      case -1:
        g.setFont(ScreenUi.largeFont);
        g.setColor(ScreenUi.settings[3]);
        g.drawString(text, x, y, 20);
        break;
    }
  }
}
