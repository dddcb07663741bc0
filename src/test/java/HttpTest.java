/*
 * Serves a one-row list, a page and a 40 x 20 picture from the local test server. It checks that
 * the list row, the page text and the picture all come over HTTP.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class HttpTest
{
  @Test
  public void anHttpValueLoadsTheListPageAndPictureOverHttp() throws Exception
  {
    Server server = new Server()
        .put("/lists/root.lst", "A page over HTTP\n" + Server.BASE + "/pages/page.txt\n")
        .put("/pages/page.txt", "Served text\n[img]\n" + Server.BASE + "/img/picture.png\n")
        .putPicture("/img/picture.png", 40, 20);
    try
    {
      ListMenu list = Phone.openHttpList();
      assertArrayEquals(new String[] {"A page over HTTP"}, (String[])Phone.get(list, "items"));
      Phone.action(Canvas.FIRE);
      TextScrollView page = (TextScrollView)Phone.waitForScreen(TextScrollView.class);
      assertEquals(Server.BASE + "/pages/page.txt", page.getUrl());
      Object[] rows = (Object[])Phone.get(page, "rows");
      assertEquals("Served text", Phone.get(rows[0], "text"));
      assertEquals(40, ((Image)Phone.get(rows[1], "image")).getWidth());
      // The server logs each path in the order asked for: the list, then the page, then the
      // picture the page names.
      assertEquals("[/lists/root.lst, /pages/page.txt, /img/picture.png]", server.requests.toString());
    }
    finally
    {
      server.stop();
    }
  }
}
