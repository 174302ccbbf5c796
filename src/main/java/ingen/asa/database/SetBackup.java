/*
 * Modal dialog that creates, replaces or removes a daily backup event named DailyBackup on the
 * given connection. activate picks an owner window, stores the connection through setValues and
 * shows the dialog; because the dialog is modal, setVisible blocks until it is disposed. On OK,
 * setup always tries to drop the existing event first. If a directory is given, setup then builds
 * an HH:MM start time from the two combo boxes and creates a new event that backs up into that
 * directory every 24 hours. A blank directory, once the user confirms, only removes the event,
 * which disables backups.
 */
package ingen.asa.database;

import istad.swing.GUI;
import istad.swing.LabeledFileSelectorField;
import istad.swing.Message;
import istad.swing.Question;
import istad.util.Debug;
import istad.util.StringExtras;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SetBackup extends JDialog {
 /**
  * Set by setValues before the dialog is shown; setup uses it for both the DROP and the CREATE.
  */
 java.sql.Connection conn;
  //{{DECLARE_CONTROLS
    private JButton cancelButton;
    /**
     * Holds 24 entries whose index 0 to 23 is used directly as the hour in 24-hour form.
     */
    private JComboBox cmbHour;
    /**
     * The chosen text is appended after the colon unchanged.
     */
    private JComboBox cmbMinute;
    private JLabel jLabel1;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JButton okButton;
    /**
     * Accepts directories only; a blank value means the backup should be dropped.
     */
    private LabeledFileSelectorField tfFile;

  //}}

/**********************************************
 * Shows the daily backup configuration dialog
 *********************************************/
public static void activate( Component cmp, java.sql.Connection conn )
{
 SetBackup dlg = null;
 // An enclosing JDialog is preferred over a JFrame; if neither is found, nothing is shown.
 if( GUI.locateJDialog(cmp) != null )
   dlg = new SetBackup( GUI.locateJDialog(cmp) );
 else 
 if( GUI.locateJFrame(cmp) != null )
   dlg = new SetBackup( GUI.locateJFrame(cmp) );

 if( dlg != null )
  {
   dlg.setValues( conn );
   dlg.pack();
   GUI.centerWindowOnWindow( dlg, cmp );
   dlg.setVisible( true );
  }
}

    public SetBackup( JDialog parent ) {
        super( parent );
        initComponents();
    }

    public SetBackup( JFrame parent ) {
        super( parent );
        initComponents();
    }

   /**
    * Only stores the connection; no controls are read from the database, so time and directory
    * always open at their defaults.
    */
   void setValues( java.sql.Connection conn ) {
    this.conn = conn;
   }

   /**
    * Returns true when the dialog may close, meaning backups were disabled or the new event was
    * created. Returns false when the user declines disabling or the CREATE fails.
    */
   boolean setup() {
    boolean bSetup = false;
    String strFile = tfFile.getValue();
    if( StringExtras.isBlankNULL( strFile ))
     {
      // Only an answer equal to "Disable" continues; a null answer or "Stop" returns false before
      // anything in the database changes.
      String strRC = Question.question(
        this, 
	"Drop backup?",
	"No backup directory selected. Continuing will disable backups.",
        "Stop", "Disable" );
      if( strRC == null || !strRC.equals("Disable") )
        return false;
     }
    
// Erase existing backup.
    try {
     Statement stmt = conn.createStatement();
     // Dropping first frees the DailyBackup name for the CREATE below, and on its own is the whole
     // action when the directory is blank. The statement is closed even when the drop fails.
     try { stmt.execute( "DROP EVENT DailyBackup" ); }
     finally { stmt.close(); }
    }
    catch( SQLException ex ) {
     // A failed drop is only logged, so setup continues to the create step either way.
     Debug.log( ex ); // Almost certainly was not extant
    }
    if( StringExtras.isBlankNULL( strFile ))
     return true; // No backup set; backup is being dropped

    try {
     Statement stmt = conn.createStatement();
     try {

//   'Midnight', '1 AM', '2 AM', '3 AM', '4 AM', '5 AM'
//   '6 AM', '7 AM', '8 AM', '9 AM', '10 AM', '11 AM'
//   'Noon', '1 PM', '2 PM', '3 PM', '4 PM', '5 PM'
//   '6 PM', '7 PM', '8 PM', '9 PM', '10 PM', '11 PM'

// Use military time (start time has to be 00:00 - 23:59)
      int nH = cmbHour.getSelectedIndex();
      String strTime;
      // Index to hour: "1 AM" is index 1 giving "01", "Noon" is index 12 giving "12", and no
      // selection (-1) falls back to "00".
      if( nH < 0 )
        strTime = "00";
      else 
      if( nH < 10 )
        strTime = "0" + nH;
      else
        strTime = "" + nH;

      // With "1 PM" (index 13) and "30" chosen, strTime becomes "13:30"; a null minute selection
      // gives ":00".
      Object oMinute = cmbMinute.getSelectedItem();
      if( oMinute == null )
        strTime = strTime + ":00";
      else
        strTime = strTime + ":" + oMinute;

// Double single quotes so the directory stays one string literal
      String strDir = strFile.replace( "'", "''" );

      // The event starts at strTime, repeats every 24 hours and runs BACKUP DATABASE into strDir,
      // renaming the transaction log.
      stmt.execute( " CREATE EVENT DailyBackup " +
		"\n SCHEDULE daily_backup " +
		"\n START TIME '" + strTime + "' EVERY 24 HOURS " +
		"\n HANDLER " +
		"\n    BEGIN " +
		"\n       BACKUP DATABASE " +
		"\n         DIRECTORY '"+ strDir + "' " +
		"\n         TRANSACTION LOG RENAME MATCH  " +
		"\n    END \n")	;
     }
     finally {
     stmt.close();
     }
     // Reached only when CREATE EVENT did not throw.
     bSetup = true;
    }
    catch( SQLException ex ) {
     // The error is shown and false returned, so the dialog stays open; by this point the earlier
     // event has already been dropped.
     Message.msg( this, "Error configuring backup", ex );  
    }
    return bSetup;
   }

    /**
     * Stacks the time row and the directory selector in a two-row grid in the center, with a
     * left-aligned OK/Cancel row at the bottom; the directory starts with a preset default path.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jPanel2 = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();
        jPanel3 = new JPanel();
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        cmbHour = new JComboBox();
        cmbMinute = new JComboBox();
        tfFile = new LabeledFileSelectorField( JFileChooser.DIRECTORIES_ONLY );

        // Modality is what makes setVisible in activate block until dispose.
        setModal( true );
        addWindowListener( new java.awt.event.WindowAdapter() {
            public void windowClosing( java.awt.event.WindowEvent evt ) {
                closeDialog( evt );
            }
        }
        );

        jPanel2.setLayout( new java.awt.FlowLayout( java.awt.FlowLayout.LEFT ) );

        okButton.setText( "OK" );
        okButton.addActionListener( new java.awt.event.ActionListener() {
            public void actionPerformed( java.awt.event.ActionEvent evt ) {
                okButtonActionPerformed( evt );
            }
        }
        );

        jPanel2.add( okButton );

        cancelButton.setText( "Cancel" );
        cancelButton.addActionListener( new java.awt.event.ActionListener() {
            public void actionPerformed( java.awt.event.ActionEvent evt ) {
                cancelButtonActionPerformed( evt );
            }
        }
        );

        jPanel2.add( cancelButton );

        getContentPane().add( jPanel2, java.awt.BorderLayout.SOUTH );

        jPanel3.setLayout( new java.awt.GridLayout( 2, 0 ) );

        jPanel1.setLayout( new java.awt.FlowLayout( java.awt.FlowLayout.LEFT ) );

        jLabel1.setText( "Time: " );
        jPanel1.add( jLabel1 );

        cmbHour.setModel( new javax.swing.DefaultComboBoxModel( new String[] { "Midnight", "1 AM", "2 AM", "3 AM", "4 AM", "5 AM", "6 AM", "7 AM", "8 AM", "9 AM", "10 AM", "11 AM", "Noon", "1 PM", "2 PM", "3 PM", "4 PM", "5 PM", "6 PM", "7 PM", "8 PM", "9 PM", "10 PM", "11 PM" } ) );
        jPanel1.add( cmbHour );

        cmbMinute.setModel( new javax.swing.DefaultComboBoxModel( new String[] { "00", "15", "30", "45" } ) );
        jPanel1.add( cmbMinute );

        jPanel3.add( jPanel1 );

        tfFile.setCaption( "Backup Directory:  " );
        tfFile.setValue( "c:\\oasis_backup" );
        jPanel3.add( tfFile );

        getContentPane().add( jPanel3, java.awt.BorderLayout.CENTER );

        pack();
    }//GEN-END:initComponents

 /**
  * The dialog stays open when setup returns false, so the user can change the input and retry.
  */
 private void okButtonActionPerformed( ActionEvent evt ) {//GEN-FIRST:event_okButtonActionPerformed
  if( setup() )
   dispose();
 }//GEN-LAST:event_okButtonActionPerformed

 private void cancelButtonActionPerformed( ActionEvent evt ) {//GEN-FIRST:event_cancelButtonActionPerformed
  dispose();
 }//GEN-LAST:event_cancelButtonActionPerformed

    /** Closes the dialog */
 private void closeDialog( java.awt.event.WindowEvent evt ) {//GEN-FIRST:event_closeDialog
  // Closing the window, like Cancel, leaves the database unchanged.
  dispose();
 }//GEN-LAST:event_closeDialog

}
