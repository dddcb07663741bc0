import java.util.Hashtable;
import java.util.Vector;

/**
 * The two lists run in parallel: the name at index i belongs to the table at index i. Index 0 is
 * the unnamed section, which holds keys that come before the first header.
 */
public final class IniReader
{
  private Vector sectionNames = new Vector();
  private Vector sectionValues = new Vector();

  public IniReader()
  {
    sectionValues.addElement(new Hashtable());
    sectionNames.addElement(new String());
  }

  private boolean hasKey(String s, String s1)
  {
    int i;
    // A null section means the unnamed one. With duplicate section names, the first one wins.
    if ((i = s == null ? 0 : sectionNames.indexOf(s)) == -1)
    {
      return false;
    }
    else
    {
      return ((Hashtable)sectionValues.elementAt(i)).containsKey(s1);
    }
  }

  public final String getString(String s, String s1, String s2)
  {
    if (!hasKey(s, s1))
    {
      return null;
    }
    else
    {
      int i = s == null ? 0 : sectionNames.indexOf(s);
      return (String)((Hashtable)sectionValues.elementAt(i)).get(s1);
    }
  }

  public final int getInt(String s, String s1, int i1)
  {
    if (!hasKey(s, s1))
    {
      return i1;
    }
    else
    {
      int i = s == null ? 0 : sectionNames.indexOf(s);
      // Text that is not a number throws NumberFormatException instead of returning the default.
      return Integer.parseInt((String)((Hashtable)sectionValues.elementAt(i)).get(s1));
    }
  }

  public final int getHex(String s, String s1, int i1)
  {
    if (!hasKey(s, s1))
    {
      return i1;
    }

    int i = s == null ? 0 : sectionNames.indexOf(s);
    return (int)Long.parseLong((String)((Hashtable)sectionValues.elementAt(i)).get(s1), 16);
  }

  public final boolean getBoolean(String s, String s1, boolean flag)
  {
    if (!hasKey(s, s1))
    {
      return flag;
    }

    final Hashtable hashtable = (Hashtable)sectionValues.elementAt(s == null ? 0 : sectionNames.indexOf(s));
    final String s5;
    // Only "true", in any case and with surrounding spaces allowed, gives true; "yes" or "1" give
    // false.
    return (s5 = ((String)hashtable.get(s1)).toLowerCase().trim()).equals("true");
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

    // The loop ends only through the return below.
    for (boolean flag = true; flag; flag = true)
    {
      String s = linereader.readLine();
      if (linereader.isFinished() && (s.length() == 0))
      {
        return;
      }

      if (s.length() != 0)
      {
        switch (s.charAt(0))
        {
        case '[': // '['
          // Drops the first and last characters, so "[ui]" becomes "ui".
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

        case '#': // '#'
          break;
        }
      }
    }
  }
}
