/*
 * Parses INI-style lines from a LineReader into parallel vectors of section names and per-section
 * hashtables, then answers typed lookups by section and key. Index 0 always holds an unnamed
 * section for keys that come before any header. A null section reads that unnamed section, and an
 * unknown section name finds no key.
 */
import java.util.Hashtable;
import java.util.Vector;

public final class IniReader
{
  private Vector sectionNames = new Vector();
  private Vector sectionValues = new Vector();

  public IniReader()
  {
    sectionValues.addElement(new Hashtable());
    sectionNames.addElement("");
  }

  private boolean hasKey(String section, String key)
  {
    int i;
    if ((i = section == null ? 0 : sectionNames.indexOf(section)) == -1)
    {
      return false;
    }
    else
    {
      return ((Hashtable)sectionValues.elementAt(i)).containsKey(key);
    }
  }

  public final String getString(String section, String key, String defaultValue)
  {
    if (!hasKey(section, key))
    {
      return null;
    }
    else
    {
      int i = section == null ? 0 : sectionNames.indexOf(section);
      return (String)((Hashtable)sectionValues.elementAt(i)).get(key);
    }
  }

  public final int getInt(String section, String key, int defaultValue)
  {
    if (!hasKey(section, key))
    {
      return defaultValue;
    }
    else
    {
      int i = section == null ? 0 : sectionNames.indexOf(section);
      // A value that is not a decimal integer throws NumberFormatException to the caller.
      return Integer.parseInt((String)((Hashtable)sectionValues.elementAt(i)).get(key));
    }
  }

  public final int getHex(String section, String key, int defaultValue)
  {
    if (!hasKey(section, key))
    {
      return defaultValue;
    }

    int i = section == null ? 0 : sectionNames.indexOf(section);
    // The value is parsed as a long and then narrowed, so FFFFFFFF gives -1 instead of overflowing
    // int.
    return (int)Long.parseLong((String)((Hashtable)sectionValues.elementAt(i)).get(key), 16);
  }

  public final boolean getBoolean(String section, String key, boolean defaultValue)
  {
    if (!hasKey(section, key))
    {
      return defaultValue;
    }

    final Hashtable hashtable = (Hashtable)sectionValues.elementAt(section == null ? 0 : sectionNames.indexOf(section));
    // Only the text true, in any letter case, gives true; any other value gives false.
    return ((String)hashtable.get(key)).toLowerCase().trim().equals("true");
  }

  public final void clear()
  {
    sectionNames.removeAllElements();
    sectionValues.removeAllElements();
    sectionValues.addElement(new Hashtable());
    sectionNames.addElement(new String());
  }

  public final void load(LineReader linereader)
  {
    clear();

    while (true)
    {
      String s = linereader.readLine();
      // Ends only when the reader reports finished and the line is empty, so a final non-empty
      // line is still parsed.
      if (linereader.isFinished() && (s.length() == 0))
      {
        return;
      }

      if (s.length() != 0)
      {
        switch (s.charAt(0))
        {
        case '[':
          // The first and last characters are dropped, so [colors] names section colors; the keys
          // after it go into the new hashtable.
          sectionNames.addElement(s.substring(1, s.length() - 1));
          sectionValues.addElement(new Hashtable());
          break;

        default:
          int i = s.indexOf('=');
          // A line without '=' is no key, and is skipped.
          if (i != -1)
          {
            ((Hashtable)sectionValues.lastElement()).put(s.substring(0, i).trim(), s.substring(i + 1).trim());
          }
          break;

        case '#':
          break;
        }
      }
    }
  }
}
