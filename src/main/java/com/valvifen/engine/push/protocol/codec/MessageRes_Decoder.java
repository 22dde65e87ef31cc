/*
 * Demuxing MINA decoder for MessageRes frames with sid 3, cid 2 and ver 1: a 12-byte head, then an
 * int seqNo and a length-prefixed fromId string. decodable checks the head and waits until len
 * bytes are buffered. decode re-reads from the frame start and emits a MessageRes. The field order
 * matches MessageRes_Encoder.
 */
package com.valvifen.engine.push.protocol.codec;

import com.valvifen.engine.push.PushConfig;
import com.valvifen.engine.push.message.MessageRes;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.demux.MessageDecoder;
import org.apache.mina.filter.codec.demux.MessageDecoderResult;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageRes_Decoder implements MessageDecoder,PushConfig
{    
	
    private static final Logger logger = LoggerFactory.getLogger(MessageRes_Decoder.class);

    public MessageDecoderResult decodable(IoSession session, IoBuffer in)
    {
    	// The head is an int plus four shorts. Anything shorter returns NEED_DATA.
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
        	if (sid == 3 && cid == 2 && ver == 1) {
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
    	// Reading begins at the current position, which must be the frame start again.
    	final MessageRes res = new MessageRes();
    	/* head */
    	res.setLen(in.getInt());
    	res.setSid(in.getShort());
    	res.setCid(in.getShort());
    	res.setVer(in.getShort());
    	res.setSeq(in.getShort());
    	/* body */
    	res.setSeqNo(in.getInt());
    	/* from id */
    	int fidlen = in.getInt();
    	// A length of zero or less reads nothing and leaves fromId unset. Otherwise fidlen bytes
    	// are read as a string with cd.
    	if (fidlen > 0) {
    		res.setFromId(in.getString(fidlen, cd));
    	}
    	/* accept */
        out.write(res);
        return MessageDecoderResult.OK;
    }
    
	public void dump(IoBuffer in) {
		final  StringBuffer sb = new StringBuffer();
        while ( in.hasRemaining()) {
			sb.append(in.get()).append(",");
		}
		logger.info("Dump : " + sb.toString());
		  // The position goes back to 0, after every remaining byte has been consumed.
		  in.position(0);
	}

    /**
     * The decoder keeps no state across calls, so nothing is flushed.
     */
    public void finishDecode( IoSession session, ProtocolDecoderOutput out )
        throws Exception
    {
    	
    }

}
