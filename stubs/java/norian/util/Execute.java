/*
 * Stand-in for the maker's norian.util.Execute: runs external programs.
 */
package norian.util;

import java.io.IOException;

public class Execute
{
  public static Process execProgram(String[] strs) throws IOException
  {
    return Runtime.getRuntime().exec(strs);
  }

  /**
   * Runs the program to its end and returns what it printed, standard error included. A failing
   * exit is an IOException carrying that text.
   */
  public static String execProgramSRC(String[] strs) throws IOException, InterruptedException
  {
    Process proc = new ProcessBuilder(strs).redirectErrorStream(true).start();
    String str = new String(proc.getInputStream().readAllBytes());
    if (proc.waitFor() != 0)
      throw new IOException(str);
    return str;
  }
}
