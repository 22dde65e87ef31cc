package cc.zuv.ios.support.httpconn;

import cc.zuv.ios.support.HttpFileListener;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.Map;

/**
 * HTTP 链接<br>
 */
public interface IHttpConnFile {

	// data define

	enum Method {
		/**
		 * Same flag meaning as in IHttpConn.Method, but this enum has no PATCH.
		 */
		GET(false, true), POST(true, true), PUT(true, true), DELETE(false, true), HEAD(false, false);

		private final boolean hasReqBody;
		private final boolean hasResBody;

		/**
		 * @param hasReqBody
		 *            if the HTTP method can have a request body
		 * @param hasResBody
		 *            if the HTTP method can have a response body
		 */
		private Method(boolean hasReqBody, boolean hasResBody) {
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

	/**
	 * Reduced data entry for file transfers. It has no stream fields, so it carries only keys,
	 * values or raw data.
	 */
	interface KeyVal {
		KeyVal key(String key);

		String key();

		KeyVal value(String value);

		String value();

		boolean isRaw();
	}

	// data interface

	public interface Base<T> {
		T url(URL url);

		URL url();

		/**
		 * The URL in string form, alongside the URL object.
		 */
		String urlstr();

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

	public interface Response extends Base<Response> {

		int statusCode();

		String statusMessage();

		String contentType();

		String charset();

		boolean supportRanges();

		String acceptRanges();

		long contentLength();

		String contentRange();

		String contentDisposition();

		/**
		 * For file transfers the body is delivered as a File rather than as a String or bytes.
		 */
		File contentAsFile();
	}

	public interface Request extends Base<Request> {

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

		Request debug(boolean debug);

		boolean debug();

		/**
		 * Sets the work file and the number of download threads.
		 */
		Request file(String workfile, int threads);

		Request file(String bytes, int threadnum, boolean resume);

		Request file(String name, byte[] content);

		Request file(String name);

		String file();

		String workfile();

		/**
		 * A numeric id returned alongside the thread settings. Its meaning is not fixed by this
		 * interface.
		 */
		int procid();

		Request listener(HttpFileListener listener);

		HttpFileListener listener();

		int threadnum();

		/**
		 * mapping, mapsfile and marks are accessors only. Their values are filled in by
		 * implementations.
		 */
		boolean mapping();

		String mapsfile();

		byte[] marks();

		/**
		 * Switches resumption of an interrupted transfer on or off.
		 */
		Request resumeContinuable(boolean continuable);

		Request ranges(long start, long end);

		long range_start();

		long range_end();

		boolean resumeContinuable();

	}

	/**
	 * 添加请求参数
	 * 
	 * @param key
	 *            请求键值
	 * @param value
	 *            请求实体值
	 */
	IHttpConnFile data(String key, String value);

	/**
	 * 批量数据
	 */
	IHttpConnFile data(String... keyvals);

	IHttpConnFile data(Map<String, Object> data);

	IHttpConnFile data(Collection<KeyVal> data);

	/**
	 * 直接以string形式传入post正文
	 */
	IHttpConnFile data(String postData);

	/**
	 * 设置源/目标下载文件名
	 * 
	 * @param downfile
	 *            下载文件名
	 * @param threadnum
	 *            下载线程数
	 */
	IHttpConnFile file(String downfile, int threadnum);

	/**
	 * Same as file(downfile, threadnum), plus a flag for resuming a multi-thread transfer.
	 */
	IHttpConnFile file(String downfile, int threadnum, boolean mulitresume);

	/**
	 * Supplies the file content directly as bytes under the name downfile.
	 */
	IHttpConnFile file(String downfile, byte[] bytes);

	IHttpConnFile file(String downfile);

	/**
	 * 设置监听器
	 */
	IHttpConnFile listener(HttpFileListener listener);

	/**
	 * 设置超时时间（毫秒）
	 * 
	 * @param millis
	 *            连接和读取（毫秒）
	 */
	IHttpConnFile timeout(int millis);

	/**
	 * 是否输出 http 调试日志
	 * 
	 * @param debug
	 *            debug 条件
	 */
	IHttpConnFile debug(boolean debug);

	/**
	 * 设置 User-Agent
	 * 
	 * @param userAgent
	 *            用户代理字符串
	 */
	IHttpConnFile userAgent(String userAgent);

	/**
	 * 设置重定向f rom源地址
	 * 
	 * @param referer
	 *            上一个来源
	 */
	IHttpConnFile referer(String referer);

	/**
	 * 是否重定向到新的 url
	 * 
	 * @param followRedirects
	 *            如果服务器响应重定向{@code true}
	 */
	IHttpConnFile followRedirects(boolean followRedirects);

	/**
	 * 设置请求方式
	 * 
	 * @param method
	 *            GET、POST
	 */
	IHttpConnFile method(Method method);

	/**
	 * 设置要打开的 URL
	 * 
	 * @param url
	 *            远程资源
	 */
	IHttpConnFile url(URL url);

	/**
	 * 设置要打开的 URL
	 * 
	 * @param url
	 *            远程资源
	 */
	IHttpConnFile url(String url);

	/**
	 * 设置请求头信息
	 * 
	 * @param name
	 *            请求头名称
	 * @param value
	 *            请求文件值
	 */
	IHttpConnFile header(String name, String value);

	/**
	 * 向请求添加cookie（在 header“Cookie”表示）
	 * 
	 * @param name
	 *            cookie名称
	 * @param value
	 *            cookie值
	 */
	IHttpConnFile cookie(String name, String value);

	/**
	 * 设置一系列cookie到请求中
	 * 
	 * @param cookies
	 *            cookie 名称-值对映射
	 */
	IHttpConnFile cookies(Map<String, String> cookies);

	/**
	 * 是否忽略 HTTP 错误（防止抛出异常）
	 * 
	 * @param ignoreHttpErrors
	 *            false 则抛异常（避免）
	 */
	IHttpConnFile ignoreHttpErrors(boolean ignoreHttpErrors);

	/**
	 * 是否忽略响应内容类型
	 * 
	 * @param ignoreContentType
	 *            如果解析程序应该忽略响应内容类型，{@code true}
	 */
	IHttpConnFile ignoreContentType(boolean ignoreContentType);

	/**
	 * 设置 HTTPS 证书的验证
	 * 
	 * @param value
	 *            是否验证
	 */
	IHttpConnFile validateTLSCertificates(boolean value);

	/**
	 * 添加Post实体值（用于分段文件下载）
	 * 
	 * @param range_start
	 *            下载起始位置
	 * @param range_end
	 *            下载结束位置
	 */
	IHttpConnFile ranges(long range_start, long range_end);

	/**
	 * 文件续传
	 * 
	 * @param isContinuable
	 *            是否续传
	 */
	IHttpConnFile resumeContinuable(boolean isContinuable);

	/**
	 * 执行请求并获取响应
	 * 
	 * @return 请求响应器
	 * @throws IOException
	 *             如果执行请求时发生错误
	 */
	IHttpConnFile.Response execute() throws IOException;

	/**
	 * 执行多线程下载
	 */
	IHttpConnFile.Response mexecute() throws IOException;

	// impl

	IHttpConnFile.Response head() throws IOException;

	IHttpConnFile.Response get() throws IOException;

	IHttpConnFile.Response post() throws IOException;

	IHttpConnFile.Response put() throws IOException;

	// setter

	IHttpConnFile request(Request request);

	IHttpConnFile response(Response response);

	// getter

	Request request();

	Response response();

	/**
	 * 设置 POST 请求数据的编码
	 *
	 * @param charset
	 *            字符集名称
	 */
	IHttpConnFile postDataCharset(String charset);

}
