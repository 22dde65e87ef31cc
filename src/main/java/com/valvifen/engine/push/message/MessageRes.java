package com.valvifen.engine.push.message;

import cc.zuv.lang.StringUtils;

import com.valvifen.engine.push.protocol.EncPusher;

/**
 * Acknowledges the message seqNo from fromId.
 */
public class MessageRes extends EncPusher {

	private static final long serialVersionUID = 1L;

	private int seqNo;

	private String fromId;

	public MessageRes() {
		super(PROTOCOL_SID_MESSAGE, PROTOCOL_CID_MESSAGE_RES);
	}

	/**
	 * Header plus seqNo and fromId with its 4-byte length.
	 */
	@Override
	public MessageRes capacity() {
		// Setters do not update the length. E.g. a fromId of 3 bytes gives 12 + 4 + 4 + 3 = 23.
		setLen(12 + 4 + 4 + StringUtils.getByteLength(fromId));
		return this;
	}

	public int getSeqNo() {
		return seqNo;
	}

	public void setSeqNo(int seqNo) {
		this.seqNo = seqNo;
	}

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

}
