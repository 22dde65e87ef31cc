package com.valvifen.engine.push.message;

import com.valvifen.engine.push.protocol.EncPusher;

/**
 * Heartbeat of a client; header only.
 */
public class ActiveReq extends EncPusher {

	private static final long serialVersionUID = 1L;

	/**
	 * Shares sid and cid with ActiveRes, so each side registers only one decoder.
	 */
	public ActiveReq() {
		super(PROTOCOL_SID_OTHER, PROTOCOL_CID_HEARTBEAT);
	}

}
