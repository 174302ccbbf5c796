/*
 * Stand-in for the maker's istad.sql.SQL: small query helpers.
 */
package istad.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SQL
{
  /** The first column of the first row, or null when there is no row. */
  public static String getString(Connection conn, String strQuery) throws SQLException
  {
    ResultSet res = conn.createStatement().executeQuery(strQuery);
    String str = res.next() ? res.getString(1) : null;
    DBObject.close(res);
    return str;
  }

  /** Drops every connection to the server but this one. */
  public static void disconnectOtherUsers(Connection conn) throws SQLException
  {
    String strMe = getString(conn, "SELECT connection_property('Number')");
    List<String> others = new ArrayList<String>();
    ResultSet res = conn.createStatement().executeQuery("call sa_conn_info()");
    while (res.next())
      if (!res.getString(1).equals(strMe))
        others.add(res.getString(1));
    DBObject.close(res);
    PreparedStatement stmt = conn.prepareStatement("DROP CONNECTION ?");
    for (String strNumber : others)
    {
      stmt.setString(1, strNumber);
      stmt.execute();
    }
  }
}
