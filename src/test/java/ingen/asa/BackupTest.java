/*
 * Checks that Backup.backup, run on a server holding a database licensed to Clinic K, writes a
 * copy of oasis.db into the directory picked in the chooser and reports it in two message boxes.
 */
package ingen.asa;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Backup.backup. */
class BackupTest extends Harness
{
  @Test
  void backupLeavesTheDatabaseInTheChosenDirectory() throws Exception
  {
    File fileDB = database("bkup", "Clinic K");
    server("BKUP", 2741, fileDB);
    File fileDir = new File(fileDB.getParentFile(), "saved");
    SwingUtilities.invokeLater(() -> Backup.backup(null, "BKUP"));
    choose(fileDir);
    // message() closes each box it reads, so the wait notice is gone before the status box is
    // looked for.
    assertTrue(message().startsWith("Please wait"));
    assertTrue(message().startsWith("Status\nDatabase BKUP backed up into " + fileDir));
    assertTrue(Files.readString(new File(fileDir, "oasis.db").toPath()).contains("Clinic K"));
  }
}
