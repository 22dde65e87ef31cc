package com.valvifen.engine.push.message;

import com.valvifen.engine.push.protocol.EncPusher;

/**
 * Answer to a read mark; header only.
 */
public class ReadedRes extends EncPusher {

	private static final long serialVersionUID = 1L;

	/**
	 * Same sid and cid as ReadedReq, so only the class tells them apart.
	 */
	public ReadedRes() {
		super(PROTOCOL_SID_MESSAGE, PROTOCOL_CID_READED);
	}

}
