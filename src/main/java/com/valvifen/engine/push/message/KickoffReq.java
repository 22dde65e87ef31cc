package com.valvifen.engine.push.message;

import com.valvifen.engine.push.protocol.EncPusher;

/**
 * Tells a client that its user was logged off, and why.
 */
public class KickoffReq extends EncPusher {

	private static final long serialVersionUID = 1L;

	private int userId;

	private int reason;

	public KickoffReq() {
		// Shares sid and cid with KickoffRes. A client decodes this class and the server decodes
		// KickoffRes.
		super(PROTOCOL_SID_LOGON, PROTOCOL_CID_KICKOFF);
	}

	/**
	 * Header plus userId and reason: 12 + 4 + 4 bytes.
	 */
	@Override
	public KickoffReq capacity() {
		// Setters do not update the length, so call this after setting the fields.
		setLen(12 + 4 + 4);
		return this;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getReason() {
		return reason;
	}

	public void setReason(int reason) {
		this.reason = reason;
	}

}
