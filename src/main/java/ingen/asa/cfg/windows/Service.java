package ingen.asa.cfg.windows;

import ingen.asa.cfg.IService;
import ingen.asa.cfg.util.DBSRV_CMD;

import istad.sql.RawConnect;
import istad.swing.Message;
import istad.util.StringExtras;

import java.awt.Component;
import java.io.File;
import java.sql.Connection;

/**
 * this class assumes its used on the local machine, and thus connections are hard coded to localhost
 */
public class Service implements IService
{
	/**
	 * This holds the owning system, which provides the bin directory used to build the start
	 * command.
	 */
	SystemServices loc;
	String strDBName;
	DBSRV_CMD cmdRunning;
	DBSRV_CMD cmdConfigured;
	/**
	 * This is meaningful only while the running command is set.
	 */
	String strPID;
	
	public ingen.asa.cfg.SystemServices getSystem()
	{
		return loc;
	}

	public Service(SystemServices loc, String strDBName)
	{
		this.loc = loc;
		this.strDBName = strDBName;
	}
	
	/**
	 * The configured command wins over the running one. When neither is set, a fresh default
	 * command is returned and is never null.
	 */
	public DBSRV_CMD getCommand()
	{
		if ( cmdConfigured != null )
			return cmdConfigured;
		else if ( cmdRunning != null )
			return cmdRunning;
		else
			return new DBSRV_CMD();
	}
	
	public void setConfiguredCommand(DBSRV_CMD cmd)
	{
		this.cmdConfigured = cmd;
	}
	
	public void setRunningCommand(DBSRV_CMD cmd, String strPID)
	{
		this.cmdRunning = cmd;
		this.strPID = strPID;
	}

	public String getName()
	{
		return strDBName;
	}
	
	public String getConfiguredDBPath()
	{
		if ( cmdConfigured != null )
			return cmdConfigured.getDBFilePath();
		else
			return "(not configured)";
	}
	
	public String getCurrentDBPath()
	{
		if ( cmdRunning != null )
			return cmdRunning.getDBFilePath();
		else
			return "(not running)";
	}
	
	public String getStatus()
	{
		String strStatus = null;
		if ( cmdConfigured != null )
			strStatus = "Configured";
		else
			strStatus = "Not Configured";
		if ( cmdRunning != null )
			strStatus += ", Running PID=" + strPID;
		else
			strStatus += ", not running";
		return strStatus;
	}
	
	public boolean isRunning()
	{
		return cmdRunning != null;
	}
	
	public boolean isConfigured()
	{
		return cmdConfigured != null;
	}

	/**
	 * This returns null when the service is neither running with an -o file nor configured.
	 */
	public File getOutputFile()
	{
		File file = null;
		// A running command without an -o file falls back to the configured one.
		if ( this.cmdRunning != null && cmdRunning.getOutputFileName() != null )
		{
			file = new File(cmdRunning.getOutputFileName());
		}
		else if ( cmdConfigured != null )
		{
			String strFile = cmdConfigured.getOutputFileName();
			if ( StringExtras.isBlankNULL(strFile) )
				strFile = StringExtras.replace(cmdConfigured.getDBFilePath(), ".db", ".txt");
			file = new File(strFile);
		}
		return file;
	}
	
	public boolean start(Component cmp)
	throws Exception
	{
		if ( this.isRunning() == false )
		{
			String strCommand = getCommand().getCommandLine(this.getSystem().getBIN());
			System.out.println(strCommand);
			// The launch does not wait; its console output is discarded, so a full pipe never
			// blocks the server, and its exit code is ignored. isRunning stays false until
			// setRunningCommand is called again.
			new ProcessBuilder(strCommand.trim().split("\\s+")).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			Message.msg(cmp, "Database startup requested.", "The database may not immediately become available. Use refresh to see if the process is running.");
			return true;
		}
		return false;
	}
	
	public boolean stop(Component cmp)
	throws Exception
	{
		if ( this.isRunning() == true )
		{
			// This ends the process of the stored PID and does not clear the running state.
			ProcessHandle.of(Long.parseLong(strPID)).ifPresent(ProcessHandle::destroy);
			Message.msg(cmp, "Database shutdown requested.", "The database may not shutdown immediately. Use 'refresh' to see the database status.");
			return true;
		}
		return false;
	}
	
	public Connection connect(Component cmp, String strUser, String strPassword)
	throws Exception
	{
		String strPort = null;
		if ( this.cmdRunning != null )
			strPort = this.cmdRunning.getPort();
		else if ( this.cmdConfigured != null )
			strPort = this.cmdConfigured.getPort();
		// 2638 is used when neither command gives a port.
		if ( StringExtras.isBlankNULL(strPort) )
			strPort = "2638";
		return RawConnect.tryLogin("Sybase",
				"localhost",
				strPort,
				strUser,
				strPassword, null);
	}
	
}
