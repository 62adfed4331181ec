/*
 * Installs the Python script file:daemon/Z_Daemon.py into the daemon contribution when init runs,
 * and hands the same relative URL to the host as the executable to start. The stored contribution
 * is returned by getDaemonContribution, which gives null until init has been called.
 */
package meldavex.zimmer.impl;

import com.ur.urcap.api.contribution.DaemonContribution;
import com.ur.urcap.api.contribution.DaemonService;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Installs the gripper daemon; the installation node starts it.
 */
public class Z_DaemonService implements DaemonService {

	private DaemonContribution daemonContribution;

	@Override
	public void init(DaemonContribution daemonContribution) {
		this.daemonContribution = daemonContribution;
		try {
			daemonContribution.installResource(new URL("file:daemon/Z_Daemon.py"));
		} catch (MalformedURLException ex) {
			// ignore
		}
	}

	@Override
	public URL getExecutable() {
		try {
			return new URL("file:daemon/Z_Daemon.py");
		} catch (MalformedURLException ex) {
			// shouldn't happen
			return null;
		}
	}

	public DaemonContribution getDaemonContribution() {
		return daemonContribution;
	}
}
