/*
 * Loads the test.ini resource from the JAR once, through LineReader, into a shared IniReader. It
 * checks sections, trimming, skipped lines, defaults, hex wrap-around and boolean parsing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class IniReaderTest
{
  private static final IniReader ini = new IniReader();

  @BeforeClass
  public static void load() throws Exception
  {
    Phone.bootToRootList(false);
    LineReader reader = new LineReader("/test.ini");
    ini.load(reader);
    reader.close();
  }

  @Test
  public void keysBeforeTheFirstHeaderAreInTheUnnamedSection()
  {
    // A null section addresses the keys above the first header; no named section sees them.
    assertEquals("unnamed", ini.getString(null, "top", null));
    assertNull(ini.getString("ui", "top", null));
  }

  @Test
  public void namesAndValuesAreTrimmedAndTheFirstOfTwoSectionsWins()
  {
    assertEquals("spaced value", ini.getString("ui", "name", null));
    assertEquals(42, ini.getInt("ui", "count", 0));
  }

  @Test
  public void aMissingKeyOrSectionGivesTheDefault()
  {
    assertEquals(5, ini.getInt("ui", "none", 5));
    assertEquals(5, ini.getInt("nowhere", "count", 5));
    assertEquals(0x123, ini.getHex("other", "big", 0x123));
    assertTrue(ini.getBoolean("other", "yes", true));
    assertNull(ini.getString("ui", "hidden", null));
    // A commented-out line yields no key, either under its plain name or under its name with the #
    // sign.
    assertNull(ini.getString("ui", "# hidden", null));
  }

  @Test
  public void aLineWithoutAnEqualsSignIsSkipped()
  {
    assertNull(ini.getString("other", "a line without an equals sign", null));
    assertEquals("1", ini.getString("other", "after", null));
  }

  @Test
  public void hexValuesPast7FFFFFFFWrapToNegative()
  {
    // FF000000 read as hex exceeds Integer.MAX_VALUE, so it comes back as the negative int with
    // the same bits.
    assertEquals(0xFF000000, ini.getHex("ui", "big", 0));
  }

  @Test
  public void onlyTrueInAnyCaseIsTrue()
  {
    assertTrue(ini.getBoolean("ui", "yes", false));
    // Only the word true counts, so one gives false, not the default true.
    assertFalse(ini.getBoolean("ui", "one", true));
  }
}
