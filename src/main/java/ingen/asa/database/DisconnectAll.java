/*
 * Shows a caution prompt and, only when it returns 2, calls SQL.disconnectOtherUsers on the given
 * connection. Any SQLException from that call is shown in a message box owned by cmp.
 */
package ingen.asa.database;

import istad.sql.SQL;
import istad.swing.Message;
import istad.swing.Question;

import java.awt.Component;
import java.sql.SQLException;

/***************************************************************
 * Disconnects all other users from the database
 **************************************************************/
public class DisconnectAll
{

/**********************************************
 * Asks for confirmation, then disconnects other users
 *********************************************/
public static void activate( Component cmp, java.sql.Connection conn )
{
 // The prompt is given a null owner rather than cmp, so it is not attached to the caller's window.
 int nReturn = Question.question(null,
		"Disconnecting other users.",
		"CAUTION:\n" +
		"About to disconnect other users. YES - Disconnect.",
		6 );
 // Any other return value leaves the other sessions untouched.
 if( nReturn == 2 )
  {
   try { SQL.disconnectOtherUsers( conn ); }
   catch( SQLException ex ) {
    Message.msg( cmp, "Error disconnecting users.", ex );
   }
  }
}

}
