/*
 * Drives the manual start dialog against a Hosted.txt entry and a ManualStart.txt settings file
 * that both name the server MANUAL. It checks the status label for the known name and for an
 * unknown one, starts the server with Ok, then reopens the dialog to find it running and stops it.
 * The server is observed through port 2731.
 */
package ingen.asa.cfg;

import static org.junit.jupiter.api.Assertions.*;

import ingen.asa.Harness;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Manual start. */
class ManualStartTest extends Harness
{
  void open() throws Exception
  {
    SwingUtilities.invokeAndWait(() -> new ManualStart().setVisible(true));
  }

  /**
   * Asserts only by waiting: find times out and fails the test when no label starts with the text.
   */
  void status(String strText)
  {
    find(JLabel.class, l -> l.getText().startsWith(strText));
  }

  @Test
  void okStartsTheNamedServerAndStopStopsIt() throws Exception
  {
    File fileDB = database("manual", null);
    Files.writeString(HOSTED, "MANUAL " + fileDB.getParent() + " 2731 localhost\n");
    Path pathPrefs = LAYOUT.resolveSibling("ManualStart.txt");
    // ManualStart.txt beside the layout supplies the server name and database file the dialog
    // shows on opening.
    Files.writeString(pathPrefs, "ServerName=MANUAL\nFileName=" + fileDB + "\n");
    open();
    status("Configured, not running");
    JTextField tfName = find(JTextField.class, tf -> tf.getText().equals("MANUAL"));
    // Calling the focus listeners by hand makes the dialog recheck the name without a real focus
    // change.
    SwingUtilities.invokeAndWait(() -> {
      tfName.setText("NOSUCH");
      for (FocusListener l : tfName.getFocusListeners())
        l.focusLost(new FocusEvent(tfName, FocusEvent.FOCUS_LOST));
    });
    status("Service status unknown");
    // Restoring the name before Ok makes the start act on the configured server.
    type("NOSUCH", "MANUAL");
    click("Ok");
    assertTrue(message().startsWith("Database startup requested."));
    find(JTextArea.class, ta -> ta.getText().contains("Server MANUAL started"));
    assertTrue(listening(2731));
    // After the start, the settings file is expected to have gained a CacheSize entry.
    assertTrue(Files.readString(pathPrefs).contains("CacheSize=2M"));

    closeWindows();
    // Reopening reads the status afresh, which must now show the running PID.
    open();
    status("Configured, Running PID=");
    click("Stop");
    assertTrue(message().startsWith("Database shutdown requested."));
    waitFor(() -> !listening(2731));
  }
}
