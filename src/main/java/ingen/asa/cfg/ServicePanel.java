/*
 * A bordered Swing panel that shows one database service: its name, configured and current
 * database paths, and status, with blue clickable labels that act on it. The labels are filled
 * once from the service in the constructor. After acting, add/remove and start/stop call
 * cfg.refresh(), while connect and a double-click on the running path open further windows for the
 * same service. Each action re-reads the service's state when clicked instead of relying on the
 * label text, and any exception is shown in a message dialog.
 */
package ingen.asa.cfg;

import ingen.asa.cfg.util.ShowDBSrvOutput;

import istad.swing.Message;
import istad.swing.Question;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ServicePanel extends javax.swing.JPanel
	{
	/**
	 * Owner whose refresh() is called after a service is added, removed, started or stopped. It is
	 * also passed to the new-service and output dialogs.
	 */
	Configuration cfg;
	
	/**
	 * Service shown and acted on. It must be non-null, since the constructor reads it at once.
	 */
	IService	svc;
	
	/** Creates new form ServicePanel */
	public ServicePanel( Configuration _cfg, IService _svc )
		{
		// The labels must exist before the service values are copied into them.
		initComponents();
		
		cfg = _cfg;
		svc = _svc;
		
		lblConfiguredPath.setText( svc.getConfiguredDBPath() );
		lblRunningPath.setText( svc.getCurrentDBPath() );
		lblServiceName.setText( svc.getName() );
		lblStatus.setText( svc.getStatus() );
		
		// Link captions reflect the state at construction only; nothing in this panel updates them
		// afterwards.
		if (svc.isRunning() )
			lblStartStop.setText( "Stop" );
		else
			lblStartStop.setText( "Start" );
		
		if ( svc.isConfigured() )
			lblAddRemove.setText( "remove" );
		else
			lblAddRemove.setText( "add" );
		}
	
	void add_remove()
		{
		try {
			// The branch follows the live configured state, not the caption, so the action matches
			// the service even when the label is stale.
			if ( svc.isConfigured() ) {
				
				String strRC = Question.question( this, "Remove service??!!", "About to remove service. The database file will NOT be removed. However, the service will not automatically start the next time the server is rebooted.", "Cancel", "Remove" );
				// A dismissed dialog (null) or 'Cancel' leaves the service in place and skips the
				// refresh.
				if ( strRC != null && strRC.equals( "Remove" ) ) {
					svc.getSystem().removeService( this, svc.getName() );
					cfg.refresh();
				}
			}
			else {
				// Fire up the new service dialog ...
				CreateService_dialog.activate( cfg, svc.getSystem(), svc.getCommand() );
				// Refresh is called once activate returns, whatever the dialog's outcome.
				cfg.refresh();
			}
		}
		catch( Exception ex ) {
			Message.msg( this, "Error adding or removing service", ex );
		}
		}
	
	void start_stop()
		{
		try {
			// Only stopping asks for confirmation; a stopped service is started at once.
			if ( svc.isRunning() ) {
				
				String strRC = Question.question( this, "Stop service?", "Stopping the service will disconnect any users in the system.\n\nWARN EVERYONE NOW!", "Cancel", "SHUTDOWN" );
				if ( strRC != null && strRC.equals( "SHUTDOWN" ) ) {
					svc.stop( this );
				}
			}
			else {
				svc.start( this );
			}
			// Refresh runs on every path, including a cancelled stop.
			cfg.refresh();
		}
		catch( Exception ex ) {
			Message.msg( this, "Error starting or stopping service", ex );
		}
		}
	
	void connect()
		{
		try {
			// The service logs in on its running port, else its configured one, else 2638, so each
			// service is reached on its own port on this machine.
			Connection conn = svc.connect( this, "oasis", "PASSWORD_PLACEHOLDER" );
			// The open connection is handed to the database window and is not closed here.
			ingen.asa.database.Connection.activate( this, conn );
			
		}
		catch( Exception ex ) {
			Message.msg( this, "Error connecting to database.", ex );
		}
		}
	
	public void show_output_window()
		{
		// Passes the owning configuration, where ManualStart passes null.
		ShowDBSrvOutput.activate( cfg, svc );
		}
	
	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents()
		{
		jPanel1 = new JPanel();
		lblServiceName = new JLabel();
		jPanel2 = new JPanel();
		jPanel3 = new JPanel();
		lblConfiguredPath = new JLabel();
		lblAddRemove = new JLabel();
		jPanel4 = new JPanel();
		lblRunningPath = new JLabel();
		lblStartStop = new JLabel();
		jPanel5 = new JPanel();
		lblStatus = new JLabel();
		lblConnect = new JLabel();
		jPanel6 = new JPanel();
		jPanel7 = new JPanel();
		jPanel8 = new JPanel();
		jPanel10 = new JPanel();

		setBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)));
		setLayout(new BorderLayout());

		jPanel1.setLayout(new BorderLayout());

		lblServiceName.setFont(new Font("Lucida Grande", Font.BOLD, 14));
		lblServiceName.setText("Service Name");
		jPanel1.add(lblServiceName, BorderLayout.NORTH);

		jPanel2.setLayout(new BoxLayout  (jPanel2, BoxLayout.Y_AXIS));

		jPanel3.setLayout(new BorderLayout());

		lblConfiguredPath.setText("/configured/path/name");
		jPanel3.add(lblConfiguredPath, BorderLayout.CENTER);

		lblAddRemove.setForeground(new Color(0, 0, 255));
		lblAddRemove.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAddRemove.setText("  remove");
		lblAddRemove.setCursor(new Cursor(Cursor.HAND_CURSOR));
		lblAddRemove.setPreferredSize(new Dimension(80, 16));
			lblAddRemove.addMouseListener(new MouseAdapter(){public void mouseClicked(MouseEvent evt){
				add_remove_click(evt);
			}});
		jPanel3.add(lblAddRemove, BorderLayout.EAST);

		jPanel2.add(jPanel3);

		jPanel4.setLayout(new BorderLayout());

		lblRunningPath.setText("/running/path/name or (not running)");
			lblRunningPath.addMouseListener(new MouseAdapter(){public void mouseClicked(MouseEvent evt){
				running_click(evt);
			}});
		jPanel4.add(lblRunningPath, BorderLayout.CENTER);

		lblStartStop.setForeground(new Color(0, 0, 255));
		lblStartStop.setHorizontalAlignment(SwingConstants.RIGHT);
		lblStartStop.setText("  start/stop");
		lblStartStop.setCursor(new Cursor(Cursor.HAND_CURSOR));
		lblStartStop.setPreferredSize(new Dimension(80, 16));
			lblStartStop.addMouseListener(new MouseAdapter(){public void mouseClicked(MouseEvent evt){
				start_stop_click(evt);
			}});
		jPanel4.add(lblStartStop, BorderLayout.EAST);

		jPanel2.add(jPanel4);

		jPanel5.setLayout(new BorderLayout());

		lblStatus.setText("detailed status");
		jPanel5.add(lblStatus, BorderLayout.CENTER);

		lblConnect.setForeground(new Color(0, 0, 255));
		lblConnect.setHorizontalAlignment(SwingConstants.RIGHT);
		lblConnect.setText("  connect");
		lblConnect.setCursor(new Cursor(Cursor.HAND_CURSOR));
		lblConnect.setPreferredSize(new Dimension(80, 16));
			lblConnect.addMouseListener(new MouseAdapter(){public void mouseClicked(MouseEvent evt){
				connect_click(evt);
			}});
		jPanel5.add(lblConnect, BorderLayout.EAST);

		jPanel2.add(jPanel5);

		jPanel1.add(jPanel2, BorderLayout.CENTER);

		add(jPanel1, BorderLayout.CENTER);

		// The four empty panels only fill the border regions around the central content.
		add(jPanel6, BorderLayout.WEST);

		add(jPanel7, BorderLayout.EAST);

		add(jPanel8, BorderLayout.SOUTH);

		add(jPanel10, BorderLayout.NORTH);
		}

	private void add_remove_click(MouseEvent evt) {
		// Acts on the first click. A double-click delivers one event with count 1 and then one
		// with count 2, so the action still runs only once.
		if ( evt.getClickCount() == 1) {
			add_remove();
		}
	}

	private void start_stop_click(MouseEvent evt) {
		if ( evt.getClickCount() == 1) {
			start_stop();
		}
	}

	private void running_click(MouseEvent evt) {
		// Needs a double-click; single clicks on the path do nothing.
		if ( evt.getClickCount() == 2) {
			show_output_window();
		}
	}

	private void connect_click(MouseEvent evt) {
		if ( evt.getClickCount() == 1) {
			connect();
		}
	}

	private JPanel jPanel1;
	private JPanel jPanel10;
	private JPanel jPanel2;
	private JPanel jPanel3;
	private JPanel jPanel4;
	private JPanel jPanel5;
	private JPanel jPanel6;
	private JPanel jPanel7;
	private JPanel jPanel8;
	private JLabel lblAddRemove;
	private JLabel lblConfiguredPath;
	private JLabel lblConnect;
	private JLabel lblRunningPath;
	private JLabel lblServiceName;
	private JLabel lblStartStop;
	private JLabel lblStatus;
	
	}
