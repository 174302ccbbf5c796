package ingen.asa.cfg.util;

import istad.swing.GUI;
import istad.swing.Message;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.InputStream;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Run a CMD and display the results in a window. Use when you just want to run a program and see the output.
 */
public class ShowProcessOutput extends JDialog
{
	/**
	 * run the command specifying a parent component (required), a window title and some text identifying the process.
	 * @param cmp
	 * @param strTitle title of the window
	 * @param strExeDescription description of the executable, such as "dbvalid -c "dbf=<<database>>;UID=oasis;PWD=<DB_PASSWORD>"
	 * @param proc
	 * @return the return code from the program
	 */
	static public int activate(Component cmp, String strTitle, String strExeDescription, Process proc)
	{
		// This stays -1 whenever the exit code cannot be read.
		int nRC = -1;
		ShowProcessOutput dlg = null;
		// The dialog is parented to the nearest enclosing dialog first, then the nearest frame,
		// and is left unowned only when the component sits in neither.
		if (GUI.locateJDialog(cmp) != null)
		{
			dlg = new ShowProcessOutput(GUI.locateJDialog(cmp));
		}
		else if (GUI.locateJFrame(cmp) != null)
		{
			dlg = new ShowProcessOutput(GUI.locateJFrame(cmp));
		}
		else
			dlg = new ShowProcessOutput();
		if (dlg != null)
		{
			try
			{
				dlg.setValues(proc, strExeDescription);
				// The window is sized before centering so the centering works from a real size. It
				// is then made taller.
				dlg.setSize(500, 300);
				GUI.centerWindowOnWindow(dlg, cmp);
				dlg.setTitle(strTitle);
				dlg.setSize(500, 400);
				// The dialog is modal, so this call blocks until it is closed. Only then is the
				// exit code read.
				dlg.setVisible(true);
				// A process still running when the dialog closes, by Close or by the window's close
				// box, is ended, and its exit code is read once it has ended.
				dlg.proc.destroy();
				nRC = dlg.proc.waitFor();
			}
			catch (Exception ex)
			{
				Message.msg(cmp, "Error running program:", ex);				
			}
		}
		return nRC;
	}

	Process proc = null;

	/**
	 * wraps Runnable for Multithreading
	 */
	public class Listener implements Runnable
	{
		/**
		 * This runs on a worker thread and appends to the text area from there, not from the event
		 * thread.
		 */
		public void run()
		{
			long nStart = System.currentTimeMillis();
			ta.append("Started at: " + new Date(nStart) + "\n");
			// errors, read beside the output, so that neither pipe fills and blocks the process
			Thread errors = new Thread(() -> {
			try
			{
				InputStream is = proc.getErrorStream();
				for (int ch=is.read(); ch >= 0; ch=is.read())
				{
					ta.append(""+(char)ch);
				}
			}
			catch (Exception e) {}
			});
			errors.start();
			// output
			try
			{
				InputStream is = proc.getInputStream();
				// Each byte is appended as one char, so multi-byte output shows up as separate
				// characters.
				for (int ch=is.read(); ch >= 0; ch=is.read())
				{
					ta.append(""+(char)ch);
				}
			}
			catch (Exception e) {}
			try
			{
				errors.join();
				// The streams can end before the process has exited, so wait for its exit value.
				proc.waitFor();
			}
			catch (Exception e) {}
			ta.append("RC="+proc.exitValue()+"\n");
			cmdOk.setText("Close");
			int nRC = proc.exitValue();
			if ( nRC == 0 )
			{
				lblStatus.setText("Completed normally (rc=0)");
				lblStatus.setForeground(Color.black);
			}
			else
			{
				lblStatus.setText("ABNORMAL END: RC="+nRC);
				lblStatus.setForeground(Color.red);				
			}
			long nEnd = System.currentTimeMillis();
			ta.append("Ended at: " + new Date(nEnd) + "\n");
			ta.append("Run time: "+(nEnd-nStart)+" ms\n");
		}
	}

	/**
	 * @param strExeDescription description of the executable, such as "dbvalid -c "dbf=<<database>>;UID=oasis;PWD=<DB_PASSWORD>"
	 */
	public void setValues(Process proc, String strExeDescription) throws Exception
	{
		// The button reads "Close" right away. Pressing it at any time destroys the process and
		// disposes the dialog.
		cmdOk.setText("Close");
		lblCMD.setText("CMD: "+strExeDescription);
		lblStatus.setText("RUNNING ....");
		lblStatus.setForeground(Color.GREEN);

		// The process must be set before the listener starts, because the listener reads it with
		// no null check.
		this.proc = proc;

		// WAIT FOR OUTPUT
		Thread thread = new Thread( new Listener() );
		// This must start before setVisible, because the modal dialog blocks the caller until it
		// closes.
		thread.start();
	}
	
    /** Creates new form ShowProcessOutput */
    public ShowProcessOutput(JFrame frm)
    {
        super(frm);
        try
        {
        	initComponents();
        } catch (Exception e) { e.printStackTrace(); }
    }
    
    /** Creates new form ShowProcessOutput */
    public ShowProcessOutput(JDialog frm)
    {
        super(frm);
        try
        {
        	initComponents();
        } catch (Exception e) { e.printStackTrace(); }
    }
    
    
    /** Creates new form ShowProcessOutput */
    public ShowProcessOutput()
    {
        try
        {
        	initComponents();
        } catch (Exception e) { e.printStackTrace(); }
    }
    
    
    
    
    
        
	/**
	 * The process is destroyed even if it already finished. The dialog closes in both cases.
	 */
	void terminate()
	{
		proc.destroy();
		dispose();
	}
	
    
    
    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        lblCMD = new JLabel();
        jPanel1 = new JPanel();
        cmdOk = new JButton();
        lblStatus = new JLabel();
        jScrollPane1 = new JScrollPane();
        ta = new JTextArea();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Running command...");
        // Being modal is what makes activate wait for the dialog to close before it reads the exit
        // code.
        setModal(true);
        lblCMD.setText("CMD: ");
        getContentPane().add(lblCMD, java.awt.BorderLayout.PAGE_START);

        jPanel1.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        cmdOk.setText("Ok");
        cmdOk.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                cmdOkActionPerformed(evt);
            }
        });

        jPanel1.add(cmdOk);

        lblStatus.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
        lblStatus.setText("STATUS: ");
        jPanel1.add(lblStatus);

        getContentPane().add(jPanel1, java.awt.BorderLayout.PAGE_END);

        ta.setColumns(20);
        ta.setEditable(false);
        ta.setFont(new java.awt.Font("Monospaced", java.awt.Font.BOLD, 13));
        ta.setRows(5);
        ta.setText("Command output...\n");
        jScrollPane1.setViewportView(ta);

        getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

        pack();
    }//GEN-END:initComponents

    private void cmdOkActionPerformed(ActionEvent evt)//GEN-FIRST:event_cmdOkActionPerformed
    {//GEN-HEADEREND:event_cmdOkActionPerformed
        terminate();
    }//GEN-LAST:event_cmdOkActionPerformed
    
    
    
    
    /*
	 * Variables declaration - do not modify
	 */
    private JButton cmdOk;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JLabel lblCMD;
    private JLabel lblStatus;
    private JTextArea ta;
}
