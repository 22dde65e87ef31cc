/*
 * Sends HTTP requests using settings inherited from the parent class, and maps replies onto result
 * objects of a class the caller passes in. Each request method builds a connection with connect,
 * attaches query or form parameters, a JSON body or a multipart file, then hands it to call. call
 * executes the request and parse turns the reply into the result. I/O failures become error code
 * 258 and replies that cannot be parsed become 513. download_get skips parse: it streams the body
 * into a file, reports progress to an optional listener and records only the status code.
 */
package cc.zuv.ios.support.provider;

import cc.zuv.ZuvException;
import cc.zuv.android.fileio.FileIoUtil;
import cc.zuv.ios.support.HttpFileListener;
import cc.zuv.ios.support.httpconn.HttpConn;
import cc.zuv.ios.support.httpconn.IHttpConn;
import cc.zuv.ios.support.provider.impl.ResultFile;
import cc.zuv.ios.support.provider.implb.IResultBatch;

import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 供应商调用对象
 * 设置(认证、自定义头、格式、超时、转向、证书、调试)及其默认值沿用 ProviderCallerBatch.
 *
 * @param <T>
 */
public class ProviderCaller<T extends ProviderResult> extends ProviderCallerBatch<IResultBatch> {

	/** 表单格式 */
	public static final String	FORM_URLENCODED	= "application/x-www-form-urlencoded";
	/** 日志对象 */
	private static final Logger logger		= LoggerFactory.getLogger(ProviderCaller.class.getSimpleName());

	/**
	 * 构造函数
	 */
	public ProviderCaller() {
		super();
	}

	/**
	 * 构造函数
	 *
	 * @param _token 认证token
	 */
	public ProviderCaller(String _token) {
		super(_token);
	}

	/**
	 * 构造函数
	 *
	 * @param _header 自定义头部
	 */
	public ProviderCaller(Map<String, String> _header) {
		super(_header);
	}

	/**
	 * 构造函数
	 *
	 * @param _token 认证token
	 * @param _debug 是否调试
	 */
	public ProviderCaller(String _token, boolean _debug) {
		super(_token, _debug);
	}

	/**
	 * 构造函数
	 *
	 * @param _header 自定义头部
	 * @param _debug  是否调试
	 */
	public ProviderCaller(Map<String, String> _header, boolean _debug) {
		super(_header, _debug);
	}

	/**
	 * 建立连接: 认证头, 自定义头, Accept, Content-Type, 调试, 超时, 转向, 证书
	 */
	private IHttpConn connect(String _url, String _contenttype) {
		// The connection returned by each builder call is kept and reused, so every header and
		// option set below lands on the same request chain.
		IHttpConn _conn = HttpConn.connect(_url);
		// authkey is the header name and authval its value; when no value is set, no auth header
		// is sent.
		if (this.authval != null)
			_conn = _conn.header(this.authkey, this.authval);
		if (null != this.header && this.header.size() > 0) {
			for (Map.Entry<String, String> _entry : this.header.entrySet()) {
				_conn = _conn.header(_entry.getKey(), _entry.getValue());
			}
		}
		// The content type always gets a charset suffix, so FORM_URLENCODED is sent as
		// "application/x-www-form-urlencoded;charset=utf-8". Accept carries the configured format.
		return _conn.header("Accept", this.format).header("Content-Type", _contenttype + ";charset=utf-8")
				.debug(this.debug).timeout(this.timeout).followRedirects(this.redirect)
				.validateTLSCertificates(this.validssl);
	}

	/**
	 * 解析返回值
	 *
	 * @param _resp
	 * @param _clazz
	 * @return
	 * @throws ZuvException
	 */
	private T parse(IHttpConn.Response _resp, Class<T> _clazz) throws ZuvException {
		// 网络请求错误
		if (null == _resp || null == _resp.content() || _resp.content().isEmpty())
			throw new ZuvException("网络请求失败,请稍后重试.", 258);

		// Reaching here means the body is non-empty; the status code itself is not checked, so
		// error replies are parsed like any other.
		int _status = _resp.statusCode();
		String _content = _resp.content();

		logger.debug("status : " + _status);
		// Only the JSON format is parsed. Any other format falls through, logs the body and throws
		// 513.
		if (ACCEPT_JSON.equalsIgnoreCase(this.format)) {
			try {
				// A null parse result is reported as a network failure (258), while malformed
				// JSON, raised as JsonSyntaxException, becomes 513.
				T _res = this.parser.fromJson(_content, _clazz);
				if (_res == null)
					throw new ZuvException("网络请求失败,请稍后重试.", 258);
				// The HTTP status is stored on the result so callers can tell success from error
				// replies that still parsed.
				_res.status(_status);
				return _res;
			} catch (JsonSyntaxException ex) {
				logger.error("Format Error : " + ex.getMessage());
				throw new ZuvException("格式错误.", 513, ex);
			}
		}
		logger.debug("content : " + _content);
		throw new ZuvException("格式错误.", 513);
	}

	/**
	 * 执行请求; 4xx/5xx 与读写错误统一为 258
	 */
	private T call(IHttpConn _conn, IHttpConn.Method _method, Class<T> _clazz) throws ZuvException {
		IHttpConn.Response _resp;
		try {
			// Only an IOException from execute is mapped to 258, with the cause kept; parse
			// handles everything else.
			_resp = _conn.method(_method).execute();
		} catch (IOException ex) {
			logger.error("Read Error : " + ex.getMessage());
			throw new ZuvException("网络请求失败,请稍后重试.", 258, ex);
		}
		return parse(_resp, _clazz);
	}

	/**
	 * GET, 参数拼到查询串
	 */
	public T get(String _url, Map<String, Object> _params, Class<T> _clazz) throws ZuvException {
		// GET, DELETE and form POST all send the form content type, and attach parameters only
		// when the map is non-null and non-empty.
		IHttpConn _conn = connect(_url, FORM_URLENCODED);
		if (_params != null && !_params.isEmpty())
			_conn = _conn.data(_params);
		return call(_conn, IHttpConn.Method.GET, _clazz);
	}

	/**
	 * DELETE, 参数拼到查询串
	 */
	public T delete(String _url, Map<String, Object> _params, Class<T> _clazz) throws ZuvException {
		IHttpConn _conn = connect(_url, FORM_URLENCODED);
		if (_params != null && !_params.isEmpty())
			_conn = _conn.data(_params);
		return call(_conn, IHttpConn.Method.DELETE, _clazz);
	}

	/**
	 * POST 表单
	 */
	public T post(String _url, Map<String, Object> _params, Class<T> _clazz) throws ZuvException {
		IHttpConn _conn = connect(_url, FORM_URLENCODED);
		if (_params != null && !_params.isEmpty())
			_conn = _conn.data(_params);
		return call(_conn, IHttpConn.Method.POST, _clazz);
	}

	/**
	 * POST 原样请求体(JSON 文本)
	 */
	public T post(String _url, String _body, Class<T> _clazz) throws ZuvException {
		// The raw text is sent with the JSON content type as given; a null body sends no data.
		IHttpConn _conn = connect(_url, ACCEPT_JSON);
		if (_body != null)
			_conn = _conn.data(_body);
		return call(_conn, IHttpConn.Method.POST, _clazz);
	}

	/**
	 * POST, 参数作为 JSON 对象
	 */
	public T post_json(String _url, Map<String, Object> _params, Class<T> _clazz) throws ZuvException {
		IHttpConn _conn = connect(_url, ACCEPT_JSON);
		// Unlike the form methods, an empty non-null map is still serialized and sent; only null
		// is skipped.
		if (_params != null)
			_conn = _conn.data(this.parser.toJson(_params));
		return call(_conn, IHttpConn.Method.POST, _clazz);
	}

	/**
	 * PUT, 参数作为 JSON 对象
	 */
	public T put_json(String _url, Map<String, Object> _params, Class<T> _clazz) throws ZuvException {
		IHttpConn _conn = connect(_url, ACCEPT_JSON);
		if (_params != null)
			_conn = _conn.data(this.parser.toJson(_params));
		return call(_conn, IHttpConn.Method.PUT, _clazz);
	}

	/**
	 * 文件上传(multipart, 文件部分名 file1)
	 */
	public T upload_post(String _url, Map<String, Object> _params, File _file, Class<T> _clazz) throws ZuvException {
		// The file is checked before any connection is made, so a missing file fails with 769 and
		// no request is sent.
		if (null == _file || !_file.exists())
			throw new ZuvException("文件不存在.", 769);

		FileInputStream _in = null;
		try {
			_in = new FileInputStream(_file);
			// The file goes in multipart part "file1" under its own name. The stream must stay
			// open until call returns; finally closes it afterwards.
			IHttpConn _conn = connect(_url, ACCEPT_JSON).data("file1", _file.getName(), _in);
			if (_params != null && !_params.isEmpty())
				_conn = _conn.data(_params);
			return call(_conn, IHttpConn.Method.POST, _clazz);
		} catch (IOException ex) {
			logger.error("Read Error : " + ex.getMessage());
			throw new ZuvException("网络请求失败,请稍后重试.", 258, ex);
		} finally {
			FileIoUtil.closeQuietly(_in);
		}
	}

	/**
	 * Same as the full overload with no marks.
	 */
	public ResultFile download_get(String _url, Map<String, Object> _params, String _filepath, HttpFileListener _listener)
			throws ZuvException {
		return download_get(_url, _params, _filepath, null, _listener);
	}

	/**
	 * Same as the full overload with no listener.
	 */
	public ResultFile download_get(String _url, Map<String, Object> _params, String _filepath, byte[] _marks)
			throws ZuvException {
		return download_get(_url, _params, _filepath, _marks, null);
	}

	/**
	 * 下载到文件; marks 非空时先写在文件头部.
	 * 监听: onLength(内容长度), onProgess(已下载的内容字节数, 不含 marks), 失败时 onError.
	 */
	public ResultFile download_get(String _url, Map<String, Object> _params, String _filepath, byte[] _marks,
			HttpFileListener _listener) throws ZuvException {
		// The URL is the key passed to every listener callback, so one listener can tell
		// concurrent downloads apart.
		String _hash = _url;
		IHttpConn _conn = connect(_url, FORM_URLENCODED);
		if (_params != null && !_params.isEmpty())
			_conn = _conn.data(_params);

		InputStream _in = null;
		OutputStream _out = null;
		try {
			// The status code is only recorded on the result, so the body is written to the file
			// whatever code came back.
			IHttpConn.Response _resp = _conn.method(IHttpConn.Method.GET).execute();
			// The length is reported as the response gives it, before the file is opened.
			long _length = _resp.contentLength();
			if (_listener != null)
				_listener.onLength(_hash, _length);

			File _file = new File(_filepath);
			File _parent = _file.getParentFile();
			// Missing parent directories are created. If that fails, opening the FileOutputStream
			// throws, which is then handled as 258.
			if (_parent != null && !_parent.exists())
				_parent.mkdirs();
			// The response must be an HttpConn.Resp to be streamed; a ClassCastException here is
			// not caught by the IOException handler.
			_in = ((HttpConn.Resp) _resp).contentAsStream();
			_out = new FileOutputStream(_file);
			// Marks go first and are not counted in progress. With 16 bytes of marks and a
			// 1000-byte body, the file holds 1016 bytes and the last onProgess reports 1000.
			if (_marks != null)
				_out.write(_marks);
			byte[] _buffer = new byte[8192];
			long _progress = 0;
			int _len;
			// Reads in chunks of up to 8192 bytes and calls onProgess after each chunk with the
			// running total.
			while ((_len = _in.read(_buffer)) != -1) {
				_out.write(_buffer, 0, _len);
				_progress += _len;
				if (_listener != null)
					_listener.onProgess(_hash, _progress);
			}
			// Closing before building the result lets a failed close reach the catch as 258.
			// Setting the reference to null stops finally from closing it a second time.
			_out.flush();
			_out.close();
			_out = null;

			ResultFile _res = new ResultFile(_file);
			_res.status(_resp.statusCode());
			return _res;
		} catch (IOException ex) {
			logger.error("Read Error : " + ex.getMessage());
			// The listener hears of the failure before the exception is thrown to the caller.
			if (_listener != null)
				_listener.onError(_hash, ex);
			throw new ZuvException("网络请求失败,请稍后重试.", 258, ex);
		} finally {
			FileIoUtil.closeQuietly(_in);
			FileIoUtil.closeQuietly(_out);
		}
	}
}
