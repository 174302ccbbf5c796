/*
 * Runs an external program and shows what it writes to its standard output in a modal dialog, then
 * returns the program's exit value. activate picks an owner window, calls setValues to start the
 * process and a Listener thread, and only then shows the dialog, because the modal setVisible
 * blocks until the dialog is disposed. The Listener thread and the dialog share the proc field and
 * the text area, status label and button: the thread appends output as it arrives and sets the
 * final status when the stream ends. Once the dialog closes, activate ends the process and
 * collects its exit value.
 */
package ingen.asa;

import istad.swing.GUI;
import istad.swing.Message;

import java.awt.Color;
import java.awt.Component;
import java.io.InputStream;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ShowOutput extends JDialog {
    /**
     * Set by setValues and read by the Listener thread, terminate and activate, so each of these
     * needs setValues to have completed first.
     */
    Process proc=null;
    /**
     * The result is the process exit value, or -1 when any step throws, for example when execProc
     * fails, in which case the dialog is never shown and the error goes to a message box.
     */
    public static int activate(Component cmp,String strTitle, String strExe, String[] strParms)
    {
        System.out.println (strExe + " " + strParms);
        int nRC=-1;
        ShowOutput dlg = null;
        // The nearest enclosing dialog is preferred as owner, then the nearest frame; with
        // neither, the dialog has no owner.
        if (GUI.locateJDialog(cmp)!=null)
            dlg=new ShowOutput(GUI.locateJDialog(cmp));
        else
        if (GUI.locateJFrame(cmp)!=null)
            dlg=new ShowOutput(GUI.locateJFrame(cmp));
        else
            dlg=new ShowOutput();

        if (dlg!=null)
        {
            try {
                dlg.setValues(strExe, strParms);
                dlg.setSize(500, 300);
                GUI.centerWindowOnWindow(dlg,cmp);
                dlg.setTitle(strTitle);
                dlg.setSize(500, 400);
                // Blocks here while the program runs, until the button or the close box disposes
                // the dialog.
                dlg.setVisible(true);
                // A tool still running when the dialog closes, by its button or its close box, is
                // ended, and its exit value is read once it has ended.
                dlg.proc.destroy();
                nRC=dlg.proc.waitFor();
            } catch (Exception ex) {
                Message.msg(cmp,"Error running program:", ex);
            }
        }
        return nRC;
    }

    public class Listener implements Runnable
    {
        /**
         * Runs on its own thread so the output can be shown while the modal dialog holds the
         * caller.
         */
        public void run()
        {
            long nStart = System.currentTimeMillis();
            ta.append("Started at: " + new Date(nStart)+"\n");
            try {
                
                // Read the command's output
                InputStream is = proc.getInputStream();
                // Reads one byte at a time and appends each as one char, so output appears as soon
                // as it is written, with no character decoding.
                int ch = is.read();
                while(ch >= 0) { ta.append((char)ch+""); ch = is.read(); }
                // The output can end before the process has exited, so wait for its exit value.
                proc.waitFor();
            } catch (Exception e){}
            // Reached even when reading or waiting threw, since the catch lets execution continue
            // to the status update.
            ta.append("RC="+proc.exitValue()+"\n");
            // Setting the label to Close once the program has finished marks the button as a plain
            // close, though it calls terminate either way.
            cmdOk.setText("Close");

            int nRC=proc.exitValue();
            // An exit value of 0 gives a black normal status; any other, for example 3, gives
            // "ABNORMAL END: RC=3" in red.
            if (nRC==0){
                lblStatus.setText("Completed normally (rc=0)");
                lblStatus.setForeground(Color.black);
            } else {
                lblStatus.setText("ABNORMAL END: RC="+nRC);
                lblStatus.setForeground(Color.red);
            }
            long nEnd = System.currentTimeMillis();
            ta.append("Ended at: " + new Date(nEnd)+"\n");
            ta.append("Run time: " + (nEnd-nStart) +" ms\n");
        }
    }

    public void setValues(String strExe, String[] strParms) throws Exception
    {
        // The labels are set before the process starts so they are in place when activate shows
        // the dialog.
        cmdOk.setText("Close");
        lblCMD.setText ("CMD: "+strExe);
        lblStatus.setText("RUNNING ....");
        lblStatus.setForeground(Color.GREEN);
        proc=Execute.execProc(strExe, strParms);

        // The thread is started only after proc is assigned, so Listener never reads a null
        // process.
        Thread thread = new Thread(new Listener());
        thread.start();

    }
    public ShowOutput(JFrame frm) {
        super(frm);
        try {
            initComponents();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public ShowOutput(JDialog frm) {
        super(frm);
        try {
            initComponents();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public ShowOutput() {
        try {
            initComponents();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        lblCMD = new JLabel();
        jPanel1 = new JPanel();
        cmdOk = new JButton();
        lblStatus = new JLabel();
        jScrollPane1 = new JScrollPane();
        ta = new JTextArea();

        // Disposing ends the blocking modal setVisible in activate; the close box does not go
        // through terminate.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Running command...");
        setModal(true);
        lblCMD.setText("CMD: ");
        getContentPane().add(lblCMD, java.awt.BorderLayout.PAGE_START);

        jPanel1.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        cmdOk.setText("Ok");
        cmdOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdOkActionPerformed(evt);
            }
        });
        jPanel1.add(cmdOk);

        lblStatus.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
        lblStatus.setText("STATUS: ");
        jPanel1.add(lblStatus);

        getContentPane().add(jPanel1, java.awt.BorderLayout.PAGE_END);

        ta.setColumns(20);
        ta.setEditable(false);
        ta.setFont(new java.awt.Font("Monospaced", java.awt.Font.BOLD, 13));
        ta.setRows(5);
        ta.setText("Command output...\n");
        jScrollPane1.setViewportView(ta);

        getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

        pack();
    }

    private void cmdOkActionPerformed(java.awt.event.ActionEvent evt) {
        terminate();
}

    /**
     * Ends the process and closes the dialog; disposing returns control to activate, which then
     * waits for the exit value.
     */
    void terminate()
    {
        proc.destroy();
        dispose();
    }

    private javax.swing.JButton cmdOk;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JLabel lblCMD;
    private javax.swing.JLabel lblStatus;
    private javax.swing.JTextArea ta;

}
