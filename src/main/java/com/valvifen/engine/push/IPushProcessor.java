/*
 * Server-side processing contract with one process overload per push request type, each returning
 * the matching response, plus a notice that a message id was received. The compiler picks the
 * overload from the argument's static type.
 */
package com.valvifen.engine.push;

import com.valvifen.engine.push.message.ActiveReq;
import com.valvifen.engine.push.message.ActiveRes;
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

public interface IPushProcessor {

	/**
	 * ActiveReq is the heartbeat request, sid 0x07 with cid 0x01 in PushHandler.
	 */
	ActiveRes process(ActiveReq activereq);

	MessageRes process(MessageReq messagereq);

	UnReadMsgCntRes process(UnReadMsgCntReq unreadcntreq);

	ReadedRes process(ReadedReq readedreq);

	UserLogonRes process(UserLogonReq logonreq);

	UnReadMsgListRes process(UnReadMsgListReq unreadlistreq);

	TimeRes process(TimeReq timereq);

	void process_message_received(int messageid);

}
