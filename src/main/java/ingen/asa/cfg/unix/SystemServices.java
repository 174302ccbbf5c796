/*
 * Runs the local database scripts and tools as external processes and keeps the list of hosted
 * databases in a text file. The constructor resolves two tool directories, CDB and SA16, either
 * next to the parent of the working directory or under lib in the user's home. getServices merges
 * two sources into one Service per database name: lines from cdb_ps that contain "dbsrv" mark
 * running servers, and entries in conf/Hosted.txt mark configured ones. createService and
 * removeService rewrite Hosted.txt by copying every line except the entries for the given name,
 * compared without case. The SA16 methods start their tools and return without waiting.
 */
package ingen.asa.cfg.unix;

import ingen.asa.cfg.IService;
import ingen.asa.cfg.util.DBSRV_CMD;

import istad.util.StringExtras;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Hashtable;

import norian.io.RWFile;
import norian.util.NString;

// --------------------------------------------------------------------------------

/**
 * Linux / Unix(BSD) specific implementations of System Services for ASA
 * databases.
 */
public class SystemServices extends ingen.asa.cfg.SystemServices {

	/**
	 * Directory holding the cdb_* scripts; getBIN returns it.
	 */
	File fileCDBbin;

	File fileCDBps;
	File fileCDBstart;
	File fileCDBstop;
	/**
	 * Hosted database list with one "NAME DIRECTORY PORT HOST" entry per line, the format
	 * createService writes; hasASATools only checks whether this file exists.
	 */
	File fileCDBhosted;

	File fileSA16bin;

	File fileSA16locate;
	File fileSA16valid;
	File fileSA16unload;

	static String strDEL = System.getProperty("file.separator");

	// --------------------------------------------------------------------------------
	public SystemServices() throws Exception {
		super();

		// QUERIES
		File filePGM = new File(System.getProperty("user.dir"));
		// Tool directories are looked for beside the working directory, under its parent; a
		// working directory of /opt/app/run gives /opt/app/CDB.
		File fileResources = filePGM.getParentFile();
		
		File fileHome = new File( System.getProperty("user.home"));
		File fileHomeLib = new File( fileHome, "lib");

		File fileCDB = new File(fileResources, "CDB");
		// Falls back to ~/lib/CDB when that directory is missing or when the parent folder is
		// named NBCVS; the fallback directory is not checked for existence.
		if( fileResources.getName().equals("NBCVS") || !fileCDB.isDirectory()) {
			fileCDB = new File(fileHomeLib, "CDB");
		}
		
		fileCDBbin = new File(fileCDB, "bin");
		File fileCDBconf = new File(fileCDB, "conf");

		fileCDBps = new File(fileCDBbin, "cdb_ps");
		fileCDBstart = new File(fileCDBbin, "cdb_start");
		fileCDBstop = new File(fileCDBbin, "cdb_stop");

		fileCDBhosted = new File(fileCDBconf, "Hosted.txt");

		// SA 16
		
		File fileSA16 = new File(fileResources, "SA16");
		// Same lookup rule as for CDB, using ~/lib/SA16 as the fallback.
		if( fileResources.getName().equals("NBCVS") || !fileSA16.isDirectory()) {
			fileSA16 = new File(fileHomeLib, "SA16");
		}
		
		fileSA16bin = new File(fileSA16, "bin");		
		fileSA16locate = new File(fileSA16bin, "dblocate");
		fileSA16unload = new File(fileSA16bin, "dbunload");
		fileSA16valid = new File(fileSA16bin, "dbvalid");
	}

	// --------------------------------------------------------------------------------
	public File getBIN() {
		return fileCDBbin;
	}

	// --------------------------------------------------------------------------------
	public Process startDB( String strName ) throws Exception {
		
		// With an argument array, the database name reaches cdb_start as exactly one argument.
		String[] strsCMD = new String[2];
		
		strsCMD[0] = fileCDBstart.getAbsolutePath();
		strsCMD[1] = strName;
		
		return Runtime.getRuntime().exec( strsCMD );
	}

	// --------------------------------------------------------------------------------
	public Process stopDB( String strName ) throws Exception {

		// Runtime.exec(String) splits this line on whitespace into the script path and the name;
		// the line is also echoed to standard output, and the process is returned without waiting.
		String strCMD = fileCDBstop.getAbsolutePath() + " " + strName;
		System.out.println( strCMD );
		return Runtime.getRuntime().exec(strCMD);
	}

	// --------------------------------------------------------------------------------
	public ArrayList<IService> getServices() throws Exception {

		// Keyed by exact database name, so a running process and a hosted entry with the same name
		// share one Service; running processes are read first, configured entries second.
		Hashtable<String, IService> m = new Hashtable<String, IService>();

		// ---------------------------------------------
		// First read all the RUNNING dbsrv processes.
		// ---------------------------------------------
		{

			// Reads cdb_ps standard output line by line until the stream ends.
			Process proc = Runtime.getRuntime().exec(
					fileCDBps.getAbsolutePath());
			DataInputStream dis = new DataInputStream(proc.getInputStream());

			for (String strLine = dis.readLine(); strLine != null; strLine = dis
					.readLine()) {

				// Only lines that mention "dbsrv" count, and the command is taken from that word
				// to the end of the line; "4711 user dbsrv16 -n OASIS ..." gives "dbsrv16 -n OASIS
				// ...".
				int nCMDLoc = strLine.indexOf("dbsrv");
				if (nCMDLoc >= 0) {
					String strCommand = strLine.substring(nCMDLoc, strLine
							.length());

					// A process line with no -n keeps the default name OASIS, so all such lines
					// land on the OASIS entry.
					DBSRV_CMD cmd = new DBSRV_CMD(strCommand);

					// look for an existing entry.
					Service svc = (Service) m.get(cmd.getDBName());
					if (svc == null) {
						svc = newService(cmd.getDBName());
						m.put(cmd.getDBName(), svc);
					}

					// set state for this service.
					String[] strs = StringExtras.tokenize(strLine, " ");
					// The first space-separated token of the whole line is stored as the PID.
					svc.setRunningCommand(cmd, strs[0]);
				}
			}
		} // end of ps parsing ...

		// ---------------------------------------------
		// Second read all the CONFIGURED dbsrv processes.
		// ---------------------------------------------
		if( fileCDBhosted.exists()) {
			
			BufferedReader br = new BufferedReader(new FileReader(fileCDBhosted));
			for (String strLine = br.readLine(); strLine != null; strLine = br
					.readLine()) {
	
				DBSRV_CMD cmd = new DBSRV_CMD();
				// Blank lines, lines starting with "#" and lines with fewer than four tokens are
				// skipped, because parseHosted only returns true once it reaches a fourth (host)
				// token.
				if (!NString.blank(strLine) && !strLine.startsWith("#")
						&& cmd.parseHosted(strLine)) {
	
					// look for an existing entry.
					Service svc = (Service) m.get(cmd.getDBName());
					if (svc == null) {
						svc = newService(cmd.getDBName());
						m.put(cmd.getDBName(), svc);
					}
					// If the name appears on more than one hosted line, the last line's command is
					// kept as the configured command.
					svc.setConfiguredCommand(cmd);
				}
			}
			br.close();
		} // end of hosted.txt parsing ...

		// ---------------------------------------------
		// Now turn it into a collection.
		// ---------------------------------------------
		ArrayList<IService> al = new ArrayList<IService>();
		// The result is ordered by sorted database name, not by scan order.
		for (String strKey : istad.util.Hashtable.getAndSortKeys(m)) {
			al.add( m.get(strKey));
		}

		return al;
	}

	// --------------------------------------------------------------------------------
	public Service newService( String strDBName ) {
		// Factory hook that the mac subclass overrides, so getServices builds that package's
		// Service objects.
		return new Service( this, strDBName );
	}

	// --------------------------------------------------------------------------------
	public boolean hasASATools() {
		// Checks only for Hosted.txt; the SA16 tools are not looked at.
		return this.fileCDBhosted.exists();
	}

	// --------------------------------------------------------------------------------
	public boolean createService(java.awt.Component cmp, DBSRV_CMD cmd)
			throws Exception {

		// Rebuilds the whole of Hosted.txt in memory: existing lines are kept except entries for
		// cmd's name, and the new entry is appended last, so re-creating a service moves it to the
		// end.
		StringBuffer sb = new StringBuffer();

		// ---------------------------------------
		// Copy all existing entries (except me).
		// ---------------------------------------

		if( fileCDBhosted.exists() ) {
			
			BufferedReader br = new BufferedReader(new FileReader(fileCDBhosted));
			for (String strLine = br.readLine(); strLine != null; strLine = br.readLine()) {
	
				DBSRV_CMD cmdT = new DBSRV_CMD();
				// Lines are matched as Hosted.txt entries (NAME DIRECTORY PORT HOST); other lines are
				// copied unchanged.
				if (cmdT.parseHosted(strLine)) { // if this is a command ...
					// if the DBName is not me, bring that entry over.
					if (cmd.getDBName().compareToIgnoreCase(cmdT.getDBName()) != 0)
					{
						// Entry for a different database, copied unchanged.
						sb.append(strLine);
						sb.append("\n");
					}
				} else { // keep any COMMENT lines, just in case ...
					// Lines that are not four-token entries, such as comments and blanks, are
					// copied unchanged.
					sb.append(strLine);
					sb.append("\n");
				}
			}
			br.close();
		}
		
		// For example, name OASIS, path /data/db/oasis.db and port 2638 append "OASIS /data/db
		// 2638 localhost". The parent directory, not the file, is stored, and parseHosted later
		// reads it back as the database path.
		if (cmd != null) {
			 sb.append(cmd.getDBName());
			 sb.append(" ");
 			 File fileDB = new File(cmd.getDBFilePath());
			 sb.append( fileDB.getParent());
			 sb.append(" ");
			 sb.append(cmd.getPort());
			 sb.append(" localhost\n");
		}

		// The rebuilt text replaces the file contents in one write.
		RWFile.writeString(fileCDBhosted, sb.toString());

		// Always true; failures surface as exceptions.
		return true;
	}

	// --------------------------------------------------------------------------------
	public boolean removeService(java.awt.Component cmp, String strDBName)
			throws Exception {

		// Same filtering as createService without appending an entry. Hosted.txt must already
		// exist, otherwise FileReader throws.
		StringBuffer sb = new StringBuffer();

		// ---------------------------------------
		// Copy all existing entries except me.
		// ---------------------------------------
		BufferedReader br = new BufferedReader(new FileReader(fileCDBhosted));
		for (String strLine = br.readLine(); strLine != null; strLine = br
				.readLine()) {

			DBSRV_CMD cmdT = new DBSRV_CMD();
			// Lines that parseHosted rejects (comments, blanks, fewer than four tokens) are kept
			// as they are.
			if (cmdT.parseHosted(strLine)) {
				// if the DBName is not me, bring that entry over.
				if (strDBName.compareToIgnoreCase(cmdT.getDBName()) != 0) {
					sb.append(strLine);
					sb.append("\n");
				}
			} else {
				sb.append(strLine);
				sb.append("\n");
			}
		}
		br.close();

		RWFile.writeString(fileCDBhosted, sb.toString());

		return true;
	}

	// ############################################################
	// # SA 16 UTILITIES
	// ############################################################

	// --------------------------------------------------------------------------------
	public Process locateDatabases() throws Exception {
		// Starts dblocate with no arguments and returns the running process at once.
		return Runtime.getRuntime().exec(fileSA16locate.getAbsolutePath());
	}

	// --------------------------------------------------------------------------------
	public Process validateDatabases(File fileIN) throws Exception {

		String[] strsCMD = new String[3];

		strsCMD[0] = this.fileSA16valid.getAbsolutePath();
		strsCMD[1] = "-c";
		// The semicolon-separated connection string holds the engine, the database file and login
		// fields; as a single array element it reaches dbvalid as one argument after -c.
		strsCMD[2] = "ENG=voasis;DBF=" + fileIN.getAbsolutePath()
				+ ";UID=oasis;PWD=oasis";

		return Runtime.getRuntime().exec(strsCMD);
	}

	// --------------------------------------------------------------------------------
	public Process rebuildDatabases(File fileOUT, File fileIN)
			throws Exception {

		// Runs dbunload with fileIN inside its connection string and fileOUT as the last argument;
		// each array element is one argument, so paths with spaces stay whole.
		String[] strs = new String[7];
		strs[0] = fileSA16unload.getAbsolutePath();
		strs[1] = "-c";
		strs[2] = "ENG=roasis;DBF=" + fileIN.getAbsolutePath()
				+ ";UID=oasis;PWD=oasis";
		strs[3] = "-ap";
		strs[4] = "4096";
		strs[5] = "-an";
		strs[6] = fileOUT.getAbsolutePath();

		return Runtime.getRuntime().exec(strs);
	}

}
