/*
 * Opens an administration dialog on a local database and shows the licensee, the database id and
 * the backup schedule, all read by SQL. Both activate methods need a parent dialog or frame. One
 * logs in itself and the other takes over a connection it is given. Either way the dialog is shown
 * only if a connection is still held afterwards. Before anything is queried, every connection runs
 * a temporary authentication option. The menu items hand the same connection to other tools. When
 * the window is disposed, the connection is closed.
 */
package ingen.asa.database;

import istad.sql.RawConnect;
import istad.sql.SQL;
import istad.swing.GUI;
import istad.swing.Message;
import istad.util.Debug;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

/**
 * super user for a database
 */
public class Connection
    extends    JDialog
{
	/**
	 * setASAAuthenticate runs this on each connection before refresh queries it. It is a temporary
	 * option, so it applies to that connection only.
	 */
	static final String strAuthenticate =
		"SET TEMPORARY OPTION CONNECTION_AUTHENTICATION='" +
		"Company=Example Corp;" +
		"Application=OASIS;" +
		"Signature=<OEM_SIGNATURE>" +
		"'";

	/*
	 * CLEANLY LAUNCHES THIS UTILITY
	 */
	static public void activate(Component cmp, String strDSN)
	{
		Connection dlg = null;
		// When cmp has no enclosing dialog or frame, dlg stays null and nothing is opened or
		// reported.
		if ( GUI.locateJDialog(cmp) != null )
			dlg = new Connection(GUI.locateJDialog(cmp));
		else if ( GUI.locateJFrame(cmp) != null )
			dlg = new Connection(GUI.locateJFrame(cmp));
		if ( dlg != null )
		{
			dlg.setValues(strDSN);
			// setValues(String) handles its own failures and leaves conn null, so the dialog is
			// shown only after a login whose authentication and refresh both succeeded.
			if ( dlg.conn != null )
			{
				dlg.pack();
				dlg.setSize(400, 300);
				GUI.centerWindowOnWindow(dlg, cmp);
				dlg.setVisible(true);
			}
		}
	}

	/*
	 * CLEANLY LAUNCHES THIS UTILITY
	 */
	static public void activate(Component cmp, java.sql.Connection conn)
	{
		Connection dlg = null;
		// The same parent lookup as the DSN variant applies: with no dialog or frame around cmp,
		// the given connection is neither used nor closed here.
		if ( GUI.locateJDialog(cmp) != null )
			dlg = new Connection(GUI.locateJDialog(cmp));
		else if ( GUI.locateJFrame(cmp) != null )
			dlg = new Connection(GUI.locateJFrame(cmp));
		if ( dlg != null )
		{
			try
			{
				// This throws if the authentication statement or a refresh query fails; conn is
				// already set by then.
				dlg.setValues(conn);
				if ( dlg.conn != null )
				{
					dlg.pack();
					dlg.setSize(400, 300);
					GUI.centerWindowOnWindow(dlg, cmp);
					dlg.setVisible(true);
				}
			}
			catch (Exception ex)
			{
				Message.msg(cmp, "Error connecting to database", ex);
				// Disposing the dialog closes the connection it took over.
				dlg.dispose();
			}
		}
	}

	/**
	 * Used only in the window title; the login in setValues does not read it.
	 */
	String strDSN;
	/**
	 * The one connection that this dialog, its refresh and every tool opened from the menu all
	 * use; it is null until a login succeeds.
	 */
	java.sql.Connection conn;
	
	void setValues(String strDSN)
	{
		this.strDSN = strDSN;
		setTitle("DSN: "+strDSN);
		// A login is attempted only while no connection is held, so a second call keeps the
		// existing connection.
		if ( this.conn == null )
		{
			try 
			{
				// Host, port 2638 and user are fixed, whatever the DSN says.
				conn = RawConnect.tryLogin("Sybase",
						"localhost",
						"2638",
						"oasis",
						"<DB_PASSWORD>", null);
				// An exception from authentication or refresh lands in the same catch as a failed
				// login, so the second driver kind is tried in that case too.
				setValues(conn);
			}
			catch (Exception ex) 
			{
				// If that fails, the "Ask" driver kind is tried with the same host, port and user,
				// once a first connection that failed after its login is closed.
				closeConnection();
				try 
				{
					conn = RawConnect.tryLogin("Ask",
							"localhost",
							"2638",
							"oasis",
							"<DB_PASSWORD>", null);
					setValues(conn);
				}
				catch (Exception ex2) {closeConnection(); Message.msg(this, "Error connecting to database", ex2);}
			}
		}
	}
	
	/**
	 * Closes the connection, if there is one, and forgets it: when the window closes, and after a
	 * failed login, so the dialog is not shown on it.
	 */
	void closeConnection()
	{
		// A failure on close is logged rather than thrown. conn is cleared either way, so callers
		// can test it for null afterwards.
		if ( conn != null )
			try
			{
				conn.close();
			}
			catch (Exception ex)
			{
				Debug.log(ex);
			}
		conn = null;
	}
	
	void setValues(java.sql.Connection conn)
	throws SQLException
	{
		// Stored before authenticating, so closeConnection can still close it if authentication or
		// refresh throws.
		this.conn = conn;
		setASAAuthenticate(conn);
		refresh();
	}
	
	void setASAAuthenticate(java.sql.Connection conn)
	throws SQLException
	{
		Statement stmt = conn.createStatement();
		stmt.execute(strAuthenticate);
		stmt.close();
		System.out.println("OEM Authenticated");
	}
	
	void refresh()
	throws SQLException
	{
		// The database id and the licensee come from the same single-row software table. The title
		// is rebuilt with the id, so it replaces the plain DSN title set earlier.
		String strDBID = SQL.getString(this.conn, "SELECT DatabaseID FROM CHSC_SOFTWARE");
		setTitle("DSN: "+strDSN+"  DBID: "+strDBID);
		lblDBID.setText(strDBID);
		
		String strLicensedTo = SQL.getString(conn, "SELECT LIC_TO FROM CHSC_SOFTWARE");
		lblLicensedTo.setText(strLicensedTo);

		// Reads the start time of the schedule named daily_backup. A null result shows the
		// placeholder text instead.
		String strTime = SQL.getString(conn, "SELECT start_time FROM SYSSCHEDULE WHERE sched_name = 'daily_backup'");
		if ( strTime == null ) strTime = "No backup scehduled";
		lblBackup.setText(strTime);

		// Shows the action text of the DailyBackup event in the read-only area, or the placeholder
		// text when the result is null.
		String strSource = SQL.getString(conn, "SELECT action FROM SYSEVENT WHERE event_name = 'DailyBackup'");
		if ( strSource == null ) strSource = "No backup scehduled";
		taBackup.setText(strSource);
	}
	
    /** Creates new form Connection */
    public Connection(javax.swing.JDialog parent)
    {
        super(parent);
        initComponents();
        // initComponents creates mbar, so it must run first; otherwise the menu bar set here would
        // be null.
        setJMenuBar(mbar);
    }
    
    
    /** Creates new form Connection */
    public Connection(javax.swing.JFrame parent)
    {
        super(parent);
        initComponents();
        setJMenuBar(mbar);
    }
    
    
    
    
    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        mbar = new JMenuBar();
        jMenu1 = new JMenu();
        miSetBackup = new JMenuItem();
        miRunSQL = new JMenuItem();
        miRunQuery = new JMenuItem();
        miShowLocks = new JMenuItem();
        miDisconnectAll = new JMenuItem();
        miRotateLog = new JMenuItem();
        jSeparator1 = new JSeparator();
        miClose = new JMenuItem();
        jMenu2 = new JMenu();
        jPanel1 = new JPanel();
        jPanel3 = new JPanel();
        jLabel1 = new JLabel();
        lblLicensedTo = new JLabel();
        jPanel4 = new JPanel();
        jLabel2 = new JLabel();
        lblDBID = new JLabel();
        jPanel5 = new JPanel();
        jLabel3 = new JLabel();
        lblBackup = new JLabel();
        jScrollPane1 = new JScrollPane();
        taBackup = new JTextArea();
        jPanel2 = new JPanel();
        cancelButton = new JButton();

        jMenu1.setText("File");
        miSetBackup.setText("Set Backup");
        miSetBackup.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                miSetBackupActionPerformed(evt);
            }
        });

        jMenu1.add(miSetBackup);

        miRunSQL.setText("Run SQL");
        miRunSQL.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                miRunSQLActionPerformed(evt);
            }
        });

        jMenu1.add(miRunSQL);

        miRunQuery.setText("Run Query");
        miRunQuery.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                miRunQueryActionPerformed(evt);
            }
        });

        jMenu1.add(miRunQuery);

        miShowLocks.setText("Show Locks");
        miShowLocks.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
            	showLocks(evt);
            }
        });
        jMenu1.add(miShowLocks);

        miDisconnectAll.setText("Disconnect All");
        miDisconnectAll.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                miDisconnectAllActionPerformed(evt);
            }
        });

        jMenu1.add(miDisconnectAll);

        miRotateLog.setText("Rotate Log");
        miRotateLog.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                miRotateLogActionPerformed(evt);
            }
        });

        jMenu1.add(miRotateLog);

        jMenu1.add(jSeparator1);

        // Ctrl+W goes through the same path as the Close item.
        miClose.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, KeyEvent.CTRL_MASK));
        miClose.setText("Close");
        miClose.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                miCloseActionPerformed(evt);
            }
        });

        jMenu1.add(miClose);

        mbar.add(jMenu1);

        jMenu2.setText("Edit");
        mbar.add(jMenu2);

        // Disposing the window fires windowClosed, and that closes the connection. Close, the
        // Close menu item, Ctrl+W and the close box all reach dispose, so each of them releases
        // the connection.
        addWindowListener(new java.awt.event.WindowAdapter()
        {
            public void windowClosing(java.awt.event.WindowEvent evt)
            {
                closeDialog(evt);
            }
            public void windowClosed(java.awt.event.WindowEvent evt)
            {
                formWindowClosed(evt);
            }
        });

        // Holds the fields that refresh fills in. The panel sits at the top, and the button row
        // sits at the bottom.
        jPanel1.setBorder(BorderFactory.createTitledBorder("REQUIRED!"));
        jPanel1.setLayout(new BoxLayout(jPanel1, BoxLayout.Y_AXIS));

        jPanel3.setLayout(new FlowLayout(FlowLayout.LEFT));

        jLabel1.setText("Licensed To: ");
        jPanel3.add(jLabel1);

        lblLicensedTo.setText("...");
        jPanel3.add(lblLicensedTo);

        jPanel1.add(jPanel3);

        jPanel4.setLayout(new FlowLayout(FlowLayout.LEFT));

        jLabel2.setText("DBID:");
        jPanel4.add(jLabel2);

        lblDBID.setText("...");
        jPanel4.add(lblDBID);

        jPanel1.add(jPanel4);

        jPanel5.setLayout(new FlowLayout(FlowLayout.LEFT));

        jLabel3.setText("Backup:");
        jPanel5.add(jLabel3);

        lblBackup.setText("...");
        jPanel5.add(lblBackup);

        jPanel1.add(jPanel5);

        taBackup.setColumns(20);
        taBackup.setEditable(false);
        taBackup.setFont(new Font("Monospaced", Font.PLAIN, 10));
        taBackup.setRows(5);
        jScrollPane1.setViewportView(taBackup);

        jPanel1.add(jScrollPane1);

        getContentPane().add(jPanel1, BorderLayout.PAGE_START);

        jPanel2.setLayout(new FlowLayout(FlowLayout.LEFT));

        cancelButton.setText("Close");
        cancelButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                cancelButtonActionPerformed(evt);
            }
        });

        jPanel2.add(cancelButton);

        getContentPane().add(jPanel2, BorderLayout.PAGE_END);

        pack();
    }//GEN-END:initComponents

    /** Closes the dialog */
    private void cancelButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_cancelButtonActionPerformed
    {//GEN-HEADEREND:event_cancelButtonActionPerformed
        // dispose triggers formWindowClosed, and that closes the connection.
        dispose();
    }//GEN-LAST:event_cancelButtonActionPerformed
    
    /** Closes the dialog */
    private void closeDialog(WindowEvent evt)//GEN-FIRST:event_closeDialog
    {//GEN-HEADEREND:event_closeDialog
        // Disposing here, rather than only hiding the window, makes windowClosed fire, so the
        // connection is released.
        dispose();
    }//GEN-LAST:event_closeDialog

    private void formWindowClosed(WindowEvent evt)//GEN-FIRST:event_formWindowClosed
    {//GEN-HEADEREND:event_formWindowClosed
        // Runs after every dispose, so no closed dialog keeps its connection open.
        closeConnection();
    }//GEN-LAST:event_formWindowClosed

    private void miCloseActionPerformed(ActionEvent evt)//GEN-FIRST:event_miCloseActionPerformed
    {//GEN-HEADEREND:event_miCloseActionPerformed
        dispose();
    }//GEN-LAST:event_miCloseActionPerformed

    private void miRotateLogActionPerformed(ActionEvent evt)//GEN-FIRST:event_miRotateLogActionPerformed
    {//GEN-HEADEREND:event_miRotateLogActionPerformed
        // This and the other menu tools receive this dialog's connection. They stay usable only
        // while the dialog has not been disposed.
        RotateLog.activate(this, conn);
    }//GEN-LAST:event_miRotateLogActionPerformed

    private void miDisconnectAllActionPerformed(ActionEvent evt)//GEN-FIRST:event_miDisconnectAllActionPerformed
    {//GEN-HEADEREND:event_miDisconnectAllActionPerformed
        DisconnectAll.activate(this, conn);
    }//GEN-LAST:event_miDisconnectAllActionPerformed

    private void miRunQueryActionPerformed(ActionEvent evt)//GEN-FIRST:event_miRunQueryActionPerformed
    {//GEN-HEADEREND:event_miRunQueryActionPerformed
        ShowQuery.activate(this, conn);
    }//GEN-LAST:event_miRunQueryActionPerformed

    private void miRunSQLActionPerformed(ActionEvent evt)//GEN-FIRST:event_miRunSQLActionPerformed
    {//GEN-HEADEREND:event_miRunSQLActionPerformed
        RunSQL.activate(this, conn);
    }//GEN-LAST:event_miRunSQLActionPerformed

    private void miSetBackupActionPerformed(ActionEvent evt)//GEN-FIRST:event_miSetBackupActionPerformed
    {//GEN-HEADEREND:event_miSetBackupActionPerformed
    	// refresh runs after SetBackup.activate returns, so the backup fields show what the
    	// database holds at that moment.
    	SetBackup.activate(this, conn);
		try
		{
			refresh();
		}
		catch (SQLException ex)
		{
			// The queries run one after another, so a failure leaves earlier fields updated and
			// later ones unchanged. The error is only logged.
			Debug.log(ex);
		}
    }//GEN-LAST:event_miSetBackupActionPerformed

    private void showLocks(ActionEvent evt)
    {
    	ShowLocks.activate(this, conn);
    }
    
    
    
    
    /*
	 * Variables declaration - do not modify
	 */
    private JButton cancelButton;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JMenu jMenu1;
    private JMenu jMenu2;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JScrollPane jScrollPane1;
    private JSeparator jSeparator1;
    /**
     * Set only by refresh: the schedule's start time, or the placeholder text.
     */
    private JLabel lblBackup;
    /**
     * Set only by refresh to the database id read from the software table.
     */
    private JLabel lblDBID;
    private JLabel lblLicensedTo;
    private JMenuBar mbar;
    private JMenuItem miClose;
    private JMenuItem miDisconnectAll;
    private JMenuItem miRotateLog;
    private JMenuItem miRunQuery;
    private JMenuItem miRunSQL;
    private JMenuItem miSetBackup;
    private JMenuItem miShowLocks;
    /**
     * Read-only; refresh fills it with the backup event's action text.
     */
    private JTextArea taBackup;
}
