/*
 * Shows a window that lists the database services reported by SystemServices, one ServicePanel per
 * service. Its menus let the user create a service, refresh the list, and locate, rebuild or
 * verify databases. activate builds the frame, fills it through refresh and shows it, and main
 * does the same on the Swing event thread with no parent window. Each menu command gets
 * SystemServices through getSystem and skips its work when that returns null. Each reports any
 * exception in a message box instead of passing it on, and tool output is handed to
 * ShowProcessOutput.
 */
package ingen.asa.cfg;

import ingen.asa.WorkstationSettings;
import ingen.asa.cfg.util.DBSRV_CMD;
import ingen.asa.cfg.util.ShowProcessOutput;

import istad.sql.RawConnect;
import istad.swing.GUI;
import istad.swing.Message;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

public class Configuration extends JFrame {

    static public void activate(Component cmp) {

        try {
            // The authentication statement from IService is handed to RawConnect before the frame
            // is built, so it is already set when refresh creates the service panels.
            RawConnect.setASAAuthenticate(IService.strAuthenticate);
            Configuration cfg = new Configuration();
            // This fixed size replaces the size that pack gave the frame in initComponents.
            cfg.setSize(600, 400);
            // With no parent window the frame keeps the EXIT_ON_CLOSE set in initComponents.
            if (cmp == null) {
                GUI.centerWindowOnScreen(cfg);
            } else {
                GUI.centerWindowOnWindow(cfg, cmp);
                // Opened from another window, closing the screen leaves that program running.
                cfg.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
            }
            // If refresh throws, control jumps to the catch below and the frame is never made
            // visible.
            cfg.refresh();
            cfg.setVisible(true);
        } catch (Exception ex) {
            Message.msg(cmp, "Error showing ASA configuration screen", ex);
        }
    }

    /** Creates new form Configuration */
    public Configuration() {
        initComponents();
        // The menu bar is built in initComponents but only attached to the frame here.
        setJMenuBar(mbar);
    }

    /**
     * Every command goes through this method and treats a null result as nothing to do.
     */
    SystemServices getSystem() throws Exception {
        return SystemServices.getInstance();
    }

    /**
     * Rebuilds the list from scratch: the old panels are removed, then one ServicePanel is added
     * per service, in the order getServices returns them. With a null SystemServices the current
     * panels stay as they are. Exceptions pass to the caller, and menu use goes through refreshEX.
     */
    public void refresh() throws Exception {

        SystemServices loc = getSystem();
        if (loc != null) {

            pnlContent.removeAll();
            for (IService svc : loc.getServices()) {
                pnlContent.add(new ServicePanel(this, svc));
            }
            // Both the inner column and its FlowLayout wrapper are revalidated so the scroll pane
            // sees the new preferred size. repaint then redraws the frame with the new list.
            pnlContent.invalidate();
            pnlContent.validate();
            pnlCT.invalidate();
            pnlCT.validate();
            repaint();
        }
    }

    void create() {

        try {
            // A new DBSRV_CMD supplies the values the dialog's fields start with.
            DBSRV_CMD cmd = new DBSRV_CMD();
            SystemServices loc = getSystem();
            if (loc != null) {

                // The dialog is modal, so this call returns only after it closes, and the refresh
                // that follows then lists any service it created. refresh also runs when the
                // dialog was cancelled or SystemServices was null.
                CreateService_dialog.activate(this, loc, cmd);
            }
            refresh();
        } catch (Exception ex) {
            Message.msg(this, "Error creating service", ex);
        }
    }

    void locateDB() {

        try {
            SystemServices loc = getSystem();
            if (loc != null) {
                // The result of locateDatabases is shown by ShowProcessOutput under a window title
                // and the tool name dblocate.
                ShowProcessOutput.activate(this, "Locating database servers ...", "dblocate", loc.locateDatabases());
            }
        } catch (Exception ex) {
            Message.msg(this, "Error locating database", ex);
        }
    }

    void rebuildDB() {

        try {
            // Cancelling either chooser yields null and ends the command before SystemServices is
            // touched.
            File fileIn = selectDatabaseFile("Select database to rebuild");
            if (fileIn != null) {
                File fileOut = selectDatabaseFileDirectory("Select output directory");
                if (fileOut != null) {
                    SystemServices loc = getSystem();
                    if (loc != null) {
                        // The output path is passed first, then the source file. The output is the
                        // chosen directory plus oasis.db, e.g. choosing D:\backup gives
                        // D:\backup\oasis.db.
                        ShowProcessOutput.activate(this, "Rebuilding database file ...",
                                "dbunload", loc.rebuildDatabases(fileOut, fileIn));
                    }
                }
            }
        } catch (Exception ex) {
            Message.msg(this, "Error rebuilding database", ex);
        }
    }

    void validateDB() {

        try {
            File file = selectDatabaseFile("Select database to verify");
            if (file != null) {
                SystemServices loc = getSystem();
                if (loc != null) {
                    ShowProcessOutput.activate(this, "Validating database file ...",
                            "dbverify", loc.validateDatabases(file));
                }
            }
        } catch (Exception ex) {
            Message.msg(this, "Error validating database", ex);
        }
    }

    /**
     * Returns the chosen file, or null when the user cancels or closes the chooser.
     */
    File selectDatabaseFile(String strTitle) {

        File file = null;
        JFileChooser dlg = new JFileChooser();
        dlg.setDialogTitle(strTitle);
        dlg.setFileSelectionMode(JFileChooser.FILES_ONLY);
        if (dlg.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            file = dlg.getSelectedFile();
        }
        return file;
    }

    /**
     * Lets the user pick only a directory, then returns a path to oasis.db inside it rather than
     * the directory itself, or null on cancel. The returned file need not exist yet.
     */
    File selectDatabaseFileDirectory(String strTitle) {

        File file = null;
        JFileChooser dlg = new JFileChooser();
        dlg.setDialogTitle(strTitle);
        dlg.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (dlg.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            file = dlg.getSelectedFile();
            file = new File(file, "oasis.db");
        }
        return file;
    }

    /**
     * Wraps refresh for menu use, turning its exceptions into a message box.
     */
    void refreshEX() {

        try {
            refresh();
        } catch (Exception ex) {
            Message.msg(this, "Error refreshing service list", ex);
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        mbar = new JMenuBar();
        jMenu1 = new JMenu();
        miCreateService = new JMenuItem();
        miWorkstationSettings = new JMenuItem();
        jSeparator2 = new JSeparator();
        miRefresh = new JMenuItem();
        jSeparator3 = new JSeparator();
        miClose = new JMenuItem();
        jMenu2 = new JMenu();
        jMenu3 = new JMenu();
        miRebuildDatabase = new JMenuItem();
        miVerifyDatabase = new JMenuItem();
        miDBLocate = new JMenuItem();
        jScrollPane1 = new JScrollPane();
        pnlCT = new JPanel();
        pnlContent = new JPanel();

        jMenu1.setText("File");

        // Accelerators: Ctrl+N creates a service, F5 refreshes and Ctrl+W closes.
        miCreateService.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_MASK));
        miCreateService.setText("Create Service");
        miCreateService.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                miCreateServiceActionPerformed(evt);
            }
        });
        jMenu1.add(miCreateService);

        miWorkstationSettings.setText("Workstation Settings");
        miWorkstationSettings.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                miWorkstationSettingsActionPerformed(evt);
            }
        });
        jMenu1.add(miWorkstationSettings);
        jMenu1.add(jSeparator2);

        miRefresh.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
        miRefresh.setText("Refresh");
        miRefresh.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                miRefreshActionPerformed(evt);
            }
        });
        jMenu1.add(miRefresh);
        jMenu1.add(jSeparator3);

        miClose.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, KeyEvent.CTRL_MASK));
        miClose.setText("Close");
        miClose.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                miCloseActionPerformed(evt);
            }
        });
        jMenu1.add(miClose);

        mbar.add(jMenu1);

        // The Edit menu is added to the bar with no items.
        jMenu2.setText("Edit");
        mbar.add(jMenu2);

        jMenu3.setText("Tools");

        miRebuildDatabase.setText("Rebuild Database");
        miRebuildDatabase.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                miRebuildDatabaseActionPerformed(evt);
            }
        });
        jMenu3.add(miRebuildDatabase);

        miVerifyDatabase.setText("Verify Database");
        miVerifyDatabase.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                miVerifyDatabaseActionPerformed(evt);
            }
        });
        jMenu3.add(miVerifyDatabase);

        miDBLocate.setText("Locate OASIS database(s)");
        miDBLocate.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                miDBLocateActionPerformed(evt);
            }
        });
        jMenu3.add(miDBLocate);

        mbar.add(jMenu3);

        // Closing the window with the title-bar button ends the JVM, unless activate was given a
        // window to open on. The Close menu item only disposes the frame.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Adaptive Server Anywhere - Configuration for OASIS");

        // The vertical BoxLayout column of service panels sits inside a left-aligned FlowLayout
        // panel. The wrapper keeps the column at its preferred width at the top left of the
        // viewport instead of stretching it.
        pnlCT.setLayout(new FlowLayout(FlowLayout.LEFT));

        pnlContent.setLayout(new BoxLayout(pnlContent, BoxLayout.Y_AXIS));
        pnlCT.add(pnlContent);

        jScrollPane1.setViewportView(pnlCT);

        getContentPane().add(jScrollPane1, BorderLayout.CENTER);

        pack();
    }

    private void miCloseActionPerformed(ActionEvent evt) {
        dispose();
    }

    private void miRefreshActionPerformed(ActionEvent evt) {
        refreshEX();
    }

    private void miWorkstationSettingsActionPerformed(ActionEvent evt) {
        WorkstationSettings.activate(this);
    }

    private void miCreateServiceActionPerformed(ActionEvent evt) {
        create();
    }

    private void miRebuildDatabaseActionPerformed(ActionEvent evt) {
        rebuildDB();
    }

    private void miVerifyDatabaseActionPerformed(ActionEvent evt) {
        validateDB();
    }

    private void miDBLocateActionPerformed(ActionEvent evt) {
        locateDB();
    }

    /**
     * @param args the command line arguments
     */
    static public void main(String args[]) {
        // Building and showing the frame is queued onto the Swing event thread. Passing null
        // centres it on the screen.
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                Configuration.activate(null);
            }
        });
    }

    private JMenuBar mbar;
    private JMenu jMenu1;
    private JMenuItem miCreateService;
    private JMenu jMenu2;
    /**
     * Wrapper shown in the scroll pane, holding only pnlContent.
     */
    private JPanel pnlCT;
    private JMenuItem miWorkstationSettings;
    private JMenuItem miClose;
    private JMenuItem miRefresh;
    private JMenuItem miVerifyDatabase;
    private JMenuItem miRebuildDatabase;
    private JMenu jMenu3;
    /**
     * Vertical column that refresh empties and refills with ServicePanels.
     */
    private JPanel pnlContent;
    private JScrollPane jScrollPane1;
    private JMenuItem miDBLocate;
    private JSeparator jSeparator2;
    private JSeparator jSeparator3;
}
