/*
 * Demuxing MINA decoder for MessageReq frames with sid 3, cid 1 and ver 1. After the 12-byte head
 * comes the body: int seqNo, then length-prefixed fromId and toId strings, int createTime, a byte
 * type, length-prefixed message bytes, and a length-prefixed attach string. decodable only checks
 * the head and that len bytes are buffered. decode re-reads from the frame start and walks the
 * fields in that order, which must match MessageReq_Encoder exactly.
 */
package com.valvifen.engine.push.protocol.codec;

import cc.zuv.IERRCode;

import java.nio.BufferUnderflowException;

import com.valvifen.engine.push.PushConfig;
import com.valvifen.engine.push.message.MessageReq;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.demux.MessageDecoder;
import org.apache.mina.filter.codec.demux.MessageDecoderResult;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageReq_Decoder implements MessageDecoder,PushConfig,IERRCode
{    
	
    private static final Logger logger = LoggerFactory.getLogger(MessageReq_Decoder.class);

    public MessageDecoderResult decodable(IoSession session, IoBuffer in)
    {
    	// The head size is the int len plus four shorts. Nothing is judged until 12 bytes are
    	// present.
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
            if (sid == 3 && cid == 1 && ver == 1) {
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
    	// The head is read from the current position, which must be back at the frame start after
    	// decodable.
    	final MessageReq req = new MessageReq();
    	/* head */
    	req.setLen(in.getInt());
    	req.setSid(in.getShort());
    	req.setCid(in.getShort());
    	req.setVer(in.getShort());
    	req.setSeq(in.getShort());
    	/* body */
    	req.setSeqNo(in.getInt());
    	/* from id */
    	int fidlen = in.getInt();
    	// A zero or negative length reads no bytes and leaves fromId unset. The same rule applies
    	// to toId and attach below.
    	if (fidlen > 0) {
    		req.setFromId(in.getString(fidlen, cd));
    	}
    	/* to id */
    	int tidlen = in.getInt();
    	if (tidlen > 0) {
    		req.setToId(in.getString(tidlen, cd));
    	}
    	req.setCreateTime(in.getInt());
    	/* msg type and content */
    	req.setType(in.get());
    	int mlen = in.getInt();
    	if(mlen > 0) {
    		// The length is checked against the remaining bytes before the array is allocated, so
    		// a bogus large mlen fails with an underflow instead of first allocating mlen bytes.
    		if (mlen > in.remaining()) {
    			throw new BufferUnderflowException();
    		}
    		byte[] mdata = new byte[mlen];
    		// This fills mdata completely, consuming exactly mlen bytes.
    		in.get(mdata);
    		req.setMsgData(mdata);
    	}
    	/* attach info */
    	int attachlen = in.getInt();
    	if (attachlen > 0) {
    		req.setAttach(in.getString(attachlen, cd));
    	}
    	/* accept */
        out.write(req);
        return MessageDecoderResult.OK;
    }
    
	public void dump(IoBuffer in) {
		final  StringBuffer sb = new StringBuffer();
        while ( in.hasRemaining()) {
			sb.append(in.get()).append(",");
		}
		logger.info("Dump : " + sb.toString());
		  // The position is reset to 0, not to where reading started.
		  in.position(0);
	}

    /**
     * No partial frame is kept across calls, so there is nothing to flush.
     */
    public void finishDecode( IoSession session, ProtocolDecoderOutput out )
        throws Exception
    {
    	
    }

}
