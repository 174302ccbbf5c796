/*
 * Drives the Windows configuration frame and the UNIX one through their menus, covering the
 * service list, creating, starting, stopping and removing a service, rebuild and shrink, verify,
 * locate, and the output window of a running tool. Each test opens a fresh frame on the event
 * thread. Menu actions run on the event thread, so results are awaited through find, message and
 * output, which poll the showing windows. Servers are judged only by whether their port accepts a
 * connection.
 */
package ingen.asa;

import static org.junit.jupiter.api.Assertions.*;

import ingen.asa.services.Entry;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Windows frame and the UNIX frame. */
class WindowsFrameTest extends Harness
{
  ConfigurationWindows frm;

  @BeforeEach
  void open() throws Exception
  {
    // Deletes dbsvc.services beside the layout so that whatever an earlier test left there does
    // not carry into this one.
    Files.deleteIfExists(LAYOUT.resolveSibling("dbsvc.services"));
    // invokeAndWait returns only after the frame is built and shown, so frm is set before the test
    // body runs.
    SwingUtilities.invokeAndWait(() -> {
      frm = new ConfigurationWindows();
      frm.setVisible(true);
    });
  }

  /**
   * Waits for the text area whose text holds RC=, which the tests take as the sign that the tool
   * has finished, and returns its whole text.
   */
  String output()
  {
    return find(JTextArea.class, ta -> ta.getText().contains("RC=")).getText();
  }

  @Test
  void refreshListsTheServicesWithTheirDetails() throws Exception
  {
    File fileDB = database("win1", null);
    // Registers WINONE through dbsvc.exe, outside the frame, with the path of dbsrv16.exe and the
    // database, so that Refresh has a service to list.
    Execute.execSRC("dbsvc.exe", new String[] {"-as", "-w", "WINONE", Execute.locateExec("dbsrv16.exe", true), fileDB.getPath()});
    menu(frm, "Refresh");
    Entry entry = find(Entry.class, e -> true);
    // idle lets the event thread finish what Refresh queued, so the entry's height is checked
    // after layout.
    idle();
    assertTrue(entry.getHeight() > 0);
    assertTrue(find(JTextArea.class, ta -> ta.getText().contains("Service: WINONE")).getText().contains("Status: stopped"));
  }

  @Test
  void newServiceRegistersAndEntryStartsStopsAndRemovesIt() throws Exception
  {
    // The database goes into a subdirectory that does not exist yet; the waitFor below checks that
    // creating the service makes the file.
    File fileDB = new File(database("win2", null).getParentFile(), "new/oasis.db");
    menu(frm, "New Service");
    // Fields are found by their default text: service name, database path, then port. The name
    // win-two comes back as WINTWO in the messages.
    type("OASIS", "win-two");
    type("c:\\OASIS\\oasis.db", fileDB.getPath());
    type("2638", "2711");
    click("OK");
    // After OK, a warning dialog is expected each time with these inputs; Continue Anyway accepts
    // it.
    click("Continue Anyway");
    assertTrue(message().contains("Service WINTWO created"));
    waitFor(() -> Files.exists(fileDB.toPath()));
    // The Entry for the new service is reached as the ancestor of the text area that names WINTWO.
    Entry entry = (Entry) SwingUtilities.getAncestorOfClass(Entry.class, find(JTextArea.class, ta -> ta.getText().contains("WINTWO")));

    // start, stop and remove each show a message box, so they are queued on the event thread while
    // the test thread reads and closes the boxes.
    SwingUtilities.invokeLater(entry::start);
    assertTrue(message().contains("Service WINTWO started"));
    waitFor(() -> listening(2711));
    SwingUtilities.invokeLater(entry::stop);
    assertTrue(message().contains("Service WINTWO stopped"));
    // The port is checked right after the stopped message, so stop must end the server before it
    // reports.
    assertFalse(listening(2711));
    find(JTextArea.class, ta -> ta.getText().contains("Service: WINTWO") && ta.getText().contains("Status: stopped"));
    SwingUtilities.invokeLater(entry::remove);
    assertTrue(message().contains("Service WINTWO deleted"));
    // Removal shows two boxes in turn, deleted and then not found, and message reads them in that
    // order.
    assertTrue(message().contains("service WINTWO not found"));

    // A second New Service on the same path, which now holds a database, must be refused; the
    // other fields keep their defaults.
    menu(frm, "New Service");
    type("c:\\OASIS\\oasis.db", fileDB.getPath());
    click("OK");
    assertTrue(message().startsWith("Database file exists!"));
  }

  @Test
  void rebuildAndShrinkReloadIntoTheTemplate() throws Exception
  {
    File fileIn = database("win3", "Clinic W");
    File fileDir = fileIn.getParentFile().toPath().resolve("out").toFile();
    fileDir.mkdirs();
    menu(frm, "Rebuild Database");
    choose(fileIn);
    choose(fileDir);
    assertTrue(output().contains("RC=0"));
    assertTrue(Files.readString(new File(fileDir, "oasis.db").toPath()).contains("Clinic W"));
    closeWindows();
    // The second pass calls RebuildDatabase.activate directly with true, the case the test name
    // calls shrink, with the frame only as owner.
    SwingUtilities.invokeLater(() -> RebuildDatabase.activate(frm, true));
    choose(fileIn);
    choose(fileDir);
    assertTrue(output().contains("RC=0"));
    assertTrue(Files.readString(new File(fileDir, "oasis.db").toPath()).contains("Clinic W"));
  }

  @Test
  void verifyAndLocateShowTheToolsOutput() throws Exception
  {
    File fileDB = database("win4", null);
    server("WINFOUR", 2714, fileDB);
    menu(frm, "Verify Database");
    choose(fileDB);
    assertTrue(output().contains("is valid"));
    closeWindows();
    // closeWindows disposed the frame too, so it is shown again before its menu is used.
    SwingUtilities.invokeAndWait(() -> frm.setVisible(true));
    menu(frm, "Locate OASIS database(s)");
    assertTrue(output().contains("WINFOUR  localhost:2714"));
  }

  @Test
  void closingTheOutputWindowEndsTheToolStillRunning() throws Exception
  {
    File fileDB = database("win5", null);
    // rc holds what ShowOutput.activate returns, set on the event thread; it stays 0 until
    // activate returns, which the waits below rely on.
    int[] rc = {0};
    SwingUtilities.invokeLater(() -> rc[0] = ShowOutput.activate(frm, "Server", "dbsrv16.exe", new String[] {"-x", "tcpip(ServerPort=2716)", fileDB.getPath()}));
    waitFor(() -> listening(2716));
    java.awt.Window w = SwingUtilities.getWindowAncestor(find(JTextArea.class, ta -> ta.getText().startsWith("Command output")));
    SwingUtilities.invokeLater(() -> w.dispatchEvent(new java.awt.event.WindowEvent(w, java.awt.event.WindowEvent.WINDOW_CLOSING)));
    waitFor(() -> !listening(2716));
    waitFor(() -> rc[0] != 0);
    // The test requires only that closing the window ended the tool and that activate returned
    // something other than 0 and -1.
    assertNotEquals(-1, rc[0]);
  }

  @Test
  void unixFrameStartsAndStopsTheServer() throws Exception
  {
    File fileDB = database("unix", null);
    // Hosted.txt lines follow the NAME DIRECTORY PORT HOST header the harness writes; this one
    // points OASIS at the test database on port 2719.
    Files.writeString(HOSTED, "OASIS " + fileDB.getParent() + " 2719 localhost\n");
    ConfigurationUNIX[] unix = new ConfigurationUNIX[1];
    SwingUtilities.invokeAndWait(() -> {
      unix[0] = new ConfigurationUNIX();
      unix[0].setVisible(true);
    });
    menu(unix[0], "Start Server");
    assertTrue(output().contains("Starting OASIS"));
    waitFor(() -> listening(2719));
    // Close dismisses the Start Server output window before Stop Server is chosen.
    click("Close");
    menu(unix[0], "Stop Server");
    assertTrue(output().contains("Stopping OASIS"));
    waitFor(() -> !listening(2719));
  }
}
