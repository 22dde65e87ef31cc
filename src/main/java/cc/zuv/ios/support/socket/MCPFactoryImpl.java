/*
 * Default MCPFactory that builds plain multicast sockets, either on any free port or on a given
 * port, with no further settings. MCPClient falls back to it.
 */
package cc.zuv.ios.support.socket;

import java.io.IOException;
import java.net.MulticastSocket;

public class MCPFactoryImpl implements MCPFactory {

	@Override
	public MulticastSocket createMulticastSocket() throws IOException {
		return new MulticastSocket();
	}

	@Override
	public MulticastSocket createMulticastSocket(int port) throws IOException {
		return new MulticastSocket(port);
	}

}
