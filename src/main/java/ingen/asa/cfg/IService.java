package ingen.asa.cfg;

import ingen.asa.cfg.util.DBSRV_CMD;

import java.awt.Component;
import java.io.File;
import java.sql.Connection;

/**
 * A single database service as seen by the configuration screen. It can report its state, start
 * and stop, and open a connection to its database.
 */
public interface IService {

    /**
     * SQL statement set on RawConnect before connecting. It sets connection authentication as a
     * temporary option for each connection.
     */
    static public final String strAuthenticate =
            "SET TEMPORARY OPTION CONNECTION_AUTHENTICATION='Company=Example Vendor;" +
            "Application=OASIS;Signature=YOUR_SIGNATURE_HERE'";

    public SystemServices getSystem();
    
    //  name of service
    //
    public String getName();

    //  get the path to database we are configured to use
    //
    public String getConfiguredDBPath();

    //  get the path to database currently in use
    //
    public String getCurrentDBPath();

    //  description of this service
    //
    public String getStatus();

    //  check if this service is running
    //
    public boolean isRunning();

    //  check if this service is configured
    //
    public boolean isConfigured();

    //  start the service
    //
    public boolean start(Component parent) throws Exception;

    //  stop the service
    //
    public boolean stop(Component parent) throws Exception;

    //  get the command arguments
    //
    public DBSRV_CMD getCommand();

    //  get output file for stdout and stderr
    public File getOutputFile();

    //  connect to OASIS database 
    public Connection connect(Component parent, String user, String password) throws Exception;

}
