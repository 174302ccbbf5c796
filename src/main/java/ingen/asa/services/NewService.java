/*
 * Modal dialog that collects a service name, a database file path, a create-database option and a
 * port, then uses them to register a database server as a service. activate builds the dialog,
 * packs it, centers it and shows it; because the dialog is modal, that call returns only after the
 * dialog is disposed. OK runs create, which writes the normalized name and path back into their
 * fields and, if asked, copies the template oasis.db from this class's package to the chosen path.
 * It then finds a server executable and calls dbsvc.exe with the assembled arguments. The dialog
 * closes only when create reports success.
 */
package ingen.asa.services;

import ingen.asa.Execute;

import istad.math.Intenger;
import istad.swing.GUI;
import istad.swing.Message;
import istad.swing.Question;
import istad.util.StringExtras;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class NewService extends JDialog {
    
    public static void activate( Frame parent ) {
        NewService service = new NewService( parent );
        
        service.pack();
        // Centering uses the packed size, so pack must come first.
        GUI.centerWindowOnWindow( service, parent );
        service.setVisible( true );
    }
    
    
    /** Creates new form NewService */
    public NewService( Frame parent ) {
        super( parent );
        initComponents();
    }
    
    /**
     * Overrides Component.getName to return the sanitized service name. Every character that is
     * not a letter or digit is dropped and the rest is upper-cased, so " my-db 1" becomes "MYDB1".
     * Any result other than OASIS, including an empty one, brings up a confirmation, and unless
     * the user picks "Continue Anyway" the name falls back to OASIS. The result is written back
     * into tfName.
     */
    @Override
    public String getName() {
        String strName = tfName.getText();
        String str = "";
        for ( int nIndex = 0; nIndex < strName.length(); nIndex++ )
        {
            char ch = strName.charAt( nIndex );
            if ( Character.isLetterOrDigit( ch ) )
                str += ch;
        }
        
        str = str.toUpperCase();
        if ( !str.equals( "OASIS" ) ) {
            // ask user if they really want to save this service as something other than OASIS
            String strRC = Question.question( this,
                    "WARNING! POSSIBLE DATA LOSS!",
                    "Changing the service name of the OASIS database may " +
                    "result in data loss and unpredictable results. Please " +
                    "contact Contoso Ltd for more information.",
                    "Use OASIS", "Continue Anyway" );
            
            // A null answer counts as declining, as does any label other than "Continue Anyway".
            if ( strRC == null || !strRC.equals( "Continue Anyway" ) )
                str = "OASIS";
        }
        tfName.setText( str );
        return str;
    }
    
    /**
     * Normalizes the database path and writes it back into tfDBFile. A path whose upper-cased form
     * does not end with OASIS.DB is treated as a directory, so "d:\data" becomes
     * "d:\data\oasis.db", while "D:\X\Oasis.db" is kept as typed. A blank field yields
     * c:\oasis\oasis.db.
     */
    public String getFileName() {
        String str = tfDBFile.getText().trim();
        if ( str.length() > 0 ) {
            if ( !str.toUpperCase().endsWith( "OASIS.DB" ) )
                str = str + "\\oasis.db";
        } else {
            str = "c:\\oasis\\oasis.db";
        }
        tfDBFile.setText( str );
        return str;
    }
    
    /**
     * Returns true only when every step up to and including the dbsvc.exe call finishes without a
     * validation failure or an exception. Non-blank command output is shown to the user but does
     * not make the result false.
     */
    public boolean create() {
        boolean bCreated = false;
        try {
            // getName runs first and may show its confirmation before any field is checked. Both
            // getters update their fields, so the user sees the exact values that are used.
            String strName = getName();
            String strFileName = getFileName();
            int nPort = Intenger.parse( tfPort.getText() );
            
            // A blank name can only come from a user who chose "Continue Anyway" with a name that
            // had no letters or digits.
            if ( StringExtras.isBlankNULL( strName ) ) {
                Message.msg( this, "Invalid name", "Service name '" + strName + "' is not valid." );
                return false;
            }
            
            // A new file is written only when the checkbox is set. With it cleared, the service is
            // registered against the path as given, whether or not that file exists.
            if ( cbCreateDB.isSelected() ) {
                File file = new File( strFileName );
                // An existing file is never overwritten.
                if ( file.exists() ) {
                    Message.msg( this, "Database file exists!", "Can not recreate database file. Please move or delete the existing file or don't ask to create a new database." );
                    return false;
                }
                
                // file.exists() was false just above, so a false result here means the directories
                // could not be made.
                if ( !file.mkdirs() ) {
                    Message.msg( this, "Could not create directory", "Could not create directory for database file." );
                    return false;
                }
                
                // mkdirs also created the file path itself as a directory; remove it,
                // then copy the template database from this class's package
                file.delete();
                // getResource resolves oasis.db relative to this class's package.
                URL urlDB = getClass().getResource( "oasis.db" );
                // Both streams are closed however the copy ends, and a copy that failed is removed,
                // so that a retry can create the file again.
                try ( FileOutputStream fos = new FileOutputStream( file );
                        InputStream is = ( InputStream )urlDB.getContent() ) {
                    System.out.println( "Size: " + is.available() );
                    byte[] bytes = new byte[1024];
                    // Copies in 1024-byte chunks until read returns no more bytes; for example, a
                    // 2500-byte template is written as 1024 + 1024 + 452.
                    for ( int nRead = is.read( bytes ); nRead > 0; nRead = is.read( bytes ) )
                        fos.write( bytes, 0, nRead );
                } catch ( Exception ex ) {
                    file.delete();
                    throw ex;
                }
            }
            
            String strTCPIP;
            // A positive port adds a ServerPort parameter, so the default 2638 gives
            // "tcpip(ServerPort=2638)"; zero or less leaves the bare "tcpip".
            if ( nPort > 0 )
                strTCPIP = "tcpip(ServerPort=" + nPort + ")";
            else
                strTCPIP = "tcpip";
            
            // Server executables are tried from the highest version number down, and the first one
            // found is used, so with both 16 and 11 installed the 16 executable is registered.
            String strDBSRV = Execute.locateExec( "dbsrv17.exe", false );
            if ( strDBSRV == null )
                strDBSRV = Execute.locateExec( "dbsrv16.exe", false );
            if ( strDBSRV == null )
                strDBSRV = Execute.locateExec( "dbsrv11.exe", false );
            if ( strDBSRV == null )
                strDBSRV = Execute.locateExec( "dbsrv9.exe", false );
            if ( strDBSRV == null ) {
                Message.msg( this, "Could not locate database software", "Is the database software installed? (Files dbsrv11.exe, dbsrv16.exe and dbsrv17.exe were not found." );
                return false;
            }
            
            // register the database server as an automatically started network service
            String[] args = {"-as", "-i", "-y", "-s", "auto", "-t", "network", "-w", strName, strDBSRV, "-x", strTCPIP, "-n", strName, strFileName };
            // The service name appears twice, after -w and after -n, followed by the server path,
            // the -x link string and the database file in that order.
            String str = Execute.execSRC( "dbsvc.exe", args );
            
            // The tool's output is shown only when it has content; success is assumed either way.
            if ( !StringExtras.isBlankNULL( str ) ) {
                Message.msg( this, "Service Result", str );
            }
            
            bCreated = true;
        } catch ( Exception ex ) {
            // Any exception from the template lookup, the file copy or the command run ends up
            // here and leaves the result false.
            Message.msg( this, "Error creating database", ex );
        }
        
        return bCreated;
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        jPanel2 = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();
        jPanel6 = new JPanel();
        jPanel5 = new JPanel();
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        tfName = new JTextField();
        jPanel3 = new JPanel();
        jLabel2 = new JLabel();
        tfDBFile = new JTextField();
        cbCreateDB = new JCheckBox();
        jPanel4 = new JPanel();
        jLabel3 = new JLabel();
        tfPort = new JTextField();

        setTitle("Create new ASA Service");
        setModal(true);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        jPanel2.setLayout(new FlowLayout(FlowLayout.LEFT));

        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        jPanel2.add(okButton);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        jPanel2.add(cancelButton);

        getContentPane().add(jPanel2, BorderLayout.SOUTH);

        jPanel6.setLayout(new FlowLayout(FlowLayout.LEFT));

        jPanel5.setLayout(new GridLayout(5, 0));

        jPanel1.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

        jLabel1.setText("Name:");
        jPanel1.add(jLabel1);

        tfName.setColumns(8);
        // These defaults match what getName and getFileName accept as they are, so leaving them
        // unchanged passes both without a prompt and without the path being changed.
        tfName.setText("OASIS");
        jPanel1.add(tfName);

        jPanel5.add(jPanel1);

        jPanel3.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

        jLabel2.setText("Database File:");
        jPanel3.add(jLabel2);

        tfDBFile.setColumns(25);
        tfDBFile.setText("c:\\OASIS\\oasis.db");
        jPanel3.add(tfDBFile);

        jPanel5.add(jPanel3);

        cbCreateDB.setSelected(true);
        cbCreateDB.setText("Create Database");
        jPanel5.add(cbCreateDB);

        jPanel4.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

        jLabel3.setText("Port:");
        jPanel4.add(jLabel3);

        tfPort.setColumns(8);
        // Default port text; any positive value parsed from it selects the ServerPort form in
        // create.
        tfPort.setText("2638");
        tfPort.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                tfPortActionPerformed(evt);
            }
        });

        jPanel4.add(tfPort);

        jPanel5.add(jPanel4);

        jPanel6.add(jPanel5);

        getContentPane().add(jPanel6, BorderLayout.CENTER);

        pack();
    }//GEN-END:initComponents

    private void tfPortActionPerformed(ActionEvent evt)//GEN-FIRST:event_tfPortActionPerformed
    {//GEN-HEADEREND:event_tfPortActionPerformed
    }//GEN-LAST:event_tfPortActionPerformed

    private void okButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_okButtonActionPerformed
    {//GEN-HEADEREND:event_okButtonActionPerformed
        // Disposing only on success keeps the dialog and its corrected fields open after any
        // failure message, so the user can retry.
        if ( create() )
            dispose();
    }//GEN-LAST:event_okButtonActionPerformed

    private void cancelButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_cancelButtonActionPerformed
    {//GEN-HEADEREND:event_cancelButtonActionPerformed
        // Cancel and the window's close box both dispose the dialog without registering anything.
        dispose();
    }//GEN-LAST:event_cancelButtonActionPerformed
    
    /** Closes the dialog */
    private void closeDialog(WindowEvent evt)//GEN-FIRST:event_closeDialog
    {
        dispose();
    }//GEN-LAST:event_closeDialog
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton cancelButton;
    private JCheckBox cbCreateDB;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JButton okButton;
    private JTextField tfDBFile;
    private JTextField tfName;
    private JTextField tfPort;
    // End of variables declaration//GEN-END:variables
    
}
