/*
 * Holds the fields of a message packet. capacity sets the packet length from the current field
 * values, so it should be called after the fields are set.
 */
package com.valvifen.engine.push.message;

import cc.zuv.lang.StringUtils;

import com.valvifen.engine.push.protocol.EncPusher;

/**
 * A message from fromId to toId; type is one of the MESSAGE_TYPE_* values.
 */
public class MessageReq extends EncPusher {

	private static final long serialVersionUID = 1L;

	private int seqNo;

	private String fromId;

	private String toId;

	private int createTime;

	private byte type;

	private byte[] msgData;

	private String attach;

	public MessageReq() {
		super(PROTOCOL_SID_MESSAGE, PROTOCOL_CID_MESSAGE_REQ);
	}

	/**
	 * Header plus the body as MessageReq_Encoder writes it: each string and the message data
	 * with its 4-byte length.
	 */
	@Override
	public MessageReq capacity() {
		// The length is the 12-byte header, then seqNo, a 4-byte prefix and fromId, a 4-byte
		// prefix and toId, createTime, 1 byte for type, a 4-byte prefix and the data, and a 4-byte
		// prefix and attach. If the strings give 2, 2 and 1 bytes and the data is 10 bytes, the
		// total is 52.
		setLen(12 + 4 + 4 + StringUtils.getByteLength(fromId) + 4 + StringUtils.getByteLength(toId) + 4 + 1
				+ 4 + getMsgLen() + 4 + StringUtils.getByteLength(attach));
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

	public String getToId() {
		return toId;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}

	public int getCreateTime() {
		return createTime;
	}

	public void setCreateTime(int createTime) {
		this.createTime = createTime;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public byte[] getMsgData() {
		return msgData;
	}

	public void setMsgData(byte[] msgData) {
		this.msgData = msgData;
	}

	public String getAttach() {
		return attach;
	}

	public void setAttach(String attach) {
		this.attach = attach;
	}

	/**
	 * Null data counts as length 0.
	 */
	public int getMsgLen() {
		return msgData == null ? 0 : msgData.length;
	}

}
