/*
 * Tests ProviderCaller against an in-process JDK HttpServer on a loopback port chosen for each
 * test. Four contexts send fixed replies: a success envelope, a 500 error, non-JSON text and a raw
 * file body. Each handler first records the method, raw query, Authorization and Content-Type
 * headers and body into fields, and the assertions read those fields. The tests cover query
 * encoding and the token for GET and DELETE, JSON and multipart bodies, how failures map to
 * ZuvException status codes, and a download that writes a prefix before the file and reports
 * length and progress.
 */
package cc.zuv.ios.support.provider;

import cc.zuv.ZuvException;
import cc.zuv.ios.support.HttpFileListener;
import cc.zuv.ios.support.provider.impl.ResultFile;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valvifen.android.resource.result.impl.ResultString;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Application;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProviderCallerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private HttpServer server;
	private String base;
	// what the server last received
	private String method, query, auth, contentType, body;

	@Before
	public void start() throws IOException {
		// Port 0 lets the system pick a free port; backlog 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/echo", ex -> {
			record(ex);
			reply(ex, 200, "{\"result\":0,\"description\":\"ok\",\"data\":\"hello\"}".getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/fail", ex -> {
			record(ex);
			reply(ex, 500, "{\"result\":9,\"description\":\"boom\"}".getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/bad", ex -> {
			record(ex);
			reply(ex, 200, "<html>not json</html>".getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/file", ex -> {
			record(ex);
			reply(ex, 200, "VIDEO".getBytes(StandardCharsets.UTF_8));
		});
		server.start();
		// Built from the bound address, so the URLs follow whichever port was chosen.
		base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		// stop(0) closes at once without waiting for open exchanges.
		server.stop(0);
	}

	/**
	 * Runs on the server's thread; the tests read these fields after each call returns.
	 */
	private void record(HttpExchange ex) throws IOException {
		method = ex.getRequestMethod();
		query = ex.getRequestURI().getRawQuery();
		auth = ex.getRequestHeaders().getFirst("Authorization");
		contentType = ex.getRequestHeaders().getFirst("Content-Type");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] buf = new byte[1024];
		// Reads the request body in 1 KB chunks until end of stream.
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		body = new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static void reply(HttpExchange ex, int status, byte[] data) throws IOException {
		// Every reply is labelled JSON, including the HTML and file bodies.
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
		// The exact length is sent, so the response has a fixed Content-Length.
		ex.sendResponseHeaders(status, data.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(data);
		}
	}

	@Test
	public void getAndDeleteSendQueryAndTokenAndParseEnvelope() {
		ProviderCaller<ResultString> caller = new ProviderCaller<ResultString>("tok-1");
		// A TreeMap gives a fixed key order, so the expected query lists a=1 before b.
		Map<String, Object> params = new TreeMap<String, Object>();
		params.put("b", "x y");
		params.put("a", 1);

		ResultString result = caller.get(base + "/echo", params, ResultString.class);

		assertEquals("GET", method);
		// The space in "x y" is form-encoded as a plus sign.
		assertEquals("a=1&b=x+y", query);
		// The token passed to the constructor arrives as the bare Authorization header value.
		assertEquals("tok-1", auth);
		assertTrue(result.isSuccess());
		assertTrue(result.isHttpSuccess());
		// The data field of the /echo envelope is parsed into the result.
		assertEquals("hello", result.getData());

		caller.delete(base + "/echo", params, ResultString.class);
		assertEquals("DELETE", method);
		// DELETE also carries the parameters in the query.
		assertEquals("a=1&b=x+y", query);
	}

	@Test
	public void bodiesAreJsonForPostJsonAndMultipartForUpload() throws IOException {
		ProviderCaller<ResultString> caller = new ProviderCaller<ResultString>();
		Map<String, Object> params = new TreeMap<String, Object>();
		params.put("resid", 42);
		// The array value checks that arrays are sent as JSON arrays.
		params.put("tags", new String[] { "t1", "t2" });

		caller.post_json(base + "/echo", params, ResultString.class);
		assertEquals("POST", method);
		assertTrue(contentType.startsWith("application/json"));
		// The body is parsed back so the fields are checked rather than the exact text.
		JsonObject sent = new Gson().fromJson(body, JsonObject.class);
		assertEquals(42, sent.get("resid").getAsInt());
		assertEquals("t2", sent.getAsJsonArray("tags").get(1).getAsString());

		File file = tmp.newFile("a.txt");
		Files.write(file.toPath(), "PIXELS".getBytes(StandardCharsets.UTF_8));
		Map<String, Object> form = new TreeMap<String, Object>();
		// file.length() is 6, the byte count of "PIXELS".
		form.put("filelen", file.length());
		caller.upload_post(base + "/echo", form, file, ResultString.class);
		assertTrue(contentType, contentType.startsWith("multipart/form-data"));
		// The file part is named file1 and keeps the file's own name.
		assertTrue(body.contains("name=\"file1\"; filename=\"a.txt\""));
		assertTrue(body.contains("PIXELS"));
		assertTrue(body.contains("name=\"filelen\""));
	}

	@Test
	public void httpAndIoErrorsBecomeZuvExceptionWithStatus() throws IOException {
		ProviderCaller<ResultString> caller = new ProviderCaller<ResultString>();
		// An HTTP 500 reply gives status 258.
		assertStatus(258, () -> caller.get(base + "/fail", null, ResultString.class));
		// A 200 reply whose body is not JSON gives 513.
		assertStatus(513, () -> caller.get(base + "/bad", null, ResultString.class));

		// Binding a server and stopping it at once leaves a loopback address that nothing listens
		// on.
		HttpServer gone = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		String url = "http://" + gone.getAddress().getHostString() + ":" + gone.getAddress().getPort() + "/echo";
		gone.stop(0);
		// A failed connection gives 258, the same status as the HTTP 500.
		assertStatus(258, () -> caller.get(url, null, ResultString.class));
	}

	/**
	 * Fails if the call returns normally; an exception of any other type propagates and fails the
	 * test.
	 */
	private static void assertStatus(int status, Runnable call) {
		try {
			call.run();
			fail("no ZuvException");
		} catch (ZuvException e) {
			assertEquals(status, e.getStatus());
		}
	}

	/** WeiChapterFragment writes COMMON_MARKS before the video; MainerService/CContainerActivity finish when progress == length. */
	@Test
	public void downloadWritesMarksFirstAndReportsProgressUpToLength() throws IOException {
		ProviderCaller<ResultFile> caller = new ProviderCaller<ResultFile>();
		// The v folder does not exist yet, so the download has to create the parent folders.
		File target = new File(tmp.getRoot(), "v/clip.tmp");
		final long[] seen = { -1, -1 };
		// The bytes {7, 7} are passed as marks that are written before the downloaded body.
		ResultFile result = caller.download_get(base + "/file", null, target.getAbsolutePath(), new byte[] { 7, 7 },
				new HttpFileListener() {
					public void onLength(String hash, long length) {
						seen[0] = length;
					}

					public void onProgess(String hash, long step) {
						seen[1] = step;
					}

					public void onError(String hash, Throwable e) {
					}
				});

		assertEquals(target, result.file());
		// The file holds the two marks followed by the five body bytes.
		assertArrayEquals(new byte[] { 7, 7, 'V', 'I', 'D', 'E', 'O' }, Files.readAllBytes(target.toPath()));
		// onLength gets 5, the body length without the two marks, and the last progress step
		// equals it.
		assertEquals(5, seen[0]);
		assertEquals(seen[0], seen[1]);
	}
}
