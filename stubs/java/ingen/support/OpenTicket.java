/*
 * Stand-in for the vendor's support desk: each ticket is kept as a file in the folder "tickets"
 * of the working directory, numbered one more than the last.
 */
package ingen.support;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Date;

public class OpenTicket
{
  public static synchronized int openTicket(UserIdentity ui, String strSubject, String strText) throws IOException
  {
    File fileDir = new File("tickets");
    fileDir.mkdirs();
    int nTicket = 1;
    for (String str : fileDir.list())
      if (str.matches("\\d+\\.txt"))
        nTicket = Math.max(nTicket, Integer.parseInt(str.substring(0, str.length() - 4)) + 1);
    Files.writeString(new File(fileDir, nTicket + ".txt").toPath(),
      "From: " + ui + "\nDate: " + new Date() + "\nSubject: " + strSubject + "\n\n" + strText);
    return nTicket;
  }
}
