/*
 * Drives the service list frame built from the Hosted.txt host list. It covers starting and
 * stopping from a panel, creating and removing services, the output window, connect, locate,
 * rebuild, verify, opening from another window, and the process output window. Each test resets
 * Hosted.txt to its header and opens a fresh Configuration. refresh rebuilds the panels on the
 * event thread, then finds the panel for a service name. Servers are checked through their ports.
 */
package ingen.asa.cfg;

import static org.junit.jupiter.api.Assertions.*;

import ingen.asa.Harness;
import ingen.asa.cfg.util.DBSRV_CMD;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The service list frame. */
class ServiceListTest extends Harness
{
  Configuration cfg;

  @BeforeEach
  void open() throws Exception
  {
    // Leaving only the header drops any entries added by earlier tests.
    Files.writeString(HOSTED, "# NAME DIRECTORY PORT HOST\n");
    SwingUtilities.invokeAndWait(() -> {
      cfg = new Configuration();
      cfg.setVisible(true);
    });
  }

  /**
   * Appends one NAME DIRECTORY PORT HOST line, where DIRECTORY is the database's folder, not its
   * file.
   */
  void hosted(String strName, File fileDB, int nPort) throws Exception
  {
    Files.writeString(HOSTED, Files.readString(HOSTED) + strName + " " + fileDB.getParent() + " " + nPort + " localhost\n");
  }

  ServicePanel refresh(String strName) throws Exception
  {
    // refreshEX has finished on the event thread before the lookup, so the panel is looked for in
    // the rebuilt list.
    SwingUtilities.invokeAndWait(cfg::refreshEX);
    return find(ServicePanel.class, p -> p.svc.getName().equals(strName));
  }

  /**
   * Never returns false: find either returns a label or fails the test by timeout.
   */
  boolean shows(String strText)
  {
    return find(JLabel.class, l -> l.getText().contains(strText)) != null;
  }

  @Test
  void startAndStopShowTheStatusAfterRefresh() throws Exception
  {
    hosted("SVCA", database("svcA", null), 2701);
    ServicePanel panel = refresh("SVCA");
    assertTrue(shows("Configured, not running"));
    // start_stop shows a message box, so it is queued on the event thread while the test thread
    // reads the box.
    SwingUtilities.invokeLater(panel::start_stop);
    assertTrue(message().startsWith("Database startup requested."));
    waitFor(() -> listening(2701));
    panel = refresh("SVCA");
    assertTrue(shows("Configured, Running PID="));
    // On a running server start_stop asks first, and the SHUTDOWN button confirms.
    SwingUtilities.invokeLater(panel::start_stop);
    click("SHUTDOWN");
    assertTrue(message().startsWith("Database shutdown requested."));
    waitFor(() -> !listening(2701));
    refresh("SVCA");
    assertTrue(shows("Configured, not running"));
  }

  @Test
  void createServiceMakesTheDatabaseAndTheEntry() throws Exception
  {
    File fileDB = new File(database("svcC", null).getParentFile(), "new/oasis.db");
    menu(cfg, "Create Service");
    // The path field starts as oasis.db; nothing.txt must be refused with Bad file name before the
    // real path is typed.
    type("oasis.db", "nothing.txt");
    click("Ok");
    assertTrue(message().startsWith("Bad file name"));
    type("nothing.txt", fileDB.getPath());
    type("OASIS", "SVCC");
    type("2638", "2702");
    click("Ok");
    // Create confirms the new service after Ok.
    click("Create");
    refresh("SVCC");
    assertTrue(Files.readString(fileDB.toPath()).contains("CHSC_SOFTWARE"));
    assertTrue(Files.readString(HOSTED).contains("SVCC " + fileDB.getParent() + " 2702 localhost"));
  }

  @Test
  void removeTakesTheEntryOutAndCreatingAgainKeepsOneLine() throws Exception
  {
    // Creates the same service twice through SystemServices, the second time with a port, to check
    // that Hosted.txt keeps a single SVCR line.
    DBSRV_CMD cmd = new DBSRV_CMD();
    cmd.setDBName("SVCR");
    cmd.setDBFilePath(database("svcR", null).getPath());
    SystemServices.getInstance().createService(cfg, cmd);
    cmd.setPort("2703");
    SystemServices.getInstance().createService(cfg, cmd);
    // Splitting on SVCR gives one more piece than there are matches: one line gives two pieces, so
    // 2 - 1 = 1.
    assertEquals(1, Files.readString(HOSTED).split("SVCR").length - 1);
    ServicePanel panel = refresh("SVCR");
    SwingUtilities.invokeLater(panel::add_remove);
    click("Remove");
    // read gives "" while Hosted.txt can't be read, so the wait goes on instead of failing.
    waitFor(() -> !read(HOSTED).contains("SVCR"));
  }

  @Test
  void outputWindowFollowsTheServerAndShutsItDown() throws Exception
  {
    File fileDB = database("svcO", null);
    hosted("SVCO", fileDB, 2704);
    // The server is started outside the frame, so the panel meets a server that is already
    // running.
    server("SVCO", 2704, fileDB);
    ServicePanel panel = refresh("SVCO");
    SwingUtilities.invokeLater(panel::show_output_window);
    find(JTextArea.class, ta -> ta.getText().contains("Server SVCO started"));
    click("SHUTDOWN");
    assertTrue(message().startsWith("Database shutdown requested."));
    waitFor(() -> !listening(2704));
  }

  @Test
  void connectOpensTheDatabaseWindow() throws Exception
  {
    File fileDB = database("svcD", "Clinic D");
    hosted("SVCD", fileDB, 2705);
    server("SVCD", 2705, fileDB);
    // refresh runs on the test thread first; only connect, bound to the panel it returns, is
    // queued on the event thread.
    SwingUtilities.invokeLater(refresh("SVCD")::connect);
    // The licence holder from the CHSC_SOFTWARE row is expected in the database window.
    assertTrue(shows("Clinic D"));
  }

  @Test
  void locateListsTheRunningServers() throws Exception
  {
    File fileDB = database("svcL", null);
    server("SVCL", 2706, fileDB);
    menu(cfg, "Locate OASIS database(s)");
    String str = find(JTextArea.class, ta -> ta.getText().contains("RC=")).getText();
    assertTrue(str.contains("SVCL  localhost:2706"), str);
    assertTrue(str.contains("RC=0"), str);
    assertTrue(shows("Completed normally (rc=0)"));
  }

  @Test
  void rebuildUnloadsIntoANewDatabase() throws Exception
  {
    File fileIn = database("svcB", "Clinic B");
    // database() serves only to make a clean directory; its oasis.db is deleted so the rebuild
    // writes a new one.
    File fileDir = database("svcB2", null).getParentFile();
    Files.delete(new File(fileDir, "oasis.db").toPath());
    menu(cfg, "Rebuild Database");
    choose(fileIn);
    choose(fileDir);
    find(JTextArea.class, ta -> ta.getText().contains("RC=0"));
    assertTrue(Files.readString(new File(fileDir, "oasis.db").toPath()).contains("Clinic B"));
  }

  @Test
  void activateFromAWindowCentresOnItAndClosesAlone() throws Exception
  {
    // Closing everything first leaves the Configuration opened by activate as the only one
    // showing.
    closeWindows();
    javax.swing.JFrame frm = new javax.swing.JFrame();
    SwingUtilities.invokeAndWait(() -> {
      frm.setBounds(400, 300, 200, 100);
      frm.setVisible(true);
      Configuration.activate(frm);
    });
    java.awt.Window other = java.util.Arrays.stream(java.awt.Window.getWindows()).filter(w -> w instanceof Configuration && w.isShowing()).findFirst().get();
    assertEquals(new java.awt.Point(400, 300), frm.getLocation());
    // The owner at (400, 300), 200 by 100, has its centre at (500, 350); the Configuration is
    // expected to be centred there, at top-left (200, 150).
    assertEquals(new java.awt.Point(200, 150), other.getLocation());
    assertEquals(javax.swing.WindowConstants.DISPOSE_ON_CLOSE, ((Configuration) other).getDefaultCloseOperation());
  }

  @Test
  void processOutputReadsBothStreamsAndClosingEndsTheProcess() throws Exception
  {
    // 300000 bytes go to stderr before done goes to stdout, so the window has to read both streams
    // for the process to finish and show RC=0.
    Process proc = new ProcessBuilder("sh", "-c", "yes error | head -c 300000 >&2; echo done").start();
    SwingUtilities.invokeLater(() -> ingen.asa.cfg.util.ShowProcessOutput.activate(cfg, "Both", "sh", proc));
    assertTrue(find(JTextArea.class, ta -> ta.getText().contains("RC=")).getText().contains("RC=0"));
    closeWindows();
    // A 60-second sleep is still running when the window closes, so its end shows that closing
    // ended the process.
    Process sleep = new ProcessBuilder("sleep", "60").start();
    int[] rc = {0};
    SwingUtilities.invokeLater(() -> rc[0] = ingen.asa.cfg.util.ShowProcessOutput.activate(cfg, "Sleep", "sleep", sleep));
    java.awt.Window w = SwingUtilities.getWindowAncestor(find(JTextArea.class, ta -> ta.getText().startsWith("Command output")));
    SwingUtilities.invokeLater(() -> w.dispatchEvent(new java.awt.event.WindowEvent(w, java.awt.event.WindowEvent.WINDOW_CLOSING)));
    // Both conditions are polled together, since rc is set on the event thread only when activate
    // returns.
    waitFor(() -> !sleep.isAlive() && rc[0] != 0);
    assertNotEquals(-1, rc[0]);
  }

  @Test
  void verifyPassesADatabaseAndFailsOtherFiles() throws Exception
  {
    File fileDB = database("svcV", "Clinic V");
    menu(cfg, "Verify Database");
    choose(fileDB);
    assertTrue(find(JTextArea.class, ta -> ta.getText().contains("RC=")).getText().contains("Table CHSC_SOFTWARE: 1 rows, OK"));
    closeWindows();
    // Plain text in place of the database must make verify end abnormally; validateDB is the
    // menu's action called directly.
    Files.writeString(fileDB.toPath(), "not a database");
    SwingUtilities.invokeLater(cfg::validateDB);
    choose(fileDB);
    assertTrue(shows("ABNORMAL END: RC=1"));
  }
}
