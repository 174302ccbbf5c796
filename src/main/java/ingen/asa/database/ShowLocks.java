/*
 * Modal dialog that shows the server's connection and lock listings as tab-separated text, and
 * lets the user refresh it or open a support ticket containing that text. activate picks an owner,
 * loads the text through setValues and then shows the dialog. setValues runs two stored-procedure
 * calls through getResults and commits afterwards. Refresh reruns setValues on the stored
 * connection. Open Ticket sends the current contents of the text area through OpenTicket and
 * closes the dialog once a ticket number comes back.
 */
package ingen.asa.database;

import ingen.support.OpenTicket;
import ingen.support.UserIdentity;

import istad.chs.UserLogin;
import istad.sql.DBObject;
import istad.swing.GUI;
import istad.swing.Message;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.net.InetAddress;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/***************************************************************
 * Shows active connections and lock table
 **************************************************************/
public class ShowLocks extends JDialog
{
 /**
  * Kept so that refresh can run the queries again without the caller.
  */
 java.sql.Connection conn;
  //{{DECLARE_CONTROLS
    private JButton cmdClose;
    private JButton cmdOpenTicket;
    private JButton cmdRefresh;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    /**
     * Read-only monospaced area holding the report; its text also becomes the ticket body.
     */
    private JTextArea ta;
  //}}

    public ShowLocks( JFrame parent ) {
        super( parent,true );
        initComponents();
    }

    public ShowLocks( JDialog parent ) {
        super( parent, true );
        initComponents();
    }

/**********************************************
 * Presents UI
 *********************************************/
public static void activate( Component cmp, java.sql.Connection conn )
{
 ShowLocks dlg = null;

 // Here a JFrame owner is tried first and a JDialog owner only when no frame is found.
 if( GUI.locateJFrame(cmp) != null )
   dlg = new ShowLocks( GUI.locateJFrame(cmp) );
  else
 if( GUI.locateJDialog(cmp) != null )
   dlg = new ShowLocks( GUI.locateJDialog(cmp) );

 if( dlg != null )
  {
   try {
    dlg.getRootPane().setDefaultButton( dlg.cmdClose );
    dlg.setValues( conn );
    dlg.pack();
    // pack sizes the window to the 20-column, 5-row text area; setSize then replaces that with a
    // fixed 500x400.
    dlg.setSize( 500, 400 );
    GUI.centerWindowOnWindow( dlg, cmp );
    dlg.setVisible( true );
   }
   catch( Exception ex ) {
    // If loading the data fails, an error is shown and the dialog is never made visible.
    dlg = null;
    Message.msg( cmp, "Error activating form", ex );
   }
  }
}
/**********************************************
 * Sets up form
 *********************************************/
public void setValues( java.sql.Connection conn )
 throws Exception
{
 this.conn = conn;
 // Each section comes from getResults, so it starts with a line of column names followed by one
 // line per result row.
 ta.setText( "************************\n" +
		  "***** CONNECTIONS ******\n" +
		  "************************\n" +
		getResults( conn, "call sa_conn_info()" ) +
	  	  "\n" +
		  "************************\n" +
		  "***** LOCKS ************\n" +
		  "************************\n" +
		getResults( conn, "call sa_locks()" ) + "\n" );
 // Moves the caret back to the start so the view opens at the top of the report.
 ta.setCaretPosition( 0 );
 // The commit ends the transaction in which the two procedure calls ran.
 conn.commit();
}

 void refresh()
 {
  try {
   setValues( conn );
  }
  catch( Exception ex ) {
   // The exception is not passed on, so only the generic title appears.
   Message.msg( this, "Error refreshing locks" );
  }
 }


 void openTicket()
 {
  try {
   InetAddress ia = InetAddress.getLocalHost();
   String strUser = null;
   // The full name is fetched only when a login context exists; otherwise strUser stays null.
   if( UserLogin.getContext() != null )
    strUser = UserLogin.getContext().getFullName();

   String strPath = "";
   UserIdentity ui = new UserIdentity();
   // The ticket carries a fixed subject and the whole report text; the number it returns is shown
   // to the user.
   int nTicket = OpenTicket.openTicket(
                        ui,
                        "Showing active connections and Locks",
                        ta.getText() );

   Message.msg( this, "Ticket# " + nTicket, 
	"New support ticket was opened with Acme Systems. " +
	"Response to this action will not be immediate " +
	"(call if this problem needs to be expedited)." );
   // The dialog closes only after the ticket call returns; any failure leaves it open and shows an
   // error.
   dispose();
  }
  catch( Exception ex ) {
   Message.msg( this, "Error opening ticket", ex );
  }
 }

   /**
    * Renders a query as text: first a line of column names, then one line per row, with every
    * value followed by a tab, so each line ends in a trailing tab. A SQL NULL value is appended as
    * the text "null". JDBC columns are 1-based, hence nIndex+1.
    */
   String getResults( java.sql.Connection conn, String strQuery ) 
    throws SQLException
   {
    java.sql.Statement stmt = conn.createStatement();
    ResultSet res = stmt.executeQuery( strQuery );
    ResultSetMetaData md = res.getMetaData();
    StringBuffer sb = new StringBuffer();
     for( int nIndex = 0;
	  nIndex < md.getColumnCount();
	  nIndex++ )
      {
       sb.append( md.getColumnName( nIndex+1 ));
       sb.append( "\t" );
      } 
     sb.append( "\n" );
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
    // The result set and its statement are closed before the text is returned.
    DBObject.close( res );
    stmt.close();
    return sb.toString();
   }


  /**
   * Puts a Close / Open Ticket / Refresh row at the page end and the report area in a scroll pane
   * filling the center; closing the window disposes the dialog.
   */
  private void initComponents() {//GEN-BEGIN:initComponents
    jPanel1 = new JPanel();
    cmdClose = new JButton();
    cmdOpenTicket = new JButton();
    cmdRefresh = new JButton();
    jScrollPane1 = new JScrollPane();
    ta = new JTextArea();

    setDefaultCloseOperation( javax.swing.WindowConstants.DISPOSE_ON_CLOSE );
    setTitle( "Database connections and locks" );
    jPanel1.setLayout( new java.awt.FlowLayout( java.awt.FlowLayout.LEFT ) );

    cmdClose.setText( "Close" );
    cmdClose.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed( java.awt.event.ActionEvent evt ) {
        cmdCloseActionPerformed( evt );
      }
    }
    );

    jPanel1.add( cmdClose );

    cmdOpenTicket.setText( "Open Ticket" );
    cmdOpenTicket.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed( java.awt.event.ActionEvent evt ) {
        cmdOpenTicketActionPerformed( evt );
      }
    }
    );

    jPanel1.add( cmdOpenTicket );

    cmdRefresh.setText( "Refresh" );
    cmdRefresh.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed( java.awt.event.ActionEvent evt ) {
        cmdRefreshActionPerformed( evt );
      }
    }
    );

    jPanel1.add( cmdRefresh );

    getContentPane().add( jPanel1, java.awt.BorderLayout.PAGE_END );

    ta.setColumns( 20 );
    ta.setEditable( false );
    ta.setFont( new java.awt.Font( "Monospaced", java.awt.Font.PLAIN, 12 ) );
    ta.setRows( 5 );
    jScrollPane1.setViewportView( ta );

    getContentPane().add( jScrollPane1, java.awt.BorderLayout.CENTER );

    pack();
  }//GEN-END:initComponents

  private void cmdCloseActionPerformed( ActionEvent evt ) {//GEN-FIRST:event_cmdCloseActionPerformed
    dispose();
  }//GEN-LAST:event_cmdCloseActionPerformed

  private void cmdOpenTicketActionPerformed( ActionEvent evt ) {//GEN-FIRST:event_cmdOpenTicketActionPerformed
    openTicket();
  }//GEN-LAST:event_cmdOpenTicketActionPerformed

  private void cmdRefreshActionPerformed( ActionEvent evt ) {//GEN-FIRST:event_cmdRefreshActionPerformed
    refresh();
  }//GEN-LAST:event_cmdRefreshActionPerformed

}
