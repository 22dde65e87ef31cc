/*
 * Builds a MINA NIO TCP acceptor whose filter chain runs MDC injection, optional logging, the push
 * codec and an executor pool before events reach a PushHandler that forwards them to the supplied
 * PushListener. startup binds the configured port on all interfaces, and shutdown unbinds and
 * disposes the acceptor, with m_started preventing a second bind or an unbind while stopped.
 */
package com.valvifen.engine.push;

import com.valvifen.engine.IEngine;
import com.valvifen.engine.push.protocol.factory.PushCodecFactory;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.serialization.ObjectSerializationCodecFactory;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.filter.logging.MdcInjectionFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PushEngine implements PushConfig , IEngine {
	private final static Logger logger = LoggerFactory.getLogger(PushEngine.class);
	private static final boolean USE_STANDARD = true;
	
	private NioSocketAcceptor m_acceptor;
	private int m_hostport;
	private boolean m_started;

	public PushEngine(PushListener listener) {
		// Defaults to PUSHCENTER_PORT (8200) with debug logging on.
		initialize(listener, PUSHCENTER_PORT, true, true);
	}

	public PushEngine(PushListener listener, int hostport) {
		initialize(listener, hostport, true, true);
	}

	public PushEngine(PushListener listener, int hostport, boolean debug) {
		initialize(listener, hostport, debug, true);
	}

	private void initialize(PushListener listener, int hostport, boolean debug,	boolean usestandard) {
		m_started = false;
		m_hostport = hostport;
		m_acceptor = new NioSocketAcceptor();
		// 定义session filters
		DefaultIoFilterChainBuilder chain = m_acceptor.getFilterChain();
		chain.addLast("mdc", new MdcInjectionFilter());
		if (debug)
			chain.addLast("logger", new LoggingFilter());
		
		// Every constructor passes true, so PushCodecFactory is the codec in use.
		ProtocolCodecFactory factory = usestandard ? 
										new PushCodecFactory(false):
										new ObjectSerializationCodecFactory();
		chain.addLast("protocol", new ProtocolCodecFilter(factory));	
		// Placed after the codec, so decoding happens on the I/O thread and PushHandler callbacks
		// run on the executor's threads.
		chain.addLast("executor", new ExecutorFilter());
		
		// 10 * 1024 * 1024 = 10,485,760 bytes for both the read buffer and the socket receive
		// buffer.
		m_acceptor.getSessionConfig().setReadBufferSize(10 * 1024 * 1024);
		m_acceptor.getSessionConfig().setReceiveBufferSize(10 * 1024 * 1024);
		m_acceptor.getSessionConfig().setReuseAddress(true);
		// After 10 seconds with no read or write, MINA fires sessionIdle, which PushHandler only
		// logs.
		m_acceptor.getSessionConfig().setIdleTime(IdleStatus.BOTH_IDLE, 10);

		// 定义一个I/O service handler
		m_acceptor.setHandler(new PushHandler(listener));
	}
	
	public boolean startup() {
		boolean result = true;
		if (!m_started) {
			// 开始监听端口
			try {
				m_acceptor.bind(new InetSocketAddress(m_hostport));
				logger.info("PushEngine started.");
				m_started = true;
			} catch (IOException e) {
				logger.error("server startup failure", e);
				result = false;
			}
		} else {
			// Already started: nothing is bound and false is returned.
			result = false;
		}
		return result;
	}

	public boolean shutdown() {
		boolean result = false;
		if (m_started) {
			m_acceptor.unbind();
			logger.info("PushEngine unbinded.");
			m_acceptor.dispose();
			logger.info("PushEngine disposed.");
			m_started = false;
			result = true;
		}
		return result;
	}

	public boolean isstarted() {
		return m_started;
	}

}
