/*
 * Stand-in for the ASA client driver: a JDBC connection to the database server stand-in
 * (DatabaseServer) over that server's own protocol, a serialized request and answer at a time.
 * Only what the program calls on Connection, Statement, ResultSet and its metadata is served.
 */
package standin;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DatabaseClient
{
  Socket socket;
  ObjectOutputStream out;
  ObjectInputStream in;

  /** Logs in as strUser on the server at strHost:nPort; strEngine, when given, must be its name. */
  public static Connection connect(String strHost, int nPort, String strUser, String strPassword, String strEngine)
    throws SQLException
  {
    DatabaseClient client = new DatabaseClient();
    try
    {
      client.socket = new Socket(strHost, nPort);
      client.out = new ObjectOutputStream(client.socket.getOutputStream());
      client.out.flush();
      client.in = new ObjectInputStream(client.socket.getInputStream());
    }
    catch (IOException ex)
    {
      throw new SQLException("Database server not found on " + strHost + ":" + nPort, "08001", ex);
    }
    client.call("LOGIN", strUser, strPassword, strEngine);
    return proxy(Connection.class, (p, m, a) -> {
      switch (m.getName())
      {
        case "createStatement": return client.statement(null);
        case "prepareStatement": return client.statement((String) a[0]);
        case "commit": case "rollback": client.call(m.getName().toUpperCase()); return null;
        case "close": client.close(); return null;
        case "isClosed": return client.socket.isClosed();
      }
      // Any other Connection method, such as setAutoCommit, getAutoCommit, getMetaData or
      // prepareCall, throws SQLFeatureNotSupportedException here, where a JDBC driver for the
      // server serves it.
      throw new SQLFeatureNotSupportedException(m.getName());
    });
  }

  /** Sends one request; an answer is {error, column names or null, rows}. */
  synchronized Object[] call(String... strsRequest) throws SQLException
  {
    Object[] answer;
    try
    {
      out.writeObject(strsRequest);
      out.flush();
      out.reset();
      answer = (Object[]) in.readObject();
    }
    catch (Exception ex)
    {
      throw new SQLException("Connection to the database server lost", "08003", ex);
    }
    if (answer[0] != null)
      throw new SQLException((String) answer[0]);
    return answer;
  }

  void close() throws SQLException
  {
    try
    {
      if (!socket.isClosed())
        call("CLOSE");
    }
    finally
    {
      try { socket.close(); } catch (IOException ex) {}
    }
  }

  /** A Statement, or a PreparedStatement of strPrepared with its parameters set as text. */
  PreparedStatement statement(String strPrepared)
  {
    List<String> params = new ArrayList<String>();
    Object[][] last = new Object[1][];
    return proxy(PreparedStatement.class, (p, m, a) -> {
      switch (m.getName())
      {
        case "setString": case "setInt":
          while (params.size() < (Integer) a[0])
            params.add(null);
          params.set((Integer) a[0] - 1, String.valueOf(a[1]));
          return null;
        case "execute": case "executeQuery": case "executeUpdate":
          List<String> request = new ArrayList<String>(Arrays.asList("EXEC", a == null ? strPrepared : (String) a[0]));
          request.addAll(params);
          last[0] = call(request.toArray(new String[0]));
          if (m.getName().equals("executeQuery"))
            return resultSet(last[0]);
          // executeUpdate gives 0 here whatever the statement changed, where a JDBC driver gives
          // the real update count.
          return m.getName().equals("execute") ? (Object) (last[0][1] != null) : (Object) 0;
        case "getResultSet": return last[0] == null || last[0][1] == null ? null : resultSet(last[0]);
        case "close": return null;
      }
      throw new SQLFeatureNotSupportedException(m.getName());
    });
  }

  @SuppressWarnings("unchecked")
  static ResultSet resultSet(Object[] answer) throws SQLException
  {
    String[] strsColumns = (String[]) answer[1];
    if (strsColumns == null)
      throw new SQLException("The statement returned no result set");
    List<String[]> rows = (List<String[]>) answer[2];
    int[] nRow = {-1};
    ResultSetMetaData md = proxy(ResultSetMetaData.class, (p, m, a) -> {
      switch (m.getName())
      {
        case "getColumnCount": return strsColumns.length;
        case "getColumnName": case "getColumnLabel": return strsColumns[(Integer) a[0] - 1];
      }
      throw new SQLFeatureNotSupportedException(m.getName());
    });
    return proxy(ResultSet.class, (p, m, a) -> {
      switch (m.getName())
      {
        case "next": return ++nRow[0] < rows.size();
        // Columns are read only by number and only as text; getString by label, getInt and the
        // other getters throw here, unlike a driver's ResultSet.
        case "getString": return rows.get(nRow[0])[(Integer) a[0] - 1];
        case "getMetaData": return md;
        case "close": return null;
      }
      throw new SQLFeatureNotSupportedException(m.getName());
    });
  }

  @SuppressWarnings("unchecked")
  static <T> T proxy(Class<T> type, InvocationHandler handler)
  {
    return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
      if (m.getDeclaringClass() == Object.class)
        return m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? System.identityHashCode(p) : type.getSimpleName();
      return handler.invoke(p, m, a);
    });
  }
}
