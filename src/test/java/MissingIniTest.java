/*
 * Draws what the canvas should show when the texts ini is absent: a black fill with Error: and the
 * ini path centred in white, in the small plain system font. It polls the canvas's off-screen
 * buffer until every pixel matches, and expects no label texts to be loaded.
 */
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Runs where the JAR lacks its texts ini (see the pom). */
public class MissingIniTest
{
  @Test
  public void aMissingIniFileShowsErrorAndItsName() throws Exception
  {
    Phone.boot();
    int w = NDGE.canvas.getWidth();
    int h = NDGE.canvas.getHeight();
    Image expected = Image.createImage(w, h);
    Graphics g = expected.getGraphics();
    Font font = Font.getFont(0, 0, 8);
    g.setFont(font);
    g.fillRect(0, 0, w, h);
    g.setColor(0xFFFFFF);
    g.drawString("Error:", w / 2, h / 2 - font.getHeight(), Graphics.TOP | Graphics.HCENTER);
    g.drawString("/sys/texts.ini", w / 2, h / 2, Graphics.TOP | Graphics.HCENTER);
    int[] want = new int[w * h];
    expected.getRGB(want, 0, w, 0, 0, w, h);
    Phone.waitUntil(() -> {
      for (int i = 0; i < want.length; i++)
      {
        // Alpha is masked off both sides so only the colour is compared.
        if (Phone.pixel(i % w, i / w) != (want[i] & 0xFFFFFF))
        {
          return false;
        }
      }
      return true;
    });
    assertNull(ScreenUi.labelTexts[6]);
  }
}
