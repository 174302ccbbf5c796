/*
 * Finds database tool executables below the working directory and runs them through
 * norian.util.Execute, returning either the collected output as a string or the running Process.
 * Both run methods first resolve the bare command name to an absolute path, throwing IOException
 * when it cannot be found. They then put that path in front of the argument array.
 */
package ingen.asa;

import java.io.File;
import java.io.IOException;

public class Execute
{
  static String strDEL = System.getProperty("file.separator");

  public static String execSRC( String strComand, String  [] strParms ) throws InterruptedException, IOException
  {
    strComand = locateExec(strComand, true);
    return norian.util.Execute.execProgramSRC(toarray(strComand, strParms));
  }

  /**
   * Builds an array one longer than the parameters: the command first, then the parameters in
   * order; for example, (x, {"-l"}) gives {x, "-l"}.
   */
  static String [] toarray(String strComand, String  [] strParms)
  {
    String [] strs = new String [strParms.length + 1];
    int nPos = 0;

    strs[nPos++] = strComand;

    for (String s : strParms)
      strs[nPos++] = s;

    return strs;
  }

  public static Process execProc( String strComand, String  [] strParms ) throws InterruptedException, IOException
  {
    strComand = locateExec(strComand, true);
    return norian.util.Execute.execProgram(toarray(strComand, strParms));
  }

  /**
   * Checks each candidate directory, relative to user.dir, for the file as named and then with
   * .exe appended. On a 32-bit JVM the first hit in list order wins. On a 64-bit JVM, a hit in a
   * directory whose name lacks "64" is kept but the search goes on, and a later hit overwrites it;
   * if only asa17\BIN32 holds the tool, that path is returned. Returns null when nothing is found
   * and bHardFail is false.
   */
  public static String locateExec(String strFile, boolean bHardFail) throws IOException
  {
    String strModel = System.getProperty("sun.arch.data.model"); // 32 or 64    
    boolean b64 = false;
    if (strModel != null && strModel.equals("64"))
    {
      // On a 64-bit JVM keep searching until a 64-bit dir is found
      System.out.println("IS 64"); // Debug...    
      b64 = true;
    }

    String [] strs = new String [] {"asa17\\BIN32", "..\\asa17\\BIN32", "asa16\\BIN32", "..\\asa16\\BIN32", 
      "asa11\\BIN32", "..\\asa11\\BIN32",
      "asa17\\BIN64", "..\\asa17\\BIN64", "asa16\\BIN64", "..\\asa16\\BIN64", "asa11\\BIN64", "..\\asa11\\BIN64",
      "..\\asa17\\bin32", "..\\asa16\\bin32", "..\\asa11\\bin32",
      "..\\asa17\\bin64", "..\\asa16\\bin64", "..\\asa11\\bin64", "asa", "..\\asa"};

    String strExec = null;

  	String strPGM  = System.getProperty("user.dir");
    File fileUser = new File(strPGM);

    for ( String strDirT : strs )
    {
      File fileDir = new File(fileUser, strDirT );
      File fExe = new File( fileDir, strFile );
      if ( fExe.exists() )
      {
        strExec = fExe.getAbsolutePath();
        if (!b64 || strDirT.indexOf("64") >= 0)
          break;
      }
      else
      {
        fExe = new File( fileDir, strFile+".exe" );
        if ( fExe.exists() )
        {
          strExec = fExe.getAbsolutePath();
          if (!b64 || strDirT.indexOf("64") >= 0)
            break;
        }
      }
    }

    if (bHardFail && strExec == null)
      throw new IOException("ASA tools from Sybase are not installed. Please contact Example Software. ("+strFile+")");

    return strExec;
  }
}
