/*
 * Serialises an ActiveRes head into a buffer sized by getLen() after capacity(). The same number
 * is written as the len field, so the declared length and the allocation always agree.
 */
package com.valvifen.engine.push.protocol.codec;

import com.valvifen.engine.push.PushConfig;
import com.valvifen.engine.push.message.ActiveRes;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.filter.codec.demux.MessageEncoder;

public class ActiveRes_Encoder implements MessageEncoder<ActiveRes>,PushConfig
{
    public void encode(IoSession session, ActiveRes res, ProtocolEncoderOutput out) throws Exception {
    	final int capacity = res.capacity().getLen();
    	// With auto-expand off, any write beyond the capacity raises an overflow rather than
    	// resizing.
    	final IoBuffer buffer = IoBuffer.allocate(capacity).setAutoExpand(false);
    	/* head */
        buffer.putInt(capacity);
        buffer.putShort(res.getSid());
        buffer.putShort(res.getCid());
        buffer.putShort(res.getVer());
        buffer.putShort(res.getSeq());
        // The flip makes the written bytes, from 0 up to the current position, readable for the
        // output.
        buffer.flip();
        out.write(buffer);
    }    
}
