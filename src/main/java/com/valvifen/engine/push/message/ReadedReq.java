/*
 * Read-mark request that is header only, built with the message service and read command ids.
 */
package com.valvifen.engine.push.message;

import com.valvifen.engine.push.protocol.EncPusher;

/**
 * Marks messages read; header only.
 */
public class ReadedReq extends EncPusher {

	private static final long serialVersionUID = 1L;

	public ReadedReq() {
		super(PROTOCOL_SID_MESSAGE, PROTOCOL_CID_READED);
	}

}
