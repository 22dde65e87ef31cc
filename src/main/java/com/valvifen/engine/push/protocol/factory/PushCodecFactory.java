package com.valvifen.engine.push.protocol.factory;

import com.valvifen.engine.push.message.ActiveReq;
import com.valvifen.engine.push.message.ActiveRes;
import com.valvifen.engine.push.message.KickoffReq;
import com.valvifen.engine.push.message.KickoffRes;
import com.valvifen.engine.push.message.MessageReq;
import com.valvifen.engine.push.message.MessageRes;
import com.valvifen.engine.push.protocol.codec.ActiveReq_Decoder;
import com.valvifen.engine.push.protocol.codec.ActiveReq_Encoder;
import com.valvifen.engine.push.protocol.codec.ActiveRes_Decoder;
import com.valvifen.engine.push.protocol.codec.ActiveRes_Encoder;
import com.valvifen.engine.push.protocol.codec.KickoffReq_Decoder;
import com.valvifen.engine.push.protocol.codec.KickoffReq_Encoder;
import com.valvifen.engine.push.protocol.codec.KickoffRes_Decoder;
import com.valvifen.engine.push.protocol.codec.KickoffRes_Encoder;
import com.valvifen.engine.push.protocol.codec.MessageReq_Decoder;
import com.valvifen.engine.push.protocol.codec.MessageReq_Encoder;
import com.valvifen.engine.push.protocol.codec.MessageRes_Decoder;
import com.valvifen.engine.push.protocol.codec.MessageRes_Encoder;

import org.apache.mina.filter.codec.demux.DemuxingProtocolCodecFactory;

/**
 * Codec of the push protocol. Every message can be encoded on both sides. A request and its
 * answer share sid and cid for the heartbeat and the kick-off, so only one of each pair of
 * decoders is registered: the server (client false) decodes ActiveReq and KickoffRes, a client
 * decodes ActiveRes and KickoffReq. Messages and their answers are decoded on both sides.
 */
public class PushCodecFactory extends DemuxingProtocolCodecFactory {

	/**
	 * Encoders are the same on both sides, so the flag only decides which decoder of each shared
	 * pair is active.
	 */
	public PushCodecFactory(boolean client) {
		addMessageEncoder(ActiveReq.class, ActiveReq_Encoder.class);
		addMessageEncoder(ActiveRes.class, ActiveRes_Encoder.class);
		addMessageEncoder(KickoffReq.class, KickoffReq_Encoder.class);
		addMessageEncoder(KickoffRes.class, KickoffRes_Encoder.class);
		addMessageEncoder(MessageReq.class, MessageReq_Encoder.class);
		addMessageEncoder(MessageRes.class, MessageRes_Encoder.class);

		// Registering both decoders of a shared pair on one side would give two decoders for the
		// same sid and cid.
		if (client) {
			addMessageDecoder(ActiveRes_Decoder.class);
			addMessageDecoder(KickoffReq_Decoder.class);
		} else {
			addMessageDecoder(ActiveReq_Decoder.class);
			addMessageDecoder(KickoffRes_Decoder.class);
		}
		// MessageReq and MessageRes have distinct cids, so both decoders are registered on both
		// sides.
		addMessageDecoder(MessageReq_Decoder.class);
		addMessageDecoder(MessageRes_Decoder.class);
	}

}
