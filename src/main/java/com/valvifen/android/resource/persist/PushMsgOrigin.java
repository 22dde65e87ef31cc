/*
 * Raw push payload held in public fields, which PushMsg.trans reads to build a stored message.
 */
package com.valvifen.android.resource.persist;

import java.util.Map;

public class PushMsgOrigin {

	public long pushtime;
	public String locktitle;
	public String lockmsg;
	public int objtype;
	public int objid;
	public int op;
	public Map<String, Object> data;
}
