package cc.zuv.ios.support.socket;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * The UDP Client Protocol factory interface. Used for creating an abstract factory for {@link DatagramSocket} allocation. 
 * This improves flexibility, allowing users to specify their own factory in cases where the default socket factory does not suit their needs.
 */
public interface UDPFactory {
	/**
	 * Constructs a datagram socket and binds it to any available port on the local host machine. The socket will be bound to the wildcard address, 
	 * an IP address chosen by the kernel.
	 * 
	 * @return A DatagramSocket
	 * @throws SocketException If the socket could not be opened, or the socket could not bind to the specified local port.
	 */
	DatagramSocket createDatagramSocket()
				throws SocketException;
	
	/**
	 * Constructs a datagram socket and binds it to the specified port on the local host machine. The socket will be bound to the wildcard address, 
	 * an IP address chosen by the kernel.
	 * 
	 * @param port
	 * @return A DatagramSocket
	 * @throws SocketException If the socket could not be opened, or the socket could not bind to the specified local port.
	 */
	DatagramSocket createDatagramSocket(int port)
				throws SocketException;
	
	/**
	 * Creates a datagram socket, bound to the specified local address. The local port must be between 0 and 65535 inclusive. 
	 * If the IP address is 0.0.0.0, the socket will be bound to the wildcard address, an IP address chosen by the kernel.
	 * 
	 * @param port
	 * @param laddr
	 * @return A DatagramSocket
	 * @throws SocketException If the socket could not be created, or the socket could not bind to the specified local port.
	 */
	DatagramSocket createDatagramSocket(int port, InetAddress laddr)
				throws SocketException;
}
