/*
 * Asks the user for a database file and runs the verification tool dbvalid.exe on it, showing the
 * tool's output through ShowOutput. When the file chooser is cancelled nothing is run.
 */
package ingen.asa;

import istad.swing.Message;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

public class VerifyDatabase {
    public VerifyDatabase() {
    }


    public static void activate(Component cmp)
    {
        try
        {
            File fileIn = getInputDatabase(cmp);
            if (fileIn != null)
            {
                // The tool takes "-c" followed by one connection-string argument, whose DBF entry
                // holds the chosen file's absolute path.
                String[] args = new String[]{"-c", "DBF=" + fileIn.getAbsolutePath()+";UID=oasis;PWD=DB_PASSWORD_PLACEHOLDER"};
                ShowOutput.activate(cmp,"Verifying database ...", "dbvalid.exe", args);
            }

        } catch (Exception ex)
        {
            Message.msg(cmp, "Error Rebuilding database", ex);
        }
    }

    static File getInputDatabase(Component cmp)
    {
        File file = null;
        JFileChooser dlg = new JFileChooser();
        dlg.setFileFilter(new FileNameExtensionFilter("ASA Databases", "db"));
        dlg.setDialogTitle("Select database to verify");
        dlg.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // Any outcome other than approval, such as cancel or close, leaves file null, which
        // activate treats as "do nothing".
        if (dlg.showOpenDialog(cmp) == JFileChooser.APPROVE_OPTION)
        {
            file = dlg.getSelectedFile();
        }
        return file;
    }

}
