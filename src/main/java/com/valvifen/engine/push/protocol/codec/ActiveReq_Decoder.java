/*
 * Demuxing MINA decoder for ActiveReq frames, which carry only a 12-byte head: int len, then the
 * shorts sid, cid, ver and seq. decodable reads the head to claim frames with sid 7, cid 1 and ver
 * 1, and waits until the full len is buffered. decode then reads the head again and emits an
 * ActiveReq. No body bytes are read.
 */
package com.valvifen.engine.push.protocol.codec;

import com.valvifen.engine.push.PushConfig;
import com.valvifen.engine.push.message.ActiveReq;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.demux.MessageDecoder;
import org.apache.mina.filter.codec.demux.MessageDecoderResult;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActiveReq_Decoder implements MessageDecoder,PushConfig
{    
	
    private static final Logger logger = LoggerFactory.getLogger(ActiveReq_Decoder.class);

    public MessageDecoderResult decodable(IoSession session, IoBuffer in)
    {
    	// The head is a 4-byte len plus four 2-byte shorts. With fewer bytes buffered, the frame
    	// type cannot be judged yet.
    	int baselen = 12;
        MessageDecoderResult result;
        if (in.remaining() < baselen) {
            result = MessageDecoderResult.NEED_DATA;
        } else {
        	/* head */
        	final int len = in.getInt();
        	final short sid = in.getShort();
        	final short cid = in.getShort();
        	final short ver = in.getShort();
        	final short seq = in.getShort();
        	/* judge */
            if (sid == 7 && cid == 1 && ver == 1) {
				logger.info("cid=" + cid + ",seq=" + seq);
				/* peek body data */
                result = in.remaining() < (len - baselen) ? MessageDecoderResult.NEED_DATA : MessageDecoderResult.OK;
            } else {
                result = MessageDecoderResult.NOT_OK;
            }
        }
        return result;
    }

    public MessageDecoderResult decode(IoSession session, IoBuffer in, ProtocolDecoderOutput out)
        throws Exception
    {
    	// The head is read from the current position, so this relies on the position being back at
    	// the frame start after decodable has read past it.
    	final ActiveReq req = new ActiveReq();
    	/* head */
    	req.setLen(in.getInt());
    	req.setSid(in.getShort());
    	req.setCid(in.getShort());
    	req.setVer(in.getShort());
    	req.setSeq(in.getShort());
        out.write(req);
        return MessageDecoderResult.OK;
    }
    
	public void dump(IoBuffer in) {
		final  StringBuffer sb = new StringBuffer();
        while ( in.hasRemaining()) {
			sb.append(in.get()).append(",");
		}
		logger.info("Dump : " + sb.toString());
		  // The position returns to 0, not to where the dump began, and the loop has already
		  // consumed every remaining byte.
		  in.position(0);
	}

    /**
     * No partial state is held between frames, so there is nothing to flush here.
     */
    public void finishDecode( IoSession session, ProtocolDecoderOutput out )
        throws Exception
    {
    	
    }

}
