/*
 * Stand-ins for the ASA tools dbsvc, dbunload, dbvalid, dblocate and dbbackup, run as
 * "Tools NAME ARGS..." by stubs/SA16/bin/asatool under the tool's own name. Databases are read and
 * written as the database server stand-in (DatabaseServer) keeps them. A failure prints its reason
 * and exits with 1.
 */
package standin;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.lang.ProcessBuilder.Redirect;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.h2.tools.RunScript;

public class Tools
{
  public static void main(String[] args)
  {
    try
    {
      List<String> list = Arrays.asList(args).subList(1, args.length);
      switch (args[0])
      {
        case "dbsvc": dbsvc(list); break;
        case "dbunload": dbunload(list); break;
        case "dbvalid": dbvalid(list); break;
        case "dblocate": dblocate(); break;
        case "dbbackup": dbbackup(list); break;
        default: throw new IllegalArgumentException("unknown tool");
      }
    }
    catch (Exception ex)
    {
      System.out.println(args[0] + ": " + ex.getMessage());
      System.exit(1);
    }
  }

  /** The value of a connection string's KEY=value part; an error when there is none. */
  static String part(String strConnect, String strKey)
  {
    for (String str : strConnect.split(";"))
      if (str.trim().toUpperCase().startsWith(strKey + "="))
        return str.trim().substring(strKey.length() + 1);
    throw new IllegalArgumentException("no " + strKey + "= in " + strConnect);
  }

  /** The database file a connection string names with DBF=. */
  static File dbf(String strConnect)
  {
    return new File(part(strConnect, "DBF"));
  }

  static List<String> tables(Connection conn) throws Exception
  {
    List<String> tables = new ArrayList<String>();
    ResultSet res = conn.createStatement().executeQuery(
      "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC' ORDER BY TABLE_NAME");
    while (res.next())
      tables.add(res.getString(1));
    return tables;
  }

  static long rows(Connection conn, String strTable) throws Exception
  {
    ResultSet res = conn.createStatement().executeQuery("SELECT COUNT(*) FROM PUBLIC.\"" + strTable.replace("\"", "\"\"") + "\"");
    res.next();
    return res.getLong(1);
  }

  /** dbunload -c "DBF=IN" [-ap N] (-an OUT | -ac "DBF=OUT"): IN's schema and data into a new or an existing database. */
  static void dbunload(List<String> args) throws Exception
  {
    File fileIn = null;
    File fileOut = null;
    boolean bNew = false;
    for (int n = 0; n < args.size(); n++)
      switch (args.get(n))
      {
        case "-c": fileIn = dbf(args.get(++n)); break;
        case "-an": fileOut = new File(args.get(++n)); bNew = true; break;
        case "-ac": fileOut = dbf(args.get(++n)); break;
        // The -ap option and its value are skipped, so the page size it sets for the new database
        // in real dbunload is ignored here.
        case "-ap": n++; break;
      }
    if (fileIn == null || fileOut == null)
      throw new IllegalArgumentException("usage: dbunload -c \"DBF=IN\" (-an OUT | -ac \"DBF=OUT\")");
    if (bNew && fileOut.exists())
      throw new IllegalArgumentException(fileOut + " already exists");
    Connection in = DatabaseServer.load(fileIn);
    Connection out = bNew ? DatabaseServer.open() : DatabaseServer.load(fileOut);
    System.out.println("Unloading " + fileIn + " into " + fileOut);
    for (String strTable : tables(in))
    {
      System.out.println("  table " + strTable + ": " + rows(in, strTable) + " rows");
      out.createStatement().execute("DROP TABLE IF EXISTS PUBLIC.\"" + strTable.replace("\"", "\"\"") + "\" CASCADE");
    }
    RunScript.execute(out, new StringReader(DatabaseServer.script(in)));
    DatabaseServer.save(out, fileOut);
    System.out.println("Database " + fileOut + " written");
  }

  /** dbvalid -c "DBF=FILE": loads the database and checks each table. */
  static void dbvalid(List<String> args) throws Exception
  {
    File file = dbf(args.get(args.indexOf("-c") + 1));
    Connection conn = DatabaseServer.load(file);
    // Real dbvalid checks the database's tables and indexes for corruption; this stub only counts
    // each table's rows and reports every table as OK.
    for (String strTable : tables(conn))
      System.out.println("Table " + strTable + ": " + rows(conn, strTable) + " rows, OK");
    System.out.println("Database " + file + " is valid");
  }

  static void dblocate()
  {
    System.out.println("Database servers running on this machine:");
    // Real dblocate can also find servers elsewhere on the network; this stub lists only what
    // DatabaseServer.running() returns, with every address shown as localhost.
    for (DatabaseServer srv : DatabaseServer.running())
      System.out.println("  " + srv.strName + "  localhost:" + srv.nPort);
  }

  /** dbbackup [-y] -c "dsn=NAME" DIR: the running server NAME backs itself up into DIR. */
  static void dbbackup(List<String> args) throws Exception
  {
    String strName = part(args.get(args.indexOf("-c") + 1), "DSN");
    File fileDir = new File(args.get(args.size() - 1));
    DatabaseServer srv = server(strName);
    if (srv == null)
      throw new IllegalArgumentException("database server " + strName + " is not running");
    // Without -y, real dbbackup asks whether to replace existing backup files; this stub does not
    // ask and fails instead.
    if (!args.contains("-y") && new File(fileDir, srv.fileDB.getName()).exists())
      throw new IllegalArgumentException(new File(fileDir, srv.fileDB.getName()) + " exists; -y replaces it");
    Connection conn = DatabaseClient.connect("localhost", srv.nPort, "DBA", "", srv.strName);
    PreparedStatement stmt = conn.prepareStatement("BACKUP DATABASE DIRECTORY ?");
    stmt.setString(1, fileDir.getAbsolutePath());
    stmt.execute();
    conn.close();
    System.out.println("Database " + srv.strName + " backed up into " + fileDir.getAbsolutePath());
  }

  /** The running server of that name, or null. */
  static DatabaseServer server(String strName)
  {
    for (DatabaseServer srv : DatabaseServer.running())
      if (srv.strName.equalsIgnoreCase(strName))
        return srv;
    return null;
  }

  /**
   * dbsvc: -as ... -s TYPE ... -w NAME SERVER ARGS... registers; -l lists; -g NAME details; -u NAME
   * starts; -x NAME stops; -y -d NAME deletes. The services are kept in dbsvc.services in the
   * working directory.
   */
  static void dbsvc(List<String> args) throws Exception
  {
    File file = new File("dbsvc.services");
    Properties services = new Properties();
    if (file.exists())
      try (Reader r = new FileReader(file))
      {
        services.load(r);
      }
    String strName = args.get(args.size() - 1);
    if (args.contains("-as"))
    {
      int nName = args.indexOf("-w") + 1;
      strName = args.get(nName);
      String strType = args.contains("-s") ? args.get(args.indexOf("-s") + 1) : "manual";
      services.setProperty(strName, strType + "\t" + String.join("\t", args.subList(nName + 1, args.size())));
      System.out.println("Service " + strName + " created");
    }
    else if (args.contains("-l"))
    {
      System.out.println("SQL Anywhere Service Utility stand-in: services");
      for (String str : new TreeSet<String>(services.stringPropertyNames()))
        System.out.println(str);
      return;
    }
    else
    {
      if (services.getProperty(strName) == null)
        throw new IllegalArgumentException("service " + strName + " not found");
      List<String> command = Arrays.asList(services.getProperty(strName).split("\t"));
      DatabaseServer srv = server(DatabaseServer.parse(command.subList(1, command.size())).strName);
      if (args.contains("-g"))
      {
        System.out.println("Service: " + strName);
        System.out.println("Command: " + String.join(" ", command.subList(1, command.size())));
        System.out.println("Start type: " + command.get(0));
        System.out.println("Status: " + (srv == null ? "stopped" : "running, PID " + srv.nPid));
        return;
      }
      if (args.contains("-u"))
      {
        if (srv != null)
          throw new IllegalArgumentException("service " + strName + " is already running");
        new ProcessBuilder(command.subList(1, command.size())).redirectInput(Redirect.from(new File("/dev/null")))
          .redirectOutput(Redirect.DISCARD).redirectError(Redirect.DISCARD).start();
        System.out.println("Service " + strName + " started");
        return;
      }
      if (srv == null && args.contains("-x"))
        throw new IllegalArgumentException("service " + strName + " is not running");
      if (srv != null)
      {
        ProcessHandle.of(srv.nPid).ifPresent(ph -> ph.destroy());
        ProcessHandle.of(srv.nPid).ifPresent(ph -> ph.onExit().orTimeout(20, TimeUnit.SECONDS).join());
        System.out.println("Service " + strName + " stopped");
      }
      if (!args.contains("-d"))
        return;
      services.remove(strName);
      System.out.println("Service " + strName + " deleted");
    }
    try (Writer w = new FileWriter(file))
    {
      services.store(w, "Services of the dbsvc stand-in: NAME=START TYPE, then the command, tab-separated");
    }
  }
}
