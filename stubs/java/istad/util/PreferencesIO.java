/*
 * Stand-in for the maker's istad.util.PreferencesIO: keeps a Hashtable in a key=value file.
 */
package istad.util;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Map;
import java.util.Properties;

public class PreferencesIO
{
  String strFileName;

  public void setFileName(String str)
  {
    strFileName = str;
  }

  /** Adds the file's entries to the table; a missing file adds nothing. */
  public void load(Map hash)
  {
    Properties props = new Properties();
    try (Reader r = new FileReader(strFileName))
    {
      props.load(r);
    }
    catch (IOException ex) {}
    hash.putAll(props);
  }

  public void save(Map hash)
  {
    Properties props = new Properties();
    props.putAll(hash);
    try (Writer w = new FileWriter(strFileName))
    {
      props.store(w, null);
    }
    catch (IOException ex)
    {
      Debug.log(ex);
    }
  }
}
