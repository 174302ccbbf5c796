/*
 * Stand-in for the maker's istad.io.ControlFile: a key=value settings file.
 */
package istad.io;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Properties;

public class ControlFile
{
  File file;
  Properties props = new Properties();

  /** Reads the file; when it is missing, creates it if asked, else fails. */
  public ControlFile(String strFileName, boolean bCreate) throws IOException
  {
    file = new File(strFileName);
    if (!file.exists() && bCreate)
      file.createNewFile();
    try (Reader r = new FileReader(file))
    {
      props.load(r);
    }
  }

  public String get(String strKey, String strDefault)
  {
    return props.getProperty(strKey, strDefault);
  }

  public void set(String strKey, String strValue)
  {
    props.setProperty(strKey, strValue);
  }

  public void save() throws IOException
  {
    try (Writer w = new FileWriter(file))
    {
      props.store(w, null);
    }
  }
}
