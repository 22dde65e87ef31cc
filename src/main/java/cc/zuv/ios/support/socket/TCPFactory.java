package cc.zuv.ios.support.socket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * The TCP Client Protocol factory interface. Used for creating an abstract factory for socket allocation. 
 * This improves flexibility, allowing users to specify their own factory in cases where the default socket factory does not suit their needs, 
 * for example, in instances where an SSL socket or a socks proxy socket are needed.
 */
public interface TCPFactory {
	/**
	 * Creates a {@link Socket} connected to the given host and port.
	 * 
	 * @param host
	 * @param port
	 * @return A socket connected to hostname and port
	 */
	Socket createSocket(String host, int port) 
			throws UnknownHostException, IOException;
	
	/**
	 * Creates a {@link Socket} connected to the given host and port.
	 * 
	 * @return A socket connected to host and port.
	 */
	Socket createSocket(InetAddress host, int port) 
			throws IOException;
	
	/**
	 * Creates a {@link Socket} connected to the given host and port originating from the specified local address and port.
	 * 
	 * @return A socket connected to host and port.
	 */
	Socket createSocket(String host, int port, InetAddress local, int localport) 
			throws UnknownHostException, IOException;
	
	/**
	 * Creates a {@link Socket} connected to the given host and port originating from the specified local address and port.
	 * 
	 * @return A socket connected to host and port.
	 */
	Socket createSocket(InetAddress host, int port, InetAddress local, int localport) 
			throws IOException;
	
	/**
	 * Creates a {@link ServerSocket} bound to a specified port.
	 * 
	 * @param port
	 * @return A server socket bound to the specified port
	 */
	ServerSocket createServerSocket(int port) 
			throws IOException;
	
	/**
	 * Creates a {@link ServerSocket} bound to the given port and with a given backlog limit.
	 * 
	 * @param port
	 * @param backlog
	 * @return A server socket bound to the specified port with a maximum backlog of backlog
	 */
	ServerSocket createServerSocket(int port, int backlog) 
			throws IOException;
	
	/**
	 * Creates a {@link ServerSocket} with a given port, backlog, and InetAddress.
	 * 
	 * @param port
	 * @param backlog
	 * @param bindAddr
	 * @return A server socket bound to a specified port with a maximum backlog of backlog. The socket is bound to the specified local address. 
	 * The socket is configured with the values of server socket options that were current at invocation time.
	 */
	ServerSocket createServerSocket(int port, int backlog, InetAddress bindAddr)
			throws IOException;
}
