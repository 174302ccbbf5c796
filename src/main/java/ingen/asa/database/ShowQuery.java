/*
 * Dialog that reads a whole query file into a string, runs it as one query on the given
 * connection, and shows the returned rows in a message box. activate picks an owner and assigns
 * conn before showing the dialog. On Ok the file is read and executed, and each row is formatted
 * as its tab-separated values on one line. The connection is then committed and the dialog closed.
 * Any exception leaves the dialog open and shows an error message.
 */
package ingen.asa.database;

import istad.sql.DBObject;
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
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/***************************************************************
 * Runs a query read from a file and shows its results
 **************************************************************/
public class ShowQuery extends JDialog {
    /**
     * Assigned by activate after construction; the Ok handler needs it set.
     */
    java.sql.Connection conn;     // SQL connection
    JPanel pnlButtons = new JPanel();
    JButton cmdCancel = new JButton();
    JButton cmdOk = new JButton();
    FlowLayout flButtons = new FlowLayout();
    LabeledFileSelectorField tfFileName = new LabeledFileSelectorField();
    JLabel jLabel1 = new JLabel();

/**********************************************
 * Shows the query file dialog
 *********************************************/
public static void activate( Component cmp, java.sql.Connection conn )
{
 ShowQuery dlg = null;
 if( GUI.locateJDialog(cmp) != null )
  dlg = new ShowQuery( GUI.locateJDialog(cmp) );
 // Checked after the dialog test, so a found JFrame wins as owner.
 if( GUI.locateJFrame(cmp) != null )
  dlg = new ShowQuery( GUI.locateJFrame(cmp) );
 dlg.pack();
 dlg.conn = conn;
 GUI.centerWindowOnWindow( dlg, cmp );

 dlg.setVisible( true );
}

    public ShowQuery( JDialog dlg ) {
      super(dlg);
      try {
        jbInit();
      }
      catch( Exception e ) {
        e.printStackTrace();
      }
    }

    public ShowQuery( JFrame dlg ) {
      super(dlg);
      try {
        jbInit();
      }
      catch( Exception e ) {
        e.printStackTrace();
      }
    }
    /**
     * Caption label at the top, file selector in the center, and a left-aligned Ok/Cancel row at
     * the bottom.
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
      jLabel1.setText("Show database contents (query by Acme Systems)");
      setTitle("Show Query");
      pnlButtons.add(cmdOk, null);
      pnlButtons.add(cmdCancel, null);
      getContentPane().add(tfFileName,  BorderLayout.CENTER);
      getContentPane().add(jLabel1,  BorderLayout.NORTH);
      getContentPane().add(pnlButtons,  BorderLayout.SOUTH);
    }

    void cmdCancel_actionPerformed(ActionEvent e) {
      dispose();
    }

    void cmdOk_actionPerformed(ActionEvent e) {
      FileInputStream fis = null;
      try {
        fis = new FileInputStream ( new File(tfFileName.getValue()));
	// The buffer is sized by available() and filled with a single read call.
	byte [] bytes = new byte[ fis.available() ];
	fis.read( bytes );
	// Bytes are decoded with the platform default charset.
	String strQuery = new String( bytes );
        fis.close();
        // executeQuery requires the file's text to be one statement that produces a result set;
        // anything else throws and lands in the catch.
        ResultSet res = conn.createStatement().executeQuery( strQuery );
	ResultSetMetaData md = res.getMetaData();
	StringBuffer sb = new StringBuffer();
	// No header row is written; a row (1, 'x') becomes "1\tx\t" followed by a newline.
	while( res.next() )
	 {
	  for( int nIndex = 0;
		   nIndex < md.getColumnCount();
		   nIndex++ )
	  {
	   sb.append( res.getString( nIndex+1 ));
	   sb.append( "\t" );
	  }
	  sb.append( "\n" );
	 }
	DBObject.close( res );
	// An empty result produces an empty message body.
	Message.msg( this, "Results", sb.toString() );
        // The commit runs after the results are displayed and before the dialog closes.
        conn.commit();
        dispose();
      }
      catch( Exception ex ) {
        Message.msg( this, "Error running script.", ex );
      }
    }
}
