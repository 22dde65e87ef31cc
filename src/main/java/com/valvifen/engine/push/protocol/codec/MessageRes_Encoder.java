/*
 * Encodes a MessageRes as the 12-byte head, an int seqNo, and fromId as an int byte count from
 * StringUtils.getByteLength followed by the text through ce. Buffer size and the len field both
 * come from getLen() after capacity().
 */
package com.valvifen.engine.push.protocol.codec;

import cc.zuv.lang.StringUtils;

import com.valvifen.engine.push.PushConfig;
import com.valvifen.engine.push.message.MessageRes;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.filter.codec.demux.MessageEncoder;

public class MessageRes_Encoder implements MessageEncoder<MessageRes>,PushConfig
{
    public void encode(IoSession session, MessageRes res, ProtocolEncoderOutput out) throws Exception {
    	final int capacity = res.capacity().getLen();
    	// Auto-expand is off, so the head, seqNo and fromId must fit within that capacity or a put
    	// throws.
    	final IoBuffer buffer = IoBuffer.allocate(capacity).setAutoExpand(false);
    	/* head */
        buffer.putInt(capacity);
        buffer.putShort(res.getSid());
        buffer.putShort(res.getCid());
        buffer.putShort(res.getVer());
        buffer.putShort(res.getSeq());
        /* body */
        buffer.putInt(res.getSeqNo());
        /* from id */
        String fid = res.getFromId();
        int fidlen = StringUtils.getByteLength(fid);
        buffer.putInt(fidlen);
        // An empty fromId writes only the zero prefix, which the decoder reads as "no fromId". The
        // count must match the bytes ce emits to keep the frame aligned.
        if(fidlen > 0) {
        	buffer.putString(fid, ce);
        }
        // The flip limits the buffer to the bytes written and rewinds to 0 for output.
        buffer.flip();
        out.write(buffer);
    }    
}
