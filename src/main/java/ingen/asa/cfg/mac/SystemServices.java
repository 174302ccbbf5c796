/*
 * Reuses the UNIX system services as they are, and only makes the factory return this package's
 * Service type.
 */
package ingen.asa.cfg.mac;

public class SystemServices extends ingen.asa.cfg.unix.SystemServices {

	public SystemServices() throws Exception {
		super();
	}

	public ingen.asa.cfg.unix.Service newService(String strDBName) {
		return new Service(this, strDBName);
	}
}
