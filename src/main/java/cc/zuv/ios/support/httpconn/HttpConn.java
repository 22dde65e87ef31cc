/*
 * Gives a fluent HTTP client on top of jsoup. connect creates an instance holding a fresh Req, and
 * the chained setters record the URL, method, headers, cookies, parameters, body, range, timeout
 * and flags on it. execute, or one of the verb methods, hands that Req to Resp.execute.
 * Resp.execute builds a jsoup Connection from the recorded settings, runs it and copies the
 * status, content type, charset, headers and cookies into a new Resp, which is stored and
 * returned. A listener, when set, is told when a request begins and then when it finishes or
 * fails, keyed by the URL string.
 */
package cc.zuv.ios.support.httpconn;

import cc.zuv.ios.support.HttpConnListener;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.internal.ConstrainableInputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * IHttpConn 实现, 传输交给 jsoup.
 * 默认: GET, 跟随转向, 忽略内容类型(接口返回 JSON), 4xx/5xx 抛出 IOException(ignoreHttpErrors 为 false 时), 响应体不限大小.
 * 无请求体的方法(GET/DELETE/HEAD)把参数拼到 URL 查询串; 带文件流的参数按 multipart 发送, 此时非 multipart 的 Content-Type 头不发送.
 */
public class HttpConn implements IHttpConn {
	private static final Logger logger = LoggerFactory.getLogger(HttpConn.class);

	public static final String CONTENT_TYPE = "Content-Type";
	public static final String MULTIPART_FORM_DATA = "multipart/form-data";

	/**
	 * Holds the request being built; request(Request) can swap it, and every setter writes to
	 * whichever object is current.
	 */
	private Request req;
	/**
	 * Holds the result of the latest execute, or null before the first one.
	 */
	private Response res;

	public static IHttpConn connect(String url) {
		IHttpConn conn = new HttpConn();
		conn.url(url);
		return conn;
	}

	public static IHttpConn connect(URL url) {
		IHttpConn conn = new HttpConn();
		conn.url(url);
		return conn;
	}

	private HttpConn() {
		// Instances come only from the connect methods, so req starts out non-null.
		req = new Req();
	}

	// ---------------------------------------- user ----------------------------------------

	@Override
	public IHttpConn data(String key, String value) {
		req.data(KeyValImpl.create(key, value));
		return this;
	}

	@Override
	public IHttpConn data(String... keyvals) {
		// Arguments are read as key, value, key, value; an odd trailing key with no value is
		// dropped.
		for (int i = 0; i + 1 < keyvals.length; i += 2) {
			data(keyvals[i], keyvals[i + 1]);
		}
		return this;
	}

	@Override
	public IHttpConn data(Map<String, Object> data) {
		for (Map.Entry<String, Object> entry : data.entrySet()) {
			// Null map values are sent as empty strings; other values are converted with
			// String.valueOf.
			data(entry.getKey(), entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
		}
		return this;
	}

	@Override
	public IHttpConn data(Collection<KeyVal> data) {
		for (KeyVal keyval : data) {
			req.data(keyval);
		}
		return this;
	}

	@Override
	public IHttpConn data(String key, String filename, InputStream stream) {
		req.data(KeyValImpl.create(key, filename, stream));
		return this;
	}

	@Override
	public IHttpConn data(String key, String filename, InputStream stream, long offset, int len) {
		// offset and len select the part of the stream that is sent; see partial.
		req.data(KeyValImpl.create(key, filename, stream).inputStream(stream, offset, len));
		return this;
	}

	/**
	 * 原样作为请求体发送(如 JSON 文本)
	 */
	@Override
	public IHttpConn data(String postData) {
		// Each call adds a raw entry; when there are several, the last one becomes the body.
		req.data(KeyValImpl.raw(postData));
		return this;
	}

	@Override
	public IHttpConn ranges(long minrange, long maxrange) {
		req.ranges(minrange, maxrange);
		return this;
	}

	@Override
	public IHttpConn listener(HttpConnListener listener) {
		req.listener(listener);
		return this;
	}

	@Override
	public IHttpConn timeout(int millis) {
		req.timeout(millis);
		return this;
	}

	@Override
	public IHttpConn debug(boolean debug) {
		req.debug(debug);
		return this;
	}

	@Override
	public IHttpConn userAgent(String userAgent) {
		// Stored as an ordinary header, so it replaces any User-Agent header set earlier, whatever
		// its case.
		req.header("User-Agent", userAgent);
		return this;
	}

	@Override
	public IHttpConn followRedirects(boolean followRedirects) {
		req.followRedirects(followRedirects);
		return this;
	}

	@Override
	public IHttpConn referer(String referer) {
		req.header("Referer", referer);
		return this;
	}

	@Override
	public IHttpConn method(Method method) {
		req.method(method);
		return this;
	}

	@Override
	public IHttpConn url(URL url) {
		req.url(url);
		return this;
	}

	@Override
	public IHttpConn url(String url) {
		try {
			req.url(new URL(url));
		} catch (MalformedURLException e) {
			// Turns a bad URL into an unchecked exception at the moment it is set rather than at
			// execute.
			throw new IllegalArgumentException("Malformed URL: " + url, e);
		}
		return this;
	}

	@Override
	public IHttpConn header(String name, String value) {
		req.header(name, value);
		return this;
	}

	@Override
	public IHttpConn cookie(String name, String value) {
		req.cookie(name, value);
		return this;
	}

	@Override
	public IHttpConn cookies(Map<String, String> cookies) {
		for (Map.Entry<String, String> entry : cookies.entrySet()) {
			req.cookie(entry.getKey(), entry.getValue());
		}
		return this;
	}

	@Override
	public IHttpConn ignoreHttpErrors(boolean ignoreHttpErrors) {
		req.ignoreHttpErrors(ignoreHttpErrors);
		return this;
	}

	@Override
	public IHttpConn ignoreContentType(boolean ignoreContentType) {
		req.ignoreContentType(ignoreContentType);
		return this;
	}

	@Override
	public IHttpConn validateTLSCertificates(boolean value) {
		req.validateTLSCertificates(value);
		return this;
	}

	@Override
	public IHttpConn postDataCharset(String charset) {
		req.postDataCharset(charset);
		return this;
	}

	@Override
	public Response execute() throws IOException {
		// Each call sends the current request again and replaces the stored response.
		res = Resp.execute(req);
		return res;
	}

	// ---------------------------------------- impl ----------------------------------------

	@Override
	public Response delete() throws IOException {
		// The verb methods overwrite any method set earlier, then execute.
		req.method(Method.DELETE);
		return execute();
	}

	@Override
	public Response head() throws IOException {
		req.method(Method.HEAD);
		return execute();
	}

	@Override
	public Response get() throws IOException {
		req.method(Method.GET);
		return execute();
	}

	@Override
	public Response post() throws IOException {
		req.method(Method.POST);
		return execute();
	}

	@Override
	public Response put() throws IOException {
		req.method(Method.PUT);
		return execute();
	}

	@Override
	public Response patch() throws IOException {
		req.method(Method.PATCH);
		return execute();
	}

	// ---------------------------------------- setter/getter ----------------------------------------

	@Override
	public IHttpConn request(Request request) {
		// Replacing the request drops every setting made on the previous one.
		this.req = request;
		return this;
	}

	@Override
	public IHttpConn response(Response response) {
		this.res = response;
		return this;
	}

	@Override
	public Request request() {
		return req;
	}

	@Override
	public Response response() {
		return res;
	}

	// ---------------------------------------- base ----------------------------------------

	@SuppressWarnings("unchecked")
	private static abstract class BaseImpl<T extends Base<T>> implements Base<T> {
		URL url;
		/**
		 * Defaults to GET when no method is set.
		 */
		Method method = Method.GET;
		Map<String, String> headers = new LinkedHashMap<String, String>();
		Map<String, String> cookies = new LinkedHashMap<String, String>();

		@Override
		public T url(URL url) {
			this.url = url;
			return (T) this;
		}

		@Override
		public URL url() {
			return url;
		}

		@Override
		public T method(Method method) {
			this.method = method;
			return (T) this;
		}

		@Override
		public Method method() {
			return method;
		}

		/**
		 * Header names match without regard to case, found by a linear scan of the keys.
		 */
		private String findKey(String name) {
			for (String key : headers.keySet()) {
				if (key.equalsIgnoreCase(name)) {
					return key;
				}
			}
			return null;
		}

		@Override
		public T header(String name, String value) {
			// Removing any case variant first keeps a single entry per header name, stored with
			// the casing of the latest call.
			removeHeader(name);
			headers.put(name, value);
			return (T) this;
		}

		@Override
		public String header(String name) {
			String key = findKey(name);
			return key == null ? null : headers.get(key);
		}

		@Override
		public boolean hasHeader(String name) {
			return findKey(name) != null;
		}

		@Override
		public boolean hasHeaderWithValue(String name, String value) {
			// Only the value comparison ignores case; a missing header gives false.
			return hasHeader(name) && header(name).equalsIgnoreCase(value);
		}

		@Override
		public T removeHeader(String name) {
			String key = findKey(name);
			if (key != null) {
				headers.remove(key);
			}
			return (T) this;
		}

		@Override
		public Map<String, String> headers() {
			return headers;
		}

		@Override
		public T cookie(String name, String value) {
			// Unlike header names, cookie names match by exact case.
			cookies.put(name, value);
			return (T) this;
		}

		@Override
		public String cookie(String name) {
			return cookies.get(name);
		}

		@Override
		public boolean hasCookie(String name) {
			return cookies.containsKey(name);
		}

		@Override
		public T removeCookie(String name) {
			cookies.remove(name);
			return (T) this;
		}

		@Override
		public Map<String, String> cookies() {
			return cookies;
		}
	}

	// ---------------------------------------- request ----------------------------------------

	public static class Req extends BaseImpl<Request> implements Request {
		/**
		 * The timeout is in milliseconds and is 30 seconds unless changed.
		 */
		private int timeout = 30000;
		/**
		 * This 0 is passed straight to jsoup, which reads it as no body size limit.
		 */
		private int maxBodySize = 0;
		private boolean followRedirects = true;
		private boolean ignoreHttpErrors = false;
		private boolean ignoreContentType = true;
		private boolean validateTLSCertificates = true;
		private Collection<KeyVal> data = new ArrayList<KeyVal>();
		private String postDataCharset = "UTF-8";
		/**
		 * -1 means no Range header is sent.
		 */
		private long range_start = -1;
		private long range_end = -1;
		private boolean debug = false;
		private HttpConnListener listener;

		@Override
		public int timeout() {
			return timeout;
		}

		@Override
		public Request timeout(int millis) {
			this.timeout = millis;
			return this;
		}

		@Override
		public int maxBodySize() {
			return maxBodySize;
		}

		@Override
		public Request maxBodySize(int bytes) {
			this.maxBodySize = bytes;
			return this;
		}

		@Override
		public Request followRedirects(boolean followRedirects) {
			this.followRedirects = followRedirects;
			return this;
		}

		@Override
		public boolean followRedirects() {
			return followRedirects;
		}

		@Override
		public boolean ignoreHttpErrors() {
			return ignoreHttpErrors;
		}

		@Override
		public Request ignoreHttpErrors(boolean ignoreHttpErrors) {
			this.ignoreHttpErrors = ignoreHttpErrors;
			return this;
		}

		@Override
		public void validateTLSCertificates(boolean value) {
			this.validateTLSCertificates = value;
		}

		@Override
		public boolean validateTLSCertificates() {
			return validateTLSCertificates;
		}

		@Override
		public Request data(KeyVal keyval) {
			// Entries keep insertion order, and duplicates are kept, so a repeated key is sent
			// once per entry.
			data.add(keyval);
			return this;
		}

		@Override
		public Collection<KeyVal> data() {
			return data;
		}

		@Override
		public Request postDataCharset(String charset) {
			this.postDataCharset = charset;
			return this;
		}

		@Override
		public String postDataCharset() {
			return postDataCharset;
		}

		@Override
		public boolean ignoreContentType() {
			return ignoreContentType;
		}

		@Override
		public Request ignoreContentType(boolean ignoreContentType) {
			this.ignoreContentType = ignoreContentType;
			return this;
		}

		@Override
		public Request ranges(long start, long end) {
			this.range_start = start;
			this.range_end = end;
			return this;
		}

		@Override
		public long range_start() {
			return range_start;
		}

		@Override
		public long range_end() {
			return range_end;
		}

		@Override
		public Request debug(boolean debug) {
			this.debug = debug;
			return this;
		}

		@Override
		public boolean debug() {
			return debug;
		}

		@Override
		public Request listener(HttpConnListener listener) {
			this.listener = listener;
			return this;
		}

		@Override
		public HttpConnListener listener() {
			return listener;
		}
	}

	// ---------------------------------------- response ----------------------------------------

	public static class Resp extends BaseImpl<Response> implements Response {
		private int statusCode;
		private String statusMessage;
		private String contentType;
		private String charset;
		private Connection.Response jres;
		private String content;
		private byte[] bytes;

		static Resp execute(Request req) throws IOException {
			// The URL string keys the listener callbacks for this request.
			String hash = String.valueOf(req.url());
			HttpConnListener listener = req.listener();
			if (listener != null) {
				listener.onBegin(hash);
			}
			try {
				Resp resp = new Resp();
				// Any IOException from building or running the request, including an error status
				// when ignoreHttpErrors is false, reaches the catch below.
				resp.jres = jsoup(req).execute();
				resp.url = resp.jres.url();
				resp.method = req.method();
				resp.statusCode = resp.jres.statusCode();
				resp.statusMessage = resp.jres.statusMessage();
				resp.contentType = resp.jres.contentType();
				resp.charset = resp.jres.charset();
				// Headers and cookies are copied into the response's own maps, and the jsoup
				// response is kept so the body can be read later.
				resp.headers.putAll(resp.jres.headers());
				resp.cookies.putAll(resp.jres.cookies());
				if (req.debug()) {
					logger.debug(req.method() + " " + req.url() + " : " + resp.statusCode + " " + resp.statusMessage);
				}
				if (listener != null) {
					listener.onFinish(hash);
				}
				return resp;
			} catch (IOException e) {
				if (req.debug()) {
					logger.debug(req.method() + " " + req.url() + " : " + e.getMessage());
				}
				if (listener != null) {
					listener.onError(hash, e.getMessage());
				}
				// The listener hears the error before the same exception is rethrown. Exceptions
				// other than IOException skip the listener.
				throw e;
			}
		}

		private static Connection jsoup(Request req) throws IOException {
			boolean multipart = false;
			String body = null;
			List<KeyVal> params = new ArrayList<KeyVal>();
			// Raw entries become the body, with the last one winning. Every other entry is a
			// parameter, and any entry with a stream makes the request multipart.
			for (KeyVal keyval : req.data()) {
				if (keyval.isRaw()) {
					body = keyval.value();
				} else {
					if (keyval.hasInputStream()) {
						multipart = true;
					}
					params.add(keyval);
				}
			}

			String url = req.url().toExternalForm();
			if (!req.method().hasReqBody() && !params.isEmpty()) {
				StringBuilder sb = new StringBuilder(url);
				boolean first = url.indexOf('?') < 0;
				for (KeyVal keyval : params) {
					sb.append(first ? '?' : '&');
					first = false;
					sb.append(encode(keyval.key(), req.postDataCharset())).append('=')
							.append(encode(keyval.value(), req.postDataCharset()));
				}
				url = sb.toString();
				params.clear();
			}

			// jsoup's method is looked up by the same enum name, so a name jsoup lacks throws
			// IllegalArgumentException here.
			Connection conn = Jsoup.connect(url)
					.method(Connection.Method.valueOf(req.method().name()))
					.timeout(req.timeout())
					.maxBodySize(req.maxBodySize())
					.followRedirects(req.followRedirects())
					.ignoreHttpErrors(req.ignoreHttpErrors())
					.ignoreContentType(req.ignoreContentType())
					.postDataCharset(req.postDataCharset());
			for (Map.Entry<String, String> entry : req.headers().entrySet()) {
				// When a stream is present, a Content-Type passes through only if it already
				// starts with multipart/form-data; all other headers are always copied.
				if (multipart && CONTENT_TYPE.equalsIgnoreCase(entry.getKey())
						&& !entry.getValue().startsWith(MULTIPART_FORM_DATA)) {
					continue; // multipart 自带边界的内容类型
				}
				conn.header(entry.getKey(), entry.getValue());
			}
			conn.cookies(req.cookies());
			if (req.range_start() >= 0) {
				// Example: ranges(100, 199) sends bytes=100-199, ranges(100, -1) sends bytes=100-,
				// and a negative start sends no Range header.
				conn.header("Range", "bytes=" + req.range_start() + "-" + (req.range_end() >= 0 ? String.valueOf(req.range_end()) : ""));
			}
			for (KeyVal keyval : params) {
				if (keyval.hasInputStream()) {
					// For a stream entry, value carries the file name, and the stream is trimmed
					// by partial.
					conn.data(keyval.key(), keyval.value(), partial(keyval));
				} else {
					conn.data(keyval.key(), keyval.value());
				}
			}
			if (body != null) {
				conn.requestBody(body);
			}
			if (!req.validateTLSCertificates()) {
				conn.sslSocketFactory(trustAll());
			}
			// Debug logging covers the final URL, the request headers and any raw body.
			if (req.debug()) {
				logger.debug(req.method() + " " + url + " headers : " + req.headers());
				if (body != null) {
					logger.debug("body : " + body);
				}
			}
			return conn;
		}

		private static String encode(String value, String charset) throws UnsupportedEncodingException {
			// A null value is encoded as an empty string.
			return URLEncoder.encode(value == null ? "" : value, charset);
		}

		/**
		 * 按 offset/length 截取的流
		 */
		private static InputStream partial(KeyVal keyval) throws IOException {
			final InputStream in = keyval.inputStream();
			// An offset of 0 or less together with a negative length sends the stream as it is.
			if (keyval.offset() <= 0 && keyval.length() < 0) {
				return in;
			}
			long skip = keyval.offset();
			// skip may move fewer bytes than asked, so it repeats until the offset is used up or a
			// call skips nothing. Reading then starts wherever the stream stands.
			while (skip > 0) {
				long n = in.skip(skip);
				if (n <= 0) {
					break;
				}
				skip -= n;
			}
			final int length = keyval.length();
			if (length < 0) {
				return in;
			}
			// Example: offset 1024 and length 512 skip 1024 bytes, and the wrapper returns -1 once
			// 512 bytes have been read.
			return new FilterInputStream(in) {
				private int left = length;

				@Override
				public int read() throws IOException {
					if (left <= 0) {
						return -1;
					}
					int b = super.read();
					if (b >= 0) {
						left--;
					}
					return b;
				}

				@Override
				public int read(byte[] b, int off, int len) throws IOException {
					if (left <= 0) {
						return -1;
					}
					// Each bulk read asks for at most the bytes that remain, so reads through it
					// never pass the limit.
					int n = super.read(b, off, Math.min(len, left));
					if (n > 0) {
						left -= n;
					}
					return n;
				}
			};
		}

		private static SSLSocketFactory trustAll() throws IOException {
			TrustManager[] managers = new TrustManager[] { new X509TrustManager() {
				@Override
				public void checkClientTrusted(X509Certificate[] chain, String authType) {
				}

				@Override
				public void checkServerTrusted(X509Certificate[] chain, String authType) {
				}

				@Override
				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			} };
			try {
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(null, managers, new java.security.SecureRandom());
				return context.getSocketFactory();
			} catch (GeneralSecurityException e) {
				throw new IOException(e);
			}
		}

		@Override
		public int statusCode() {
			return statusCode;
		}

		@Override
		public String statusMessage() {
			return statusMessage;
		}

		@Override
		public String contentType() {
			return contentType;
		}

		@Override
		public String charset() {
			return charset;
		}

		@Override
		public boolean supportRanges() {
			// Either an Accept-Ranges: bytes header or a 206 status counts as range support.
			return "bytes".equalsIgnoreCase(acceptRanges()) || statusCode == 206;
		}

		@Override
		public String acceptRanges() {
			return header("Accept-Ranges");
		}

		/**
		 * 无 Content-Length 时为 -1
		 */
		@Override
		public long contentLength() {
			String length = header("Content-Length");
			if (length == null) {
				return -1;
			}
			try {
				// An unparsable value also gives -1.
				return Long.parseLong(length.trim());
			} catch (NumberFormatException e) {
				return -1;
			}
		}

		@Override
		public String contentRange() {
			return header("Content-Range");
		}

		@Override
		public String contentDisposition() {
			return header("Content-Disposition");
		}

		/**
		 * 响应体文本, 可多次调用
		 */
		@Override
		public String content() {
			if (content == null) {
				// The body is read from jsoup once and cached for later calls; contentAsBytes
				// keeps its own cached copy.
				content = jres.body();
			}
			return content;
		}

		@Override
		public byte[] contentAsBytes() {
			if (bytes == null) {
				bytes = jres.bodyAsBytes();
			}
			return bytes;
		}

		/**
		 * 响应体流(下载用), 只能读取一次, 之后不能再调用 content()/contentAsBytes().
		 * 不限读取总时长, 单次读取仍按 timeout 超时.
		 */
		public InputStream contentAsStream() {
			InputStream in = jres.bodyStream();
			// Only jsoup's constrainable stream carries this timer; any other stream is returned
			// untouched.
			if (in instanceof ConstrainableInputStream) {
				((ConstrainableInputStream) in).timeout(System.nanoTime(), 0);
			}
			return in;
		}
	}

	// ---------------------------------------- keyval ----------------------------------------

	public static class KeyValImpl implements KeyVal {
		private String key;
		private String value;
		private InputStream stream;
		/**
		 * Offset 0 and length -1 mean the whole stream from its current position.
		 */
		private long offset = 0;
		private int length = -1;
		/**
		 * Marks a raw entry, which jsoup() sends as the request body rather than as a parameter.
		 */
		private boolean raw;

		public static KeyValImpl create(String key, String value) {
			KeyValImpl keyval = new KeyValImpl();
			keyval.key = key;
			keyval.value = value;
			return keyval;
		}

		public static KeyValImpl create(String key, String filename, InputStream stream) {
			// For file parameters, the value field holds the file name.
			KeyValImpl keyval = create(key, filename);
			keyval.stream = stream;
			return keyval;
		}

		public static KeyValImpl raw(String body) {
			// A raw entry has no key; its value is the whole body text.
			KeyValImpl keyval = create(null, body);
			keyval.raw = true;
			return keyval;
		}

		@Override
		public KeyVal key(String key) {
			this.key = key;
			return this;
		}

		@Override
		public String key() {
			return key;
		}

		@Override
		public KeyVal value(String value) {
			this.value = value;
			return this;
		}

		@Override
		public String value() {
			return value;
		}

		@Override
		public KeyVal inputStream(InputStream stream) {
			this.stream = stream;
			return this;
		}

		@Override
		public KeyVal inputStream(InputStream stream, long offset, int len) {
			this.stream = stream;
			this.offset = offset;
			this.length = len;
			return this;
		}

		@Override
		public InputStream inputStream() {
			return stream;
		}

		@Override
		public boolean hasInputStream() {
			return stream != null;
		}

		@Override
		public boolean isRaw() {
			return raw;
		}

		@Override
		public long offset() {
			return offset;
		}

		@Override
		public int length() {
			return length;
		}

		@Override
		public String toString() {
			return key + "=" + value;
		}
	}
}
