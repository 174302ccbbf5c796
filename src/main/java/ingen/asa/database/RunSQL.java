/*
 * Dialog that lets the user pick a script file and runs it against a database connection through
 * DBA.runDBScript. activate builds the dialog on the caller's enclosing window and assigns conn
 * before showing it, because the Ok handler reads that field. On Ok the file is opened and passed
 * to the script runner, the connection is committed, a success message appears only when the
 * runner reports success, and the dialog closes. Any exception keeps the dialog open and shows an
 * error, so the user can choose another file.
 */
package ingen.asa.database;

import istad.sql.DBA;
import istad.swing.GUI;
import istad.swing.LabeledFileSelectorField;
import istad.swing.Message;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/***************************************************************
 * Provides GUI to modify database objects
 **************************************************************/
public class RunSQL extends JDialog {
    /**
     * Assigned by activate after construction; null until then.
     */
    java.sql.Connection conn;     // SQL connection
    JPanel pnlButtons = new JPanel();
    JButton cmdCancel = new JButton();
    JButton cmdOk = new JButton();
    FlowLayout flButtons = new FlowLayout();
    LabeledFileSelectorField tfFileName = new LabeledFileSelectorField();
    JLabel jLabel1 = new JLabel();

/**********************************************
 * Gives user a view of modifying the database
 *********************************************/
public static void activate( Component cmp, java.sql.Connection conn )
{
 RunSQL dlg = null;
 // The frame test runs after the dialog test, so a found JFrame takes precedence as owner.
 if( GUI.locateJDialog(cmp) != null )
  dlg = new RunSQL( GUI.locateJDialog(cmp) );
 if( GUI.locateJFrame(cmp) != null )
  dlg = new RunSQL( GUI.locateJFrame(cmp) );
 dlg.pack();
 // conn is set before setVisible, so it is in place before either button can fire.
 dlg.conn = conn;
 GUI.centerWindowOnWindow( dlg, cmp );

 dlg.setVisible( true );
}

    public RunSQL( JDialog dlg ) {
      super(dlg);
      try {
        jbInit();
      }
      catch( Exception e ) {
        e.printStackTrace();
      }
    }

    public RunSQL( JFrame dlg ) {
      super(dlg);
      try {
        jbInit();
      }
      catch( Exception e ) {
        e.printStackTrace();
      }
    }
    /**
     * Places the caption label at the top, the file selector in the center and a left-aligned
     * Ok/Cancel row at the bottom; each button forwards to its own handler method.
     */
    private void jbInit() throws Exception {
      pnlButtons.setLayout(flButtons);
      cmdCancel.setText("Cancel");
      cmdCancel.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          cmdCancel_actionPerformed(e);
        }
      });
      cmdOk.setText("Ok");
      cmdOk.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          cmdOk_actionPerformed(e);
        }
      });
      flButtons.setAlignment(FlowLayout.LEFT);
      tfFileName.setCaption("FileName:  ");
      jLabel1.setText("Run database modification file from Acme Systems");
      setTitle("Run SQL - Alter database!");
      pnlButtons.add(cmdOk, null);
      pnlButtons.add(cmdCancel, null);
      getContentPane().add(tfFileName, BorderLayout.CENTER);
      getContentPane().add(jLabel1, BorderLayout.NORTH);
      getContentPane().add(pnlButtons,  BorderLayout.SOUTH);
    }

    void cmdCancel_actionPerformed(ActionEvent e) {
      dispose();
    }

    void cmdOk_actionPerformed(ActionEvent e) {
      FileInputStream fis = null;
      try {
        fis = new FileInputStream ( new File(tfFileName.getValue()));
        // The dialog is passed as owner with a null third argument; the boolean result only
        // decides whether the success message is shown.
        boolean bSuccess = DBA.runDBScript(this,conn,null,fis);
        // The commit runs whether or not bSuccess is true.
        conn.commit();
        if( bSuccess )
          Message.msg( this, "Query complete", "Query ran without errors." );
        fis.close();
        // Dispose happens only on the success path; on any exception the dialog stays open for
        // another attempt.
        dispose();
      }
      catch( Exception ex ) {
        Message.msg( this, "Error running script.", ex );
      }
      finally {
        // The script file is closed on the error path too.
        try { if( fis != null ) fis.close(); } catch( Exception ex ) {}
      }
    }
}
