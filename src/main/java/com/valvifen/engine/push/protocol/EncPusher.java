/*
 * Base type for push entities. The no-argument constructor fills the head with sid 7, cid 1 and
 * ver 1, and capacity() is narrowed to return EncPusher so that calls can be chained.
 */
package com.valvifen.engine.push.protocol;

import cc.zuv.IERRCode;

import com.valvifen.engine.protocol.Entity;
import com.valvifen.engine.push.PushConfig;

public class EncPusher extends Entity implements IERRCode, PushConfig {

	private static final long serialVersionUID = 81093918274698778L;

	@Override
	public EncPusher capacity() {
		super.capacity();
		return this;
	}

	public EncPusher() {
		this((short) 7, (short) 1);
	}

	public EncPusher(short sid, short cid) {
		setSid(sid);
		setCid(cid);
		setVer((short) 1);
		initSeq();
	}
}
