/*
 * Builds a menu-only frame for running database server tools on UNIX: start or stop the server,
 * open a connection dialog, and edit workstation settings. The main method registers the
 * connection authentication statement with RawConnect before any frame exists. Each menu item
 * forwards to a private handler, and each handler hands its work to another class. The frame keeps
 * no state of its own beyond its Swing components.
 */
package ingen.asa;

import ingen.asa.database.Connection;

import istad.sql.RawConnect;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

public class ConfigurationUNIX extends JFrame
{
  /**
   * SQL statement that sets a temporary connection authentication option; main passes it to
   * RawConnect once, before the frame is built.
   */
  static String strAuthenticate = "SET TEMPORARY OPTION CONNECTION_AUTHENTICATION="+
    "'Company=Example Software;Application=OASIS;Signature="+
    "SIGNATURE_PLACEHOLDER'";

  /**
   * The menus are built first and the bar installed, and only then refresh runs. The fixed 600x400
   * size replaces the size that pack chose in initComponents.
   */
  public ConfigurationUNIX()
  {
    initComponents();
    setJMenuBar(mbar);
    refresh();

    setSize(600, 400);
  }

  /**
   * Empty, so the constructor's call and the Refresh menu item have no effect on this frame.
   */
  void refresh()
  {
  }

  /** This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents()//GEN-BEGIN:initComponents
  {
    mbar = new JMenuBar();
    jMenu1 = new JMenu();
    miStartServer = new JMenuItem();
    miStopServer = new JMenuItem();
    miConnectToServer = new JMenuItem();
    jSeparator1 = new JSeparator();
    miWorkstationSettings = new JMenuItem();
    jSeparator2 = new JSeparator();
    miRefresh = new JMenuItem();
    jSeparator3 = new JSeparator();
    miClose = new JMenuItem();
    jMenu2 = new JMenu();

    jMenu1.setText("File");
    miStartServer.setText("Start Server");
    miStartServer.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent evt)
      {
        miStartServerActionPerformed(evt);
      }
    });

    jMenu1.add(miStartServer);

    miStopServer.setText("Stop Server");
    miStopServer.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent evt)
      {
        miStopServerActionPerformed(evt);
      }
    });

    jMenu1.add(miStopServer);

    miConnectToServer.setText("Connect to Server");
    miConnectToServer.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent evt)
      {
        miConnectToServerActionPerformed(evt);
      }
    });

    jMenu1.add(miConnectToServer);

    jMenu1.add(jSeparator1);

    miWorkstationSettings.setText("Workstation Settings");
    miWorkstationSettings.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent evt)
      {
        miWorkstationSettingsActionPerformed(evt);
      }
    });

    jMenu1.add(miWorkstationSettings);

    jMenu1.add(jSeparator2);

    miRefresh.setText("Refresh");
    miRefresh.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent evt)
      {
        miRefreshActionPerformed(evt);
      }
    });

    jMenu1.add(miRefresh);

    jMenu1.add(jSeparator3);

    // Ctrl+W fires the Close item, which disposes this frame.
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
    // The Edit menu is added with no items.
    mbar.add(jMenu2);

    // Closing the window from its title bar ends the JVM, whereas the Close item only disposes the
    // frame.
    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    setTitle("Adaptive Server Anywhere - Configuration for OASIS");
    pack();
  }//GEN-END:initComponents

  private void miCloseActionPerformed(ActionEvent evt)//GEN-FIRST:event_miCloseActionPerformed
  {
    dispose();
  }//GEN-LAST:event_miCloseActionPerformed

  private void miRefreshActionPerformed(ActionEvent evt)//GEN-FIRST:event_miRefreshActionPerformed
  {
    refresh();
  }//GEN-LAST:event_miRefreshActionPerformed

  private void miConnectToServerActionPerformed(ActionEvent evt)//GEN-FIRST:event_miConnectToServerActionPerformed
  {
    // The cast fixes the null's type as String for overload selection, so no connection name is
    // passed.
    Connection.activate(ConfigurationUNIX.this, (String) null);
  }//GEN-LAST:event_miConnectToServerActionPerformed

  private void miStopServerActionPerformed(ActionEvent evt)//GEN-FIRST:event_miStopServerActionPerformed
  {
    String [] args = new String [] {};
    // Hands a title, the stop tool's program name and an empty argument list to ShowOutput.
    ShowOutput.activate(ConfigurationUNIX.this, "Stop Database", "stopdb.exe", args);
  }//GEN-LAST:event_miStopServerActionPerformed

  private void miStartServerActionPerformed(ActionEvent evt)//GEN-FIRST:event_miStartServerActionPerformed
  {
    String [] args = new String [] {};
    // Same pattern as Stop Server, but for the start tool.
    ShowOutput.activate(ConfigurationUNIX.this, "Start Database", "startdb", args);
  }//GEN-LAST:event_miStartServerActionPerformed

  private void miWorkstationSettingsActionPerformed(ActionEvent evt)//GEN-FIRST:event_miWorkstationSettingsActionPerformed
  {
    WorkstationSettings.activate(this);
  }//GEN-LAST:event_miWorkstationSettingsActionPerformed

  public static void main(String args[])
  {
    // Registers the authentication statement before any frame or connection exists, then builds
    // and shows the frame on the event dispatch thread, as Swing requires.
    RawConnect.setASAAuthenticate(strAuthenticate);

    EventQueue.invokeLater(new Runnable()
    {
      public void run()
      {
        new ConfigurationUNIX().setVisible(true);
      }
    });
  }
  // Variables declaration//GEN-BEGIN:variables
  private JMenu jMenu1;
  private JMenu jMenu2;
  private JSeparator jSeparator1;
  private JSeparator jSeparator2;
  private JSeparator jSeparator3;
  private JMenuBar mbar;
  private JMenuItem miClose;
  private JMenuItem miConnectToServer;
  private JMenuItem miRefresh;
  private JMenuItem miStartServer;
  private JMenuItem miStopServer;
  private JMenuItem miWorkstationSettings;
  // End of variables declaration//GEN-END:variables
}
