/*
 * Models one database server start command. Defaults (name OASIS, file oasis.db, port 2638) stay
 * in place for anything a parse does not set. parse reads a command line as seen in a process
 * list, using a small state machine over tokens split at spaces, parentheses and '='. parseHosted
 * reads one Hosted.txt line as NAME PATH PORT HOST. getCommandLine builds the other direction: a
 * dbsrv16 command for a given bin directory, whose output file is always derived from the database
 * path. Both parsers only overwrite fields, so parsing a second line into the same instance mixes
 * the two lines' values.
 */
package ingen.asa.cfg.util;

import istad.util.StringExtras;

import java.io.File;

// --------------------------------------------------------------------------------
// <bin>/dbsrv16 -n <dbname> -x tcpip(ServerPort=2638) -o <output file>
// <path>/OASIS.db
// --------------------------------------------------------------------------------
public class DBSRV_CMD {

	String strCommandPath = "dbsrv16";
	String strDBName = "OASIS";
	String strDBFilePath = "oasis.db";
	String strPort = "2638";
	/**
	 * Set only by -ec or setEncryptionType; null until then.
	 */
	String strEncryptionType;
	/**
	 * Set only when parse sees -o; getCommandLine does not read it.
	 */
	String strOutputFile;
	/**
	 * When non-null, getCommandLine uses this text instead of the -ec and -x options.
	 */
	String strOptionsForce = null;

	// --------------------------------------------------------------------------------
	public DBSRV_CMD() {
		// NOTHING.
	}

	/**
	 * Only the command path is taken from the file; all other fields keep their defaults.
	 */
	public DBSRV_CMD( File fileDBSRV ) {
		this.strCommandPath = fileDBSRV.getAbsolutePath();
	}

	public DBSRV_CMD(String strCommandLine) {
		parse(strCommandLine);
	}

	public void setOptionsForce( String strOptions ) {
		strOptionsForce = strOptions;
	}
	
	// --------------------------------------------------------------------------------
	public boolean parse(String strCommandLine) {

		// True only when -n is followed by a value, so a line without -n still fills fields but
		// reports false.
		boolean bWasCommand = false;

		int nState = 0;
		// For example, "dbsrv16 -n DEMO -x tcpip(ServerPort=2700) -o /d/demo.txt /d/demo.db" gives
		// the tokens dbsrv16, -n, DEMO, -x, tcpip, ServerPort, 2700, -o, /d/demo.txt, /d/demo.db.
		// It sets the name to DEMO, the port to 2700, the output to /d/demo.txt and the path to
		// /d/demo.db.
		for (String strToken : StringExtras.tokenize(strCommandLine, " ()=")) {

			switch (nState) {
			case 0: // first token, command to run.
				strCommandPath = strToken;
				nState++;
				break;
			// Options are matched exactly; any other token, including unknown options and their
			// values, is stored as the database path, so the last such token wins.
			case 1: // waiting for an option.
				if (strToken.equals("-n")) {
					nState = 100;
				} else if (strToken.equals("-ec")) {
					nState = 200;
				} else if (strToken.equals("-x")) {
					nState = 300;
				} else if (strToken.equals("-o")) {
					nState = 400;
				} else if (strToken.equals("&")) {
					// After "&" no case leaves state 10000, so every later token falls to the
					// default branch and is ignored.
					nState = 10000;
				} else {
					// has to be DB path.
					strDBFilePath = strToken;
				}
				break;

			case 100:
				strDBName = strToken;
				nState = 1;
				bWasCommand = true;
				break;
			case 200:
				strEncryptionType = strToken;
				nState = 1;
				break;
			case 300: // expecting -x tcpip
				// Anything other than tcpip(ServerPort=N) goes back to option scanning, and the
				// unexpected token is consumed here rather than read as a path.
				if (strToken.equals("tcpip")) {
					nState = 301;
				} else {
					// invalid.
					nState = 1;
				}
				break;
			case 301:
				if (strToken.equals("ServerPort")) {
					nState = 302;
				} else {
					// invalid.
					nState = 1;
				}
				break;
			case 302:
				strPort = strToken;
				nState = 1;
				break;

			case 400: // expecting <output file>
				strOutputFile = strToken;
				nState = 1;
				break;

			default:
				// ignoring other stuff.
				break;
			}
		}
		return bWasCommand;
	}

	// --------------------------------------------------------------------------------
	public boolean parseHosted(String strCommandLine) {

		// Fields are overwritten as tokens arrive, so a line with only two or three tokens still
		// changes name, path and port but returns false; tokens after the fourth are ignored.
		boolean bWasCommand = false;

		int nState = 0;
		for (String strToken : StringExtras.tokenize(strCommandLine, " ")) {
			switch (nState) {
			case 0: // first token, database name.
				strDBName = strToken;
				nState++;
				break;

			case 1: // second token, database path.
				strDBFilePath = strToken;
				nState++;
				break;

			case 2: // third token, port number.
				strPort = strToken;
				nState++;
				break;

			case 3: // last token, actually look like a command.
				bWasCommand = true;
				nState++;
				break;

			default:
				break;
			}
		}
		return bWasCommand;
	}

	// --------------------------------------------------------------------------------
	public String getCommandPath() {
		return strCommandPath;
	}

	// --------------------------------------------------------------------------------
	public void setCommandPath(String strCommandPath) {
		this.strCommandPath = strCommandPath;
	}

	// --------------------------------------------------------------------------------
	public String getDBFilePath() {
		return strDBFilePath;
	}

	// --------------------------------------------------------------------------------
	public void setDBFilePath(String strDBFilePath) {
		this.strDBFilePath = strDBFilePath;
	}

	// --------------------------------------------------------------------------------
	public String getEncryptionType() {
		return strEncryptionType;
	}

	// --------------------------------------------------------------------------------
	public void setEncryptionType(String strEncryptionType) {
		this.strEncryptionType = strEncryptionType;
	}

	// --------------------------------------------------------------------------------
	public String getPort() {
		return strPort;
	}

	// --------------------------------------------------------------------------------
	public void setPort(String strPort) {
		this.strPort = strPort;
	}

	// --------------------------------------------------------------------------------
	public void setDBName(String strDBName) {
		this.strDBName = strDBName;
	}

	// --------------------------------------------------------------------------------
	public String getDBName() {
		return strDBName;
	}

	// --------------------------------------------------------------------------------
	public String getCommandLine(File fileBIN) {

		// strCommandPath is not used here; the command is always dbsrv16 inside fileBIN.
		File fileDBSRV = new File(fileBIN, "dbsrv16");
		String strCommand = fileDBSRV.getAbsolutePath();
		strCommand += " -n " + strDBName;

		// Example with no forced options, name OASIS, port 2638 and path /d/oasis.db:
		// "<bin>/dbsrv16 -n OASIS -x tcpip(ServerPort=2638) -o /d/oasis.txt /d/oasis.db".
		if( this.strOptionsForce == null ) {
			
			if (!StringExtras.isBlankNULL(strEncryptionType)) {
				strCommand += " -ec " + strEncryptionType;
			}
	
			if (!StringExtras.isBlankNULL(strPort)) {
				strCommand += " -x tcpip(ServerPort=" + strPort + ")";
			}
		
		} else {
			// Forced options are inserted exactly as given, with a space on each side, and replace
			// both -ec and -x.
			strCommand += " " + strOptionsForce + " ";
		}

		// -o is the database path with ".db" replaced by ".txt"; Service.getOutputFile applies the
		// same rule when no -o was parsed.
		String strOF = StringExtras.replace(strDBFilePath, ".db", ".txt");
		strCommand += " -o " + strOF;

		strCommand += " " + strDBFilePath;

		return strCommand;
	}

	// --------------------------------------------------------------------------------
	public String getOutputFileName() {
		return strOutputFile;
	}

}
