package com.valvifen.engine.push.message;

import com.valvifen.engine.push.protocol.EncPusher;

/**
 * A client's answer to a kick-off; header only.
 */
public class KickoffRes extends EncPusher {

	private static final long serialVersionUID = 1L;

	/**
	 * Shares sid and cid with KickoffReq, so only the server decodes this class.
	 */
	public KickoffRes() {
		super(PROTOCOL_SID_LOGON, PROTOCOL_CID_KICKOFF);
	}

}
