/*
 * Wraps an IoSession with a last-activity timestamp, which is set to the current time at
 * construction. Sends are skipped when no session is attached.
 */
package com.valvifen.engine.push;

import com.valvifen.engine.push.message.MessageReq;
import com.valvifen.engine.push.protocol.EncPusher;

import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IoSession;

public class PushConnect {
	private IoSession m_session;
	private long m_activedate;
	
	public PushConnect() {
		m_activedate=System.currentTimeMillis();
	}
	public PushConnect(IoSession session) {
		m_session=session;
		m_activedate=System.currentTimeMillis();
	}
	public IoSession getSession() {
		return m_session;
	}

	public void setSession(IoSession session) {
		this.m_session = session;
	}
	public long getActiveDate() {
		return m_activedate;
	}
	public void setActiveDate(long activetime) {
		this.m_activedate = activetime;
	}

	public void sendEntity(EncPusher msg) {
		if (m_session!=null) {
			// Fire-and-forget: the write is queued and its outcome is ignored.
			m_session.write(msg);
		}
	}
	public boolean sendMessage(MessageReq msg) {
		if (m_session!=null) {
			WriteFuture future=m_session.write(msg);
			// Blocks the caller until the write completes, then reports whether it was written.
			future.awaitUninterruptibly();
			return future.isWritten();
		}
		return false;
	}
}
