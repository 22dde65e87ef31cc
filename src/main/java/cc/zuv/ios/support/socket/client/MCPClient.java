/*
 * Wraps a multicast socket that joins one group and sends datagrams to that group on a fixed port.
 * Settings are kept in fields and applied only when open creates the socket, so the group address
 * and port must be set before open. Setters called after open leave the live socket unchanged. The
 * socket-backed getters and setSoTimeout use the socket directly, so they need open first and fail
 * after close.
 */
package cc.zuv.ios.support.socket.client;

import cc.zuv.ios.support.IOState;
import cc.zuv.ios.support.socket.MCPFactory;
import cc.zuv.ios.support.socket.MCPFactoryImpl;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;

/**
 * The Multicast Client Protocol client implementation.
 */
public abstract class MCPClient implements IOState {
	private static final MCPFactory __DEFAULT_FACTORY;
	
	static {
		__DEFAULT_FACTORY = new MCPFactoryImpl();
	}
	
	protected int _time2live_;
	protected boolean _loopbackmode_;
	protected boolean _boardcast_;
    protected int _trafficclass_;
    protected boolean _reuseaddr_;
    protected boolean _isOpen_;
    /**
     * Used both as the local port the socket binds to in open and as the destination port in send.
     */
    protected int _defaultPort_;
    protected String _mcastaddr_;
    protected MulticastSocket _socket_;
    protected MCPFactory _socketFactory_;
    
    public MCPClient()
    {
    	_time2live_ = 1;
    	// Passed to setLoopbackMode, where true asks to disable local loopback, so by default this
    	// host is not meant to receive its own packets.
    	_loopbackmode_ = true;
    	_boardcast_ = true;
    	// 0x10 for low delay plus 0x04 for reliability gives 20.
    	_trafficclass_ = 20; // IP Type of Service: low delay and reliability
    	_reuseaddr_ = true;
    	_isOpen_ = false;
    	_defaultPort_ = 0;
    	_mcastaddr_ = null;
    	_socket_ = null;
    	_socketFactory_ = __DEFAULT_FACTORY;
    }

    /**
     * Joins the group before applying the options. If joining or any setter throws, isOpen stays
     * false while _socket_ still holds the created socket.
     */
    protected void _openAction_()
        throws IOException
    {
    	// 加入多播
    	_socket_.joinGroup(InetAddress.getByName(_mcastaddr_));
    	// 设置发送模式
    	_socket_.setTimeToLive(_time2live_);
    	_socket_.setLoopbackMode(_loopbackmode_);
    	_socket_.setBroadcast(_boardcast_);
    	_socket_.setTrafficClass(_trafficclass_);
    	_socket_.setReuseAddress(_reuseaddr_);
    	_isOpen_ = true;
    }

    public void open() 
    	throws IOException
    {
    	// Each call creates and configures a new socket bound to the default port.
    	_socket_ = _socketFactory_.createMulticastSocket(_defaultPort_);
        _openAction_();
    }

    public void close()
    {
    	// Needs a prior open; with no socket held, this throws NullPointerException.
    	_socket_.close();
    	_socket_ = null;
    	_isOpen_ = false;
    }

    public void send(byte[] buff)
        throws IOException
    {
    	// Resolves the group address on every send and targets the default port, so both must
    	// match what the receivers listen on.
    	DatagramPacket packet = new DatagramPacket(buff, buff.length, InetAddress.getByName(_mcastaddr_), _defaultPort_);
    	_socket_.send(packet);
    }

    /**
     * status
     */
    public boolean isOpen() {
		return _isOpen_;
	}

    public void setDefaultPort(int defaultport)
    {
        _defaultPort_ = defaultport;
    }

    public void setGroupAddr(String addr)
    {
    	_mcastaddr_ = addr;
    }

    /**
     * time to live
     */
    public void setTime2Live(int time2live)
    {
    	this._time2live_ = time2live;
    }
    
    public int getTime2Live()
    {
    	return this._time2live_;
    }
    
    /**
     * loop back
     */
    public void setLoopbackMode(boolean loopbackmode)
    {
    	this._loopbackmode_ = loopbackmode;
    }
    
    public boolean getLoopbackMode()
    {
    	return _loopbackmode_;
    }

    /**
     * boardcast
     */
    public void setBoardcast(boolean boardcast)
    {
    	this._boardcast_ = boardcast;
    }
    
    public boolean getBoardcast()
    {
    	return this._boardcast_;
    }
    
    /**
     * dscp
     */
    public void setTrafficClass(int trafficclass)
    {
    	this._trafficclass_ = trafficclass;
    }
    
    public int getTrafficClass()
    {
    	return this._trafficclass_;
    }
    
    /**
     * re-use address
     */
    public void setReuseAddr(boolean reuseaddr)
    {
    	this._reuseaddr_ = reuseaddr;
    }
    
    public boolean getReuseAddr()
    {
    	return this._reuseaddr_;
    }
    
    /**
     * socket timeout
     */
    public void setSoTimeout(int timeout)
    	throws SocketException
    {
    	// Changes only the live socket, and open builds a fresh one, so call this after open.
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
     * multicast socket factory
     */
    public void setMulticastSocketFactory(MCPFactory factory)
    {
        // A null factory restores the default, and only later open calls use the new factory.
        _socketFactory_ = factory != null
                           ? factory
                           : __DEFAULT_FACTORY;
    }
    
}
