/*
 * Receives decoded frames and session events from MINA and relays them to one PushListener. A
 * frame is routed first on its service id and then on its command id, cast to the concrete message
 * class for that pair and given to the listener; for requests the listener's return value is
 * written back on the same session, while responses and kickoffs get no reply. Open, close and
 * error events are forwarded, creation and idle are only logged, and each EncPusher written out is
 * reported through onSend.
 */
package com.valvifen.engine.push;

import com.valvifen.engine.push.message.ActiveReq;
import com.valvifen.engine.push.message.ActiveRes;
import com.valvifen.engine.push.message.KickoffRes;
import com.valvifen.engine.push.message.MessageReq;
import com.valvifen.engine.push.message.MessageRes;
import com.valvifen.engine.push.message.ReadedReq;
import com.valvifen.engine.push.message.ReadedRes;
import com.valvifen.engine.push.message.TimeReq;
import com.valvifen.engine.push.message.TimeRes;
import com.valvifen.engine.push.message.UnReadMsgCntReq;
import com.valvifen.engine.push.message.UnReadMsgCntRes;
import com.valvifen.engine.push.message.UnReadMsgListReq;
import com.valvifen.engine.push.message.UnReadMsgListRes;
import com.valvifen.engine.push.message.UserLogonReq;
import com.valvifen.engine.push.message.UserLogonRes;
import com.valvifen.engine.push.protocol.EncPusher;

import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PushHandler implements IoHandler , PushConfig {
	private final static Logger logger = LoggerFactory.getLogger(PushHandler.class);
	private PushListener m_listener;
	
	public PushHandler(PushListener listener) {
		this.m_listener = listener;
	}
	
	public void messageReceived(IoSession session, Object message)
			throws Exception {
		logger.debug("messageReceived " + session.getId() + "," + session.getRemoteAddress());
		// Anything the codec did not deliver as an EncPusher is logged and dropped.
		if (message instanceof EncPusher) {
			EncPusher entity = (EncPusher)message;
			short sid=entity.getSid();
			short cid=entity.getCid();
			// Two levels are needed because command ids repeat across services, as 0x01 is the
			// heartbeat under PROTOCOL_SID_OTHER but a message request here.
			switch (sid) {
				case PROTOCOL_SID_MESSAGE: {
					switch (cid) {
						case PROTOCOL_CID_MESSAGE_REQ: {
							// 收到消息请求
							MessageReq messagereq=(MessageReq)message;
							MessageRes mres=m_listener.onReceive(session, messagereq);
							session.write(mres);
						} break;
						// A response from the peer: the listener consumes it and nothing is sent
						// back.
						case PROTOCOL_CID_MESSAGE_RES: {	
							// 收到消息回应
							MessageRes messageres=(MessageRes)message;
							m_listener.onReceive(session, messageres);
						} break;
						case PROTOCOL_CID_MESSAGE_UNREAD_CNT_REQ: {
							// 收到要求返回未读消息总数的请求
							UnReadMsgCntReq unreadcntreq=(UnReadMsgCntReq)message;
							UnReadMsgCntRes unreadcntres=m_listener.onReceive(session, unreadcntreq);
							session.write(unreadcntres);
						} break;
						case PROTOCOL_CID_MESSAGE_UNREAD_MSG_REQ: {
							// 未读消息
							UnReadMsgListReq unreadlistreq=(UnReadMsgListReq)message;
							UnReadMsgListRes unreadlistres=m_listener.onReceive(session, unreadlistreq);
							session.write(unreadlistres);
						} break;
						case PROTOCOL_CID_READED: {
							//已读
							ReadedReq readedreq=(ReadedReq)message;
							ReadedRes readedres=m_listener.onReceive(session,readedreq);
							session.write(readedres);
						} break;
						case PROTOCOL_CID_TIME_REQ: {
							//时间请求
							TimeReq timereq=(TimeReq)message;
							TimeRes timeres=m_listener.onReceive(session, timereq);
							session.write(timeres);
						} break;
						default:
							logger.debug("bad commandid : " + cid);
					}	
				}break;	
				case PROTOCOL_SID_LOGON: {
					switch (cid) {
						case PROTOCOL_CID_LOGON_REQ: {
							// 收到登录请求
							UserLogonReq logonreq=(UserLogonReq)message;
							UserLogonRes logonres=m_listener.onReceive(session,logonreq);
							session.write(logonres);
						} break;	
						case PROTOCOL_CID_KICKOFF: {
							// 踢下线
							KickoffRes kickoffres = (KickoffRes) message;
							m_listener.onReceive(session, kickoffres);
						} break;					
						// Logout ids and any other command under the logon service end up here.
						default:
							logger.debug("bad commandid : " + cid);
					}	
				}break;	
				case PROTOCOL_SID_OTHER: {
					switch (cid) {
						case PROTOCOL_CID_HEARTBEAT: {
							// 心跳
							ActiveReq activereq=(ActiveReq)message;
							ActiveRes activeres=m_listener.onReceive(session, activereq);
							session.write(activeres);
						} break;
						default:
							logger.debug("bad commandid : " + cid);
					}	
				}break;					
				// Includes PROTOCOL_SID_GROUP, which has no case of its own.
				default:
					logger.debug("bad serviceid : " + sid);
			}
		} else {
			logger.debug("can't recogonize");
		}
	}
	
	public void sessionOpened(IoSession session) throws Exception {
		logger.debug("sessionOpened " + session.getId() + "," + session.getRemoteAddress());
		m_listener.onOpen(session);
	}

	public void sessionClosed(IoSession session) {
		logger.debug("sessionClosed " + session.getId() + "," + session.getRemoteAddress());
		m_listener.onClose(session);
	}

	public void exceptionCaught(IoSession session, Throwable cause)
			throws Exception {
		logger.debug("exceptionCaught " + session.getId() + "," + session.getRemoteAddress());
		m_listener.onError(session, cause);
	}

	public void sessionCreated(IoSession session) throws Exception {
		logger.debug("sessionCreated " + session.getId() + "," + session.getRemoteAddress());
	}

	/**
	 * Reached after the 10-second both-idle period that PushEngine sets; the session is left open.
	 */
	public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
		logger.debug("sessionIdle " + session.getId() + "," + session.getRemoteAddress());		
	}
	
	public void messageSent(IoSession session, Object message) throws Exception {
		logger.debug("messageSent " + session.getId() + "," + session.getRemoteAddress());		
		// Called after each completed write, including the replies written in messageReceived, so
		// onSend sees those replies when they are EncPusher instances.
		if (message instanceof EncPusher) {
			EncPusher entity = (EncPusher)message;
			m_listener.onSend(session, entity);
			
		}
	}
	
}
