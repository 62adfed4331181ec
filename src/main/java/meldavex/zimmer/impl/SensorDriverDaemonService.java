/*
 * Installs the Python script daemon/XMLRPCServer.py from the bundle, starts it during init and
 * logs the resulting state to /.meldavex/sme. getExecutable returns that same script path, so the
 * installed resource and the executable stay in step.
 */
package meldavex.zimmer.impl;

import com.ur.urcap.api.contribution.DaemonContribution;
import com.ur.urcap.api.contribution.DaemonService;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class SensorDriverDaemonService implements DaemonService {

	private DaemonContribution daemonContribution;
	/**
	 * The time of the log line being written.
	 */
	private Date date = new Date();
	private BufferedWriter log;

	public void writeLog(String logtext){
		try{
			String logfilepath = "/.meldavex/sme";
			// Refreshed on each call so every line carries its own write time, not the object's
			// construction time.
			date = new Date();

			// write to log file
			log = new BufferedWriter(new FileWriter(logfilepath, true));
			log.append(date.toString() + " sme: " + logtext);
			log.append("\n");
			log.close();

		} catch (Exception e){ }
	}

	@Override
    public void init(DaemonContribution daemonContribution) {

		// Stored before the install so getDaemonContribution returns it even if the later steps
		// fail.
		this.daemonContribution = daemonContribution;

		try {

		    daemonContribution.installResource(new URL("file:daemon/XMLRPCServer.py"));
		    daemonContribution.start();
            writeLog("The state is: " + daemonContribution.getState());

		} catch (MalformedURLException ex) {
			// ignore
		}

	}

	@Override
	public URL getExecutable() {
		try {
			return new URL("file:daemon/XMLRPCServer.py");
		} catch (MalformedURLException ex) {
			// shouldn't happen
			return null;
		}
	}

	public DaemonContribution getDaemonContribution() {
		return daemonContribution;
	}
	
}
