package ingen.asa;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.RootPaneContainer;
import javax.swing.JTextField;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;

/**
 * Lays out the install the programs expect under target/layout (pgm/asa, CDB/bin and SA16 linked
 * to stubs/, a fresh CDB/conf/Hosted.txt), with user.dir at layout/pgm, starts and stops servers,
 * and works the Swing windows from the test thread. The working directory is target/. Each test
 * class extends it, so its windows are closed after every test and its servers after the class.
 */
public class Harness
{
  public static final Path ROOT = Paths.get("").toAbsolutePath().getParent();
  public static final Path LAYOUT = ROOT.resolve("target/layout");
  public static final Path HOSTED = LAYOUT.resolve("CDB/conf/Hosted.txt");

  static
  {
    try
    {
      Files.createDirectories(LAYOUT.resolve("pgm"));
      Files.createDirectories(HOSTED.getParent());
      for (String str : new String[] {"pgm/asa", "CDB/bin", "SA16"})
        if (!Files.exists(LAYOUT.resolve(str), java.nio.file.LinkOption.NOFOLLOW_LINKS))
          Files.createSymbolicLink(LAYOUT.resolve(str), ROOT.resolve("stubs").resolve(str));
      Files.writeString(HOSTED, "# NAME DIRECTORY PORT HOST\n");
      System.setProperty("user.dir", LAYOUT.resolve("pgm").toString());
    }
    catch (Exception ex)
    {
      throw new ExceptionInInitializerError(ex);
    }
  }

  /** A new directory holding a copy of the template database, with a CHSC_SOFTWARE row when licTo is given. */
  public static File database(String strDir, String strLicTo) throws Exception
  {
    Path dir = LAYOUT.resolve(strDir);
    deleteTree(dir);
    Files.createDirectories(dir);
    String str = Files.readString(ROOT.resolve("src/main/resources/ingen/asa/services/oasis.db"));
    if (strLicTo != null)
      str += "INSERT INTO CHSC_SOFTWARE VALUES ('DB-" + strDir + "', '" + strLicTo + "');\n";
    Files.writeString(dir.resolve("oasis.db"), str);
    return dir.resolve("oasis.db").toFile();
  }

  static void deleteTree(Path dir) throws Exception
  {
    if (Files.exists(dir))
      try (var paths = Files.walk(dir))
      {
        paths.sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
      }
  }

  /** Starts the server stand-in as NAME on the database and waits until it answers. */
  public static Process server(String strName, int nPort, File fileDB) throws Exception
  {
    Process proc = new ProcessBuilder(LAYOUT.resolve("SA16/bin/dbsrv16").toString(), "-n", strName,
      "-x", "tcpip(ServerPort=" + nPort + ")", "-o", new File(fileDB.getParentFile(), "oasis.txt").getPath(),
      fileDB.getPath()).start();
    waitFor(() -> listening(nPort));
    return proc;
  }

  /** The file's text, "" when it can't be read. */
  public static String read(Path path)
  {
    try
    {
      return Files.readString(path);
    }
    catch (Exception ex)
    {
      return "";
    }
  }

  public static boolean listening(int nPort)
  {
    try (Socket s = new Socket("localhost", nPort))
    {
      return true;
    }
    catch (Exception ex)
    {
      return false;
    }
  }

  /** Ends every server stand-in serving a database of the layout. */
  public static void stopServers()
  {
    ProcessHandle.allProcesses()
      .filter(ph -> ph.info().commandLine().orElse("").matches(".*standin.DatabaseServer.*" + LAYOUT + ".*"))
      .forEach(ph -> { ph.destroy(); ph.onExit().join(); });
  }

  public static void waitFor(java.util.function.BooleanSupplier ok)
  {
    long nEnd = System.currentTimeMillis() + 20000;
    while (!ok.getAsBoolean())
    {
      if (System.currentTimeMillis() > nEnd)
        throw new AssertionError("timed out");
      try { Thread.sleep(100); } catch (InterruptedException ex) {}
    }
  }

  public static List<Component> components(Container cnt)
  {
    List<Component> list = new ArrayList<Component>();
    for (Component cmp : cnt.getComponents())
    {
      list.add(cmp);
      if (cmp instanceof Container)
        list.addAll(components((Container) cmp));
    }
    return list;
  }

  /** Waits for a component of that type in a showing window. */
  @SuppressWarnings("unchecked")
  public static <T extends Component> T find(Class<T> type, Predicate<T> ok)
  {
    Object[] found = new Object[1];
    waitFor(() -> {
      for (Window w : Window.getWindows())
        if (w.isShowing())
          for (Component cmp : components(w))
            if (type.isInstance(cmp) && cmp.isShowing() && ok.test((T) cmp))
              found[0] = cmp;
      return found[0] != null;
    });
    return (T) found[0];
  }

  /** Clicks the showing button that has this text, on the event thread. */
  public static void click(String strText)
  {
    AbstractButton b = find(AbstractButton.class, x -> strText.equals(x.getText()));
    SwingUtilities.invokeLater(b::doClick);
    idle();
  }

  /** Returns once the event thread has handled what was queued before, or waits in a modal dialog. */
  public static void idle()
  {
    try
    {
      SwingUtilities.invokeAndWait(() -> {});
    }
    catch (Exception ex)
    {
      throw new RuntimeException(ex);
    }
  }

  /** The title and text of the message box showing, which is then closed. */
  public static String message()
  {
    JOptionPane pane = find(JOptionPane.class, x -> true);
    String str = ((JDialog) SwingUtilities.getWindowAncestor(pane)).getTitle() + "\n" + pane.getMessage();
    SwingUtilities.invokeLater(() -> SwingUtilities.getWindowAncestor(pane).dispose());
    waitFor(() -> !pane.isShowing());
    return str;
  }

  /** Chooses the item of the frame's menus that has this text, on the event thread. */
  public static void menu(RootPaneContainer w, String strText)
  {
    JMenuBar mbar = w.getRootPane().getJMenuBar();
    for (int n = 0; n < mbar.getMenuCount(); n++)
      for (Component cmp : mbar.getMenu(n).getMenuComponents())
        if (cmp instanceof JMenuItem && strText.equals(((JMenuItem) cmp).getText()))
          SwingUtilities.invokeLater(((JMenuItem) cmp)::doClick);
  }

  /** Sets the text of a showing text field that holds the old text. */
  public static void type(String strOld, String strNew) throws Exception
  {
    JTextField tf = find(JTextField.class, x -> strOld.equals(x.getText()));
    SwingUtilities.invokeAndWait(() -> tf.setText(strNew));
  }

  /** Picks the file in the showing file chooser. */
  public static void choose(File file)
  {
    JFileChooser jfc = find(JFileChooser.class, x -> true);
    SwingUtilities.invokeLater(() -> {
      jfc.setSelectedFile(file);
      jfc.approveSelection();
    });
    waitFor(() -> !jfc.isShowing());
  }

  @AfterEach
  protected void closeAfterEach() throws Exception
  {
    closeWindows();
  }

  @AfterAll
  protected static void stopAfterAll()
  {
    stopServers();
  }

  public static void closeWindows() throws Exception
  {
    SwingUtilities.invokeAndWait(() -> {
      for (Window w : Window.getWindows())
        w.dispose();
    });
  }
}
