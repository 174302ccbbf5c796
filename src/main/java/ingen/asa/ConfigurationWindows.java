/*
 * Builds the Windows configuration frame: a Services tab listing the database services reported by
 * dbsvc, plus menus that create services, open a connection dialog, edit workstation settings, and
 * run the rebuild, verify and locate tools. Startup registers the authentication statement, then
 * shows the frame on the event thread, and the constructor loads the service list right away. The
 * list is rebuilt from scratch whenever refresh runs: at construction, after New Service, and from
 * the Refresh item. Menu items forward to private handlers that delegate to other classes, and the
 * services panel is the only state they share.
 */
package ingen.asa;

import ingen.asa.database.Connection;
import ingen.asa.services.Entry;
import ingen.asa.services.NewService;

import istad.sql.RawConnect;
import istad.swing.Message;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.StringTokenizer;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

public class ConfigurationWindows extends JFrame
{
  /**
   * Same authentication statement as the UNIX frame; main hands it to RawConnect before any frame
   * is built.
   */
  static String strAuthenticate = "SET TEMPORARY OPTION CONNECTION_AUTHENTICATION="+
    "'Company=Example Software;Application=OASIS;Signature="+
    "SIGNATURE_PLACEHOLDER'";

  /**
   * Order matters: initComponents creates the services panel that refresh fills. The icon is read
   * from a resource next to this class, and a missing resource makes getResource return null and
   * the constructor fail. The shrink item is built and wired but hidden, so only the plain rebuild
   * can be reached from the menu.
   */
  public ConfigurationWindows()
  {
    initComponents();
    setJMenuBar(mbar);
    refresh();

    setSize(600, 400);
    this.setIconImage(new ImageIcon(getClass().getResource("ASA Configuration.jpg")).getImage());
    miRebuildAndShrinkDatabase.setVisible(false);
  }

  /**
   * Reloads everything the frame displays, which here is only the service list.
   */
  public void refresh()
  {
    refreshServices();
  }

  /**
   * Runs dbsvc -l, splits its output into lines, and adds one Entry row per line that does not
   * contain "Anywhere". The panel is emptied first, so repeated calls don't duplicate rows. If the
   * tool is missing or fails, the error is shown and the panel stays empty. For example, three
   * output lines, one of them containing "Anywhere", give two rows.
   */
  public void refreshServices()
  {
    try
    {
      pnlServices.removeAll();
      String [] args = new String [] {"-l"};
      String strServices = Execute.execSRC("dbsvc.exe", args);
      // Both \n and \r act as delimiters, so CRLF line endings produce no empty tokens.
      StringTokenizer st = new StringTokenizer(strServices, "\n\r");
      if (st.hasMoreTokens())
      {
        while (st.hasMoreTokens())
        {
          String str = st.nextToken();
          // Skip header lines of the dbsvc listing
          if (str.indexOf("Anywhere") >= 0)
            continue;
          pnlServices.add(new Entry(str));
        }
      }
      // Lay the list out again, so the new entries get their size without a resize.
      pnlServices.invalidate();
      jScrollPane1.validate();
      repaint();
    }
    catch (Exception ex)
    {
      Message.msg(this, "Error running dbsvc", ex);
    }
  }

  /** This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents()//GEN-BEGIN:initComponents
  {
    mbar = new JMenuBar();
    jMenu1 = new JMenu();
    miNewService = new JMenuItem();
    miWorkstationSettings = new JMenuItem();
    jSeparator1 = new JSeparator();
    miConnect = new JMenuItem();
    jSeparator3 = new JSeparator();
    miRefresh = new JMenuItem();
    jSeparator2 = new JSeparator();
    miClose = new JMenuItem();
    jMenu2 = new JMenu();
    jMenu3 = new JMenu();
    miRebuildDatabase = new JMenuItem();
    miRebuildAndShrinkDatabase = new JMenuItem();
    miVerifyDatabase = new JMenuItem();
    miDBLocate = new JMenuItem();
    jTabbedPane1 = new JTabbedPane();
    jScrollPane1 = new JScrollPane();
    pnlServices = new JPanel();

    jMenu1.setText("File");
    miNewService.setText("New Service");
    miNewService.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent evt)
      {
        miNewServiceActionPerformed(evt);
      }
    });

    jMenu1.add(miNewService);

    miWorkstationSettings.setText("Workstation Settings");
    miWorkstationSettings.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent evt)
      {
        miWorkstationSettingsActionPerformed(evt);
      }
    });

    jMenu1.add(miWorkstationSettings);

    jMenu1.add(jSeparator1);

    miConnect.setText("Connect to Server");
    miConnect.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent evt)
      {
        connect(evt);
      }
    });

    jMenu1.add(miConnect);

    jMenu1.add(jSeparator3);

    miRefresh.setText("Refresh");
    miRefresh.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent evt)
      {
        miRefreshActionPerformed(evt);
      }
    });

    jMenu1.add(miRefresh);

    jMenu1.add(jSeparator2);

    // Ctrl+W fires the Close item, which disposes the frame.
    miClose.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_MASK));
    miClose.setText("Close");
    miClose.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent evt)
      {
        miCloseActionPerformed(evt);
      }
    });

    jMenu1.add(miClose);

    mbar.add(jMenu1);

    jMenu2.setText("Edit");
    mbar.add(jMenu2);

    jMenu3.setText("Tools");
    miRebuildDatabase.setText("Rebuild Database");
    miRebuildDatabase.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent evt)
      {
        rebuildDatabase(evt);
      }
    });

    jMenu3.add(miRebuildDatabase);

    miRebuildAndShrinkDatabase.setText("Rebuild And Shrink Database");
    miRebuildAndShrinkDatabase.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent evt)
      {
        miRebuildAndShrink(evt);
      }
    });

    jMenu3.add(miRebuildAndShrinkDatabase);

    miVerifyDatabase.setText("Verify Database");
    miVerifyDatabase.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent evt)
      {
        verifyDatabase(evt);
      }
    });

    jMenu3.add(miVerifyDatabase);

    miDBLocate.setText("Locate OASIS database(s)");
    miDBLocate.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent evt)
      {
        locate(evt);
      }
    });

    jMenu3.add(miDBLocate);

    mbar.add(jMenu3);

    // The title-bar close box exits the JVM, while the Close item only disposes the frame.
    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    setTitle("Adaptive Server Anywhere - Configuration for OASIS");
    // Tabs sit on the right edge, and Services is the only tab.
    jTabbedPane1.setTabPlacement(JTabbedPane.RIGHT);
    // A vertical BoxLayout stacks each Entry row below the one before it.
    pnlServices.setLayout(new BoxLayout(pnlServices, BoxLayout.Y_AXIS));

    // The panel is the scroll pane's view, so a long service list scrolls instead of growing the
    // frame.
    jScrollPane1.setViewportView(pnlServices);

    jTabbedPane1.addTab("Services", jScrollPane1);

    getContentPane().add(jTabbedPane1, java.awt.BorderLayout.CENTER);

    pack();
  }//GEN-END:initComponents

  private void miNewServiceActionPerformed(ActionEvent evt)//GEN-FIRST:event_miNewServiceActionPerformed
  {
    // The list is reloaded after NewService.activate returns, so a service it created appears.
    NewService.activate(this);
    refresh();
  }//GEN-LAST:event_miNewServiceActionPerformed

  private void miRefreshActionPerformed(ActionEvent evt)//GEN-FIRST:event_miRefreshActionPerformed
  {
    refresh();
  }//GEN-LAST:event_miRefreshActionPerformed

  private void miCloseActionPerformed(ActionEvent evt)//GEN-FIRST:event_miCloseActionPerformed
  {
    dispose();
  }//GEN-LAST:event_miCloseActionPerformed

  private void miWorkstationSettingsActionPerformed(ActionEvent evt)//GEN-FIRST:event_miWorkstationSettingsActionPerformed
  {
    WorkstationSettings.activate(this);
  }//GEN-LAST:event_miWorkstationSettingsActionPerformed

  private void connect(ActionEvent evt)//GEN-FIRST:event_connect
  {
    // The cast fixes the null's type as String for overload selection, so no connection name is
    // passed.
    Connection.activate(ConfigurationWindows.this, (String) null);
  }//GEN-LAST:event_connect

  private void rebuildDatabase(ActionEvent evt)//GEN-FIRST:event_rebuild
  {
    // false selects the plain rebuild; miRebuildAndShrink passes true for the variant that copies
    // a bundled database into the target first.
    RebuildDatabase.activate(this, false);
  }//GEN-LAST:event_rebuild

  private void verifyDatabase(ActionEvent evt)//GEN-FIRST:event_verifyDatabase
  {
    VerifyDatabase.activate(this);
  }//GEN-LAST:event_verifyDatabase

  private void locate(ActionEvent evt)//GEN-FIRST:event_locate
  {
    String [] args = new String [] {};
    // Hands the locate tool, with no arguments, to ShowOutput so its output is displayed.
    ShowOutput.activate(ConfigurationWindows.this, "Locate OASIS databases", "dblocate.exe", args);
  }//GEN-LAST:event_locate

  private void miRebuildAndShrink(ActionEvent evt)//GEN-FIRST:event_miRebuildAndShrink
  {
    RebuildDatabase.activate(this, true);
  }//GEN-LAST:event_miRebuildAndShrink

  public static void main(String args[])
  {
    // Registered before the frame exists, so any connection opened from its menus comes after it.
    RawConnect.setASAAuthenticate(strAuthenticate);

    EventQueue.invokeLater(new Runnable()
    {
      public void run()
      {
        new ConfigurationWindows().setVisible(true);
      }
    });
  }
  // Variables declaration//GEN-BEGIN:variables
  private JMenu jMenu1;
  private JMenu jMenu2;
  private JMenu jMenu3;
  private JScrollPane jScrollPane1;
  private JSeparator jSeparator1;
  private JSeparator jSeparator2;
  private JSeparator jSeparator3;
  private JTabbedPane jTabbedPane1;
  private JMenuBar mbar;
  private JMenuItem miClose;
  private JMenuItem miConnect;
  private JMenuItem miDBLocate;
  private JMenuItem miNewService;
  private JMenuItem miRebuildAndShrinkDatabase;
  private JMenuItem miRebuildDatabase;
  private JMenuItem miRefresh;
  private JMenuItem miVerifyDatabase;
  private JMenuItem miWorkstationSettings;
  private JPanel pnlServices;
  // End of variables declaration//GEN-END:variables
}
