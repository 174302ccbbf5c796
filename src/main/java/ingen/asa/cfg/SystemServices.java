/*
 * Abstract access to the host's database services and engine tools, through one lazily created,
 * shared mac implementation. The service-list methods here are defaults returning null or false.
 * The bin directory and the process-launching operations for starting, stopping, locating,
 * validating and rebuilding databases must come from the subclass.
 */
package ingen.asa.cfg;

import ingen.asa.cfg.util.DBSRV_CMD;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;

public abstract class SystemServices
	{
	static SystemServices fact = null;
	public static SystemServices getInstance()
		throws Exception
		{
		// The first call builds the instance; later calls return the cached one.
		if (fact == null) {
			fact = new ingen.asa.cfg.mac.SystemServices();
		}
		return fact;
		}
	
	public ArrayList<IService> getServices()
		throws Exception
		{
		// Base default returns null, not an empty list.
		return null;
		}
	
	public boolean hasASATools()
		{
		return false;
		}
	
	public IService newService( String strDBName )
		{
		return null;
		}
	
	public boolean createService( Component cmp, DBSRV_CMD cmd )
		throws Exception
		{
		return false;
		}
	
	public boolean removeService( Component cmp, String strDBName )
		throws Exception
		{
		return false;
		}
	
	public abstract File getBIN();
	
	public abstract Process startDB( String dbName )
		throws Exception;
	
	public abstract Process stopDB( String dbName )
		throws Exception;
	
	public abstract Process locateDatabases()
		throws Exception;
	
	public abstract Process validateDatabases( File dbFile )
		throws Exception;
	
	public abstract Process rebuildDatabases( File dbFile, File setupFile )
		throws Exception;
	}
