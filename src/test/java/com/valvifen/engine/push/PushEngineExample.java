/*
 * Runs on its own from main. It starts a PushEngine with PrintingListener on the given port and
 * connects a MINA NioSocketConnector over loopback with PushCodecFactory(true). The client's
 * handler puts each decoded reply into a blocking queue. main writes an ActiveReq and then a text
 * MessageReq, waits up to 5 seconds for each reply and prints it through describe. It then closes
 * the session, disposes of the connector and shuts the engine down. The listener prints what the
 * engine reports and returns a reply object for each request type.
 */
package com.valvifen.engine.push;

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
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * The example of the push engine README: starts the engine on a port (first argument, default
 * 18200) with a listener that prints what it receives, connects a MINA client with the same
 * codec on the loopback address, sends an ActiveReq and a MessageReq and prints the replies.
 */
public class PushEngineExample {

	public static void main(String[] args) throws Exception {
		// A non-numeric first argument throws NumberFormatException before anything starts.
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18200;

		PushEngine engine = new PushEngine(new PrintingListener(), port, false);
		// When startup returns false the example stops here, before any client is created.
		if (!engine.startup()) {
			System.out.println("engine: cannot bind port " + port);
			return;
		}

		// Filled by messageReceived on MINA's I/O thread and read on the main thread, so a
		// thread-safe blocking queue carries the replies across.
		final BlockingQueue<Object> replies = new LinkedBlockingQueue<Object>();
		NioSocketConnector connector = new NioSocketConnector();
		// The client uses the same codec as the engine, so its requests encode and the engine's
		// replies decode.
		connector.getFilterChain().addLast("protocol", new ProtocolCodecFilter(new PushCodecFactory(true)));
		connector.setHandler(new IoHandlerAdapter() {
			@Override
			public void messageReceived(IoSession session, Object message) {
				replies.add(message);
			}
		});
		ConnectFuture future = connector.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		// Blocks until the connect attempt completes; the session is read only after that.
		future.awaitUninterruptibly();
		IoSession session = future.getSession();

		session.write(new ActiveReq());
		// poll returns null if no reply arrives within 5 seconds, and describe then prints "null".
		Object reply = replies.poll(5, TimeUnit.SECONDS);
		System.out.println("client: got " + describe(reply));

		MessageReq msg = new MessageReq();
		msg.setSeqNo(1);
		msg.setFromId("u1");
		msg.setToId("u2");
		// Creation time in whole seconds since the epoch, narrowed to int.
		msg.setCreateTime((int) (System.currentTimeMillis() / 1000));
		msg.setType(PushConfig.MESSAGE_TYPE_TEXT);
		// The body is sent as UTF-8 bytes, and the listener decodes it with the same charset.
		msg.setMsgData("hello".getBytes("UTF-8"));
		session.write(msg);
		reply = replies.poll(5, TimeUnit.SECONDS);
		System.out.println("client: got " + describe(reply));

		// Teardown order: the session first, then the connector that owns it, then the engine.
		session.close(true);
		connector.dispose();
		engine.shutdown();
	}

	/**
	 * A MessageRes prints its seqNo and fromId. Any other EncPusher prints its class name and its
	 * sid, cid and seq header fields. Anything else, null included, goes through String.valueOf.
	 * The MessageRes check comes first, so it keeps its own form.
	 */
	private static String describe(Object message) {
		if (message instanceof MessageRes) {
			MessageRes res = (MessageRes) message;
			return "MessageRes seqNo=" + res.getSeqNo() + " fromId=" + res.getFromId();
		}
		if (message instanceof EncPusher) {
			EncPusher entity = (EncPusher) message;
			return message.getClass().getSimpleName() + " sid=" + entity.getSid() + " cid=" + entity.getCid() + " seq=" + entity.getSeq();
		}
		return String.valueOf(message);
	}

	/**
	 * Prints every callback; answers heartbeats and acknowledges messages.
	 */
	static class PrintingListener implements PushListener {

		public void onOpen(IoSession session) {
			System.out.println("engine: open " + session.getRemoteAddress());
		}

		public void onClose(IoSession session) {
			System.out.println("engine: close " + session.getRemoteAddress());
		}

		public void onError(IoSession session, Throwable cause) {
			System.out.println("engine: error " + cause);
		}

		public void onSend(IoSession session, EncPusher entity) {
			System.out.println("engine: sent " + describe(entity));
		}

		/**
		 * The returned ActiveRes is sent back and becomes the heartbeat reply the client's queue
		 * receives.
		 */
		public ActiveRes onReceive(IoSession session, ActiveReq req) {
			System.out.println("engine: received " + describe(req));
			return new ActiveRes();
		}

		public UserLogonRes onReceive(IoSession session, UserLogonReq req) {
			System.out.println("engine: received " + describe(req));
			return new UserLogonRes();
		}

		public void onReceive(IoSession session, KickoffRes res) {
			System.out.println("engine: received " + describe(res));
		}

		public MessageRes onReceive(IoSession session, MessageReq req) {
			// A null body prints as empty text instead of failing.
			String text = new String(req.getMsgData() == null ? new byte[0] : req.getMsgData(), java.nio.charset.Charset.forName("UTF-8"));
			System.out.println("engine: received MessageReq seqNo=" + req.getSeqNo() + " " + req.getFromId() + " -> " + req.getToId() + ": " + text);
			MessageRes res = new MessageRes();
			// Echoing the request's seqNo and fromId lets the client match the acknowledgment to
			// its message.
			res.setSeqNo(req.getSeqNo());
			res.setFromId(req.getFromId());
			return res;
		}

		public void onReceive(IoSession session, MessageRes res) {
			System.out.println("engine: received " + describe(res));
		}

		/**
		 * Requests the example never sends get empty replies.
		 */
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
