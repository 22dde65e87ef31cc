/*
 * Wraps a datagram socket on a system-chosen port that sends packets to any host and port. Timeout
 * and traffic class are stored in fields and applied when open creates the socket. Later changes
 * to them take effect only after another open, while setSoTimeout changes the live socket. Methods
 * that touch the socket need open first and throw after close.
 */
package cc.zuv.ios.support.socket.client;

import cc.zuv.ios.support.IOState;
import cc.zuv.ios.support.socket.UDPFactory;
import cc.zuv.ios.support.socket.UDPFactoryImpl;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * The UDP Client Protocol client class.
 */
public abstract class UDPClient implements IOState {
	private static final UDPFactory __DEFAULT_FACTORY;
	
	static {
		__DEFAULT_FACTORY = new UDPFactoryImpl();
	}
	protected int _timeout_;
    protected int _trafficclass_;
	protected boolean _isOpen_;
    protected DatagramSocket _socket_;
    protected UDPFactory _socketFactory_;
    
    public UDPClient(){
    	// Applied by open as the socket's read timeout, in milliseconds.
    	_timeout_ = 3000; // default 3 second
    	_trafficclass_ = 20; // IP Type of Service: low delay and reliability
    	_isOpen_ = false;
    	_socket_ = null;
    	_socketFactory_ = __DEFAULT_FACTORY;
    }
    
    protected void _openAction_()
    	throws SocketException
    {
    	_socket_.setSoTimeout(_timeout_);
    	_socket_.setTrafficClass(_trafficclass_);
    	_isOpen_ = true;
    }
    
    public void open()
    	throws SocketException
    {
    	// Each call makes a new socket on an ephemeral local port, so the local port can differ
    	// from one open to the next.
    	_socket_ = _socketFactory_.createDatagramSocket();
    	_openAction_();
    }

    public void close()
    {
    	_socket_.close();
    	_socket_ = null;
    	_isOpen_ = false;
    }
    
    public void send(byte[] buff, String host, int port)
    	throws IOException
    {
    	// The host is resolved on each send. An unknown host throws UnknownHostException, which is
    	// an IOException, before anything is sent.
    	DatagramPacket packet = new DatagramPacket(buff, buff.length, InetAddress.getByName(host), port);
    	_socket_.send(packet);
    }
    
    /**
     * status
     */
    public boolean isOpen() {
    	return _isOpen_;
	}
    
    public void setDefaultTimeout(int defaultTimeout)
    {
    	this._timeout_ = defaultTimeout;
    }
    
    public int getDefaultTimeout()
    {
    	return this._timeout_;
    }
    
    public void setTrafficClass(int trafficclass)
    {
    	this._trafficclass_ = trafficclass;
    }
    
    public int getTrafficClass()
    {
    	return this._trafficclass_;
    }
    
    /**
     * socket timeout
     */
    public void setSoTimeout(int timeout)
    	throws SocketException
    {
    	_socket_.setSoTimeout(timeout);
    }
    
    public int getSoTimeout()
    	throws SocketException
    {
    	return _socket_.getSoTimeout();
    }

    public int getLocalPort()
    {
        return _socket_.getLocalPort();
    }
    
    public InetAddress getLocalAddress()
    {
    	return _socket_.getLocalAddress();
    }

    /**
     * datagram socket factory
     */
    public void setDatagramSocketFactory(UDPFactory factory)
    {
        // A null factory restores the default, and only later open calls use the new factory.
        _socketFactory_ = factory != null
                           ? factory
                           : __DEFAULT_FACTORY;
    }
    
}
