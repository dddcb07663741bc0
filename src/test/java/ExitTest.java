/*
 * From the root list's last row, FIRE asks Exit?. The right soft key answers No and brings back
 * the same list object with the MIDlet still current, while the left soft key answers Yes and ends
 * it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest
{
  @Test
  public void noReturnsToTheListAndYesEndsTheMidlet() throws Exception
  {
    ListMenu root = Phone.bootToRootList(false);
    Phone.press('3');
    Phone.action(Canvas.FIRE);
    MessageScreen prompt = (MessageScreen)Phone.waitForScreen(MessageScreen.class);
    assertEquals("Exit?", Phone.get(prompt, "message"));
    Phone.press(Phone.RIGHT_SOFT);
    Phone.waitUntil(() -> Phone.screen() == root);
    assertSame(NDGE.instance, MIDletBridge.getCurrentMIDlet());

    // Back on the root list, the right soft key raises the same prompt again.
    Phone.press(Phone.RIGHT_SOFT);
    Phone.waitForScreen(MessageScreen.class);
    Phone.press(Phone.LEFT_SOFT);
    Phone.waitUntil(() -> MIDletBridge.getCurrentMIDlet() != NDGE.instance);
    assertEquals(Boolean.TRUE, Phone.get(NDGE.instance, "destroyed"));
  }
}
