/*
 * Stand-in for the maker's norian.io.RWFile.
 */
package norian.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class RWFile
{
  public static void writeString(File file, String str) throws IOException
  {
    Files.writeString(file.toPath(), str);
  }
}
