package com.valvifen.engine.push.message;

import com.valvifen.engine.push.protocol.EncPusher;

/**
 * Log-on of a client; header only.
 */
public class UserLogonReq extends EncPusher {

	private static final long serialVersionUID = 1L;

	/**
	 * Uses its own cid, unlike the kick-off pair, which shares one.
	 */
	public UserLogonReq() {
		super(PROTOCOL_SID_LOGON, PROTOCOL_CID_LOGON_REQ);
	}

}
