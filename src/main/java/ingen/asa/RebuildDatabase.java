/*
 * Rebuilds a database the user chooses into oasis.db inside a chosen output directory, running
 * dbunload through ShowOutput. Plain mode unloads into a new database file created with a
 * 4096-byte page size. Shrink mode first copies a database bundled as a class resource into the
 * target, then reloads into that existing file. Cancelling either chooser stops the flow with
 * nothing written, and any exception ends in an error message.
 */
package ingen.asa;

import istad.swing.Message;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

public class RebuildDatabase
{
  public static void activate(Component cmp, boolean bShrink)
  {
    try
    {
      File fileIn = getInputDatabase(cmp);
      if (fileIn != null)
      {
        File fileOut = getOutputDatabase(cmp);
        if (fileOut != null)
        {
          if (bShrink)
          {
            // Copy new database from services...
            URL urlDB = RebuildDatabase.class.getResource("services/oasis.db");
            // Replaces any existing oasis.db in the chosen directory. Both streams are closed
            // however the copy ends.
            try (FileOutputStream fos = new FileOutputStream(fileOut);
              InputStream is = (InputStream)urlDB.getContent())
            {
              System.out.println("Size: "+is.available());
              // Copies in 1 KB chunks until read signals end of stream with -1.
              byte [] bytes = new byte [1024];
              int nRead = is.read(bytes);
              while (nRead > 0)
              {
                fos.write(bytes, 0, nRead);
                nRead = is.read(bytes);
              }
            }

            /*
             * dbunload -c "DBF=oasis.copy.db;UID=oasis;PWD=oasis" 
             * -ac "DBF=oasis.db;UID=oasis;PWD=oasis" 
             */
            String [] args = new String []
            {"-c", "DBF="+fileIn.getAbsolutePath()+";UID=oasis;PWD=oasis", 
             "-ac", "DBF="+fileOut.getAbsolutePath()+";UID=oasis;PWD=oasis"};
            // The input database is the unload source, and the freshly copied file is the existing
            // target it reloads into.
            ShowOutput.activate(cmp, "Rebuilding and shrinking database ...", "dbunload.exe", args);

          }
          else
          {
            /*
             * dbunload -c "DBF=oasis.copy.db;UID=oasis;PWD=oasis" -ap 4096 -an oasis.db
             */
            String [] args = new String []
            {"-c", "DBF="+fileIn.getAbsolutePath()+";UID=oasis;PWD=oasis", "-ap", "4096", "-an", fileOut.getAbsolutePath()};
            ShowOutput.activate(cmp, "Rebuilding database ...", "dbunload.exe", args);
          }
        }
      }
    }
    catch (Exception ex)
    {
      Message.msg(cmp, "Error Rebuilding database", ex);
    }
  }

  /**
   * Returns the chosen .db file, or null when the dialog is cancelled.
   */
  static File getInputDatabase(Component cmp)
  {
    File file = null;

    JFileChooser dlg = new JFileChooser();
    dlg.setFileFilter(new FileNameExtensionFilter("ASA Databases", "db"));
    dlg.setDialogTitle("Select database to rebuild");
    dlg.setFileSelectionMode(JFileChooser.FILES_ONLY);
    if (dlg.showOpenDialog(cmp) == JFileChooser.APPROVE_OPTION)
      file = dlg.getSelectedFile();

    return file;
  }

  /**
   * Returns oasis.db inside the chosen directory, or null on cancel; the file need not exist yet.
   */
  static File getOutputDatabase(Component cmp)
  {
    File file = null;

    JFileChooser dlg = new JFileChooser();
    dlg.setDialogTitle("Select output directory");
    dlg.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    if (dlg.showOpenDialog(cmp) == JFileChooser.APPROVE_OPTION)
    {
      file = dlg.getSelectedFile();
      file = new File(file, "oasis.db");
    }

    return file;
  }
}
