/*
 * Finds the database tool directory and launches command-line tools from it. The constructor fixes
 * the paths once: the tool directory is a folder named "bin" beside the working directory, and the
 * server and startup entries are resolved inside it. locateDatabases, validateDatabases and
 * rebuildDatabases each start a tool as a separate process and return it at once, without waiting.
 * The caller reads that process's output and waits for it to end. Service objects made by
 * newService keep a reference back to this object and take the tool directory from getBIN.
 */
package ingen.asa.cfg.windows;

import ingen.asa.cfg.IService;
import ingen.asa.cfg.util.DBSRV_CMD;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;

public class SystemServices extends ingen.asa.cfg.SystemServices
{
	static String strDEL = System.getProperty("file.separator");
	File fileBIN = null;
	File fileDBSRV = null;
	File fileStartDB = null;
	
	public SystemServices()
	throws Exception
	{
		// With the working directory /opt/app/pgm, the parent is /opt/app, so the tool directory
		// becomes /opt/app/bin.
		File filePGM = new File(System.getProperty("user.dir"));
		fileBIN = filePGM.getParentFile();
		fileBIN = new File(fileBIN, "bin");
		fileDBSRV = new File(fileBIN, "dbsrv11");
		fileStartDB = new File(fileBIN, "start_db");
	}
	
	/** see ingen.asa.cfg.SystemServices#startDB(String strName)
	 */
	public Process startDB(String strName)
	throws Exception
	{
		return null;
	}

	/** see ingen.asa.cfg.SystemServices#stopDB(String strName)
	 */
	public Process stopDB(String strName)
	throws Exception
	{
		return null;
	}
	
	/** see ingen.asa.cfg.SystemServices#getBIN()
	 */
	public File getBIN()
	{
		return fileBIN;
	}
	
	/** see ingen.asa.cfg.SystemServices#getServices()
	 */
	public ArrayList<IService> getServices() throws Exception
	{
		return null;
	}
	
	public Service newService(String strDBName)
	{
		return new Service(this, strDBName);
	}

	public boolean hasASATools() 
	{
		// Only the exact name dbsrv11 is checked inside the tool directory; no other file name is
		// tried.
		return fileDBSRV.exists();
	}

	/**
	 * @see ingen.asa.cfg.SystemServices#createService(Component cmp, DBSRV_CMD cmd)
	 */
	public boolean createService(Component cmp, DBSRV_CMD cmd)
	throws Exception
	{
		return false;
	}

	/*
	 * @see ingen.asa.cfg.SystemServices#removeService(Component cmp, String strDBName)
	 */
	public boolean removeService(Component cmp, String strDBName)
	throws Exception
	{
		return false;
	}
	
	public Process locateDatabases() throws Exception
	{
		File fileCMD = new File(fileBIN, "dblocate");
		// The tool is given by its absolute path, so the result does not depend on the search
		// path.
		return Runtime.getRuntime().exec(fileCMD.getAbsolutePath());
	}
	
	public Process validateDatabases(File fileIn) throws Exception
	{
		File fileCMD = new File(fileBIN, "dbvalid");
		// The input database file goes into the DBF parameter of the connection string, together
		// with the fixed user and password.
		String strCMD = fileCMD.getAbsolutePath() +
			" -c \"DBF=" + fileIn.getAbsolutePath() + ";UID=oasis;PWD=<DB_PASSWORD>\"";
		return Runtime.getRuntime().exec(strCMD);
	}
	
	public Process rebuildDatabases(File fileOut, File fileIn) throws Exception
	{
		File fileCMD = new File(fileBIN, "dbunload");
		// fileIn is the database that is read; fileOut is passed after the unload options as the
		// file the tool writes.
		String strCMD = fileCMD.getAbsolutePath() +
			" -c \"DBF=" + fileIn.getAbsolutePath() + ";UID=oasis;PWD=<DB_PASSWORD>\" " +
			" -ap 4096 -an \"" + fileOut.getAbsolutePath() + "\"";
		return Runtime.getRuntime().exec(strCMD);
	}
}
