/*
 * Starts the configuration tool on the Swing event thread, choosing the UNIX or Windows front end
 * from the platform's file separator.
 */
package ingen.asa;

import java.awt.EventQueue;

public class Configuration
{
  public static void main(final String[] args)
  {
    System.out.println("ASA Configure Version: @WTAG");

    EventQueue.invokeLater(
      new Runnable()
      {
        public void run()
        {
          if (isUNIX())
          {
            ingen.asa.cfg.Configuration.main(args);
          }
          else
          {
            // As the Windows frame's own start, so its connections carry the authentication.
            ConfigurationWindows.main(args);
          }
        }
      }
    );
  }

  /**
   * Returns true exactly when the separator is "/", so a backslash selects Windows; it also prints
   * the separator, its length and the result.
   */
  public static boolean isUNIX()
  {
    boolean bUNIX = true;
    String strDEL = System.getProperty("file.separator");
    System.out.println("SEP: '"+strDEL+"'  "+strDEL.length());
    if (strDEL != null)
      bUNIX = strDEL.equals("/");

    if (bUNIX)
      System.out.println("UNIX");
    else
      System.out.println("Windows");

    return bUNIX;
  }
}
