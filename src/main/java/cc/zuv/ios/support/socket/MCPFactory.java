package cc.zuv.ios.support.socket;

import java.io.IOException;
import java.net.MulticastSocket;

/**
 * The Multicast Client Protocol factory interface. Used for creating an abstract factory for {@link MulticastSocket} allocation.
 * This improves flexibility, allowing users to specify their own factory in cases where the default socket factory does not suit their needs.
 */
public interface MCPFactory {
	
	/**
	 * Returned sockets still need group joining and options; MCPClient does that after creation.
	 */
	MulticastSocket createMulticastSocket()
				throws IOException;
	
	MulticastSocket createMulticastSocket(int port)
				throws IOException;
}
