/*
 * Stand-in for the maker's istad.chs.UserLogin: the logged-in user. Nobody logs in within this
 * program, so there is never a context.
 */
package istad.chs;

public class UserLogin
{
  String strFullName;

  public static UserLogin getContext()
  {
    return null;
  }

  public String getFullName()
  {
    return strFullName;
  }
}
