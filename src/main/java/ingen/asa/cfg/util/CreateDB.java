package ingen.asa.cfg.util;

import istad.swing.Message;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Writes a bundled oasis.db resource out to the given file.
 */
public class CreateDB {

	File file;
	
	public CreateDB( File fileDB ) {
		this.file = fileDB;
	}
	
	public boolean create( Component cmp ) throws Exception {
		
		// ALWAYS CREATE THE DIRECTORY, unless the file is there to be replaced.
		if( !file.exists() && !file.mkdirs() ) { // cannot create the directory.
			Message.msg( cmp, "Could not create directory",
				"Could not create directory for database file.");
			return false;
		}
		
		// Remove if it exists.
		file.delete();
		
		// Resource is looked up next to this class; a missing resource gives null and fails at
		// getContent.
		URL urlDB = this.getClass().getResource("oasis.db");
		// Both streams are closed however the copy ends.
		try( FileOutputStream fos = new FileOutputStream( file );
				InputStream is = (InputStream) urlDB.getContent() ) {
			
			System.out.println( "Size: " + is.available() );

			byte[] bytes = new byte[1024];
			// Copies in 1 KB chunks until read returns -1 at end of stream.
			for( int nRead = is.read(bytes); nRead > 0; nRead = is.read(bytes) ) {
				fos.write(bytes, 0, nRead);
			}
		}
		
		// Success means only that the file exists afterwards, not that it is complete.
		return file.exists();
	}
}
