/*
 * Encodes a KickoffReq as the 12-byte head followed by userId and reason as ints. The buffer is
 * sized by getLen() after capacity(), and that value is also written as len.
 */
package com.valvifen.engine.push.protocol.codec;

import com.valvifen.engine.push.PushConfig;
import com.valvifen.engine.push.message.KickoffReq;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.filter.codec.demux.MessageEncoder;

public class KickoffReq_Encoder implements MessageEncoder<KickoffReq>,PushConfig
{
    public void encode(IoSession session, KickoffReq req, ProtocolEncoderOutput out) throws Exception {
    	final int capacity = req.capacity().getLen();
    	// Auto-expand is disabled, so the 20 bytes written here must fit within getLen() or the
    	// put throws.
    	final IoBuffer buffer = IoBuffer.allocate(capacity).setAutoExpand(false);
    	/* head */
        buffer.putInt(capacity);
        buffer.putShort(req.getSid());
        buffer.putShort(req.getCid());
        buffer.putShort(req.getVer());
        buffer.putShort(req.getSeq());
        /* body */
        buffer.putInt(req.getUserId());
        buffer.putInt(req.getReason());
        // The flip sets the limit to the bytes written and rewinds to 0 before output.
        buffer.flip();
        out.write(buffer);
    }    
}
