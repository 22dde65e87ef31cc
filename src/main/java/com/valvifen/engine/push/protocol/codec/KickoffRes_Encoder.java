/*
 * Writes a KickoffRes as only its 12-byte head, into a buffer whose size and len field both come
 * from getLen() after capacity().
 */
package com.valvifen.engine.push.protocol.codec;

import com.valvifen.engine.push.PushConfig;
import com.valvifen.engine.push.message.KickoffRes;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.filter.codec.demux.MessageEncoder;

public class KickoffRes_Encoder implements MessageEncoder<KickoffRes>,PushConfig
{
    public void encode(IoSession session, KickoffRes res, ProtocolEncoderOutput out) throws Exception {
    	final int capacity = res.capacity().getLen();
    	// Auto-expand is off, so a capacity under 12 would make a put throw.
    	final IoBuffer buffer = IoBuffer.allocate(capacity).setAutoExpand(false);
    	/* head */
        buffer.putInt(capacity);
        buffer.putShort(res.getSid());
        buffer.putShort(res.getCid());
        buffer.putShort(res.getVer());
        buffer.putShort(res.getSeq());
        // The flip sets the limit at the end of the written head and the position at 0 for the
        // output.
        buffer.flip();
        out.write(buffer);
    }    
}
