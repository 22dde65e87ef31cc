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

import org.apache.mina.core.session.IoSession;

/**
 * Callbacks of the push engine. Each request returns the response PushHandler writes back to the
 * client; the responses of clients (MessageRes, KickoffRes) are only reported.
 */
public interface PushListener {

	void onOpen(IoSession session);

	void onClose(IoSession session);

	/**
	 * Errors of the session, decoding errors included.
	 */
	void onError(IoSession session, Throwable cause);

	/**
	 * A protocol packet was sent to the client.
	 */
	void onSend(IoSession session, EncPusher entity);

	/**
	 * The onReceive overloads are chosen by the argument's static type. A caller holding a plain
	 * EncPusher must cast it to the concrete class first.
	 */
	ActiveRes onReceive(IoSession session, ActiveReq req);

	UserLogonRes onReceive(IoSession session, UserLogonReq req);

	/**
	 * Reports the answer to a KickoffReq that was sent to the client.
	 */
	void onReceive(IoSession session, KickoffRes res);

	MessageRes onReceive(IoSession session, MessageReq req);

	/**
	 * Reports a client's acknowledgement, by seqNo and fromId, of a MessageReq sent to it.
	 */
	void onReceive(IoSession session, MessageRes res);

	ReadedRes onReceive(IoSession session, ReadedReq req);

	TimeRes onReceive(IoSession session, TimeReq req);

	UnReadMsgCntRes onReceive(IoSession session, UnReadMsgCntReq req);

	UnReadMsgListRes onReceive(IoSession session, UnReadMsgListReq req);

}
