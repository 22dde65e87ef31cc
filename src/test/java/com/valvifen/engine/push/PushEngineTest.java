/*
 * Before each test it starts a PushEngine with RecordingListener on a free loopback port and
 * builds a MINA client with the same codec. The listener puts requests and errors into received,
 * and the client puts decoded replies into replies. Both are blocking queues filled on MINA
 * threads and polled with timeouts by the test thread. The tests cover a heartbeat, a full text
 * message round trip, and two malformed frames, each of which must reach onError as a
 * ProtocolDecoderException.
 */
package com.valvifen.engine.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.valvifen.engine.push.message.ActiveReq;
import com.valvifen.engine.push.message.ActiveRes;
import com.valvifen.engine.push.message.KickoffRes;
import com.valvifen.engine.push.message.MessageReq;
import com.valvifen.engine.push.message.MessageRes;
import com.valvifen.engine.push.message.ReadedReq;
import com.valvifen.engine.push.message.ReadedRes;
import com.valvifen.engine.push.message.TimeReq;
import com.valvifen.engine.push.message.TimeRes;
import com.valvifen.engine.push.message.UnReadMsgCntReq;
import com.valvifen.engine.push.message.UnReadMsgCntRes;
import com.valvifen.engine.push.message.UnReadMsgListReq;
import com.valvifen.engine.push.message.UnReadMsgListRes;
import com.valvifen.engine.push.message.UserLogonReq;
import com.valvifen.engine.push.message.UserLogonRes;
import com.valvifen.engine.push.protocol.EncPusher;
import com.valvifen.engine.push.protocol.factory.PushCodecFactory;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.BufferUnderflowException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The push engine on a free loopback port, with a MINA client using the same codec. Robolectric
 * serves android.util.Log, which the slf4j binding logs through; the app itself is not started.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PushEngineTest {

	/** What the engine hands to its listener. */
	private final BlockingQueue<Object> received = new LinkedBlockingQueue<Object>();
	/** What the client decodes from the engine's replies. */
	private final BlockingQueue<Object> replies = new LinkedBlockingQueue<Object>();

	/**
	 * The engine and connector are created in setUp and released in tearDown.
	 */
	private PushEngine engine;
	private NioSocketConnector connector;
	private int port;

	@Before
	public void setUp() throws Exception {
		// Binding port 0 lets the system pick a free port; the probe socket is closed so the
		// engine can bind that port itself.
		ServerSocket probe = new ServerSocket(0);
		port = probe.getLocalPort();
		probe.close();
		engine = new PushEngine(new RecordingListener(), port);
		// Fails the test at once if the engine cannot start on that port.
		assertTrue(engine.startup());

		connector = new NioSocketConnector();
		// Same codec as the engine, so frames decode in both directions.
		connector.getFilterChain().addLast("protocol", new ProtocolCodecFilter(new PushCodecFactory(true)));
		connector.setHandler(new IoHandlerAdapter() {
			@Override
			public void messageReceived(IoSession session, Object message) {
				replies.add(message);
			}
		});
	}

	@After
	public void tearDown() {
		// The client connector is released before the engine shuts down.
		connector.dispose();
		engine.shutdown();
	}

	/**
	 * Each call opens a new session and waits without interruption until the connect completes.
	 */
	private IoSession connect() {
		ConnectFuture future = connector.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		future.awaitUninterruptibly();
		return future.getSession();
	}

	@Test
	public void heartbeatReachesListenerAndReplyDecodesOnClient() throws Exception {
		IoSession session = connect();
		ActiveReq req = new ActiveReq();
		session.write(req);

		Object got = received.poll(5, TimeUnit.SECONDS);
		assertTrue(got instanceof ActiveReq);
		// The seq field must survive encoding and decoding unchanged.
		assertEquals(req.getSeq(), ((ActiveReq) got).getSeq());
		// A heartbeat is a bare 12-byte header: one int and four shorts, 4 + 4 × 2 bytes.
		assertEquals(12, ((ActiveReq) got).getLen());

		Object reply = replies.poll(5, TimeUnit.SECONDS);
		assertTrue(reply instanceof ActiveRes);
		// The reply's header must carry the heartbeat's sid and cid.
		assertEquals(PushConfig.PROTOCOL_SID_OTHER, ((ActiveRes) reply).getSid());
		assertEquals(PushConfig.PROTOCOL_CID_HEARTBEAT, ((ActiveRes) reply).getCid());
	}

	@Test
	public void messageRoundTripKeepsBodyAndIsAcknowledged() throws Exception {
		IoSession session = connect();
		MessageReq req = new MessageReq();
		req.setSeqNo(42);
		req.setFromId("老师");
		req.setToId("u2");
		req.setCreateTime(1700000000);
		req.setType(PushConfig.MESSAGE_TYPE_TEXT);
		// Non-ASCII ids and a multi-byte body ("你好" is 6 UTF-8 bytes) check that text lengths are
		// counted in bytes, not characters.
		req.setMsgData("你好".getBytes("UTF-8"));
		req.setAttach("a");
		session.write(req);

		MessageReq got = (MessageReq) received.poll(5, TimeUnit.SECONDS);
		assertNotNull(got);
		assertEquals(42, got.getSeqNo());
		assertEquals("老师", got.getFromId());
		assertEquals("u2", got.getToId());
		assertEquals(1700000000, got.getCreateTime());
		assertEquals(PushConfig.MESSAGE_TYPE_TEXT, got.getType());
		assertEquals("你好", new String(got.getMsgData(), "UTF-8"));
		// The optional attach field must survive as well.
		assertEquals("a", got.getAttach());

		MessageRes reply = (MessageRes) replies.poll(5, TimeUnit.SECONDS);
		assertNotNull(reply);
		// The acknowledgment carries the seqNo and fromId that the listener copied from the
		// request.
		assertEquals(42, reply.getSeqNo());
		assertEquals("老师", reply.getFromId());
	}

	@Test
	public void malformedFramesGoToOnError() throws Exception {
		// A message frame whose text length runs past the frame: MessageReq_Decoder throws
		// BufferUnderflowException before allocating.
		IoBuffer frame = IoBuffer.allocate(33);
		// The 12-byte header declares a total length of 33, which is 12 header bytes plus 4 ints,
		// 1 byte and 1 int (21 bytes).
		frame.putInt(33).putShort((short) 3).putShort((short) 1).putShort((short) 1).putShort((short) 0);
		// The frame ends right after the last int, so a text length read there has no bytes left
		// behind it to read.
		frame.putInt(1).putInt(0).putInt(0).putInt(0).put((byte) 1).putInt(1000);
		// Flip sets the limit to the 33 bytes written and moves the position back to 0, so the
		// write sends exactly those bytes.
		frame.flip();
		// MINA's codec filter passes IoBuffer writes through without encoding, so these raw bytes
		// reach the engine's decoder as they are.
		connect().write(frame);
		Object got = received.poll(5, TimeUnit.SECONDS);
		// The decoder's exception reaches the listener's onError wrapped in a
		// ProtocolDecoderException.
		assertTrue(got instanceof ProtocolDecoderException);
		assertTrue(((Throwable) got).getCause() instanceof BufferUnderflowException);

		// A header of version 2 suits no decoder.
		IoBuffer header = IoBuffer.allocate(12);
		// A header alone, declaring its own 12 bytes as the total length.
		header.putInt(12).putShort((short) 7).putShort((short) 1).putShort((short) 2).putShort((short) 0);
		header.flip();
		connect().write(header);
		got = received.poll(5, TimeUnit.SECONDS);
		assertTrue(got instanceof ProtocolDecoderException);
		// The demuxing decoder reports that no registered decoder accepts this header.
		assertTrue(((Throwable) got).getMessage().startsWith("No appropriate message decoder"));

		// Nothing further arrives within 500 ms, so each bad frame produced exactly one error.
		assertEquals(null, received.poll(500, TimeUnit.MILLISECONDS));
	}

	/**
	 * Records requests and errors; answers heartbeats and acknowledges messages.
	 */
	private class RecordingListener implements PushListener {

		public void onOpen(IoSession session) {
		}

		public void onClose(IoSession session) {
		}

		/**
		 * Errors share the queue with requests, so each test checks the type of what it polls.
		 */
		public void onError(IoSession session, Throwable cause) {
			received.add(cause);
		}

		public void onSend(IoSession session, EncPusher entity) {
		}

		/**
		 * Records the heartbeat and returns the ActiveRes that the client should decode.
		 */
		public ActiveRes onReceive(IoSession session, ActiveReq req) {
			received.add(req);
			return new ActiveRes();
		}

		/**
		 * The remaining requests are not recorded and get empty replies.
		 */
		public UserLogonRes onReceive(IoSession session, UserLogonReq req) {
			return new UserLogonRes();
		}

		public void onReceive(IoSession session, KickoffRes res) {
		}

		/**
		 * Records the message and acknowledges it by copying its seqNo and fromId.
		 */
		public MessageRes onReceive(IoSession session, MessageReq req) {
			received.add(req);
			MessageRes res = new MessageRes();
			res.setSeqNo(req.getSeqNo());
			res.setFromId(req.getFromId());
			return res;
		}

		public void onReceive(IoSession session, MessageRes res) {
		}

		public ReadedRes onReceive(IoSession session, ReadedReq req) {
			return new ReadedRes();
		}

		public TimeRes onReceive(IoSession session, TimeReq req) {
			return new TimeRes();
		}

		public UnReadMsgCntRes onReceive(IoSession session, UnReadMsgCntReq req) {
			return new UnReadMsgCntRes();
		}

		public UnReadMsgListRes onReceive(IoSession session, UnReadMsgListReq req) {
			return new UnReadMsgListRes();
		}
	}
}
