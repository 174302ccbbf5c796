/*
 * Tests the Connect to Server dialog and the database window it opens, against one server named
 * DBW on port 2638, started once for the class on a database licensed to Acme Clinic. Before each
 * test a connection is opened and its window found by the licence label. Tests then use the
 * window's menus for backup scheduling, running SQL and queries, locks and tickets, dropping
 * connections, log rotation and closing. The last test stops the server to see the error and
 * restarts it.
 */
package ingen.asa.database;

import static org.junit.jupiter.api.Assertions.*;

import ingen.asa.Harness;
import istad.sql.RawConnect;

import java.io.File;
import java.nio.file.Files;
import java.sql.SQLException;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** File > Connect to Server and the database window, on localhost:2638. */
class DatabaseWindowTest extends Harness
{
  /**
   * Static because start sets it once for the class, and every test's server serves this file.
   */
  static File fileDB;
  /**
   * Owner frame for the connection dialogs, new for each test instance.
   */
  JFrame frm = new JFrame();
  Connection dlg;

  @BeforeAll
  static void start() throws Exception
  {
    fileDB = database("dbw", "Acme Clinic");
    server("DBW", 2638, fileDB);
  }

  @BeforeEach
  void connect() throws Exception
  {
    SwingUtilities.invokeAndWait(() -> frm.setVisible(true));
    SwingUtilities.invokeLater(() -> Connection.activate(frm, (String) null));
    // The Acme Clinic label appears only once connected, and its window is the Connection the
    // menus are used on.
    dlg = (Connection) SwingUtilities.getWindowAncestor(find(JLabel.class, l -> l.getText().equals("Acme Clinic")));
  }

  /**
   * Sets the first showing text field whose window is of the given class, so fields in the
   * database window itself are skipped.
   */
  void field(Class<?> dialog, String strValue) throws Exception
  {
    JTextField tf = find(JTextField.class, x -> dialog.isInstance(SwingUtilities.getWindowAncestor(x)));
    SwingUtilities.invokeAndWait(() -> tf.setText(strValue));
  }

  void shows(String strText)
  {
    find(JLabel.class, l -> l.getText().equals(strText));
  }

  @Test
  void showsLicenceDatabaseAndBackup()
  {
    shows("DB-dbw");
    // shows compares with equals, so the label must read exactly as spelled here.
    shows("No backup scehduled");
  }

  @Test
  void setBackupSchedulesAndDisables() throws Exception
  {
    menu(dlg, "Set Backup");
    // The hour box is picked by its 24 items and the minute box by its 4; the label then must read
    // 02:30.
    find(javax.swing.JComboBox.class, c -> c.getItemCount() == 24).setSelectedIndex(2);
    find(javax.swing.JComboBox.class, c -> c.getItemCount() == 4).setSelectedItem("30");
    field(SetBackup.class, fileDB.getParent() + "/backup");
    click("OK");
    shows("02:30");
    find(JTextArea.class, ta -> ta.getText().contains("DIRECTORY '" + fileDB.getParent() + "/backup'"));
    menu(dlg, "Set Backup");
    // An empty directory followed by Disable removes the schedule.
    field(SetBackup.class, "");
    click("OK");
    click("Disable");
    shows("No backup scehduled");
  }

  @Test
  void runSqlThenRunQueryShowsTheRow() throws Exception
  {
    File fileSQL = new File(fileDB.getParent(), "script.sql");
    Files.writeString(fileSQL.toPath(), "CREATE TABLE visit (id INT, who VARCHAR(20));\nINSERT INTO visit VALUES (7, 'Ann');\n");
    menu(dlg, "Run SQL");
    field(RunSQL.class, fileSQL.getPath());
    click("Ok");
    // message returns the title, a newline, then the text, so the title here is Query complete.
    assertEquals("Query complete\nQuery ran without errors.", message());
    Files.writeString(fileSQL.toPath(), "SELECT id, who FROM visit");
    menu(dlg, "Run Query");
    field(ShowQuery.class, fileSQL.getPath());
    click("Ok");
    // The row comes back with each value followed by a tab, and the line ends with a newline.
    assertEquals("Results\n7\tAnn\t\n", message());
  }

  @Test
  void showLocksListsConnectionsAndOpensATicket() throws Exception
  {
    // A second login as oasis, so the locks list shows two connections.
    java.sql.Connection other = RawConnect.tryLogin("Sybase", "localhost", "2638", "oasis", "x", null);
    menu(dlg, "Show Locks");
    String str = find(JTextArea.class, ta -> ta.getText().contains("CONNECTIONS")).getText();
    // Splitting on tab, oasis, tab gives one more piece than matches, so two connections give
    // three pieces and 3 - 1 = 2.
    assertEquals(2, str.split("\toasis\t").length - 1, str);
    click("Refresh");
    click("Open Ticket");
    // The ticket box's first line is Ticket# and a number, which names the file in the tickets
    // folder.
    String strTicket = message().split("\n")[0].replace("Ticket# ", "");
    assertTrue(Files.readString(new File("tickets", strTicket + ".txt").toPath()).contains("CONNECTIONS"));
    other.close();
  }

  @Test
  void disconnectAllDropsTheOtherConnections() throws Exception
  {
    java.sql.Connection other = RawConnect.tryLogin("Sybase", "localhost", "2638", "oasis", "x", null);
    menu(dlg, "Disconnect All");
    click("Yes");
    // oasis.txt is the server log passed with -o; read gives "" until it exists.
    waitFor(() -> read(new File(fileDB.getParent(), "oasis.txt").toPath()).contains("dropped"));
    assertThrows(SQLException.class, () -> other.createStatement().executeQuery("SELECT 1"));
    // The window's own connection must survive Disconnect All and still query.
    assertEquals("Acme Clinic", istad.sql.SQL.getString(dlg.conn, "SELECT LIC_TO FROM CHSC_SOFTWARE"));
  }

  @Test
  void rotateLogRenamesTheTransactionLog() throws Exception
  {
    menu(dlg, "Rotate Log");
    click("Yes");
    // The renamed transaction log is expected as eight digits followed by .log.
    waitFor(() -> fileDB.getParentFile().list((d, n) -> n.matches("\\d{8}\\.log")).length > 0);
  }

  @Test
  void closeEndsTheConnection() throws Exception
  {
    menu(dlg, "Close");
    // (?s) lets .* cross lines, so the log must end with the disconnect line, allowing only
    // whitespace after it.
    waitFor(() -> read(new File(fileDB.getParent(), "oasis.txt").toPath()).matches("(?s).*Connection \\d+ \\(oasis\\) disconnected\\s*"));
  }

  @Test
  void connectWithoutAServerShowsAnError() throws Exception
  {
    closeWindows();
    // stopServers ends every server on the layout, so nothing listens on 2638.
    stopServers();
    try
    {
      SwingUtilities.invokeLater(() -> Connection.activate(frm, (String) null));
      assertTrue(message().contains("Database server not found on localhost:2638"));
    }
    finally
    {
      // Restarts the server with a fresh copy of the database even when the assertion fails, so
      // later tests in the class still have it.
      start();
    }
  }
}
