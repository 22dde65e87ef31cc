/*
 * Protocol frame header: service, command, version and sequence ids plus a length.
 */
package com.valvifen.engine.protocol;

import java.io.Serializable;

public class Entity implements Serializable{
	private static final long serialVersionUID = -8811325765018674831L;

	private short sid;				//  service id
	private short cid;				//	command id
	private short ver;				//	protocol version id
	private short seq;				//	sequence id
	private int   len;				//	length	
	
	public Entity capacity(){
		// 12 equals four 2-byte short fields plus the 4-byte int length.
		len = 12;	
		return this;
	}
	
	public int getLen() {
		return len;
	}

	public void setLen(int len) {
		this.len = len;
	}

	public short getSid() {
		return sid;
	}

	public void setSid(short sid) {
		this.sid = sid;
	}

	public short getCid() {
		return cid;
	}

	public void setCid(short cid) {
		this.cid = cid;
	}

	public short getVer() {
		return ver;
	}

	public void setVer(short ver) {
		this.ver = ver;
	}
	
	public short getSeq() {
		return seq;
	}

	public void setSeq(short seq) {
		this.seq = seq;
	}
	
	protected void initSeq(){
		// Draws from SeqRender's static counter, so seq values are shared across all entities and
		// wrap after 32767.
		seq = SeqRender.header_rend(); 
	}
	
	/**
	 * Copies min(src.length, dst.length) bytes from index 0 and leaves the rest of dst as it was;
	 * a 5-byte src into a 3-byte dst copies 3.
	 */
	public void arraycopy(final byte[] src,byte[] dst ){
		int srclen = src.length;
		int dstlen = dst.length;
		if(srclen > dstlen)
			srclen = dstlen;
		System.arraycopy(src, 0, dst, 0, srclen);
	}
}
