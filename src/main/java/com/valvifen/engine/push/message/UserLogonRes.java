package com.valvifen.engine.push.message;

import com.valvifen.engine.push.protocol.EncPusher;

/**
 * Answer to a log-on; header only.
 */
public class UserLogonRes extends EncPusher {

	private static final long serialVersionUID = 1L;

	/**
	 * Uses its own cid, unlike the kick-off pair, which shares one.
	 */
	public UserLogonRes() {
		super(PROTOCOL_SID_LOGON, PROTOCOL_CID_LOGON_RES);
	}

}
