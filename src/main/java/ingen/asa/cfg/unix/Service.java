/*
 * Holds the state of one named database as two optional parsed server commands and a process id:
 * the command read from the hosted configuration and the command seen in a running process. The
 * owning SystemServices fills these through setConfiguredCommand and setRunningCommand while it
 * scans. Status, path and output-file queries are then answered from whichever command is present.
 * Start and stop pass the database name to the owner and show a message. connect logs in on
 * localhost using the running port first, then the configured port, then 2638.
 */
package ingen.asa.cfg.unix;

import ingen.asa.cfg.IService;
import ingen.asa.cfg.util.DBSRV_CMD;

import istad.sql.RawConnect;
import istad.swing.Message;
import istad.util.StringExtras;

import java.awt.Component;
import java.io.File;
import java.sql.Connection;

public class Service implements IService {

	/**
	 * Owner that discovered this service; start and stop go through it by database name.
	 */
	SystemServices loc;
	String strDBName;
	DBSRV_CMD cmdRunning;
	DBSRV_CMD cmdConfigured;

	/**
	 * Process id taken from the first token of the process-list line; it is only meaningful while
	 * cmdRunning is set.
	 */
	String strPID;

	// --------------------------------------------------------------------------------
	public ingen.asa.cfg.SystemServices getSystem() {
		return loc;
	}

	// --------------------------------------------------------------------------------
	public Service(SystemServices loc, String strDBName) {
		this.loc = loc;
		this.strDBName = strDBName;
	}

	// --------------------------------------------------------------------------------
	public DBSRV_CMD getCommand() {
		
		// The configured command is returned before the running one. When neither exists, a
		// default command is created and stored as the configured one, so after this call
		// isConfigured() returns true and getStatus reports "Configured".
		if( cmdConfigured != null) {
			return cmdConfigured;
		} else if( cmdRunning != null ) {
			return cmdRunning;
		} else {
			// !!!! NEW COMMAND.
			cmdConfigured = new DBSRV_CMD();
			return cmdConfigured;
		}
	}

	public void setConfiguredCommand( DBSRV_CMD cmd ) {
		this.cmdConfigured = cmd;
	}

	/**
	 * Called once for each matching process line, so a later line for the same name replaces the
	 * earlier command and PID.
	 */
	public void setRunningCommand( DBSRV_CMD cmd, String strPID ) {
		this.cmdRunning = cmd;
		this.strPID = strPID;
	}

	// --------------------------------------------------------------------------------
	public String getName() {
		return strDBName;
	}

	// --------------------------------------------------------------------------------
	public String getConfiguredDBPath() {
		if (cmdConfigured != null) {
			return cmdConfigured.getDBFilePath();
		} else {
			// Returns display text instead of null when no configured command exists.
			return "(not configured)";
		}
	}

	// --------------------------------------------------------------------------------
	public String getCurrentDBPath() {
		if (cmdRunning != null) {
			return cmdRunning.getDBFilePath();
		} else {
			return "(not running)";
		}
	}

	// --------------------------------------------------------------------------------
	public String getStatus() {

		String strStatus;

		// Built from two independent parts. For example, configured and running as PID 1234 gives
		// "Configured, Running PID=1234", and having neither gives "Not Configured, not running".
		if (cmdConfigured != null) {
			strStatus = "Configured";
		} else {
			strStatus = "Not Configured";
		}

		if (cmdRunning != null) {
			strStatus += ", Running PID=" + strPID;
		} else {
			strStatus += ", not running";
		}

		return strStatus;
	}

	// --------------------------------------------------------------------------------
	public boolean isRunning() {
		return cmdRunning != null;
	}

	// --------------------------------------------------------------------------------
	public boolean isConfigured() {
		return cmdConfigured != null;
	}

	// --------------------------------------------------------------------------------
	public java.io.File getOutputFile() {

		File file = null;

		// A running server reports its real -o file; otherwise, or when it was started without
		// one, the path is derived from the configuration.
		if (cmdRunning != null && cmdRunning.getOutputFileName() != null) {
			file = new File(cmdRunning.getOutputFileName());

		} else if (cmdConfigured != null) {

			String strFile = cmdConfigured.getOutputFileName();
			// With a blank or null -o value, ".db" in the configured path is replaced by ".txt",
			// so /data/oasis.db becomes /data/oasis.txt; this is the same rule
			// DBSRV_CMD.getCommandLine uses to build -o.
			if (StringExtras.isBlankNULL(strFile)) {
				strFile = StringExtras.replace(cmdConfigured.getDBFilePath(),
						".db", ".txt");
			}
			file = new File(strFile);
		}

		// Null when the service has neither a running nor a configured command.
		return file;
	}

	// --------------------------------------------------------------------------------
	public boolean start(java.awt.Component cmp) throws Exception {

		// Only asks the owner to start when no process was seen at the last scan. The returned
		// boolean tells whether a request was made, not whether the server came up, and the
		// started process is not waited on.
		if (!isRunning()) {
			loc.startDB(strDBName);
			Message.msg(
							cmp,
							"Database startup requested.",
							"The database may not immediately become available. Use refresh to see if the process is running.");
			return true;
		}
		return false;
	}

	// --------------------------------------------------------------------------------
	public boolean stop(java.awt.Component cmp) throws Exception {

		// Only asks the owner to stop when a process was seen at the last scan; true means the
		// request was sent.
		if (isRunning()) {
			loc.stopDB(strDBName);
			Message.msg(
							cmp,
							"Database shutdown requested.",
							"The database may not shutdown immediately. Use 'refresh' to see the database status.");
			return true;
		}
		return false;
	}

	// --------------------------------------------------------------------------------
	public Connection connect(java.awt.Component cmp, String strUser,
			String strPassword) throws Exception {

		String strPort = null;

		// prefer the 'running' port.
		if (cmdRunning != null) {
			strPort = cmdRunning.getPort();
		} else if (cmdConfigured != null) {
			strPort = cmdConfigured.getPort();
		}
		
		if( StringExtras.isBlankNULL(strPort)) {
			strPort = "2638"; // just go with default if I do not have one.
		}

		// login to the database.
		return RawConnect.tryLogin("Sybase", "localhost", strPort, strUser,
				strPassword, null);
	}

}
