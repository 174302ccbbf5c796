/*
 * A stand-alone Swing window where an operator picks a database file, server name, cache size and
 * extra options, then starts or stops a database engine service under that name. Field values are
 * loaded from a ControlFile of preferences at construction and written back after a start attempt.
 * The service field links the steps: updateStatus and getService look up an existing service by
 * name, start replaces it with a new one and launches it, and stop acts on whichever one is held.
 * The bottom status label is refreshed after construction, start and stop, and whenever the server
 * name field loses focus.
 */
package ingen.asa.cfg;

import ingen.asa.cfg.util.DBSRV_CMD;
import ingen.asa.cfg.util.ShowDBSrvOutput;

import istad.io.ControlFile;
import istad.swing.GUI;
import istad.swing.Message;
import istad.util.Debug;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 *  Handles stand alone manual startup of an Adaptive Server Anywhere engine.
 */
public class ManualStart extends JFrame
{
	/**
	 * Preferences store. It stays null if getPreferences failed in the constructor, and then
	 * setPreferences writes nothing.
	 */
	ControlFile		cf;

	/**
	 * Service being acted on: the match found by getService, or the one created by start. It is
	 * null when no listed service matches the server name, and then stop only refreshes the
	 * status.
	 */
	IService		service;

    /**
     * Creates new form ManualStart
     */
    public ManualStart()
    {
        // Components are built first because getPreferences and updateStatus write into the text
        // fields and the status label.
        initComponents();

        GUI.centerWindowOnScreen( this );

	    try {
		    getPreferences();
		    updateStatus();
        } 
		catch( Exception ex ) 		{
			// Failures while loading preferences or reading status are only logged. The window
			// still opens with the defaults set in initComponents.
			Debug.log( ex );
        }
    }

	void updateStatus()
		throws Exception
		{
		// The label and the service are reset before the lookup. A name with no matching service
		// then shows the 'unknown' text and leaves service null, rather than keeping values from
		// an earlier name.
		lblServiceStatus.setText( "Service status unknown (or not started)" );
		service = null;
		getService();
		}	
	
	void getService()
		throws Exception
		{
		// The match ignores case and surrounding spaces: ' oasis ' typed in the field matches a
		// service named 'Oasis'. The first match wins.
		String	strS = tfServerName.getText().trim().toUpperCase();

		for ( IService svc : SystemServices.getInstance().getServices() ) {
			if ( strS.equals( svc.getName().toUpperCase() )) {
				service = svc;				
				lblServiceStatus.setText( svc.getStatus() );
				break;
			}
		}
		}
	
	void browse()
		{
		JFileChooser	jfc = new JFileChooser();
		
		jfc.setDialogType( JFileChooser.OPEN_DIALOG );
		jfc.setDialogTitle( "Select 'oasis.db' database ..." );
		
		File f = new File( tfFileName.getText() );
		// Preselects the path already typed, so the chooser opens on it.
		jfc.setSelectedFile( f );
		
		// The field changes only on approval; cancelling leaves the typed path as it was.
		if (jfc.showOpenDialog( this ) == JFileChooser.APPROVE_OPTION ) {
			f = jfc.getSelectedFile();
			if (f != null) {
				tfFileName.setText( f.getAbsolutePath() );
			}
		}
		}
	
	boolean start()
		{
		boolean		bStarted = false;
		
		try {
			// The server name is passed untrimmed here, unlike the trimmed, upper-cased comparison
			// in getService.
			service = SystemServices.getInstance().newService( tfServerName.getText() );
			// An already running service is left alone: no command is set and start returns false,
			// so the window stays open. Preferences are still saved.
			if ( !service.isRunning() ) {
				DBSRV_CMD cmd = service.getCommand();
				cmd.setDBFilePath(tfFileName.getText());			
				cmd.setDBName( tfServerName.getText() );
				// The cache size, when given, goes to the engine as its -c option before the
				// free-form options.
				String strCache = tfCacheSize.getText().trim();
				// Example: cache '2M' and options '-x tcpip' give '-c 2M -x tcpip'. A blank cache
				// gives just '-x tcpip'.
				cmd.setOptionsForce( ( strCache.length() > 0 ? "-c " + strCache + " " : "" ) + tfOptions.getText() );
				service.start( this );
				// When called from the Ok button this runs on the event thread, so the window does
				// not repaint during these two seconds before the status is re-read.
				Thread.sleep( 2000 );
				updateStatus();
				ShowDBSrvOutput.activate( null, service );
				bStarted = true;
			}
			// Reached only if nothing above threw, so a failed start leaves the saved preferences
			// unchanged.
			setPreferences();
		}
		catch( Exception ex ) {
			// On any failure the error is shown and false is returned, which keeps the window open
			// for another try.
			Message.msg( this, "Error starting service", ex );
		}
		return bStarted;
		}

	void getPreferences()
		throws IOException
		{
		// Values missing from the file fall back to the same defaults that initComponents puts in
		// the fields.
		cf = new ControlFile( "ManualStart.txt", true );

		tfCacheSize.setText( cf.get( "CacheSize", "2M" ));
		tfFileName.setText( cf.get( "FileName", "" ));
		tfOptions.setText( cf.get( "Options", "" ));
		tfServerName.setText( cf.get( "ServerName", "OASIS" ));
		}
	
	void setPreferences()
		throws IOException
		{
		if (cf != null) {
			// Texts are saved exactly as typed, including any surrounding spaces.
			cf.set( "CacheSize", tfCacheSize.getText() );
			cf.set( "FileName", tfFileName.getText() );
			cf.set( "Options", tfOptions.getText() );
			cf.set( "ServerName", tfServerName.getText() );
			
			cf.save();
		}
		}
	
	boolean stop()
		{
		boolean bStopped = false;
		
		try {
			if ( service != null ) {
				// Without a held service, only the status refresh runs.
				service.stop( this );
			}
			updateStatus();
		}
		catch( Exception ex ) {
			Message.msg( this, "Error stopping service", ex );
		}
		return bStopped;
		}
	
    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {

        jPanel1 = new JPanel();
        jPanel7 = new JPanel();
        jPanel8 = new JPanel();
        cmdOk = new JButton();
        jPanel9 = new JPanel();
        cmdCancel = new JButton();
        jPanel10 = new JPanel();
        jPanel11 = new JPanel();
        cmdStop = new JButton();
        jPanel2 = new JPanel();
        jPanel3 = new JPanel();
        jPanel4 = new JPanel();
        jLabel1 = new JLabel();
        tfFileName = new JTextField();
        cmdBrowse = new JButton();
        jPanel5 = new JPanel();
        jLabel2 = new JLabel();
        tfServerName = new JTextField();
        jLabel4 = new JLabel();
        tfCacheSize = new JTextField();
        jPanel6 = new JPanel();
        jLabel3 = new JLabel();
        tfOptions = new JTextField();
        jPanel12 = new JPanel();
        lblServiceStatus = new JLabel();

        // Closing with the title-bar button ends the application, whereas Ok and Cancel only
        // dispose this window.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Server Startup Options");
        setResizable(false);
        jPanel1.setLayout(new FlowLayout(FlowLayout.LEFT));

        jPanel7.setLayout(new GridLayout  (4, 1));

        jPanel8.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 2));

        cmdOk.setText("Ok");
        cmdOk.setPreferredSize(new Dimension(70, 23));
        cmdOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cmdOkActionPerformed(evt);
            }
        });

        jPanel8.add(cmdOk);

        jPanel7.add(jPanel8);

        jPanel9.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 2));

        cmdCancel.setText("Cancel");
        cmdCancel.setPreferredSize(new Dimension(70, 23));
        cmdCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cmdCancelActionPerformed(evt);
            }
        });

        jPanel9.add(cmdCancel);

        jPanel7.add(jPanel9);

        // Empty row that spaces the Stop button apart from Ok and Cancel in the four-row column.
        jPanel10.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 2));

        jPanel7.add(jPanel10);

        jPanel11.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 2));

        cmdStop.setText("Stop");
        cmdStop.setPreferredSize(new Dimension(70, 23));
        cmdStop.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cmdStopActionPerformed(evt);
            }
        });

        jPanel11.add(cmdStop);

        jPanel7.add(jPanel11);

        jPanel1.add(jPanel7);

        getContentPane().add(jPanel1, java.awt.BorderLayout.LINE_END);

        jPanel2.setLayout(new FlowLayout(FlowLayout.LEFT));

        jPanel3.setLayout(new GridLayout  (4, 0));

        jPanel4.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 2));

        jLabel1.setText("Database:  ");
        jLabel1.setPreferredSize(new Dimension(80, 14));
        jPanel4.add(jLabel1);

        tfFileName.setColumns(30);
        jPanel4.add(tfFileName);

        cmdBrowse.setText("Browse ...");
        cmdBrowse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cmdBrowseActionPerformed(evt);
            }
        });

        jPanel4.add(cmdBrowse);

        jPanel3.add(jPanel4);

        jPanel5.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 2));

        jLabel2.setText("Server Name:  ");
        jLabel2.setPreferredSize(new Dimension(80, 14));
        jPanel5.add(jLabel2);

        tfServerName.setColumns(8);
        tfServerName.setText("OASIS");
        // Re-running the lookup when the name field loses focus keeps the status label and the
        // held service in step with the typed name.
        tfServerName.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                server_lost_focus(evt);
            }
        });

        jPanel5.add(tfServerName);

        jLabel4.setText("    Cache Size:  ");
        jPanel5.add(jLabel4);

        tfCacheSize.setColumns(8);
        tfCacheSize.setText("2M");
        jPanel5.add(tfCacheSize);

        jPanel3.add(jPanel5);

        jPanel6.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 2));

        jLabel3.setText("Options:  ");
        jLabel3.setPreferredSize(new Dimension(80, 14));
        jPanel6.add(jLabel3);

        tfOptions.setColumns(40);
        jPanel6.add(tfOptions);

        jPanel3.add(jPanel6);

        jPanel12.setLayout(new FlowLayout(FlowLayout.LEFT));

        lblServiceStatus.setText("Service status unknown (or not started)");
        jPanel12.add(lblServiceStatus);

        jPanel3.add(jPanel12);

        jPanel2.add(jPanel3);

        getContentPane().add(jPanel2, java.awt.BorderLayout.CENTER);

        pack();
    }

	private void cmdCancelActionPerformed(ActionEvent evt) {
		dispose();
	}

	private void cmdBrowseActionPerformed(ActionEvent evt) {
		browse();
	}

	private void cmdOkActionPerformed(ActionEvent evt) {
		// Closes only when start actually launched a service.
		if ( start() )
			dispose();
	}

	private void cmdStopActionPerformed(ActionEvent evt) {
		if ( stop() )
			dispose();
	}

	private void server_lost_focus(FocusEvent evt) {
		try {
			updateStatus();
		}
		catch( Exception ex ) {
			// Unlike the constructor, which only logs, this method shows status errors to the
			// user.
			Message.msg( this, "Error updating service status", ex );
		}
	}

    /**
    * @param args the command line arguments
    */
    public static void main( String args[] )
    {
        // Builds and shows the window on the Swing event thread.
        EventQueue.invokeLater( new Runnable() {
            public void run()
            {
                new ManualStart().setVisible( true );
            }
        });
    }
    
    private JButton cmdBrowse;
    private JButton cmdCancel;
    private JButton cmdOk;
    private JButton cmdStop;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JPanel jPanel1;
    private JPanel jPanel10;
    private JPanel jPanel11;
    private JPanel jPanel12;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JPanel jPanel7;
    private JPanel jPanel8;
    private JPanel jPanel9;
    private JLabel lblServiceStatus;
    private JTextField tfCacheSize;
    private JTextField tfFileName;
    private JTextField tfOptions;
    private JTextField tfServerName;
    
}
