/**
 * Text read with the platform's default encoding (ISO-8859-1 on phones) holds one char per byte.
 */
public final class TextUtil
{
  /**
   * Turns UTF-8 sequences into their characters. ASCII passes unchanged, and a byte that does not
   * start a whole sequence is kept as it is.
   */
  public static String decode(String s)
  {
    StringBuffer buffer = new StringBuffer(s.length());
    int length = s.length();
    for (int i = 0; i < length; i++)
    {
      int c = s.charAt(i);
      // The count of continuation bytes follows from the lead byte's high bits.
      int extra = (c & 0xE0) == 0xC0 ? 1 : (c & 0xF0) == 0xE0 ? 2 : (c & 0xF8) == 0xF0 ? 3 : 0;
      int code = extra == 1 ? c & 0x1F : extra == 2 ? c & 0x0F : c & 0x07;
      int j = 1;
      for (; j <= extra && i + j < length && (s.charAt(i + j) & 0xC0) == 0x80; j++)
      {
        code = (code << 6) | (s.charAt(i + j) & 0x3F);
      }
      if (extra == 0 || j <= extra || c > 0xFF)
      {
        buffer.append((char)c);
        continue;
      }
      if (code > 0xFFFF)
      {
        // Characters past the basic plane become a surrogate pair.
        code -= 0x10000;
        buffer.append((char)(0xD800 | (code >> 10)));
        code = 0xDC00 | (code & 0x3FF);
      }
      buffer.append((char)code);
      i += extra;
    }
    return buffer.toString();
  }
}
