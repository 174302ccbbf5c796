/*
 * Dialog that shows a database service's status and follows its server output file while the
 * dialog is open. setValues records the service, sets the status label and button text, and shows
 * the database path. It then starts a Listener thread that polls the output file once a second and
 * appends each complete new line to the text area through print. The Ok/SHUTDOWN button always
 * asks the service to stop and then closes, while closing the window asks first when the service
 * is running. Every close path goes through doDispose, which signals the listener before
 * disposing, so setValues must have run before any close.
 */
package ingen.asa.cfg.util;

import ingen.asa.cfg.IService;

import istad.swing.GUI;
import istad.swing.Message;
import istad.swing.Question;
import istad.util.Debug;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.RandomAccessFile;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * DIALOG: user display for the ASA server output file after starting.
 *
 */
public class ShowDBSrvOutput extends JDialog {

	/**
	 * Set by setValues; the listener, terminate and close all use it.
	 */
	IService service;
	
	/**
	 * Created in setValues; doDispose needs it to be non-null.
	 */
	Listener	listener;

	/**
	 * Called from the listener thread; the text area is changed on the Swing event thread.
	 */
	public void print( String strText ) {
		// Each call queues one append, so a line and the newline that follows it are applied in
		// order on the event thread.
		SwingUtilities.invokeLater( () -> {
		ta.append( strText );
		// Moving the caret to the end keeps the newest output scrolled into view.
		ta.setCaretPosition(ta.getText().length());
		} );
	}
	
	// --------------------------------------------------------------------------------
	public static void activate(java.awt.Component cmp, IService service) {

		ShowDBSrvOutput dlg = null;

		// The owner is the enclosing dialog if there is one, else the enclosing frame, else none.
		if (GUI.locateJDialog(cmp) != null) {
			dlg = new ShowDBSrvOutput(GUI.locateJDialog(cmp));
		} else if (GUI.locateJFrame(cmp) != null) {
			dlg = new ShowDBSrvOutput(GUI.locateJFrame(cmp));
		} else {
			dlg = new ShowDBSrvOutput();
		}

		if (dlg != null) {
			try {
				dlg.setValues(service);
				dlg.setSize(500, 300);
				GUI.centerWindowOnWindow(dlg, cmp);

				dlg.setTitle("ASA DBSRV - " + service.getName());

				dlg.setSize(500, 400);

				dlg.setVisible(true);
			} catch (Exception ex) {
				// Errors from setValues, such as a failing service call, are shown to the user
				// instead of being thrown.
				Message.msg(cmp, "Error running program:", ex);
			}
		}
	}

	// --------------------------------------------------------------------------------
	public void setValues(IService service) throws Exception {
		this.service = service;
		
		// When the service is not running, the button keeps the text "Ok", but pressing it still
		// calls terminate.
		if( service.isRunning() ) {
			this.lblStatus.setForeground(Color.GREEN);
			cmdOk.setText("SHUTDOWN");
			this.lblStatus.setText("RUNNING ....");
		} else {
			this.lblStatus.setForeground(Color.black);
			this.lblStatus.setText("Not running.");
		}
		// For the UNIX Service, getCommand can create and store a default command when the service
		// has none, which marks the service as configured.
		this.lblCMD.setText( service.getCommand().getDBFilePath() );
		
		// Start listening to the database output. 
		listener = new Listener();
	}

	// --------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------
	public class Listener implements Runnable {
		
		/**
		 * Started in the constructor, so creating a Listener starts polling at once.
		 */
		Thread thread;
		/**
		 * Set from the Swing thread and read here, so it is volatile.
		 */
		volatile boolean bStop = false;
		
		public Listener() {
			thread = new Thread( this );
			thread.start();
		}
		
		/**
		 * Only sets the flag; the thread notices it after its current one-second sleep.
		 */
		public void stop() {
			bStop = true;
		}
		
		public void run() {
			
			try {
			
				// Read once at start; if it is null, the first length call throws, which is logged
				// and ends the thread.
				File file = service.getOutputFile();
				// Byte offset just past the last line printed; on each poll the file is reopened
				// and read from here.
				long nPtr = 0;
				
				while( !bStop ) {
					
					// A file that does not exist has length 0, so polling continues until the file
					// appears and grows.
					if( nPtr < file.length()) {
						RandomAccessFile raf = new RandomAccessFile( file, "r" );
						raf.seek(nPtr);
						
						for( String strLine = raf.readLine(); strLine != null; strLine = raf.readLine() ) {
							// A last line whose newline is not written yet is left for the next poll.
							raf.seek( raf.getFilePointer() - 1 );
							// For example, if the file ends in "ready" with no newline, readLine
							// returns "ready", the byte just read is 'y' and the pointer is at the
							// end, so the loop stops and nPtr stays at the start of that line.
							if( raf.read() != '\n' && raf.getFilePointer() == raf.length() )
								break;
							print( strLine );
							print("\n");
							// Advanced only after a complete line has been printed, so a partial
							// line is read again in full on the next poll.
							nPtr = raf.getFilePointer();
						}
						
						raf.close();
					}
					
					// One-second poll interval; an interrupt during the sleep ends the loop
					// through the catch.
					Thread.sleep(1000);
				}
				
			}catch( Exception ex ) {
				// Any exception ends the listener with only a log entry; the dialog stays open.
				Debug.log( ex );
			}
		}
	}
	
	// --------------------------------------------------------------------------------
	// CONSTRUCTORS
	// --------------------------------------------------------------------------------
	public ShowDBSrvOutput(JFrame frm) {
		// An exception in initComponents is printed, and the dialog is still constructed.
		super(frm);

		try {
			initComponents();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ShowDBSrvOutput(JDialog frm) {
		super(frm);

		try {
			initComponents();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// allow running from designer
	public ShowDBSrvOutput() {
		try {
			initComponents();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// --------------------------------------------------------------------------------
	void terminate() {
		try {
			
			// The dialog is passed as the parent for stop's message; for the UNIX Service, stop
			// does nothing and returns false unless the last scan saw the service running.
			service.stop(this);
			
		} catch( Exception ex ) {
			Message.msg(this,
            "Error stopping service",
            ex);
		}
	}

	// --------------------------------------------------------------------------------
	void close() {

		if( service.isRunning()) { // dont kill running processes automagically.
			
			// The three labels are the choices offered; the returned label is compared below.
			String strRC = Question.question(this,
					"Service is running !!!",
					"Should the service be left running or should the service be stopped? (Note that the service will stop if you logout of this computer.)",
					"Cancel", "SHUTDOWN", "Keep running");
					
			// Any other answer, including Cancel or null, leaves the dialog open and the listener
			// running.
			if( strRC != null ) {
				
				if( strRC.equals("SHUTDOWN")) {
					terminate();
					doDispose();
				} else if( strRC.equals("Keep running")) {
					doDispose();
				}
			}
			
		} else { // not running anyway, just go away.
			doDispose();
		}
	}
	
	// --------------------------------------------------------------------------------
	void doDispose() {

		// stop the listener.
		listener.stop();
		
		// get rid of the dialog.
		dispose();
	}

	// --------------------------------------------------------------------------------
	private void initComponents() {
		lblCMD = new JLabel();
		jPanel1 = new JPanel();
		cmdOk = new JButton();
		lblStatus = new JLabel();
		jScrollPane1 = new JScrollPane();
		ta = new JTextArea();

		// The close box goes to close(), so a running service can be asked about before the dialog
		// is disposed.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setTitle("Running command...");
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				close(evt);
			}
		});

		lblCMD.setText("CMD: ");
		getContentPane().add(lblCMD, BorderLayout.PAGE_START);

		jPanel1.setLayout(new FlowLayout(FlowLayout.LEFT));

		cmdOk.setText("Ok");
		cmdOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				cmdOkActionPerformed(evt);
			}
		});
		jPanel1.add(cmdOk);

		lblStatus.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N
		lblStatus.setText("STATUS: ");
		jPanel1.add(lblStatus);

		getContentPane().add(jPanel1, BorderLayout.PAGE_END);

		ta.setColumns(20);
		ta.setEditable(false);
		ta.setFont(new Font("Monospaced", Font.BOLD, 13)); // NOI18N
		ta.setRows(5);
		ta.setText("Command output...\n");
		jScrollPane1.setViewportView(ta);

		getContentPane().add(jScrollPane1, BorderLayout.CENTER);

		pack();
	}

	// --------------------------------------------------------------------------------
	private void cmdOkActionPerformed(ActionEvent evt) {
		// SHUTDOWN.
		terminate();
		// The button path stops and closes without asking, unlike closing the window.
		doDispose();
	}

	// --------------------------------------------------------------------------------
	private void close(WindowEvent evt) {
		close();
	}


	private JButton cmdOk;
	private JPanel jPanel1;
	private JScrollPane jScrollPane1;
	private JLabel lblCMD;
	private JLabel lblStatus;
	private JTextArea ta;	

}
