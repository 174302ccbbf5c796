/*
 * Shows a modal dialog that collects a database file path, server name and port, optionally
 * creates the database file, and registers a new service through SystemServices. activate picks
 * the owning dialog or frame. setValues then stores the SystemServices and DBSRV_CMD and copies
 * the command's current values into the fields. The status label under the path is recomputed
 * whenever values are set, a file is browsed or the path field loses focus. Ok runs create, which
 * writes the field values back into the DBSRV_CMD and asks SystemServices to create the service;
 * the dialog closes only when that succeeds.
 */
package ingen.asa.cfg;

import ingen.asa.cfg.util.CreateDB;
import ingen.asa.cfg.util.DBSRV_CMD;

import istad.swing.GUI;
import istad.swing.Message;
import istad.swing.Question;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class CreateService_dialog extends JDialog {

    /**
     * Prefers an enclosing JDialog as owner, then a JFrame. When cmp sits in neither, no dialog is
     * shown.
     */
    static public void activate(Component cmp, SystemServices loc, DBSRV_CMD cmd) {

        CreateService_dialog dlg = null;
        if (GUI.locateJDialog(cmp) != null) {
            dlg = new CreateService_dialog(GUI.locateJDialog(cmp));
        } else if (GUI.locateJFrame(cmp) != null) {
            dlg = new CreateService_dialog(GUI.locateJFrame(cmp));
        }
        if (dlg != null) {
            dlg.setValues(loc, cmd);
            // Values go in before pack, so pack sizes the status label for its real message.
            dlg.pack();
            GUI.centerWindowOnWindow(dlg, cmp);
            dlg.setVisible(true);
        }
    }
    /**
     * Set by setValues and used by create, so both must be in place before Ok is pressed.
     */
    SystemServices loc;
    DBSRV_CMD cmd;

    void setValues(SystemServices loc, DBSRV_CMD cmd) {
        this.loc = loc;
        this.cmd = cmd;
        // These replace the defaults OASIS and 2538 that initComponents puts in the fields.
        tfFileName.setText(cmd.getDBFilePath());
        tfPort.setText(cmd.getPort());
        tfServerName.setText(cmd.getDBName());
        updateFileStatus();
    }

    /**
     * Sets the status label from the typed path and returns true only when the name ends with .db
     * and the file exists. The suffix test is case-sensitive, so oasis.DB is shown in red as a bad
     * name. A missing .db file is shown in black as not existing.
     */
    boolean updateFileStatus() {

        boolean bExists = false;
        File file = new File(tfFileName.getText());
        if (file.getName().endsWith(".db")) {
            if (file.exists()) {
                lblFileStatus.setForeground(Color.black);
                lblFileStatus.setText("File exits.");
                bExists = true;
            } else {
                lblFileStatus.setForeground(Color.black);
                lblFileStatus.setText("File does not exist.");
            }
        } else {
            lblFileStatus.setForeground(Color.red);
            lblFileStatus.setText("File name MUST end with .db");
        }
        return bExists;
    }

    void browse() {
        JFileChooser jfc = new JFileChooser();
        jfc.setDialogType(JFileChooser.OPEN_DIALOG);
        jfc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        jfc.setDialogTitle("Select 'oasis.db' database ...");
        // The chooser opens on the path currently typed.
        File file = new File(tfFileName.getText());
        jfc.setSelectedFile(file);
        if (jfc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            file = jfc.getSelectedFile();
            if (file != null) {
                // Picking a directory selects oasis.db inside it, e.g. D:\data becomes
                // D:\data\oasis.db.
                if (file.isDirectory()) {
                    file = new File(file, "oasis.db");
                }
                tfFileName.setText(file.getAbsolutePath());
                updateFileStatus();
            }
        }
    }

    void create() {
        try {
            File file = new File(tfFileName.getText());
            // The .db rule is checked again here rather than relying on the status label.
            if (file.getName().endsWith(".db")) {
                // For a missing file the user is asked first, and only the answer Create runs
                // CreateDB. Cancelling or closing the question still goes on to register the
                // service with the typed path.
                if (file.exists() == false) {
                    String strRC = Question.question(this, "Create database file?",
                            "Database file does not exist. Create one now?", "Create", "Cancel");
                    if (strRC != null && strRC.equals("Create")) {
                        CreateDB cdb = new CreateDB(file);
                        cdb.create(this);
                    }
                }
                // Field values are copied into cmd only at this point, so Cancel or a bad file
                // name leaves cmd unchanged. The port goes over as raw text, with no number check
                // in this method.
                cmd.setDBName(tfServerName.getText());
                cmd.setDBFilePath(tfFileName.getText());
                cmd.setPort(tfPort.getText());
                loc.createService(this, cmd);
                // The dialog closes only after createService returns. Any exception lands in the
                // catch and keeps the dialog open for another try.
                dispose();
            } else {
                Message.msg(this, "Bad file name", "Database file name MUST end with .db");
            }
        } catch (Exception ex) {
            Message.msg(this, "Error adding service", ex);
        }
    }

    /** Creates new form CreateService_dialog */
    public CreateService_dialog(JDialog parent) {
        // Modal, so activate's setVisible call blocks its caller until the dialog is disposed.
        super(parent, true);
        initComponents();
    }

    public CreateService_dialog(JFrame parent) {
        super(parent, true);
        initComponents();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        jPanel1 = new JPanel();
        cmdOk = new JButton();
        cmdCancel = new JButton();
        jPanel2 = new JPanel();
        jPanel3 = new JPanel();
        jPanel4 = new JPanel();
        jLabel1 = new JLabel();
        tfFileName = new JTextField();
        cmdBrowse = new JButton();
        jPanel6 = new JPanel();
        lblFileStatus = new JLabel();
        jPanel5 = new JPanel();
        jLabel2 = new JLabel();
        tfServerName = new JTextField();
        jLabel4 = new JLabel();
        tfPort = new JTextField();

        // Closing the window has the same effect as Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Create database service");

        jPanel1.setLayout(new FlowLayout(FlowLayout.LEFT));

        cmdOk.setText("Ok");
        cmdOk.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                cmdOkActionPerformed(evt);
            }
        });

        jPanel1.add(cmdOk);

        cmdCancel.setText("Cancel");
        cmdCancel.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                cmdCancelActionPerformed(evt);
            }
        });

        jPanel1.add(cmdCancel);

        getContentPane().add(jPanel1, BorderLayout.PAGE_END);

        jPanel2.setLayout(new FlowLayout(FlowLayout.LEFT));

        jPanel3.setLayout(new BoxLayout(jPanel3, BoxLayout.Y_AXIS));

        jPanel4.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 2));

        jLabel1.setText("Database:  ");
        // Both row labels get the same 80-pixel preferred width so the fields after them line up.
        jLabel1.setPreferredSize(new Dimension(80, 14));
        jPanel4.add(jLabel1);

        tfFileName.setColumns(30);
        // Leaving the path field refreshes the status label, so a typed path is checked without
        // pressing Ok.
        tfFileName.addFocusListener(new FocusAdapter() {

            public void focusLost(FocusEvent evt) {
                focus_lost_file_name(evt);
            }
        });

        jPanel4.add(tfFileName);

        cmdBrowse.setText("Browse ...");
        cmdBrowse.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                cmdBrowseActionPerformed(evt);
            }
        });

        jPanel4.add(cmdBrowse);

        jPanel3.add(jPanel4);

        jPanel6.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

        lblFileStatus.setText("...");
        jPanel6.add(lblFileStatus);

        jPanel3.add(jPanel6);

        jPanel5.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 2));

        jLabel2.setText("Server Name:  ");
        jLabel2.setPreferredSize(new Dimension(80, 14));
        jPanel5.add(jLabel2);

        tfServerName.setColumns(8);
        tfServerName.setText("OASIS");
        jPanel5.add(tfServerName);

        jLabel4.setText("    Port:  ");
        jPanel5.add(jLabel4);

        tfPort.setColumns(8);
        tfPort.setText("2538");
        jPanel5.add(tfPort);

        jPanel3.add(jPanel5);

        jPanel2.add(jPanel3);

        getContentPane().add(jPanel2, BorderLayout.CENTER);

        pack();
    }

    private void cmdBrowseActionPerformed(ActionEvent evt) {
        browse();
    }

    private void cmdOkActionPerformed(ActionEvent evt) {
        create();
    }

    private void cmdCancelActionPerformed(ActionEvent evt) {
        dispose();
    }

    private void focus_lost_file_name(FocusEvent evt) {
        updateFileStatus();
    }

    private JButton cmdBrowse;
    private JButton cmdCancel;
    private JButton cmdOk;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel4;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JLabel lblFileStatus;
    private JTextField tfFileName;
    private JTextField tfPort;
    private JTextField tfServerName;
}
