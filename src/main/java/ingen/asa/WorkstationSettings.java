/*
 * Edits two entries of the "preferences" store in a modal dialog: the DBLousyConnection flag and
 * the AUTOLOGIN user/password pair. activate loads the store, copies both entries into the check
 * boxes and fields, and shows the dialog. Ok loads the store again, replaces just those two
 * entries and saves the whole table, so other entries are written back as they were read; Cancel
 * closes without saving. The Auto login check box controls whether the user and password fields
 * can be edited.
 */
package ingen.asa;

import istad.swing.GUI;
import istad.swing.LabeledField;
import istad.util.PreferencesIO;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.CaretEvent;

public class WorkstationSettings extends JDialog {
    JButton cmdCancel = new JButton();
    JPanel jPanel2 = new JPanel();
    JButton cmdOk = new JButton();
    FlowLayout flowLayout1 = new FlowLayout();
    JPanel jPanel4 = new JPanel();
    GridLayout gridLayout1 = new GridLayout();
    FlowLayout flowLayout2 = new FlowLayout();
    JPanel jPanel5 = new JPanel();
    JLabel jLabel3 = new JLabel();
    JCheckBox cbLousyConnection = new JCheckBox();
    JLabel jLabel4 = new JLabel();
    JLabel jLabel5 = new JLabel();
    LabeledField tfUser = new LabeledField();
    LabeledField tfPass = new LabeledField();
    JCheckBox cbAutoLogin = new JCheckBox();
    JLabel jLabel2 = new JLabel();

    /**
     * The dialog is only built when cmp sits inside a dialog or frame; otherwise this returns
     * without showing anything.
     */
    public static void activate(Component cmp)
    {
        WorkstationSettings dlg = null;
        if (GUI.locateJDialog(cmp) != null)
        {
            dlg = new WorkstationSettings(GUI.locateJDialog(cmp));
        } else if (GUI.locateJFrame(cmp) != null)
        {
            dlg = new WorkstationSettings(GUI.locateJFrame(cmp));
        }

        if (dlg != null)
        {
            Hashtable hash = new Hashtable();
            PreferencesIO io = new PreferencesIO();
            io.setFileName("preferences");
            io.load(hash);
            // Only the value "1" counts as checked; Ok stores either "1" or an empty string.
            String str = (String) hash.get("DBLousyConnection");
            dlg.cbLousyConnection.setSelected ( str != null && str.equals("1"));

            String strAuto=(String) hash.get("AUTOLOGIN");
            String strUser=null;
            String strPassword=null;
            try
            {
                // AUTOLOGIN holds "user/password", so "u1/pw" gives user u1 and password pw; a
                // missing entry makes the tokenizer throw, leaving the box unchecked and both
                // fields null.
                StringTokenizer st=new StringTokenizer(strAuto,"/");
                strUser=st.nextToken();
                // Checked after the first token, so a stored value with a user name but no
                // password, such as "u1", still turns auto login on and leaves the password null.
                dlg.cbAutoLogin.setSelected(true);
                strPassword=st.nextToken();
            } catch (Exception e) {}

            dlg.tfUser.setValue(strUser);
            dlg.tfPass.setValue(strPassword);

            

            // Uses the same rule as cbAutoLogin_actionPerformed, so the fields start editable only
            // when auto login is on.
            dlg.tfUser.setEnabled(dlg.cbAutoLogin.isSelected());
            dlg.tfPass.setEnabled(dlg.cbAutoLogin.isSelected());

            // Packed after the values are filled in so the size fits the final contents.
            dlg.pack();


            GUI.centerWindowOnWindow(dlg, cmp);
            dlg.setVisible(true);
        }
    }

    public WorkstationSettings(JFrame frm) {
        super(frm);
        try
        {
            jbInit();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public WorkstationSettings(JDialog frm) {
        super(frm);
        try
        {
            jbInit();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public WorkstationSettings() {
        try
        {
            jbInit();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds the layout: the Ok and Cancel buttons sit in a left-aligned row at the bottom, and
     * the settings fill a one-column grid in the centre.
     */
    private void jbInit() throws Exception
    {
        jPanel2.setLayout(flowLayout1);
        cmdCancel.addActionListener(new java.awt.event.ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                cmdCancel_actionPerformed(e);
            }
        });
        cmdCancel.setText("Cancel");
        this.setModal(true);
        this.setResizable(false);
        this.setTitle("Workstation Settings");
        cmdOk.setText("Ok");
        cmdOk.addActionListener(new java.awt.event.ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                cmdOk_actionPerformed(e);
            }
        });
        flowLayout1.setAlignment(FlowLayout.LEFT);
        jPanel4.setLayout(flowLayout2);
        // Eight rows, one for each of the eight components added to jPanel5 below.
        gridLayout1.setRows(8);
        gridLayout1.setColumns(1);
        flowLayout2.setAlignment(FlowLayout.LEFT);
        jPanel5.setLayout(gridLayout1);
        // The four description labels are assigned out of reading order; the order they are added
        // to jPanel5 at the end decides how the text reads.
        jLabel3.setText("      work properly. This setting is used to allow OASIS to reconnect ");
        cbLousyConnection.setText("Auto DB Reconnect");
        jLabel4.setText("    - Poor network connections may result in OASIS not being able to ");
        jLabel5.setToolTipText("");
        jLabel5.setText("      when a network error occurs. This option will increase network and ");
        tfUser.setCaption("User ID:  ");
        tfUser.setColumns(15);
        tfPass.setColumns(15);
        tfPass.setCaption("Password:  ");
        tfPass.addCaretListener(new javax.swing.event.CaretListener()
        {
            public void caretUpdate(CaretEvent e)
            {
                tfPass_caretUpdate(e);
            }
        });
        tfPass.addCaretListener(new javax.swing.event.CaretListener()
        {
            public void caretUpdate(CaretEvent e)
            {
                tfPass_caretUpdate(e);
            }
        });
        cbAutoLogin.setText("Auto login");
        cbAutoLogin.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                cbAutoLogin_actionPerformed(e);
            }
        });
        jLabel2.setText("      database utilization.");
        jPanel2.add(cmdOk, null);
        jPanel2.add(cmdCancel, null);
        this.getContentPane().add(jPanel4, BorderLayout.CENTER);
        jPanel4.add(jPanel5, null);
        this.getContentPane().add(jPanel2, BorderLayout.SOUTH);
        jPanel5.add(cbAutoLogin, null);
        jPanel5.add(tfUser, null);
        jPanel5.add(tfPass, null);
        jPanel5.add(cbLousyConnection, null);
        jPanel5.add(jLabel4, null);
        jPanel5.add(jLabel3, null);
        jPanel5.add(jLabel5, null);
        jPanel5.add(jLabel2, null);
    }

    void cmdCancel_actionPerformed(ActionEvent e)
    {
        this.dispose();
    }

    /**
     * Reloads the store instead of keeping the table from activate, then changes only the two
     * entries this dialog owns before saving.
     */
    void cmdOk_actionPerformed(ActionEvent e)
    {
        Hashtable hash=new Hashtable();
        PreferencesIO io=new PreferencesIO();
        io.setFileName("preferences");
        io.load(hash);
        // An unchecked box is stored as an empty string rather than removed, which activate reads
        // as off.
        hash.put("DBLousyConnection",cbLousyConnection.isSelected()?"1":"");

        if (cbAutoLogin.isSelected())
            hash.put("AUTOLOGIN", tfUser.getValue()+"/"+tfPass.getValue());
        else
            hash.remove("AUTOLOGIN");
            
        io.save(hash);
        this.dispose();
    }

    void tfPass_caretUpdate(CaretEvent e)
    {
        
    }

    /**
     * Keeps the fields' editable state in step with the check box as it is toggled.
     */
    void cbAutoLogin_actionPerformed(ActionEvent e)
    {
        tfUser.setEnabled(cbAutoLogin.isSelected());
        tfPass.setEnabled(cbAutoLogin.isSelected());
    }
}
