package com.fendafen.object;

/**
 * Cursor over the string form of an object. index is the position of the next unread char, or -1
 * once nothing is left; it starts at -1 for null or empty input.
 */
public class XStringParser extends XObject
{
  // ----------------------------------------------------------------------
  // STATIC DATA
  // ----------------------------------------------------------------------
  // Decimal separator
  private static final char DECIMAL_SEPARATOR = ((double) 1 / (double) 10 + "").charAt(1);

  // ----------------------------------------------------------------------
  // CLASS DATA
  // ----------------------------------------------------------------------
  // String
  private String string = null;

  // Index
  private int index = 0;

  // ----------------------------------------------------------------------
  //  STATIC METHODS
  // ----------------------------------------------------------------------
  /**
   * Parse a string.
   * @param object Any object to parse as string
   * @param separator Separator
   * @param def Default value to return
   * @return Parsed string or default value
   */
  static public XString parse(Object object, char separator, Object def)
  {
    // Returns the text up to the first separator, or the whole text if there is none. Null or
    // empty input gives def.
    return new XStringParser(object).next(separator, def);
  }

  /**
   * Parse a boolean.
   * @param object Boolean to parse
   * @param def Default value to return
   * @return Parsed boolean or default value
   */
  static public boolean parseBoolean(Object object, boolean def)
  {
    // Get value
    char value = object != null && !object.toString().isEmpty() ? object.toString().charAt(0) : 0;

    // If no value -> default
    if (value == 0) return def;

    // Parse
    return value == 't' || value == 'T' || value == 'y' || value == 'Y' || value == '1' || value == '+';
  }

  /**
   * Parse an integer.
   * @param object Integer to parse
   * @param def Default value to return
   * @return Parsed integer or default value
   */
  static public int parseInteger(Object object, int def)
  {
    // getNumber keeps only the leading numeric part and turns commas into '.', so "12kg" gives 12.
    // "1,000" becomes "1.000", which Integer.parseInt rejects, so def is returned. Overflow and an
    // empty prefix also give def.
    try { return Integer.parseInt(getNumber(object).toString()); } catch (Exception exception)
    {
      return def;
    }
  }

  /**
   * Parse a long.
   * @param object Long to parse
   * @param def Default value to return
   * @return Parsed long or default value
   */
  static public long parseLong(Object object, long def)
  {
    // Same prefix rule as parseInteger. Values outside the long range give def.
    try { return Long.parseLong(getNumber(object).toString()); } catch (Exception exception)
    {
      return def;
    }
  }

  /**
   * Parse a double.
   * @param object Double to parse
   * @param def Default value to return
   * @return Parsed double or default value
   */
  static public double parseDouble(Object object, double def)
  {
    // A comma is read as the decimal separator, so "3,5" gives 3.5 and "12.5abc" gives 12.5. Two
    // separators, as in "1.234,5", become "1.234.5", which fails and gives def.
    try { return Double.parseDouble(getNumber(object).toString()); } catch (Exception exception)
    {
      return def;
    }
  }

  /**
   * Parse a date.
   * @param object Any object to parse as date
   * @param format Format
   * @param def Default value to return
   * @return Parsed date or default value
   */
  static public XDate parseDate(Object object, Object format, XDate def)
  {
    // Create date
    XDate date = new XDate();

    // Parse
    return date.parse(object, format) ? date : def;
  }

  /**
   * Get string after a specific character.
   * @param object Any object to parse as string
   * @param separator Separator
   * @return Parsed string or null
   */
  static public XString after(Object object, char separator)
  {
    // Missing separator returns null. A separator as the last char returns an empty string, not
    // null.
    return after(object, separator, null);
  }

  /**
   * Get string after a specific character.
   * @param object Any object to parse as string
   * @param separator Separator
   * @param def Default value to return
   * @return Parsed string or default value
   */
  static public XString after(Object object, char separator, Object def)
  {
    // Parse
    XStringParser parser = new XStringParser(object);

    // Find separator
    parser.find(separator);

    // Return end
    return !parser.isEmpty() ? parser.end() : XString.get(def);
  }

  /**
   * Get boolean after a specific character.
   * @param object Any object to parse as string
   * @param separator Separator
   * @return Parsed boolean string or default
   */
  static public boolean afterBoolean(Object object, char separator)
  {
    return afterBoolean(object, separator, false);
  }

  /**
   * Get boolean after a specific character.
   * @param object Any object to parse as string
   * @param separator Separator
   * @param def Default value to return
   * @return Parsed boolean string or default value
   */
  static public boolean afterBoolean(Object object, char separator, boolean def)
  {
    // Parse
    XStringParser parser = new XStringParser(object);

    // Find separator
    parser.find(separator);

    // Parse boolean
    return parser.nextBoolean(def);
  }

  /**
   * Get integer after a specific character.
   * @param object Any object to parse as string
   * @param separator Separator
   * @return Parsed integer string or default
   */
  static public int afterInteger(Object object, char separator)
  {
    // The same separator also ends the value: for "a=12=b" and '=' this reads "12".
    return afterInteger(object, separator, 0);
  }

  /**
   * Get integer after a specific character.
   * @param object Any object to parse as string
   * @param separator Separator
   * @param def Default value to return
   * @return Parsed integer string or default value
   */
  static public int afterInteger(Object object, char separator, int def)
  {
    // Parse
    XStringParser parser = new XStringParser(object);

    // Find separator
    parser.find(separator);

    // Parse integer
    return parser.nextInteger(separator, def);
  }

  /**
   * Get long after a specific character.
   * @param object Any object to parse as string
   * @param separator Separator
   * @return Parsed long string or default
   */
  static public long afterLong(Object object, char separator)
  {
    return afterLong(object, separator, 0L);
  }

  /**
   * Get long after a specific character.
   * @param object Any object to parse as string
   * @param separator Separator
   * @param def Default value to return
   * @return Parsed long string or default value
   */
  static public long afterLong(Object object, char separator, long def)
  {
    // Parse
    XStringParser parser = new XStringParser(object);

    // Find separator
    parser.find(separator);

    // Parse long
    return parser.nextLong(separator, def);
  }

  /**
   * Get double after a specific character.
   * @param object Any object to parse as string
   * @param separator Separator
   * @return Parsed double string or default
   */
  static public double afterDouble(Object object, char separator)
  {
    return afterDouble(object, separator, 0.0);
  }

  /**
   * Get double after a specific character.
   * @param object Any object to parse as string
   * @param separator Separator
   * @param def Default value to return
   * @return Parsed double string or default value
   */
  static public double afterDouble(Object object, char separator, double def)
  {
    // Parse
    XStringParser parser = new XStringParser(object);

    // Find separator
    parser.find(separator);

    // Parse double
    return parser.nextDouble(separator, def);
  }

  /**
   * Get date after a specific character.
   * @param object Any object to parse as string
   * @param separator Separator
   * @param format Format
   * @return Parsed date or null
   */
  static public XDate afterDate(Object object, char separator, Object format)
  {
    return afterDate(object, separator, format, null);
  }

  /**
   * Get date after a specific character.
   * @param object Any object to parse as string
   * @param separator Separator
   * @param format Format
   * @param def Default value to return
   * @return Parsed date or default value
   */
  static public XDate afterDate(Object object, char separator, Object format, XDate def)
  {
    // Parse
    XStringParser parser = new XStringParser(object);

    // Find separator
    parser.find(separator);

    // Parse date
    return parser.nextDate(separator, format, def);
  }

  /*
   * Get number.
   * @param object Any object to parse as number
   * @return Number parsed
   */
  static private XString getNumber(Object object)
  {
    // Set string
    XString string = XString.get(object);

    // Loop parsing chars
    int i = 0;
    // Accepts digits, '.' and ',' anywhere, and '-' only at position 0, stopping at the first
    // other char. For "-12,5kg" the prefix is "-12,5". Double's string form always uses '.', so
    // DECIMAL_SEPARATOR is '.' and the result is "-12.5".
    while (i < string.size())
    {
      char c = string.get(i);

      // Check if number
      if (!(c >= '0' && c <= '9') && c != '.' && c != ',' && !(c == '-' && i == 0)) break;

      // Next char
      i++;
    }

    // Reformat number
    return string.cut(0, i).replace(DECIMAL_SEPARATOR == '.' ? ',' : '.', DECIMAL_SEPARATOR);
  }

  // ----------------------------------------------------------------------
  // CONSTRUCTORS & DESTRUCTOR
  // ----------------------------------------------------------------------
  /**
   * String parser constructor.
   * @param object Any object to parse as string
   */
  public XStringParser(Object object)
  {
    // Starts at the first char. The two-argument form does not check position.
    this(object, 0);
  }

  /**
   * String parser constructor.
   * @param object Any object to parse as string
   * @param position Position
   */
  public XStringParser(Object object, int position)
  {
    // Set string
    string = object != null ? object.toString() : null;

    // Set index
    index = string != null && !string.isEmpty() ? position : -1;
  }

  // ----------------------------------------------------------------------
  // PUBLIC METHODS
  // ----------------------------------------------------------------------
  /**
   * Check empty.
   * @return Return true if is empty, else false
   */
  public boolean isEmpty()
  {
    // Negative index means exhausted: null or empty input, or every token already read.
    return index < 0;
  }

  /** {@inheritDoc} */
  @Override public XString string()
  {
    // Returns the unread remainder without advancing, or null once exhausted.
    return index < 0 ? null : new XString(string.substring(index));
  }

  /**
   * Move to position.
   * @param position Position
   * @return Return true if move is done, else false
   */
  public boolean move(int position)
  {
    // Check position
    if (string == null || string.length() <= position) return false;

    // Set position
    index = position;

    // Any position below the length reopens an exhausted parser. A negative position leaves it
    // reading as exhausted.
    return true;
  }

  /**
   * Get string to a specific character.
   * @param separator Separator
   * @return Parsed string or default
   */
  public XString next(char separator)
  {
    return next(separator, null);
  }

  /**
   * Get string to a specific character.
   * @param separator Separator
   * @param def Default value to return
   * @return Parsed string or default value
   */
  public XString next(char separator, Object def)
  {
    // If no index -> def
    if (index < 0) return XString.get(def);

    // Get index
    int i = index;

    // Find next
    index = string.indexOf(separator, index) + 1;

    // If not last
    if (index > 0) return new XString(string.substring(i, index - 1));

    // Finish
    index = -1;

    // No separator left, so the remainder is returned and the parser is marked exhausted. "a,"
    // with ',' yields "a", then "", then def.
    return new XString(string.substring(i));
  }

  /**
   * Get character.
   * @return Character or zero
   */
  public char nextChar()
  {
    // Char 0 signals an exhausted parser.
    return nextChar((char) 0);
  }

  /**
   * Get character.
   * @param def Default value to return
   * @return Character or default value
   */
  public char nextChar(char def)
  {
    // If no index or nothing left -> def
    if (index < 0 || index >= string.length()) return def;

    // Set character
    char character = string.charAt(index);

    // Move
    if (++index >= string.length()) index = -1;

    // index becomes -1 right after the last char, so isEmpty is true as soon as the final char is
    // read.
    return character;
  }

  /**
   * Parse the next character as a boolean.
   * @return Parsed boolean or default
   */
  public boolean nextBoolean()
  {
    // Reads exactly one char and no separator. When exhausted, nextChar returns 'T' or 'F' to
    // match def, and parseBoolean maps that back to def. Any other char not in "tTyY1+" gives
    // false, not def.
    return nextBoolean(false);
  }

  /**
   * Parse the next character as a boolean.
   * @param def Default value to return
   * @return Parsed boolean or default value
   */
  public boolean nextBoolean(boolean def)
  {
    // Get next character
    String string = "" + nextChar(def ? 'T' : 'F');

    // Parse
    return parseBoolean(string, def);
  }

  /**
   * Parse a new integer to a specific character.
   * @param separator Separator
   * @return Parsed integer string or default
   */
  public int nextInteger(char separator)
  {
    return nextInteger(separator, 0);
  }

  /**
   * Parse a new integer to a specific character.
   * @param separator Separator
   * @param def Default value to return
   * @return Parsed integer string or default value
   */
  public int nextInteger(char separator, int def)
  {
    // Get in string
    XString string = next(separator, null);

    // Parse
    return parseInteger(string, def);
  }

  /**
   * Parse a new long to a specific character.
   * @param separator Separator
   * @return Parsed long string or default
   */
  public long nextLong(char separator)
  {
    return nextLong(separator, 0);
  }

  /**
   * Parse a new long to a specific character.
   * @param separator Separator
   * @param def Default value to return
   * @return Parsed long string or default value
   */
  public long nextLong(char separator, long def)
  {
    // Get in string
    XString string = next(separator, null);

    // Parse
    return parseLong(string, def);
  }

  /**
   * Parse a new double to a specific character.
   * @param separator Separator
   * @return Parsed double string or default
   */
  public double nextDouble(char separator)
  {
    return nextDouble(separator, 0.0);
  }

  /**
   * Parse a new double to a specific character.
   * @param separator Separator
   * @param def Default value to return
   * @return Parsed double string or default value
   */
  public double nextDouble(char separator, double def)
  {
    // Get in string
    XString string = next(separator, null);

    // Parse
    return parseDouble(string, def);
  }

  /**
   * Parse a new date to a specific character.
   * @param separator Separator
   * @param format Format
   * @return Parsed date or null
   */
  public XDate nextDate(char separator, Object format)
  {
    return nextDate(separator, format, null);
  }

  /**
   * Parse a new date to a specific character.
   * @param separator Separator
   * @param format Format
   * @param def Default value to return
   * @return Parsed date or default value
   */
  public XDate nextDate(char separator, Object format, XDate def)
  {
    // Get in string
    XString string = next(separator, null);

    // Parse
    return parseDate(string, format, def);
  }

  /**
   * Find a specific character.
   * @param separator Separator
   * @return Return true if find a separator, else false
   */
  public boolean find(char separator)
  {
    // If no index -> false
    if (index < 0) return false;

    // Find next
    index = string.indexOf(separator, index) + 1;

    // False if last
    if (index > 0) return true; else index = -1;
    // A missing separator leaves the parser exhausted, so later next calls return their defaults.
    return false;
  }

  /**
   * Get string to end.
   * @return Parsed string from current position to end
   */
  public XString end()
  {
    // If no index -> null
    if (index < 0) return null;

    // Get index
    int i = index;

    // Finish
    index = -1;
    // Consumes the remainder, so a second call returns null.
    return new XString(string.substring(i));
  }
}
