/*
 * Lets the user pick a backup directory, then runs dbbackup on the given data source into it and
 * shows the tool's output, or any exception, in a message box.
 */
package ingen.asa;

import istad.swing.Message;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

public class Backup
{
  public static void backup(Component cmp, String strDSN)
  {
    JFileChooser choose = new JFileChooser();
    choose.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    choose.setDialogTitle("Backup directory");

    File file = null;
    if (choose.showOpenDialog(cmp) == JFileChooser.APPROVE_OPTION)
      file = choose.getSelectedFile();
    // A cancelled chooser leaves file null, so nothing runs.
    if (file != null)
    {
      Message.msg(cmp, "Please wait", "After pressing 'Ok', the system will 'freeze' until the backup is complete");
      try
      {
        // The data source goes inside a single -c connection argument, and the chosen directory
        // comes last.
        String [] args = new String [] {"-y", "-c", "dsn="+strDSN, file.getAbsolutePath()};
        String str = Execute.execSRC("dbbackup", args);
        Message.msg(cmp, "Status", str);
      }
      catch (Exception ex)
      {
        Message.msg(cmp, "Error running backup", ex);
      }
    }
  }
}
