package ingen.asa.cfg.mac;

/**
 * on any non-Windows system, behaves same as a UNIX system.
 *
 */
public class Service extends ingen.asa.cfg.unix.Service {

	public Service(ingen.asa.cfg.unix.SystemServices loc, String strDBName) {
		super(loc, strDBName);
	}
}
