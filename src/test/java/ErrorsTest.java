/*
 * Serves a root list over HTTP whose entries fail in three ways: a page with broken pictures, a
 * list the server lacks, and a host that never answers. Each failure shows a MenuPopup naming the
 * address, and the right soft key leaves it for the list.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ErrorsTest
{
  @Test
  public void aListPageOrPictureThatFailsShowsAMessageWhoseSoftKeyGoesBack() throws Exception
  {
    // Port 1 has no listener, so the third entry gets no reply at all.
    Server server = new Server()
        .put("/lists/root.lst", "Broken pictures\n" + Server.BASE + "/pages/broken.txt\nMissing list\n" + Server.BASE + "/lists/gone.lst\nNo answer\nhttp://localhost:1/none.lst\n")
        .put("/pages/broken.txt", "Text\n[img]\n" + Server.BASE + "/img/gone.png\n[img]\nnone.png\n");
    try
    {
      Phone.openHttpList();
      Phone.action(Canvas.FIRE);
      MenuPopup popup = (MenuPopup)Phone.waitForScreen(MenuPopup.class);
      // The relative none.png is resolved against the picture folder, so its message names
      // /img/none.png.
      assertEquals("Errors in " + Server.BASE + "/pages/broken.txt:\nError " + Server.BASE + "/img/gone.png\nError /img/none.png\n",
          Phone.get(popup, "text"));
      Phone.press(Phone.RIGHT_SOFT);
      Phone.waitForList("The lists over HTTP");

      Phone.action(Canvas.DOWN);
      Phone.waitForRow(Phone.screen(), 1);
      Phone.action(Canvas.FIRE);
      popup = (MenuPopup)Phone.waitForScreen(MenuPopup.class);
      assertEquals("Error " + Server.BASE + "/lists/gone.lst:\nThe server did not answer OK", Phone.get(popup, "text"));
      Phone.press(Phone.RIGHT_SOFT);
      Phone.waitForList("The lists over HTTP");
      // The list that failed is not pushed, so the history still holds just the two lists that
      // loaded.
      assertArrayEquals(new String[] {"/lists/root.lst", Server.BASE + "/lists/root.lst"}, (String[])Phone.get(NDGE.canvas, "historyPaths"));

      // Without an answer there is no message to add.
      Phone.action(Canvas.DOWN);
      Phone.waitForRow(Phone.screen(), 2);
      Phone.action(Canvas.FIRE);
      popup = (MenuPopup)Phone.waitForScreen(MenuPopup.class);
      assertEquals("Error http://localhost:1/none.lst", Phone.get(popup, "text"));
    }
    finally
    {
      server.stop();
    }
  }
}
