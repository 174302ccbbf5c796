/*
 * Stand-in for the maker's istad.sql.DBA: runs SQL scripts.
 */
package istad.sql;

import istad.swing.Message;

import java.awt.Component;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;

public class DBA
{
  /**
   * Runs each statement of the script; a statement ends with the delimiter (";" when null) at the
   * end of a line. A failing statement is shown to cmp and ends the run. True when all ran.
   */
  public static boolean runDBScript(Component cmp, Connection conn, String strDelimiter, InputStream is)
    throws IOException
  {
    String strEnd = strDelimiter == null ? ";" : strDelimiter;
    String strScript = new String(is.readAllBytes()).trim();
    if (!strScript.endsWith(strEnd))
      strScript += strEnd;
    StringBuilder sb = new StringBuilder();
    for (String strLine : strScript.split("\r?\n"))
    {
      sb.append(strLine).append('\n');
      String str = sb.toString().trim();
      if (str.endsWith(strEnd))
      {
        str = str.substring(0, str.length() - strEnd.length());
        sb.setLength(0);
        try
        {
          if (!str.isBlank())
            conn.createStatement().execute(str);
        }
        catch (SQLException ex)
        {
          Message.msg(cmp, "Error in script", new SQLException(ex.getMessage() + "\n\n" + str, ex));
          return false;
        }
      }
    }
    return true;
  }
}
