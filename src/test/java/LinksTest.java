/*
 * Opens a page's Links list with the left soft key. FIRE on a link shows its address in a TextBox.
 * Open hands the address to MicroEmulator as a platform request, seen through its Message
 * listeners, and Cancel returns to the same list.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;
import org.microemu.app.ui.Message;

public class LinksTest
{
  @Test
  public void theLinksMenuShowsAnAddressThatOpenHandsToThePlatform() throws Exception
  {
    List<String> requests = new CopyOnWriteArrayList<String>();
    // Each message text is collected; the copy-on-write list can be polled while a listener adds
    // to it.
    Message.addListener((level, title, text, thrown) -> requests.add(text));
    Phone.bootToRootList(false);
    Phone.action(Canvas.FIRE);
    TextScrollView page = (TextScrollView)Phone.waitForScreen(TextScrollView.class);
    Phone.press(Phone.LEFT_SOFT);
    ListMenu links = Phone.waitForList("Links");
    assertArrayEquals(new String[] {"Example site", "Another site"}, (String[])Phone.get(links, "items"));

    Phone.action(Canvas.FIRE);
    Phone.waitUntil(() -> NDGE.display.getCurrent() instanceof TextBox);
    TextBox box = (TextBox)NDGE.display.getCurrent();
    assertEquals("http://example.com/", box.getString());
    // Fires the box's Open command by calling the canvas's commandAction with the box.
    NDGE.canvas.commandAction((Command)Phone.get(NDGE.canvas, "openCommand"), box);
    Phone.waitUntil(() -> !requests.isEmpty());
    assertTrue(requests.get(0), requests.get(0).endsWith(" http://example.com/"));

    // Cancel brings the display back to the canvas, still on the same Links list, and the right
    // soft key then returns to the page.
    NDGE.canvas.commandAction((Command)Phone.get(NDGE.canvas, "cancelCommand"), box);
    Phone.waitUntil(() -> NDGE.display.getCurrent() == NDGE.canvas);
    assertSame(links, Phone.screen());
    Phone.press(Phone.RIGHT_SOFT);
    Phone.waitUntil(() -> Phone.screen() == page);
  }
}
