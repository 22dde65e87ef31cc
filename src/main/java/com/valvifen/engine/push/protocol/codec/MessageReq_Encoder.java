/*
 * Encodes a MessageReq into a fixed buffer sized by getLen() after capacity(), with that value
 * written as len. Each string field is written as an int byte count from StringUtils.getByteLength
 * followed by the text through ce. The count must equal what ce actually emits, or the decoder's
 * offsets shift for every later field.
 */
package com.valvifen.engine.push.protocol.codec;

import cc.zuv.IERRCode;
import cc.zuv.lang.StringUtils;

import com.valvifen.engine.push.PushConfig;
import com.valvifen.engine.push.message.MessageReq;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.filter.codec.demux.MessageEncoder;

public class MessageReq_Encoder implements MessageEncoder<MessageReq>,PushConfig,IERRCode
{
    public void encode(IoSession session, MessageReq req, ProtocolEncoderOutput out) throws Exception {
    	
    	final int capacity = req.capacity().getLen();
    	// Auto-expand is off, so the fields written below must fit within getLen() or a put
    	// throws.
    	final IoBuffer buffer = IoBuffer.allocate(capacity).setAutoExpand(false);
    	/* head */
        buffer.putInt(capacity);
        buffer.putShort(req.getSid());
        buffer.putShort(req.getCid());
        buffer.putShort(req.getVer());
        buffer.putShort(req.getSeq());
        /* body */
        buffer.putInt(req.getSeqNo());
        /* from id */
        String fid = req.getFromId();
        int fidlen = StringUtils.getByteLength(fid);
        buffer.putInt(fidlen);
        // An empty count writes only the 4-byte prefix, which the decoder reads as "no fromId".
        if(fidlen > 0) {
        	buffer.putString(fid, ce);
        }
        /* to id */
        String tid = req.getToId();
        int tidlen = StringUtils.getByteLength(tid);
        buffer.putInt(tidlen);
        if(tidlen > 0) {
        	buffer.putString(tid, ce);
        }
        buffer.putInt(req.getCreateTime());
        /* msg type and content */
        buffer.put(req.getType());
        int mlen = req.getMsgLen();
        byte[] mdata = req.getMsgData();
        buffer.putInt(mlen);//len
        // The length prefix is always written. The bytes follow only when mdata is non-null and
        // non-empty, and mlen equals its length exactly.
        if(mdata != null && mlen == mdata.length && mlen > 0) {
        	buffer.put(mdata);
        }
        /* attach info */
        String attach = req.getAttach();
        int attachlen = StringUtils.getByteLength(attach);
        buffer.putInt(attachlen);
        if(attachlen > 0) {
        	buffer.putString(attach, ce);
        }
        
        // The flip exposes bytes 0 to the end of the attach field for output.
        buffer.flip();
        out.write(buffer);
    }    
}
