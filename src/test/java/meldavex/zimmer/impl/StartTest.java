/*
 * Tests what starting the bundle produces: the services registered and the daemons running as the
 * host prints them, no toolbar on major version 3, and an installation node filled from the
 * daemon's lists and from a configuration kept from a previous host.
 */
package meldavex.zimmer.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.junit.Test;

import java.net.URL;

/** Bundle start, daemons, the installation node made from the daemon's answers. */
public class StartTest {

	@Test
	public void bundleStartRegistersTheServicesAndRunsBothDaemons() throws Exception {
		try (HostSession session = new HostSession()) {
			// This is only the bundle's start output, since no command has run yet.
			String started = session.printedSinceLastRun();
			assertTrue(started.contains("registered SwingToolbarService MyToolbarService"));
			assertTrue(started.contains("registered InstallationNodeService, title \"MeldaVex\""));
			assertTrue(started.contains("registered ProgramNodeService, id \"MeldavexNode\", title \"Z_Gripper\""));
			assertTrue(started.contains("registered DaemonService Z_DaemonService, executable file:daemon/Z_Daemon.py"));
			assertTrue(started.contains("registered DaemonService SensorDriverDaemonService, executable file:daemon/XMLRPCServer.py"));
			assertTrue(started.contains("daemon daemon/Z_Daemon.py: RUNNING"));
			assertTrue(started.contains("daemon daemon/XMLRPCServer.py: RUNNING"));

			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			config.setServerURL(new URL("http://127.0.0.1:41414/RPC2"));
			XmlRpcClient client = new XmlRpcClient();
			client.setConfig(config);
			assertTrue(((Object[]) client.execute("system.listMethods", new Object[0])).length > 0);
		}
	}

	@Test
	public void majorVersion3HasNoToolbar() throws Exception {
		// Version 3.15 with a fresh configuration; the host refuses the toolbar command on this
		// version.
		try (HostSession session = new HostSession("3.15", false)) {
			String started = session.printedSinceLastRun();
			assertFalse(started.contains("SwingToolbarService"));
			assertTrue(started.contains("registered InstallationNodeService"));
			assertTrue(session.run("open toolbar").contains("no toolbar on software version 3"));
		}
	}

	@Test
	public void installationNodeIsMadeFromTheDaemonsCatalogAndRobotConfig() throws Exception {
		// The first host only stores gripper 2's type and name; the second host keeps that file
		// because keepConfig is true.
		try (HostSession session = new HostSession()) {
			session.configure(null, "MV5000 IO-Link");
			session.run("open installation", "click gripper2_button_id", "type setup_gripper_name_id Right");
		}
		try (HostSession session = new HostSession("5.11", true)) {
			session.run("open installation");
			assertTrue(session.show("gripperTypeSelectionList").contains("items=[Select gripper..., Digital Gripper, "
					+ "MV2000 IO-Link, MV5000 IO-Link, MV GEx5000 IO-Link, MV6000 IO-Link]"));
			assertTrue(session.show("setup_contype_id").contains("items=[Turck TBEN-S2-4IOL (MODBUS/TCP), Generic IO-Link master (MODBUS/TCP)]"));
			assertTrue(session.show("gripper2_button_id").contains("text=\"Right\""));
			session.run("click gripper2_button_id");
			// The first word of a show line is the element id, which confirms that the line found
			// belongs to the select itself.
			assertEquals("gripperTypeSelectionList", session.show("gripperTypeSelectionList").split(" ")[0]);
			assertTrue(session.show("gripperTypeSelectionList").contains("selected=\"MV5000 IO-Link\""));
		}
	}
}
