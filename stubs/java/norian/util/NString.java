/*
 * Stand-in for the maker's norian.util.NString.
 */
package norian.util;

public class NString
{
  public static boolean blank(String str)
  {
    return str == null || str.trim().length() == 0;
  }
}
