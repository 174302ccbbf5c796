/*
 * Checks that the workstation settings dialog saves auto login with user and password and the DB
 * reconnect flag to the preferences file, shows them again when reopened, and that Cancel leaves
 * the file unchanged.
 */
package ingen.asa;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class WorkstationSettingsTest extends Harness
{
  @Test
  void settingsAreSavedShownAgainAndCancelSavesNothing() throws Exception
  {
    Path prefs = Path.of("preferences");
    // Deleting the file first means the file found later was written by this test's Ok.
    Files.deleteIfExists(prefs);
    JFrame frm = new JFrame();
    SwingUtilities.invokeLater(() -> WorkstationSettings.activate(frm));
    click("Auto login");
    click("Auto DB Reconnect");
    // The text field is expected to become enabled once Auto login is ticked; waiting on it keeps
    // the values from being set too early.
    waitFor(() -> find(JTextField.class, x -> true).isEnabled());
    // The user and password values are set through the dialog's own fields on the event thread.
    SwingUtilities.invokeAndWait(() -> {
      WorkstationSettings dlg = (WorkstationSettings) SwingUtilities.getWindowAncestor(find(JCheckBox.class, x -> true));
      dlg.tfUser.setValue("clerk");
      dlg.tfPass.setValue("secret");
    });
    click("Ok");
    waitFor(() -> Files.exists(prefs));
    String strSaved = Files.readString(prefs);
    assertTrue(strSaved.contains("AUTOLOGIN=clerk/secret"), strSaved);
    assertTrue(strSaved.contains("DBLousyConnection=1"), strSaved);

    SwingUtilities.invokeLater(() -> WorkstationSettings.activate(frm));
    JCheckBox cbAuto = find(JCheckBox.class, x -> x.getText().equals("Auto login"));
    WorkstationSettings dlg = (WorkstationSettings) SwingUtilities.getWindowAncestor(cbAuto);
    assertTrue(cbAuto.isSelected());
    assertTrue(dlg.cbLousyConnection.isSelected());
    assertEquals("clerk", dlg.tfUser.getValue());
    assertEquals("secret", dlg.tfPass.getValue());
    // Unticking Auto login then pressing Cancel must leave the saved text exactly as before.
    click("Auto login");
    click("Cancel");
    waitFor(() -> !dlg.isShowing());
    assertEquals(strSaved, Files.readString(prefs));
  }
}
