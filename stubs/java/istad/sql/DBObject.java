/*
 * Stand-in for the maker's istad.sql.DBObject.
 */
package istad.sql;

import java.sql.ResultSet;

public class DBObject
{
  public static void close(ResultSet res)
  {
    try
    {
      res.close();
    }
    catch (Exception ex) {}
  }
}
