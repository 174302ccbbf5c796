/*
 * Stand-in for the maker's istad.util.StringExtras: small string helpers.
 */
package istad.util;

import java.util.StringTokenizer;

public class StringExtras
{
  public static boolean isBlankNULL(String str)
  {
    return str == null || str.trim().length() == 0;
  }

  /** Replaces every occurrence of strOld; null stays null. */
  public static String replace(String str, String strOld, String strNew)
  {
    return str == null ? null : str.replace(strOld, strNew);
  }

  /** Splits at any of the delimiter characters, dropping empty tokens. */
  public static String[] tokenize(String str, String strDelimiters)
  {
    StringTokenizer st = new StringTokenizer(str, strDelimiters);
    String[] strs = new String[st.countTokens()];
    for (int n = 0; n < strs.length; n++)
      strs[n] = st.nextToken();
    return strs;
  }
}
