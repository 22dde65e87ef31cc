/*
 * Encodes an ActiveReq as its bare 12-byte head. The value of getLen() after capacity() sets both
 * the buffer size and the len field, so the peer's decodable expects exactly that many bytes.
 */
package com.valvifen.engine.push.protocol.codec;

import com.valvifen.engine.push.PushConfig;
import com.valvifen.engine.push.message.ActiveReq;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.filter.codec.demux.MessageEncoder;

public class ActiveReq_Encoder implements MessageEncoder<ActiveReq>,PushConfig
{
    public void encode(IoSession session, ActiveReq req, ProtocolEncoderOutput out) throws Exception {
    	final int capacity = req.capacity().getLen();
    	// Auto-expand is off, so writing past the capacity throws instead of growing the buffer.
    	final IoBuffer buffer = IoBuffer.allocate(capacity).setAutoExpand(false);
    	/* head */
        buffer.putInt(capacity);
        buffer.putShort(req.getSid());
        buffer.putShort(req.getCid());
        buffer.putShort(req.getVer());
        buffer.putShort(req.getSeq());
        // Flipping sets the limit at the written end and the position at 0, so the whole frame is
        // written out.
        buffer.flip();
        out.write(buffer);
    }    
}
