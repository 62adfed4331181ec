package meldavex.zimmer.impl;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * XML-RPC client for the daemon that SensorDriverDaemonService starts.
 */
public class XMLRPCInterface {

	public XMLRPCInterface(String host, int port) {
		XmlRpcClient client = new XmlRpcClient();
		XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
		try {
			config.setServerURL(new URL("http://" + host + ":" + port + "/RPC2"));
		} catch (MalformedURLException ex) {
			// shouldn't happen
		}
		client.setConfig(config);
	}
}
