package com.valvifen.engine.push.message;

import com.valvifen.engine.push.protocol.EncPusher;

/**
 * Answer to a heartbeat; header only.
 */
public class ActiveRes extends EncPusher {

	private static final long serialVersionUID = 1L;

	/**
	 * Shares sid and cid with ActiveReq, so each side registers only one decoder.
	 */
	public ActiveRes() {
		super(PROTOCOL_SID_OTHER, PROTOCOL_CID_HEARTBEAT);
	}

}
