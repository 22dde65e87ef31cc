/*
 * Creates UDP sockets through the UDPFactory interface. Each call makes a new DatagramSocket and
 * sets no options.
 */
package cc.zuv.ios.support.socket;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * Default factory; each call makes a new DatagramSocket with no options set.
 */
public class UDPFactoryImpl implements UDPFactory {

	@Override
	public DatagramSocket createDatagramSocket() throws SocketException {
		return new DatagramSocket();
	}

	@Override
	public DatagramSocket createDatagramSocket(int port) throws SocketException {
		// A port of 0 lets the system pick a free port.
		return new DatagramSocket(port);
	}

	@Override
	public DatagramSocket createDatagramSocket(int port, InetAddress laddr) throws SocketException {
		// A null laddr binds to the wildcard address.
		return new DatagramSocket(port, laddr);
	}

}
