/*
 * A JUnit rule that sets MyApp.SERVERIP to loopback before each test. MyApp.PORT becomes either a
 * freshly started CampusServer's port or a port with no listener, and any started server is
 * stopped afterwards.
 */
package com.pelralor.testsupport;

import java.net.ServerSocket;

import org.junit.rules.ExternalResource;

import campusserver.CampusServer;

import com.pelralor.utils.MyApp;

/**
 * Points the app at loopback: at the campus server stand-in, or, with {@link #none()}, at a port where
 * nothing answers.
 */
public class CampusServerRule extends ExternalResource {
	private final boolean startServer;
	public CampusServer server;

	private CampusServerRule(boolean startServer) {
		this.startServer = startServer;
	}

	public static CampusServerRule running() {
		return new CampusServerRule(true);
	}

	public static CampusServerRule none() {
		return new CampusServerRule(false);
	}

	@Override
	protected void before() throws Throwable {
		MyApp.SERVERIP = "127.0.0.1";
		if (startServer) {
			server = new CampusServer(MyApp.SECRETKEY);
			server.start();
			MyApp.PORT = server.getPort();
		} else {
			// Port 0 makes the system pick a free port, and closing the socket at once leaves
			// nothing listening there, so the app's connections are refused.
			ServerSocket socket = new ServerSocket(0);
			MyApp.PORT = socket.getLocalPort();
			socket.close();
		}
	}

	@Override
	protected void after() {
		if (server != null) {
			server.stop();
		}
	}
}
