/*
 * Checks that TextUtil.decode turns UTF-8 bytes, carried one per char, into their characters. It
 * leaves ASCII untouched, and it also keeps any byte that does not begin a complete sequence.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Text arrives one char per byte, as ISO-8859-1 reads it. */
public class TextUtilTest
{
  @Test
  public void asciiPassesUnchanged()
  {
    assertEquals("plain [img] text\r\n", TextUtil.decode("plain [img] text\r\n"));
  }

  @Test
  public void utf8SequencesOfTwoThreeAndFourBytesBecomeTheirCharacters()
  {
    assertEquals("caf\u00e9", TextUtil.decode("caf\u00c3\u00a9"));
    assertEquals("\u20ac5", TextUtil.decode("\u00e2\u0082\u00ac5"));
    assertEquals("\ud83d\ude00", TextUtil.decode("\u00f0\u009f\u0098\u0080"));
  }

  @Test
  public void aByteThatStartsNoWholeSequenceIsKept()
  {
    // Each case has a lead byte followed by a char that cannot continue its sequence, or cut off
    // at the end of the text.
    assertEquals("\u00e9t\u00e9", TextUtil.decode("\u00e9t\u00e9"));
    assertEquals("a\u00c3", TextUtil.decode("a\u00c3"));
    assertEquals("\u00e2\u0082x", TextUtil.decode("\u00e2\u0082x"));
  }
}
