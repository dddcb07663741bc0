/*
 * Loads the shipped packed resource, with copies of ScreenUi.encodedA as key and encodedB as path.
 * It checks its 120 x 120 image and its 62-entry string table.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PackedResourcesTest
{
  @Test
  public void theShippedSysDatHoldsTheLogoAndTheStringTable() throws Exception
  {
    // Taken before the start clears them.
    byte[] key = ScreenUi.encodedA.clone();
    byte[] path = ScreenUi.encodedB.clone();
    Phone.bootToRootList(false);
    PackedResources packed = new PackedResources();
    packed.setKey(key);
    packed.load(path);
    assertEquals(120, packed.getImage().getWidth());
    assertEquals(120, packed.getImage().getHeight());
    assertEquals(62, packed.strings.length);
    assertEquals("/img/", packed.strings[2]);
    assertEquals("http://", packed.strings[8]);
    assertEquals("/sys/texts.ini", packed.strings[12]);
    assertEquals("/sys/settings.ini", packed.strings[33]);
    assertEquals("clockShadow", packed.strings[61]);
  }
}
