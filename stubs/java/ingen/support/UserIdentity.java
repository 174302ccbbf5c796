/*
 * Stand-in for the maker's ingen.support.UserIdentity: who opens a ticket, and from where.
 */
package ingen.support;

import java.net.InetAddress;

public class UserIdentity
{
  String strUser = System.getProperty("user.name");
  String strHost;

  public UserIdentity()
  {
    try
    {
      strHost = InetAddress.getLocalHost().getHostName();
    }
    catch (Exception ex)
    {
      strHost = "localhost";
    }
  }

  public String toString()
  {
    return strUser + "@" + strHost;
  }
}
