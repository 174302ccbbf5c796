/*
 * Stand-in for the maker's istad.sql.RawConnect: logs in on a database server through the
 * client of the server stand-in (standin.DatabaseClient).
 */
package istad.sql;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import standin.DatabaseClient;

public class RawConnect
{
  static String strASAAuthenticate;

  /** The statement run on every new connection, or null for none. */
  public static void setASAAuthenticate(String str)
  {
    strASAAuthenticate = str;
  }

  /** Kinds "Sybase" and "Ask" reach the ASA server; strEngine, when given, names the server. */
  public static Connection tryLogin(String strKind, String strHost, String strPort, String strUser,
    String strPassword, String strEngine) throws SQLException
  {
    if (!"Sybase".equals(strKind) && !"Ask".equals(strKind))
      throw new SQLException("No driver for kind " + strKind);
    Connection conn = DatabaseClient.connect(strHost, Integer.parseInt(strPort.trim()), strUser, strPassword, strEngine);
    if (strASAAuthenticate != null)
    {
      Statement stmt = conn.createStatement();
      stmt.execute(strASAAuthenticate);
      stmt.close();
    }
    return conn;
  }
}
