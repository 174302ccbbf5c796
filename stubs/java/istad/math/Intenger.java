/*
 * Stand-in for the maker's istad.math.Intenger: lenient integer parsing.
 */
package istad.math;

public class Intenger
{
  /** Blank or bad text gives 0. */
  public static int parse(String str)
  {
    try
    {
      return Integer.parseInt(str.trim());
    }
    catch (Exception ex)
    {
      return 0;
    }
  }
}
