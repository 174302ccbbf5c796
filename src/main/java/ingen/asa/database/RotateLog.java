/*
 * Asks for confirmation and, only when the answer code is 2, runs a transaction-log-only BACKUP
 * DATABASE statement with TRANSACTION LOG RENAME MATCH, then commits. Any exception from the
 * statement, close or commit is shown in a message box owned by cmp.
 */
package ingen.asa.database;

import istad.swing.Message;
import istad.swing.Question;

import java.awt.Component;
import java.sql.Statement;

/***************************************************************
 * Rotates SQL log
 **************************************************************/
public class RotateLog
{

/**********************************************
 * Asks for confirmation, then backs up the transaction log
 *********************************************/
public static void activate( Component cmp, java.sql.Connection conn )
{
 int nRC = Question.question(cmp,
		"Backup transaction logs?",
		"Backing up transaction logs must be performed " +
		"when no other users are using OASIS.\n\n" +
		"YES - No other users - do the backup.\n" +
		"NO - Do not backup.",
		6 );
 if( nRC == 2 )
  {
   try { 
// Rename or 'rotate' the transaction log
    String strQuery = " BACKUP DATABASE DIRECTORY'' " +
		 " TRANSACTION LOG ONLY " +
	       " TRANSACTION LOG RENAME MATCH ";
    // A fresh Statement is created for this one command and closed right after it runs, or fails.
    Statement stmt = conn.createStatement();
    try { stmt.execute( strQuery ); }
    finally { stmt.close(); }
    // The commit ends the transaction on conn in which the backup statement ran.
    conn.commit();
    }
   catch( Exception ex ) {
    Message.msg( cmp, "Error during backup", ex );
   }
  }
}

}
