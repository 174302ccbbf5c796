/*
 * Stand-in for the maker's istad.util.Debug: logs to standard error.
 */
package istad.util;

public class Debug
{
  public static void log(Exception ex)
  {
    ex.printStackTrace();
  }
}
