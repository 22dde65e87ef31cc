/*
 * Sends multipart file uploads through HttpConn and turns each JSON reply into a result of type T
 * that carries the HTTP status and the uploaded file. Callers set auth, custom headers, format,
 * timeout, redirect and TLS options with the setters, and every request reads them. The
 * single-file overloads build and send one request. The array overloads run those single uploads
 * on a fixed pool of 10 threads and gather results through a CompletionService as each one
 * finishes.
 */
package cc.zuv.ios.support.provider;

import cc.zuv.IERRCode;
import cc.zuv.ZuvException;
import cc.zuv.ios.support.httpconn.HttpConn;
import cc.zuv.ios.support.httpconn.IHttpConn;
import cc.zuv.ios.support.provider.implb.IResultBatch;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 供应商调用对象
 *
 * @param <T>
 */
public class ProviderCallerBatch<T extends IResultBatch> implements IERRCode {

	/** json格式 */
	public static final String	ACCEPT_JSON	= "application/json";
	/** xml格式 */
	public static final String	ACCEPT_XML	= "application/xml";
	/** 日志对象 */
	private static final Logger logger		= LoggerFactory.getLogger(ProviderCallerBatch.class.getSimpleName());
	/** 解析对象 */
	protected Gson				parser;
	/** 超时时间 */
	protected int					timeout;
	/** 头参数认证 */
	protected String				authkey;
	/** 头参数值 */
	protected String				authval;
	/** 转向 */
	protected boolean				redirect;
	/** 证书认证 */
	protected boolean				validssl;
	/** 自定义请求头 */
	protected Map<String, String>	header;
	/** 输入格式 */
	protected String				format;
	/** 调试 */
	protected boolean				debug;

	/**
	 * 构造函数
	 */
	public ProviderCallerBatch() {
		// Default: no auth value, no custom headers, debug on.
		this.init(null, null, true);
	}

	/**
	 * 构造函数
	 *
	 * @param _token 认证token
	 */
	public ProviderCallerBatch(String _token) {
		this.init(_token, null, true);
	}

	/**
	 * 构造函数
	 *
	 * @param _header 自定义头部
	 */
	public ProviderCallerBatch(Map<String, String> _header) {
		this.init(null, _header, true);
	}

	/**
	 * 构造函数
	 *
	 * @param _token 认证token
	 * @param _debug 是否调试
	 */
	public ProviderCallerBatch(String _token, boolean _debug) {
		this.init(_token, null, _debug);
	}

	/**
	 * 构造函数
	 *
	 * @param _header 自定义头部
	 * @param _debug  是否调试
	 */
	public ProviderCallerBatch(Map<String, String> _header, boolean _debug) {
		this.init(null, _header, _debug);
	}

	/**
	 * 初始化
	 *
	 * @param _token  认证凭证
	 * @param _header 自定义请求头
	 * @param _debug  是否调试
	 */
	private void init(String _token, Map<String, String> _header, boolean _debug) {
		// Every constructor ends here, so all instances start with these defaults: JSON format, a
		// timeout of 2000, redirects followed, certificates validated and an "Authorization"
		// header key.
		this.parser = new Gson();
		this.timeout = 2000;
		this.redirect = true;
		this.validssl = true;
		this.authkey = "Authorization";
		if (_token != null) {
			// The token is sent exactly as given, unlike setTokenAuth, which prefixes "Token ".
			this.authval = _token;
		}
		if (_header != null) {
			this.header = _header;
		}

		this.format = ACCEPT_JSON;
		this.debug = _debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	/**
	 * 格式
	 *
	 * @param format
	 */
	public void setFormat(String format) {
		// Only "xml", in any case, selects XML; null or any other value, such as "yaml", falls
		// back to JSON.
		this.format = "xml".equalsIgnoreCase(format) ? ACCEPT_XML : ACCEPT_JSON;
	}

	/**
	 * 超时时间
	 *
	 * @param _timeout
	 */
	public void setTimeout(int _timeout) {
		this.timeout = _timeout;
	}

	/**
	 * 转向
	 *
	 * @param redirect true或者false
	 */
	public void setRedirect(boolean redirect) {
		this.redirect = redirect;
	}

	/**
	 * 证书认证
	 *
	 * @param validssl true或者false
	 */
	public void setValidssl(boolean validssl) {
		this.validssl = validssl;
	}

	/**
	 * 选项头参数认证
	 *
	 * @param key 自定义认证KEY
	 */
	public void setAuthkey(String key) {
		this.authkey = key;
	}

	/**
	 * 选项头参数认证
	 *
	 * @param val 自定义认证值
	 */
	public void setAuthval(String val) {
		this.authval = val;
	}

	/**
	 * 头参数认证 : {@code Token token}
	 *
	 * @param token
	 */
	public void setTokenAuth(String token) {
		// With the default key, setTokenAuth("abc") makes uploads send the header Authorization:
		// Token abc.
		this.authval = "Token " + token;
	}

	/**
	 * 头参数认证 : {@code Basic credentials}
	 *
	 * @param credentials
	 */
	public void setBasicAuth(String credentials) {
		this.authval = "Basic " + credentials;
	}

	/**
	 * 头参数认证 : {@code Digest credentials}
	 *
	 * @param credentials
	 */
	public void setDigestAuth(String credentials) {
		this.authval = "Digest " + credentials;
	}

	/**
	 * 头参数认证 : {@code Wsse credentials}
	 *
	 * @param credentials
	 */
	public void setWsseAuth(String credentials) {
		this.authval = "Wsse " + credentials;
	}

	/**
	 * 清空头参数认证
	 *
	 */
	public void clearAuth() {
		// With no auth value, uploads send no auth header at all; the custom header map is left as
		// it is.
		this.authval = null;
	}

	/**
	 * 解析返回值
	 *
	 * @param _resp
	 * @param _clazz
	 * @return
	 * @throws ZuvException
	 */
	@SuppressWarnings("unchecked")
	private T parse(IHttpConn.Response _resp, Class<T> _clazz) throws ZuvException {
		// 网络请求错误
		if (null == _resp || null == _resp.content() || _resp.content().isEmpty())
			throw new ZuvException("网络请求失败,请稍后重试.", 258);

		// The status is copied onto the parsed object whatever its value, so a non-2xx reply whose
		// body is valid JSON comes back as a result, not an exception.
		int _status = _resp.statusCode();
		String _content = _resp.content();

		logger.debug("status : " + _status);
		// Only JSON is parsed; in XML mode every non-empty reply ends in error 513 after its
		// content is logged.
		if (ACCEPT_JSON.equalsIgnoreCase(this.format)) {
			try {
				T _res = this.parser.fromJson(_content, _clazz);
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
	 * BYTE上传
	 *
	 * @param _url        请求路径
	 * @param _params     请求参数
	 * @param _resultbatch 上传文件对象
	 * @param _clazz      返回类类型
	 * @return 解析后类对象
	 * @throws ZuvException 参数错误
	 */
	public T upload_put(String _url, Map<String, Object> _params, T _resultbatch, Class<T> _clazz)
			throws ZuvException {
		// A null batch item or a missing file fails with code 769 before any connection is built.
		if (null == _resultbatch || !_resultbatch.file().exists())
			throw new ZuvException("文件不存在.", 769);

		cc.zuv.ios.support.httpconn.IHttpConn.Response _resp;
		// The stream stays open through put() and is closed by try-with-resources before parsing
		// starts.
		try (FileInputStream _in = new FileInputStream(_resultbatch.file())) {
			File _file = _resultbatch.file();
			// The file goes into the multipart part named "file1", under its own file name.
			cc.zuv.ios.support.httpconn.IHttpConn _conn = HttpConn.connect(_url)
					.data("file1", _file.getName(), _in);
			if (_params != null && !_params.isEmpty())
				_conn = _conn.data(_params);

			if (this.authval != null)
				_conn = _conn.header(this.authkey, this.authval);
			if (null != this.header && this.header.size() > 0) {
				for (Map.Entry<String, String> _entry : this.header.entrySet()) {
					_conn = _conn.header(_entry.getKey(), _entry.getValue());
				}
			}
			// Accept and Content-Type come from format, for example
			// "application/json;charset=utf-8". They are added after the auth and custom headers.
			_resp = _conn.header("Accept", this.format).header("Content-Type", this.format + ";charset=utf-8")
					.debug(this.debug).timeout(this.timeout).followRedirects(this.redirect)
					.validateTLSCertificates(this.validssl).put();
		} catch (IOException ex) {
			// Failure to open or close the stream, for example a file deleted after the exists
			// check, is reported as code 258.
			logger.error("Read Error : " + ex.getMessage());
			throw new ZuvException("网络请求失败,请稍后重试.", 258, ex);
		}
		T _res = parse(_resp, _clazz);
		// Attaching the file lets callers match each result to its upload, which the batch
		// overloads need because their results arrive out of order.
		_res.file(_resultbatch.file());
		return _res;
	}

	/**
	 * Same steps as upload_put, but the request is sent with post().
	 */
	public T upload_post(String _url, Map<String, Object> _params, T _resultbatch, Class<T> _clazz)
			throws ZuvException {
		if (null == _resultbatch || !_resultbatch.file().exists())
			throw new ZuvException("文件不存在.", 769);

		cc.zuv.ios.support.httpconn.IHttpConn.Response _resp;
		try (FileInputStream _in = new FileInputStream(_resultbatch.file())) {
			File _file = _resultbatch.file();
			cc.zuv.ios.support.httpconn.IHttpConn _conn = HttpConn.connect(_url)
					.data("file1", _file.getName(), _in);
			if (_params != null && !_params.isEmpty())
				_conn = _conn.data(_params);

			if (this.authval != null)
				_conn = _conn.header(this.authkey, this.authval);
			if (null != this.header && this.header.size() > 0) {
				for (Map.Entry<String, String> _entry : this.header.entrySet()) {
					_conn = _conn.header(_entry.getKey(), _entry.getValue());
				}
			}
			_resp = _conn.header("Accept", this.format).header("Content-Type", this.format + ";charset=utf-8")
					.debug(this.debug).timeout(this.timeout).followRedirects(this.redirect)
					.validateTLSCertificates(this.validssl).post();
		} catch (IOException ex) {
			logger.error("Read Error : " + ex.getMessage());
			throw new ZuvException("网络请求失败,请稍后重试.", 258, ex);
		}
		T _res = parse(_resp, _clazz);
		_res.file(_resultbatch.file());
		return _res;
	}

	/**
	 * 多文件上传
	 *
	 * @param _url    请求路径
	 * @param _params 请求消息体
	 * @param _files  请求文件
	 * @param _clazz  返回类类型
	 * @return 返回List
	 * @throws ZuvException 错误请求
	 */
	public List<T> upload_put(final String _url, final Map<String, Object> _params, final T[] _files,
			final Class<T> _clazz) throws ZuvException {
		// A null or empty array fails with code 16 before any thread is started.
		if (null == _files || _files.length == 0)
			throw new ZuvException("参数错误.", 16);

		// Each call makes its own pool and shuts it down before returning.
		ExecutorService _threadpool = Executors.newFixedThreadPool(10);
		CompletionService<T> _cs = new ExecutorCompletionService<T>(_threadpool);

		// Only submitted uploads are counted, so the take() loop waits for no skipped file. With 5
		// files of which 2 are missing, tasks ends at 3.
		int tasks = _files.length;

		for (final T _result : _files) {
			if (!_result.file().exists()) {
				tasks--;
				continue;
			}

			_cs.submit(new Callable<T>() {
				@Override
				public T call() throws Exception {
					// A ZuvException thrown by the single-file upload surfaces from get() as an
					// ExecutionException.
					return ProviderCallerBatch.this.upload_put(_url, _params, _result, _clazz);
				}
			});
		}

		List<T> _return = new ArrayList<T>();
		// Results come in completion order, not array order. A failed upload is only logged and
		// left out, so the list can be shorter than tasks.
		for (int i = 0; i < tasks; i++) {
			try {
				Future<T> _future = _cs.take();
				T _single = _future.get();
				if (_single != null)
					_return.add(_single);
			} catch (InterruptedException e) {
				logger.error("Upload file interrupt error");
			} catch (ExecutionException e) {
				logger.error("Upload file execution error");
			}
		}

		// By this point every counted future has been taken, so shutdown only lets the idle
		// workers end.
		_threadpool.shutdown();
		return _return;
	}

	/**
	 * Same batching as the array upload_put, but each file goes through the single-file
	 * upload_post.
	 */
	public List<T> upload_post(final String _url, final Map<String, Object> _params, final T[] _files,
			final Class<T> _clazz) throws ZuvException {
		if (null == _files || _files.length == 0)
			throw new ZuvException("参数错误.", 16);

		ExecutorService _threadpool = Executors.newFixedThreadPool(10);
		CompletionService<T> _cs = new ExecutorCompletionService<T>(_threadpool);

		int tasks = _files.length;

		for (final T _result : _files) {
			if (!_result.file().exists()) {
				tasks--;
				continue;
			}

			_cs.submit(new Callable<T>() {
				@Override
				public T call() throws Exception {
					return ProviderCallerBatch.this.upload_post(_url, _params, _result, _clazz);
				}
			});
		}

		List<T> _return = new ArrayList<T>();
		// Completion order applies here too, and failed posts are logged and left out.
		for (int i = 0; i < tasks; i++) {
			try {
				Future<T> _future = _cs.take();
				T _single = _future.get();
				if (_single != null)
					_return.add(_single);
			} catch (InterruptedException e) {
				logger.error("Upload file interrupt error");
			} catch (ExecutionException e) {
				logger.error("Upload file execution error");
			}
		}

		_threadpool.shutdown();
		return _return;
	}

}
