/*
 * Stand-in for the ASA database server (dbsrv16). Started as
 *   dbsrv16 [-n NAME] [-x tcpip(ServerPort=PORT)] [-o OUTFILE] [other options, ignored] DBFILE
 * it serves DBFILE on localhost:PORT to DatabaseClient. DBFILE is an H2 SQL script: it is loaded
 * into an in-memory H2 database at start, and written back after each committed change and at
 * shutdown; each committed change is also appended to the transaction log beside it (.log for .db).
 * Each connection has its own H2 session, where plain SQL runs as H2 runs it. The ASA statements
 * the program sends are served here: SET TEMPORARY OPTION, CREATE and DROP EVENT (kept in SYSEVENT
 * and SYSSCHEDULE, and run at their time), BACKUP DATABASE, call sa_conn_info(), call sa_locks(),
 * connection_property('Number') and DROP CONNECTION.
 */
package standin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.tools.RunScript;

public class DatabaseServer
{
  static final Pattern SET_OPTION = statement("SET\\s+TEMPORARY\\s+OPTION\\s+([\\w.]+)\\s*=\\s*'(.*)'");
  /**
   * Only CREATE EVENT with a named schedule, a start time, EVERY n HOURS and a BEGIN ... END
   * handler is recognised; the other forms the server accepts fall through to H2 as plain SQL.
   */
  static final Pattern CREATE_EVENT = statement("CREATE\\s+EVENT\\s+(\\w+)\\s+SCHEDULE\\s+(\\w+)\\s+START\\s+TIME\\s+'([^']*)'"
    + "\\s+EVERY\\s+(\\d+)\\s+HOURS\\s+HANDLER\\s+(BEGIN\\s.*\\sEND)");
  static final Pattern DROP_EVENT = statement("DROP\\s+EVENT\\s+(\\w+)");
  static final Pattern BACKUP = statement("BACKUP\\s+DATABASE\\s+DIRECTORY\\s*(?:'((?:[^']|'')*)'|\\?)(.*)");
  static final Pattern CONN_INFO = statement("call\\s+sa_conn_info\\s*\\(\\s*\\)");
  static final Pattern LOCKS = statement("call\\s+sa_locks\\s*\\(\\s*\\)");
  static final Pattern DROP_CONNECTION = statement("DROP\\s+CONNECTION\\s+(\\d+|\\?)");
  static final Pattern CONNECTION_NUMBER = statement("connection_property\\s*\\(\\s*'Number'\\s*\\)");

  static final String STAMP = "yyyy-MM-dd HH:mm:ss";

  String strName;
  int nPort = 2638;
  File fileDB;
  File fileOut;
  File fileLog;
  long nPid;
  PrintStream psOut = System.out;
  Connection h2;
  String strURL;
  Map<Integer, Session> sessions = new ConcurrentHashMap<Integer, Session>();
  int nLastNumber;

  static Pattern statement(String strRegex)
  {
    return Pattern.compile(strRegex, Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
  }

  /** Reads the server's arguments, from the program's name on; null when they name no database. */
  static DatabaseServer parse(List<String> args)
  {
    DatabaseServer srv = new DatabaseServer();
    for (int n = 1; n < args.size(); n++)
    {
      String str = args.get(n);
      String strValue = n + 1 < args.size() ? args.get(n + 1) : "";
      if (str.equals("-n"))
        srv.strName = args.get(++n);
      else if (str.equals("-o"))
        srv.fileOut = new File(args.get(++n));
      else if (str.equals("-x") && strValue.matches("(?i).*ServerPort=\\d+.*"))
        srv.nPort = Integer.parseInt(args.get(++n).replaceAll("(?i).*ServerPort=(\\d+).*", "$1"));
      else if (!str.startsWith("-"))
        srv.fileDB = new File(str);
    }
    if (srv.fileDB == null)
      return null;
    if (srv.strName == null)
      srv.strName = srv.fileDB.getName().replaceFirst("\\.[^.]*$", "");
    srv.fileLog = new File(srv.fileDB.getPath().replaceFirst("\\.db$", "") + ".log");
    return srv;
  }

  /** The server stand-ins running on this machine. */
  static List<DatabaseServer> running()
  {
    List<DatabaseServer> servers = new ArrayList<DatabaseServer>();
    ProcessHandle.allProcesses().forEach(ph -> {
      List<String> args = Arrays.asList(ph.info().arguments().orElse(new String[0]));
      int n = args.indexOf(DatabaseServer.class.getName());
      DatabaseServer srv = n < 0 ? null : parse(args.subList(n + 1, args.size()));
      if (srv != null)
      {
        srv.nPid = ph.pid();
        servers.add(srv);
      }
    });
    return servers;
  }

  /** A new, empty in-memory H2 database. */
  static Connection open() throws SQLException
  {
    return DriverManager.getConnection("jdbc:h2:mem:" + UUID.randomUUID(), "DBA", "");
  }

  /** Loads a database file into a new in-memory H2 database. */
  static Connection load(File file) throws Exception
  {
    if (!file.isFile())
      throw new FileNotFoundException("Database file not found: " + file);
    Connection conn = open();
    try (Reader r = new FileReader(file))
    {
      RunScript.execute(conn, r);
    }
    return conn;
  }

  /** The database as an H2 SQL script. */
  static String script(Connection conn) throws SQLException
  {
    StringBuilder sb = new StringBuilder();
    ResultSet res = conn.createStatement().executeQuery("SCRIPT");
    while (res.next())
      sb.append(res.getString(1)).append('\n');
    return sb.toString();
  }

  static void save(Connection conn, File file) throws Exception
  {
    File fileTemp = new File(file.getPath() + ".tmp");
    Files.writeString(fileTemp.toPath(), script(conn));
    Files.move(fileTemp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  static Object[] result(ResultSet res) throws SQLException
  {
    String[] strsColumns = new String[res.getMetaData().getColumnCount()];
    for (int n = 0; n < strsColumns.length; n++)
      strsColumns[n] = res.getMetaData().getColumnLabel(n + 1);
    List<String[]> rows = new ArrayList<String[]>();
    while (res.next())
    {
      String[] strs = new String[strsColumns.length];
      for (int n = 0; n < strs.length; n++)
        strs[n] = res.getString(n + 1);
      rows.add(strs);
    }
    return new Object[] {null, strsColumns, rows};
  }

  void msg(String str)
  {
    psOut.println(new SimpleDateFormat(STAMP).format(new Date()) + " " + str);
    psOut.flush();
  }

  public static void main(String[] args) throws Exception
  {
    DatabaseServer srv = parse(Arrays.asList(args));
    if (srv == null)
    {
      System.out.println("Usage: dbsrv16 [-n NAME] [-x tcpip(ServerPort=PORT)] [-o OUTFILE] DBFILE");
      System.exit(1);
    }
    if (srv.fileOut != null)
      srv.psOut = new PrintStream(new FileOutputStream(srv.fileOut, true), true);
    ServerSocket ss = null;
    try
    {
      // Listens only on the loopback address, so clients on other machines cannot connect, unlike
      // the network server, which accepts TCP/IP connections from other hosts.
      ss = new ServerSocket(srv.nPort, 50, InetAddress.getLoopbackAddress());
      srv.h2 = load(srv.fileDB);
    }
    catch (Exception ex)
    {
      srv.msg("Server " + srv.strName + " not started: " + (ss == null ? "port " + srv.nPort + " is in use: " : "") + ex.getMessage());
      System.exit(1);
    }
    srv.strURL = srv.h2.getMetaData().getURL();
    srv.h2.createStatement().execute("CREATE TABLE IF NOT EXISTS SYSEVENT (event_name VARCHAR(128) PRIMARY KEY, action VARCHAR(32000))");
    srv.h2.createStatement().execute("CREATE TABLE IF NOT EXISTS SYSSCHEDULE (sched_name VARCHAR(128) PRIMARY KEY,"
      + " event_name VARCHAR(128), start_time VARCHAR(8), interval_hours INT)");
    srv.fileLog.createNewFile();
    Runtime.getRuntime().addShutdownHook(new Thread(srv::shutdown));
    new Timer(true).scheduleAtFixedRate(new TimerTask() { public void run() { srv.runEvents(); } },
      60000 - System.currentTimeMillis() % 60000, 60000);
    srv.msg("Server " + srv.strName + " started on localhost:" + srv.nPort + ", database " + srv.fileDB.getAbsolutePath());
    while (true)
      new Thread(srv.new Session(ss.accept())).start();
  }

  synchronized void shutdown()
  {
    msg("Server " + strName + " shutting down");
    try
    {
      save(h2, fileDB);
    }
    catch (Exception ex)
    {
      msg("Error saving the database: " + ex.getMessage());
    }
    msg("Server " + strName + " stopped");
  }

  /** Appends committed statements to the transaction log and writes the database back. */
  synchronized void committed(List<String> statements) throws Exception
  {
    StringBuilder sb = new StringBuilder();
    for (String str : statements)
      sb.append("-- ").append(new Date()).append('\n').append(str.trim()).append(";\n");
    Files.writeString(fileLog.toPath(), sb, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    save(h2, fileDB);
  }

  /** BACKUP DATABASE: the database (unless log only) and its log into strDir, '' being the database's own. */
  synchronized void backup(String strDir, boolean bLogOnly, boolean bRename) throws Exception
  {
    File fileDir = strDir.isEmpty() ? fileDB.getAbsoluteFile().getParentFile() : new File(strDir);
    fileDir.mkdirs();
    if (!bLogOnly)
      save(h2, new File(fileDir, fileDB.getName()));
    File fileCopy = new File(fileDir, fileLog.getName());
    if (!fileCopy.getCanonicalFile().equals(fileLog.getCanonicalFile()))
      Files.copy(fileLog.toPath(), fileCopy.toPath(), StandardCopyOption.REPLACE_EXISTING);
    if (bRename)
    {
      String strDay = new SimpleDateFormat("yyMMdd").format(new Date());
      File fileRenamed;
      for (int n = 0; (fileRenamed = new File(fileLog.getAbsoluteFile().getParentFile(), String.format("%s%02d.log", strDay, n))).exists(); n++);
      Files.move(fileLog.toPath(), fileRenamed.toPath());
      fileLog.createNewFile();
    }
    msg("Backup into " + fileDir + (bRename ? ", log renamed" : ""));
  }

  /** Runs the handler of each event whose schedule falls on this minute. */
  void runEvents()
  {
    int nNow = LocalTime.now().toSecondOfDay() / 60;
    try
    {
      ResultSet res = h2.createStatement().executeQuery("SELECT e.event_name, s.start_time, s.interval_hours, e.action"
        + " FROM SYSSCHEDULE s JOIN SYSEVENT e ON s.event_name = e.event_name");
      while (res.next())
      {
        int nStart = LocalTime.parse(res.getString(2)).toSecondOfDay() / 60;
        if (Math.floorMod(nNow - nStart, Math.max(1, res.getInt(3)) * 60) != 0)
          continue;
        msg("Event " + res.getString(1) + " started");
        Session session = new Session(null);
        session.conn = DriverManager.getConnection(strURL, "DBA", "");
        String strBody = res.getString(4).trim().replaceAll("(?is)^BEGIN\\s(.*)\\sEND$", "$1");
        // The handler is split at every semicolon and each piece is run as its own statement, so
        // control flow such as IF or loops in a handler does not run as the server would run it.
        for (String str : strBody.split(";"))
          if (!str.isBlank())
            session.execute(str, new String[0]);
        session.conn.close();
      }
    }
    catch (Exception ex)
    {
      msg("Event failed: " + ex.getMessage());
    }
  }

  /** One client connection, with its own H2 session. */
  class Session implements Runnable
  {
    Socket socket;
    Connection conn;
    int nNumber;
    String strUser;
    String strH2Session;
    Date dateLastRequest = new Date();
    Map<String, String> options = new HashMap<String, String>();
    List<String> pending = new ArrayList<String>();

    Session(Socket socket)
    {
      this.socket = socket;
    }

    public void run()
    {
      try (Socket s = socket)
      {
        ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
        out.flush();
        ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
        while (true)
        {
          String[] strsRequest = (String[]) in.readObject();
          dateLastRequest = new Date();
          Object[] answer;
          try
          {
            answer = request(strsRequest);
          }
          catch (Exception ex)
          {
            answer = new Object[] {String.valueOf(ex.getMessage()), null, null};
            msg("Error on connection " + nNumber + ": " + ex.getMessage());
          }
          out.writeObject(answer);
          out.flush();
          out.reset();
          if (strsRequest[0].equals("CLOSE") || conn == null)
            break;
        }
      }
      catch (Exception ex) {}
      finally
      {
        if (sessions.remove(nNumber) != null)
          msg("Connection " + nNumber + " (" + strUser + ") disconnected");
        try { conn.close(); } catch (Exception ex) {}
      }
    }

    Object[] request(String[] strsRequest) throws Exception
    {
      switch (strsRequest[0])
      {
        case "LOGIN":
          PreparedStatement stmt = h2.prepareStatement("SELECT COUNT(*) FROM INFORMATION_SCHEMA.USERS WHERE USER_NAME = UPPER(?)");
          stmt.setString(1, strsRequest[1]);
          ResultSet res = stmt.executeQuery();
          res.next();
          if (res.getInt(1) == 0)
            throw new SQLException("Invalid user ID or password: " + strsRequest[1]);
          // The password in strsRequest[2] is never checked; any user name found in H2's user list
          // logs in, where the server rejects a wrong password.
          if (strsRequest[3] != null && !strsRequest[3].equalsIgnoreCase(strName))
            throw new SQLException("Database server " + strsRequest[3] + " not found");
          conn = DriverManager.getConnection(strURL, "DBA", "");
          res = conn.createStatement().executeQuery("SELECT SESSION_ID()");
          res.next();
          strH2Session = res.getString(1);
          strUser = strsRequest[1];
          synchronized (DatabaseServer.this)
          {
            nNumber = ++nLastNumber;
          }
          sessions.put(nNumber, this);
          msg("Connection " + nNumber + " (" + strUser + ") connected from " + socket.getRemoteSocketAddress());
          break;
        case "COMMIT":
          conn.commit();
          committed(pending);
          pending.clear();
          break;
        case "ROLLBACK":
          conn.rollback();
          pending.clear();
          break;
        case "EXEC":
          return execute(strsRequest[1], Arrays.copyOfRange(strsRequest, 2, strsRequest.length));
      }
      return new Object[3];
    }

    Object[] execute(String strSQL, String[] strsParams) throws Exception
    {
      String str = strSQL.trim();
      Matcher m;
      if ((m = SET_OPTION.matcher(str)).matches())
        options.put(m.group(1).toUpperCase(), m.group(2));
      else if ((m = CREATE_EVENT.matcher(str)).matches())
      {
        update("INSERT INTO SYSEVENT (event_name, action) VALUES (?, ?)", m.group(1), m.group(5));
        update("INSERT INTO SYSSCHEDULE (sched_name, event_name, start_time, interval_hours) VALUES (?, ?, ?, ?)",
          m.group(2), m.group(1), m.group(3), m.group(4));
        return changed(str);
      }
      else if ((m = DROP_EVENT.matcher(str)).matches())
      {
        update("DELETE FROM SYSSCHEDULE WHERE event_name = ?", m.group(1));
        if (update("DELETE FROM SYSEVENT WHERE event_name = ?", m.group(1)) == 0)
          throw new SQLException("Event '" + m.group(1) + "' not found");
        return changed(str);
      }
      else if ((m = BACKUP.matcher(str)).matches())
        backup(m.group(1) == null ? strsParams[0] : m.group(1).replace("''", "'"),
          m.group(2).matches("(?is).*TRANSACTION\\s+LOG\\s+ONLY.*"), m.group(2).matches("(?is).*TRANSACTION\\s+LOG\\s+RENAME.*"));
      else if (CONN_INFO.matcher(str).matches())
      {
        List<String[]> rows = new ArrayList<String[]>();
        for (Session s : sessions.values())
          rows.add(new String[] {"" + s.nNumber, s.strUser, s.socket.getInetAddress().getHostAddress(),
            new SimpleDateFormat(STAMP).format(s.dateLastRequest)});
        // Only these four columns are given for each connection, where the server's sa_conn_info
        // procedure returns many more.
        return new Object[] {null, new String[] {"Number", "Userid", "NodeAddr", "LastReqTime"}, rows};
      }
      else if (LOCKS.matcher(str).matches())
      {
        // The rows come from H2's own lock view, with its columns, not the columns of the server's
        // sa_locks procedure.
        Object[] answer = result(h2.createStatement().executeQuery(
          "SELECT SESSION_ID AS \"Number\", TABLE_SCHEMA, TABLE_NAME, LOCK_TYPE FROM INFORMATION_SCHEMA.LOCKS"));
        for (String[] strs : (List<String[]>) answer[2])
          for (Session s : sessions.values())
            if (s.strH2Session.equals(strs[0]))
              strs[0] = "" + s.nNumber;
        return answer;
      }
      else if ((m = DROP_CONNECTION.matcher(str)).matches())
      {
        String strNumber = m.group(1).equals("?") ? strsParams[0] : m.group(1);
        Session s = sessions.get(Integer.parseInt(strNumber));
        if (s == null)
          throw new SQLException("Connection " + strNumber + " not found");
        msg("Connection " + s.nNumber + " dropped by connection " + nNumber);
        s.socket.close();
      }
      else
      {
        PreparedStatement stmt = prepare(CONNECTION_NUMBER.matcher(str).replaceAll("" + nNumber), strsParams);
        return stmt.execute() ? result(stmt.getResultSet()) : changed(str);
      }
      return new Object[3];
    }

    PreparedStatement prepare(String strSQL, String... strsParams) throws SQLException
    {
      PreparedStatement stmt = conn.prepareStatement(strSQL);
      for (int n = 0; n < strsParams.length; n++)
        stmt.setString(n + 1, strsParams[n]);
      return stmt;
    }

    int update(String strSQL, String... strsParams) throws SQLException
    {
      return prepare(strSQL, strsParams).executeUpdate();
    }

    /** A change is kept until it is committed, at once when the session commits each statement. */
    Object[] changed(String str) throws Exception
    {
      pending.add(str);
      if (conn.getAutoCommit())
      {
        committed(pending);
        pending.clear();
      }
      return new Object[3];
    }
  }
}
