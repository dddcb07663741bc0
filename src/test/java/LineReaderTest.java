/*
 * Reads lines from an HTTP resource and from missing ones. It checks line endings, UTF-8 decoding,
 * the end state, and the status and error text of each failure.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class LineReaderTest
{
  private static Server server;

  @BeforeClass
  public static void start() throws Exception
  {
    Phone.bootToRootList(false);
    // The body mixes CR LF, lone CR and lone LF endings, with an empty line after LF and one after
    // CR LF. It ends with the two UTF-8 bytes of é as separate chars and no final break.
    server = new Server().put("/lines.txt", "one\r\ntwo\rthree\nfour\n\nsix\r\n\r\ncaf\u00c3\u00a9");
  }

  @AfterClass
  public static void stop()
  {
    server.stop();
  }

  @Test
  public void crLfLoneCrAndLoneLfEachEndALineAndEmptyLinesStay()
  {
    LineReader reader = new LineReader(Server.BASE + "/lines.txt");
    assertEquals(1, reader.getStatus());
    String[] lines = {"one", "two", "three", "four", "", "six", "", "caf\u00e9"};
    for (int i = 0; i < lines.length; i++)
    {
      assertFalse(reader.isFinished());
      assertEquals(lines[i], reader.readLine());
    }
    assertTrue(reader.isFinished());
    // Past the end, readLine gives an empty string rather than null.
    assertEquals("", reader.readLine());
  }

  @Test
  public void aMissingResourceIsNotFound()
  {
    LineReader reader = new LineReader("/nothing.txt");
    assertEquals(-2, reader.getStatus());
    assertEquals("Not found", reader.getError());
    // A reader that failed to open still answers readLine with an empty string.
    assertEquals("", reader.readLine());
  }

  @Test
  public void aNonOkAnswerIsAnErrorAndNoAnswerHasNoMessage()
  {
    LineReader reader = new LineReader(Server.BASE + "/nothing.txt");
    assertEquals(-2, reader.getStatus());
    assertEquals("The server did not answer OK", reader.getError());
    // Nothing listens on port 1, so no reply comes and no error message is set.
    reader = new LineReader("http://localhost:1/nothing.txt");
    assertEquals(-2, reader.getStatus());
    assertNull(reader.getError());
  }
}
