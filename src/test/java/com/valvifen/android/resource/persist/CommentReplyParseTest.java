/*
 * Serves a fixed JSON comments reply from a loopback HttpServer and parses it through
 * ProviderCaller into ResourceCommentResult, then checks the beans field by field. setUp creates
 * and starts the server in the shared field, the test reads its chosen port to build the URL, and
 * tearDown stops it.
 */
package com.valvifen.android.resource.persist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cc.zuv.ios.support.provider.ProviderCaller;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.valvifen.android.resource.ui.persist.ResourceCommentData;
import com.valvifen.android.resource.ui.result.ResourceCommentResult;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A comments reply shaped as the server sends it (GET /pskb/docs/comments) goes through the
 * ProviderCaller parsing into the comment beans: the comment list, each writer (Owner) and the
 * replies under a comment (SubComItem with its two Owners). Robolectric serves android.util.Log
 * for the slf4j binding; the app itself is not started.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommentReplyParseTest {

	/**
	 * One comment (501, by user 11) with two sub-comments: 502 replies to user 11, while 503 has
	 * no reply2ownuser key and an empty headfile, so the parse of a missing nested object is
	 * tested too.
	 */
	private static final String REPLY = "{\"result\":0,\"description\":\"执行成功\",\"data\":{"
			+ "\"totalcnt\":1,\"doccomtotalcnt\":3,\"myflowerid\":0,\"comments\":[{"
			+ "\"comid\":501,\"createtime\":1700000000000,\"isflower\":true,\"content\":\"好文章\","
			+ "\"flowercnt\":2,\"myflowerid\":9,"
			+ "\"ownuser\":{\"userid\":11,\"nickname\":\"张老师\",\"headfile\":\"h11.png\"},"
			+ "\"subcoms\":["
			+ "{\"comid\":502,\"content\":\"谢谢\",\"anonymous\":false,\"createtime\":1700000001000,\"comtype\":1,"
			+ "\"ownuser\":{\"userid\":12,\"nickname\":\"李四\",\"headfile\":\"h12.png\"},"
			+ "\"reply2ownuser\":{\"userid\":11,\"nickname\":\"张老师\",\"headfile\":\"h11.png\"}},"
			+ "{\"comid\":503,\"content\":\"同意\",\"anonymous\":true,\"createtime\":1700000002000,\"comtype\":1,"
			+ "\"ownuser\":{\"userid\":13,\"nickname\":\"王五\",\"headfile\":\"\"}}"
			+ "]}]}}";

	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, read back when the URL is built; a backlog of 0
		// uses the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/pskb/docs/comments", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				// The length sent in the headers must be the byte count; the Chinese text takes
				// several UTF-8 bytes per character, so REPLY.length() would be too short.
				byte[] body = REPLY.getBytes(Charset.forName("UTF-8"));
				exchange.getResponseHeaders().add("Content-Type", "application/json;charset=utf-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
	}

	@After
	public void tearDown() {
		// A delay of 0 stops the server at once, without waiting for open exchanges.
		server.stop(0);
	}

	@Test
	public void commentsReplyFillsCommentsWritersAndSubComments() throws Exception {
		String url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort()
				+ "/pskb/docs/comments";
		ResourceCommentResult result = new ProviderCaller<ResourceCommentResult>().get(url, null, ResourceCommentResult.class);

		assertTrue(result.isSuccess());
		ResourceCommentData data = result.getData();
		// doccomtotalcnt is 3 while the comments list holds one entry, so this checks the parsed
		// field, not the list size.
		assertEquals(3, data.getDoccomtotalcnt());
		assertEquals(1, data.getComments().size());

		ResourceCommentData.CommItem comment = data.getComments().get(0);
		assertEquals(501, comment.getComid());
		assertEquals(11, comment.getOwnuser().getUserid());
		assertEquals("张老师", comment.getOwnuser().getNickname());
		assertEquals("h11.png", comment.getOwnuser().getHeadfile());

		assertEquals(2, comment.getSubcoms().size());
		SubComItem reply = comment.getSubcoms().get(0);
		assertEquals(502, reply.getComid());
		assertEquals("谢谢", reply.getContent());
		// The value is beyond the int range, so the field must hold it as a long without overflow.
		assertEquals(1700000001000L, reply.getCreatetime());
		assertEquals("李四", reply.getOwnuser().getNickname());
		assertEquals(11, reply.getReply2ownuser().getUserid());
		SubComItem second = comment.getSubcoms().get(1);
		assertTrue(second.isAnonymous());
		assertEquals(13, second.getOwnuser().getUserid());
		// The second sub-comment carries no reply2ownuser in the JSON, so the field stays null.
		assertEquals(null, second.getReply2ownuser());
	}
}
