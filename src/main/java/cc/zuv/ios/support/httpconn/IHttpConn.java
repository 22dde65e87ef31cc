package cc.zuv.ios.support.httpconn;

import cc.zuv.ios.support.HttpConnListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.Map;

/**
 * HTTP 链接<br>
 */
public interface IHttpConn {

	// data define

	interface KeyVal {

		KeyVal key(String key);

		String key();

		KeyVal value(String value);

		String value();

		KeyVal inputStream(InputStream stream);

		KeyVal inputStream(InputStream stream, long offset, int len);

		InputStream inputStream();

		boolean hasInputStream();

		boolean isRaw();

		long offset();

		int length();
	}

	enum Method {
		/**
		 * The first flag says whether the method sends a request body and the second whether it
		 * expects a response body. HEAD is the only method with neither.
		 */
		GET(false, true), POST(true, true), PUT(true, true), PATCH(true, true), DELETE(false, true), HEAD(false, false);

		private final boolean hasReqBody;
		private final boolean hasResBody;

		/**
		 * @param hasReqBody
		 *            if the HTTP method can have a request body
		 * @param hasResBody
		 *            if the HTTP method can have a response body
		 */
		Method(boolean hasReqBody, boolean hasResBody) {
			this.hasReqBody = hasReqBody;
			this.hasResBody = hasResBody;
		}

		/**
		 * Check if this HTTP method has/needs a request body
		 *
		 * @return if body needed
		 */
		public final boolean hasReqBody() {
			return hasReqBody;
		}

		/**
		 * Check if this HTTP method has/needs a response body
		 *
		 * @return if body needed
		 */
		public final boolean hasResBody() {
			return hasResBody;
		}
	}

	// data interface

	interface Base<T> {

		T url(URL url);

		URL url();

		T method(Method method);

		Method method();

		T header(String name, String value);

		String header(String name);

		boolean hasHeader(String name);

		boolean hasHeaderWithValue(String name, String value);

		T removeHeader(String name);

		Map<String, String> headers();

		T cookie(String name, String value);

		String cookie(String name);

		boolean hasCookie(String name);

		T removeCookie(String name);

		Map<String, String> cookies();
	}

	/**
	 * Response headers, cookies, status and body come through this view; the parent interface's
	 * setters return the Response so calls can be chained.
	 */
	interface Response extends Base<Response> {

		int statusCode();

		String statusMessage();

		String contentType();

		String charset();

		boolean supportRanges();

		String acceptRanges();

		long contentLength();

		String contentRange();

		String contentDisposition();

		String content();

		byte[] contentAsBytes();
	}

	interface Request extends Base<Request> {

		int timeout();

		Request timeout(int millis);

		int maxBodySize();

		Request maxBodySize(int bytes);

		Request followRedirects(boolean followRedirects);

		boolean followRedirects();

		boolean ignoreHttpErrors();

		Request ignoreHttpErrors(boolean ignoreHttpErrors);

		void validateTLSCertificates(boolean value);

		boolean validateTLSCertificates();

		Request data(KeyVal keyval);

		Collection<KeyVal> data();

		Request postDataCharset(String charset);

		String postDataCharset();

		boolean ignoreContentType();

		Request ignoreContentType(boolean ignoreContentType);

		/**
		 * start and end bound the requested byte range. This interface alone does not fix whether
		 * end is inclusive.
		 */
		Request ranges(long start, long end);

		long range_start();

		long range_end();

		Request debug(boolean debug);

		boolean debug();

		Request listener(HttpConnListener listener);

		HttpConnListener listener();
	}

	// user

	/**
	 * 请求数据
	 */
	IHttpConn data(String key, String value);

	/**
	 * Takes key and value strings in alternating order.
	 */
	IHttpConn data(String... keyvals);

	IHttpConn data(Map<String, Object> data);

	IHttpConn data(Collection<KeyVal> data);

	/**
	 * Queues a stream as a file part under key with the given filename. The overload below sends
	 * only len bytes starting at offset.
	 */
	IHttpConn data(String key, String filename, InputStream stream);

	IHttpConn data(String key, String filename, InputStream stream, long offset, int len);

	/**
	 * Queues a body passed in as a single string rather than as key/value pairs.
	 */
	IHttpConn data(String postData);

	/**
	 * 下载大文件
	 */
	IHttpConn ranges(long minrange, long maxrange);

	/**
	 * 设置监听器
	 */
	IHttpConn listener(HttpConnListener listener);

	/**
	 * 设置超时时间（毫秒）
	 * 
	 * @param millis
	 *            连接和读取（毫秒）
	 */
	IHttpConn timeout(int millis);

	/**
	 * 是否输出 http 调试日志
	 * 
	 * @param debug
	 *            debug 条件
	 */
	IHttpConn debug(boolean debug);

	/**
	 * 设置 User-Agent
	 * 
	 * @param userAgent
	 *            用户代理字符串
	 */
	IHttpConn userAgent(String userAgent);

	/**
	 * 是否重定向到新的 url
	 * 
	 * @param followRedirects
	 *            如果服务器响应重定向{@code true}
	 */
	IHttpConn followRedirects(boolean followRedirects);

	/**
	 * 设置重定向f rom源地址
	 * 
	 * @param referer
	 *            上一个来源
	 */
	IHttpConn referer(String referer);

	/**
	 * 设置请求方式
	 * 
	 * @param method
	 *            GET、POST
	 */
	IHttpConn method(Method method);

	/**
	 * 设置要打开的 URL
	 * 
	 * @param url
	 *            远程资源
	 */
	IHttpConn url(URL url);

	/**
	 * 设置要打开的 URL
	 * 
	 * @param url
	 *            远程资源
	 */
	IHttpConn url(String url);

	/**
	 * 设置请求头信息
	 * 
	 * @param name
	 *            请求头名称
	 * @param value
	 *            请求文件值
	 */
	IHttpConn header(String name, String value);

	/**
	 * 向请求添加cookie（在 header“Cookie”表示）
	 * 
	 * @param name
	 *            cookie名称
	 * @param value
	 *            cookie值
	 */
	IHttpConn cookie(String name, String value);

	/**
	 * 设置一系列cookie到请求中
	 * 
	 * @param cookies
	 *            cookie 名称-值对映射
	 */
	IHttpConn cookies(Map<String, String> cookies);

	/**
	 * 是否忽略 HTTP 错误
	 * 
	 * @param ignoreHttpErrors
	 *            false 则抛异常（避免）
	 */
	IHttpConn ignoreHttpErrors(boolean ignoreHttpErrors);

	/**
	 * 是否忽略响应内容类型 （普通应用）
	 * 
	 * @param ignoreContentType
	 *            如果解析程序应该忽略响应内容类型，{@code true}
	 */
	IHttpConn ignoreContentType(boolean ignoreContentType);

	/**
	 * 设置 HTTPS 证书的验证
	 * 
	 * @param value
	 *            是否验证
	 */
	IHttpConn validateTLSCertificates(boolean value);

	/**
	 * 执行请求并获取响应
	 * 
	 * @return 请求响应器
	 * @throws IOException
	 *             如果执行请求时发生错误
	 */
	IHttpConn.Response execute() throws IOException;

	// impl

	IHttpConn.Response delete() throws IOException;

	IHttpConn.Response head() throws IOException;

	IHttpConn.Response get() throws IOException;

	IHttpConn.Response post() throws IOException;

	IHttpConn.Response put() throws IOException;

	IHttpConn.Response patch() throws IOException;

	// setter

	IHttpConn request(Request request);

	IHttpConn response(Response response);

	// getter

	Request request();

	/**
	 * Returns the response stored with response(Response) or created by execute.
	 */
	Response response();

	/**
	 * 设置 POST 请求数据的编码
	 *
	 * @param charset
	 *            字符集名称
	 */
	IHttpConn postDataCharset(String charset);

}
