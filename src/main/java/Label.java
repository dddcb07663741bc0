/*
 * Holds one item to paint: either text drawn at x, y in ScreenUi.largeFont with the settings[3]
 * color, or an image centered in the given width.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Label
{
  private final String text;
  private Image image;
  private final int type;
  private int baseline;

  public Label(String s)
  {
    text = s;
    // Type -1 selects the text branch in paint.
    type = -1;
  }

  public Label(Image image, int type, int baseline, int start, int end)
  {
    this.image = image;
    text = null;
    this.type = type;
    this.baseline = baseline;
  }

  public Label()
  {
    image = null;
    text = "";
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
        // Drawing the top at y - baseline puts the image row at baseline on y.
        g.drawImage(image, x + width / 2, y - baseline, Graphics.TOP | Graphics.HCENTER);
        break;

      case -1:
        g.setFont(ScreenUi.largeFont);
        g.setColor(ScreenUi.settings[3]);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
        break;
    }
  }
}
