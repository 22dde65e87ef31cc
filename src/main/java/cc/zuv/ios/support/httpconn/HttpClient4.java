/*
 * Builds and sends one HTTP request through Apache HttpClient in a fluent style: connect(url)
 * creates the instance, debug, timeout, proxy and data configure it, and delete, head, get, post
 * or put sends it. Each verb method sets hasReqBody and hasResBody, then calls the execute
 * overload matching its request type, so the flags are set before execute reads them. Collected
 * items become either query parameters or a request body. The reply is wrapped in an inner
 * Response that keeps the status, any redirect target and, on 200, the body bytes.
 */
package cc.zuv.ios.support.httpconn;

import cc.zuv.ios.support.HttpState;
import cc.zuv.ios.support.IOState;
import cc.zuv.ios.support.iostream.IOUtils;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpClient4 implements HttpState, IOState {

	public static final String FORM_URL_ENCODED = "application/x-www-form-urlencoded";
	public static final String MULTIPART_FORM_DATA = "multipart/form-data";
	public static final String JSON_RAW_DATA = "application/json";
	public static final String XML_RAW_DATA = "application/xml";

	public static final String CONTENT_TYPE = "Content-Type";
	private static final Logger logger = LoggerFactory.getLogger(HttpClient4.class);

	/**
	 * The timeout and proxy methods write into this client's params, which later execute calls
	 * use.
	 */
	private HttpClient client;
	private String url;
	private boolean debug;

	/**
	 * Set by the verb methods just before execute: hasResBody decides in Response whether a 200
	 * body is read, and hasReqBody gates the query-string building in the HttpRequestBase
	 * overload.
	 */
	private boolean hasReqBody;
	private boolean hasResBody;

	/**
	 * Items in insertion order, read by whichever execute overload runs.
	 */
	private Collection<KeyVal> data = new ArrayList<>();

	public static HttpClient4 connect(String url) {
		HttpClient4 hc4 = new HttpClient4();
		hc4.setUrl(url);
		return hc4;
	}

	private HttpClient4() {
		this.client = new DefaultHttpClient();
	}

	public HttpClient4 debug(boolean debug) {
		this.setDebug(debug);
		return this;
	}

	/**
	 * The same millisecond value is used for both connect and socket read timeouts, and the
	 * protocol is pinned to HTTP/1.1.
	 */
	public HttpClient4 timeout(int timeout) {
		HttpConnectionParams.setConnectionTimeout(client.getParams(), timeout);
		HttpConnectionParams.setSoTimeout(client.getParams(), timeout);
		client.getParams().setParameter(org.apache.http.params.CoreProtocolPNames.PROTOCOL_VERSION,
				HttpVersion.HTTP_1_1);
		return this;
	}

	public HttpClient4 proxy(String host, int port) {
		client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(host, port));
		return this;
	}

	public HttpClient4 data(String key, String value) {
		this.addData(KeyVal.create(key, value));
		return this;
	}

	public HttpClient4 data(String key, File file) {
		this.addData(KeyVal.create(key, file));
		return this;
	}

	/**
	 * A keyless raw item; one of these switches a body-carrying request to a JSON body.
	 */
	public HttpClient4 data(String value) {
		this.addData(KeyVal.create(value));
		return this;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	@SuppressWarnings("deprecation")
	public void addData(KeyVal kv) {
		data.add(kv);
	}

	/**
	 * Chosen for post and put, since HttpPost and HttpPut are entity-enclosing requests.
	 */
	@SuppressWarnings("static-access")
	public Response execute(HttpEntityEnclosingRequestBase request) throws IOException {

		// Raw items take precedence over files, any file then forces multipart, and otherwise a
		// URL-encoded form is sent.
		boolean isRaw = false;
		for (KeyVal kv : data) {
			if (kv.isRaw()) {
				isRaw = true;
				break;
			}
		}

		boolean hasFile = false;
		for (KeyVal kv : data) {
			if (kv.hasFile()) {
				hasFile = true;
				break;
			}
		}

		// Example: data("a","1").data("b","2") gives the body a=1&b=2; an empty data list matches
		// no branch and sends no entity.
		if (!isRaw && !hasFile && data.size() > 0) {
			List<NameValuePair> listpair = new ArrayList<>();
			for (KeyVal kv : data) {
				listpair.add(new BasicNameValuePair(kv.key(), kv.value()));
			}
			UrlEncodedFormEntity reqEntity = new UrlEncodedFormEntity(listpair, "UTF-8");
			request.addHeader(CONTENT_TYPE, FORM_URL_ENCODED);
			request.setEntity(reqEntity);
		} else if (!isRaw && hasFile && data.size() > 0) {
			// Plain values become UTF-8 text parts; file parts are sent as octet-stream with the
			// key, not the file name, as their filename.
			MultipartEntity reqEntity = new MultipartEntity();
			for (KeyVal kv : data) {
				if (!kv.hasFile()) {
					reqEntity.addPart(kv.key(), new StringBody(kv.value(), Charset.forName("UTF-8")));
				} else {
					reqEntity.addPart(kv.key(),
							new FileBody(kv.file(), kv.key(), "application/octet-stream", "UTF-8"));
				}
			}
			// This header is taken from the entity, so it carries the boundary parameter. Any change
			// here must keep it consistent with the entity's own content type.
			request.addHeader(reqEntity.getContentType());
			request.setEntity(reqEntity);
		} else if (isRaw && data.size() > 0) {
			StringBuilder raw = new StringBuilder();
			for (KeyVal kv : data) {
				if (kv.isRaw())
					raw.append(kv.value());
			}
			request.addHeader(CONTENT_TYPE, JSON_RAW_DATA);
			request.setEntity(new StringEntity(raw.toString(), "UTF-8"));
		}

		// Taken from the url field unchanged; this overload adds no query.
		request.setURI(URI.create(url));
		if (debug)
			;
		HttpResponse response = client.execute(request);
		if (debug)
			;

		return new Response(response, hasResBody);
	}

	/**
	 * Chosen for delete, head and get, whose requests carry no entity, so data goes into the URL
	 * instead.
	 */
	@SuppressWarnings("static-access")
	public Response execute(HttpRequestBase request) throws IOException {
		if (!hasReqBody && data.size() > 0) {
			StringBuffer sb = new StringBuffer();
			sb.append(url);
			if (url.indexOf("?") == -1)
				sb.append("?");
			else
				sb.append("&");
			boolean first = true;
			for (KeyVal kv : data) {
				if (!first)
					sb.append('&');
				first = false;
				sb.append(URLEncoder.encode(kv.key(), "UTF-8"));
				sb.append('=');
				sb.append(URLEncoder.encode(kv.value(), "UTF-8"));
			}
			// The built string replaces the url field so the URI set below carries the query.
			url = sb.toString();
		}
		// Added whether or not any data was present.
		request.addHeader(CONTENT_TYPE, FORM_URL_ENCODED);
		request.setURI(URI.create(url));
		if (debug)
			;
		HttpResponse response = client.execute(request);
		if (debug)
			;

		return new Response(response, hasResBody);
	}

	public Response delete() throws IOException {
		hasReqBody = false;
		hasResBody = true;
		return execute(new HttpDelete());
	}

	public Response head() throws IOException {
		hasReqBody = false;
		hasResBody = false;
		return execute(new HttpHead());
	}

	public Response get() throws IOException {
		hasReqBody = false;
		hasResBody = true;
		return execute(new HttpGet());
	}

	public Response post() throws IOException {
		hasReqBody = true;
		hasResBody = true;
		return execute(new HttpPost());
	}

	public Response put() throws IOException {
		hasReqBody = true;
		hasResBody = true;
		return execute(new HttpPut());
	}

	/**
	 * One request item: a key and value, a key and file whose name becomes the value, or a keyless
	 * raw string; raw is fixed at construction.
	 */
	public static class KeyVal {
		private String key;
		private String value;
		private File file;
		private boolean raw;

		public static KeyVal create(String value) {
			return new KeyVal(true).value(value);
		}

		public static KeyVal create(String key, String value) {
			return new KeyVal(false).key(key).value(value);
		}

		public static KeyVal create(String key, File file) {
			return new KeyVal(false).key(key).value(file.getName()).file(file);
		}

		private KeyVal(boolean d) {
			this.raw = d;
		}

		public KeyVal key(String key) {
			this.key = key;
			return this;
		}

		public String key() {
			return key;
		}

		public KeyVal value(String value) {
			this.value = value;
			return this;
		}

		public String value() {
			return value;
		}

		public KeyVal file(File file) {
			this.file = file;
			return this;
		}

		public File file() {
			return this.file;
		}

		public boolean hasFile() {
			return this.file != null;
		}

		public boolean isRaw() {
			return this.raw;
		}

		@Override
		public String toString() {
			return key + "=" + value;
		}
	}

	/**
	 * Inner class, so each Response is tied to its HttpClient4 and uses its logger; all fields are
	 * filled in the constructor.
	 */
	public class Response {

		private int statusCode;
		private String statusReason;
		private ByteBuffer byteData;
		private String location;

		public Response(HttpResponse response, boolean hasResBody) throws IllegalStateException, IOException {
			this.statusCode = response.getStatusLine().getStatusCode();
			this.statusReason = response.getStatusLine().getReasonPhrase();

			// Body bytes are read only for status 200 when the verb expects a body, which HEAD
			// does not; otherwise byteData stays null.
			if (statusCode == HttpStatus.SC_OK) {// 200
				HttpEntity entity = response.getEntity();
				if (hasResBody)
					if (entity != null) {
						byteData = IOUtils.readToByteBuffer(entity.getContent());

					}
			} else if (statusCode == HttpStatus.SC_MOVED_TEMPORARILY || statusCode == HttpStatus.SC_MOVED_PERMANENTLY
					|| statusCode == HttpStatus.SC_SEE_OTHER || statusCode == HttpStatus.SC_TEMPORARY_REDIRECT) {
				// 302 301 303 307
				Header head_location = response.getFirstHeader("location");
				// For 301, 302, 303 and 307 the first Location header is kept and logged; without
				// it location stays null.
				if (head_location != null) {
					this.location = head_location.getValue();
					logger.info("location : " + location);
				}
			}
			// Consuming the entity closes its stream so the connection can be released; after a
			// full read above there is nothing left to drain.
			HttpEntity rest = response.getEntity();
			if (rest != null)
				EntityUtils.consume(rest);
		}

		public int status() {
			return this.statusCode;
		}

		public String reason() {
			return this.statusReason;
		}

		/**
		 * Decoding moves the buffer position to its limit, so the rewind lets later calls decode
		 * the same bytes again.
		 */
		public String content() {
			String body = Charset.forName("UTF-8").decode(byteData).toString();
			byteData.rewind();
			return body;
		}

		/**
		 * Returns the buffer's backing array itself, shared with what content decodes.
		 */
		public byte[] contentAsBytes() {
			return byteData.array();
		}

		public String location() {
			return this.location;
		}
	}

}
