/*
 * Sends HTTP requests over HttpURLConnection and maps their JSON replies onto Result subclasses
 * with Gson. The get, post and delete overloads all end in request, which calls execute to open
 * the connection and send parameters. It then parses a 200 reply and passes onSuccess or onFailure
 * through deliver, which brings them onto the main looper. getc and postc call execute directly
 * and return null on failure, upload writes a multipart body, and file streams a download to disk
 * while copy reports progress. The four-thread executor is static and shared by every instance;
 * each instance has its own Handler and Gson.
 */
package com.valvifen.android.common.smarthttp;

import android.os.Handler;
import android.os.Looper;

import cc.zuv.lang.StringUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valvifen.android.common.application.MainerApplication;
import com.valvifen.android.common.response.Result;

import org.apache.http.Header;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTP请求客户端 (早期版本) : 异步请求在线程池中执行, 回调在主线程; 同步请求 getc/postc/headc/upload 在调用线程执行.
 * 返回 {"result":0,"description":"...","data":...}, result 非0时回调 onFailure(result, description).
 */
public class SmartClient {

	private static final Logger logger = LoggerFactory.getLogger(SmartClient.class);

	/**
	 * Used as both the connect and the read timeout, in milliseconds, on every connection opened
	 * here.
	 */
	private static final int TIMEOUT = 15 * 1000;

	/**
	 * Static, so all SmartClient instances share these four threads; a fifth concurrent async task
	 * waits in the pool's queue until a thread is free.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(4);

	/**
	 * Source of the token that execute sends as Authorization when auth is true; if it is null, no
	 * token is sent.
	 */
	private MainerApplication application;
	/**
	 * Bound to the main looper, so deliver can post callbacks from worker threads onto the UI
	 * thread.
	 */
	private Handler handler;
	/**
	 * Used both to parse replies and to turn non-scalar parameter values into JSON in append.
	 */
	private Gson gson = new Gson();

	public SmartClient(MainerApplication application) {
		this.application = application;
		this.handler = new Handler(Looper.getMainLooper());
	}

	// ------------------------------------------------------------------ GET

	public <T extends Result> void get(String url, SmartCallback<T> callback, Class<T> clazz) {
		get(url, null, callback, clazz, null, false, true);
	}

	/**
	 * No params and no extra headers; the stored token is sent.
	 */
	public <T extends Result> void get(String url, SmartCallback<T> callback, Class<T> clazz, boolean sync) {
		get(url, null, callback, clazz, null, sync, true);
	}

	public <T extends Result> void get(String url, SmartParams params, SmartCallback<T> callback, Class<T> clazz) {
		get(url, params, callback, clazz, null, false, true);
	}

	public <T extends Result> void get(String url, SmartParams params, SmartCallback<T> callback, Class<T> clazz,
			boolean sync) {
		get(url, params, callback, clazz, null, sync, true);
	}

	/**
	 * auth false leaves out the Authorization header.
	 */
	public <T extends Result> void get(String url, SmartParams params, SmartCallback<T> callback, Class<T> clazz,
			boolean sync, boolean auth) {
		get(url, params, callback, clazz, null, sync, auth);
	}

	/**
	 * Extra headers are set after the token, so a header named Authorization here replaces it,
	 * because setRequestProperty overwrites the value for the same key.
	 */
	public <T extends Result> void get(String url, SmartParams params, SmartCallback<T> callback, Class<T> clazz,
			Header[] headers, boolean sync, boolean auth) {
		request("GET", url, params, callback, clazz, headers, sync, auth);
	}

	// ------------------------------------------------------------------ POST

	public <T extends Result> void post(String url, SmartParams params, SmartCallback<T> callback, Class<T> clazz) {
		// Defaults: no extra headers, asynchronous, token sent.
		post(url, params, callback, clazz, null, false, true);
	}

	public <T extends Result> void post(String url, SmartParams params, SmartCallback<T> callback, Class<T> clazz,
			boolean sync) {
		post(url, params, callback, clazz, null, sync, true);
	}

	public <T extends Result> void post(String url, SmartParams params, SmartCallback<T> callback, Class<T> clazz,
			boolean sync, boolean auth) {
		post(url, params, callback, clazz, null, sync, auth);
	}

	public <T extends Result> void post(String url, SmartParams params, SmartCallback<T> callback, Class<T> clazz,
			Header[] headers, boolean sync, boolean auth) {
		// With POST, execute sends params as a form body instead of a query string.
		request("POST", url, params, callback, clazz, headers, sync, auth);
	}

	// ------------------------------------------------------------------ DELETE

	public <T extends Result> void delete(String url, SmartCallback<T> callback, Class<T> clazz) {
		// Always asynchronous, with the token and no params or extra headers.
		request("DELETE", url, null, callback, clazz, null, false, true);
	}

	// ------------------------------------------------------------------ 同步请求

	public <T extends Result> T getc(String url, SmartParams params, Class<T> clazz) {
		// Blocks the calling thread, so keep it off the Android main thread. A 200 reply whose
		// result is non-zero is still returned, so callers must check getResult themselves.
		return call("getc", "GET", url, params, clazz);
	}

	public Result postc(String url, SmartParams params) {
		// Parses into plain Result, so any data in the reply is ignored.
		return call("postc", "POST", url, params, Result.class);
	}

	/** 同步请求 : 200 时解析应答, 否则或出错时为null */
	private <T extends Result> T call(String name, String method, String url, SmartParams params, Class<T> clazz) {
		try {
			// auth is always true here, so the stored token is sent.
			Response resp = execute(method, url, params, null, true);
			// execute reads the body only on 200, so any other status gives null.
			return resp.status == 200 ? gson.fromJson(resp.content, clazz) : null;
		} catch (Exception e) {
			// Also catches Gson parse errors, so a malformed body returns null instead of
			// throwing.
			logger.error(name + " " + url + " : " + e.getMessage());
			return null;
		}
	}

	/** HEAD请求 : 返回转向地址, 无转向时为null */
	public String headc(String url, Header[] headers) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("HEAD");
			// Redirects must not be followed; otherwise the status would be the final target's and
			// the Location header would be gone.
			conn.setInstanceFollowRedirects(false);
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (headers != null) {
				for (Header header : headers) {
					conn.setRequestProperty(header.getName(), header.getValue());
				}
			}
			int status = conn.getResponseCode();
			// Any 3xx, for example 302, returns the Location header; statuses such as 200 or 404
			// fall through to null.
			if (status >= 300 && status < 400) {
				return conn.getHeaderField("Location");
			}
		} catch (IOException e) {
			logger.error("headc " + url + " : " + e.getMessage());
		} finally {
			// Runs on every path, including the early return with Location.
			if (conn != null)
				conn.disconnect();
		}
		return null;
	}

	/** 上传单个文件 : 返回服务器文件名 */
	public String upload(String url, File file, String token) {
		// Goes through the multi-file form, so the single part is named file1.
		String content = upload(url, new File[] { file }, token);
		if (content == null)
			return null;
		try {
			// Expects {"data":{"filename":...}}; a missing data object or filename key gives null,
			// and the result code is not checked.
			JsonObject json = new JsonParser().parse(content).getAsJsonObject();
			if (json.has("data") && json.get("data").isJsonObject()) {
				JsonObject data = json.getAsJsonObject("data");
				if (data.has("filename"))
					return data.get("filename").getAsString();
			}
		} catch (RuntimeException e) {
			// Catches Gson syntax errors and the IllegalStateException that getAsJsonObject throws
			// for non-object JSON.
			logger.error("upload " + url + " : " + e.getMessage());
		}
		return null;
	}

	/** 上传多个文件 : 返回服务器应答内容 */
	public String upload(String url, File[] files, String token) {
		// A random UUID without its dashes gives 32 hex characters, used to separate the parts of
		// the body.
		String boundary = UUID.randomUUID().toString().replace("-", "");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			conn.setRequestProperty("Accept", "application/json");
			// Uses the token passed in, not the application's stored one, and sends it only when
			// it is non-empty.
			if (StringUtils.NotEmpty(token))
				conn.setRequestProperty("Authorization", token);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// Parts are named file1, file2 and so on in array order; a three-file array gives
			// file1 to file3.
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				// Each part is the delimiter line, its headers, a blank line, the raw bytes, then
				// CRLF before the next delimiter.
				out.writeBytes("--" + boundary + "\r\n");
				out.writeBytes("Content-Disposition: form-data; name=\"file" + (i + 1) + "\"; filename=\"" + file.getName() + "\"\r\n");
				out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
				InputStream in = new FileInputStream(file);
				// Passes no callback, so there is no progress reporting.
				copy(in, out, null, 0);
				in.close();
				out.writeBytes("\r\n");
			}
			// The closing delimiter with two trailing dashes marks the end of the multipart body.
			out.writeBytes("--" + boundary + "--\r\n");
			out.flush();
			out.close();
			// getResponseCode completes the request and waits for the reply.
			int status = conn.getResponseCode();
			if (status != 200)
				return null;
			// Returns the whole body decoded as UTF-8.
			return read(conn.getInputStream());
		} catch (IOException e) {
			logger.error("upload " + url + " : " + e.getMessage());
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/** 下载文件 */
	public void file(final String url, final File file, final SmartFileCallback callback, boolean sync) {
		// The same task runs either inline or on the shared pool, depending on sync.
		Runnable task = new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					int status = conn.getResponseCode();
					// Any status other than 200, for example 404, ends with onFailure carrying the
					// status and writes no file.
					if (status != 200) {
						final String error = "下载失败(" + status + ")";
						deliver(new Runnable() {
							public void run() {
								callback.onFailure(error);
							}
						});
						return;
					}
					// HttpURLConnection gives -1 when the server sends no length, and that -1
					// reaches onLength and copy as is.
					final long length = conn.getContentLength();
					// Delivered before any bytes are read, so onLength arrives ahead of the first
					// onProgress.
					deliver(new Runnable() {
						public void run() {
							callback.onLength(length);
						}
					});
					// Creates missing parent folders first; otherwise FileOutputStream would fail
					// with FileNotFoundException.
					File parent = file.getParentFile();
					if (parent != null && !parent.exists())
						parent.mkdirs();
					InputStream in = conn.getInputStream();
					// Replaces any existing file at that path.
					OutputStream out = new FileOutputStream(file);
					copy(in, out, callback, length);
					out.close();
					in.close();
					// Posted after both streams are closed. Posts from a worker thread go to the
					// same main queue in order, so onLength, each onProgress and onSuccess arrive
					// in that sequence.
					deliver(new Runnable() {
						public void run() {
							callback.onSuccess(file);
						}
					});
				} catch (final IOException e) {
					logger.error("file " + url + " : " + e.getMessage());
					deliver(new Runnable() {
						public void run() {
							callback.onFailure(e.getMessage());
						}
					});
				} finally {
					if (conn != null)
						conn.disconnect();
				}
			}
		};
		if (sync)
			task.run();
		else
			executor.execute(task);
	}

	/** 清空图片磁盘缓存 */
	public void clearImageDiskCache() {
		// Clears the disk cache of the Universal Image Loader singleton; it has nothing to do with
		// the HTTP requests here.
		ImageLoader.getInstance().clearDiskCache();
	}

	// ------------------------------------------------------------------ 内部实现

	private <T extends Result> void request(final String method, final String url, final SmartParams params,
			final SmartCallback<T> callback, final Class<T> clazz, final Header[] headers, boolean sync,
			final boolean auth) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				// Stays 0 when execute throws, so a network error reaches onFailure with code 0.
				int status = 0;
				String error;
				try {
					Response resp = execute(method, url, params, headers, auth);
					status = resp.status;
					// A 200 reply with an empty body is treated like a failed network call.
					if (status == 200 && StringUtils.NotEmpty(resp.content)) {
						final T result = gson.fromJson(resp.content, clazz);
						// Success needs result 0. A JSON object with no result key also leaves the
						// int at 0 and so counts as success.
						if (result != null && result.getResult() == 0) {
							// onSuccess gets the HTTP status, which is always 200 here.
							final int code = status;
							deliver(new Runnable() {
								public void run() {
									callback.onSuccess(code, result);
								}
							});
							// Skips the failure delivery at the end of the method.
							return;
						}
						if (result != null) {
							// A business error passes the server's result, not the HTTP status;
							// result 101 gives onFailure(101, description).
							status = result.getResult();
							error = result.getDescription();
						} else {
							// Used when Gson yields null for the body.
							error = "格式错误.";
						}
					} else {
						// A non-200 status keeps the HTTP code, so 500 gives onFailure(500,
						// message).
						error = "网络请求失败,请稍后重试.";
					}
				} catch (Exception e) {
					logger.error(method + " " + url + " : " + e.getMessage());
					// status keeps whatever was set before the throw: 0 if execute failed, or 200
					// if Gson failed on the body.
					error = "网络请求失败,请稍后重试.";
				}
				final int code = status;
				final String message = error;
				deliver(new Runnable() {
					public void run() {
						callback.onFailure(code, message);
					}
				});
			}
		};
		// With sync the task runs here. Callbacks still go through deliver, so from a worker
		// thread they are posted to the main thread and arrive after this returns.
		if (sync)
			task.run();
		else
			executor.execute(task);
	}

	/**
	 * Runs the callback at once on the main thread; otherwise posts it to the main looper, keeping
	 * the order of posts.
	 */
	private void deliver(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper())
			runnable.run();
		else
			handler.post(runnable);
	}

	private Response execute(String method, String url, SmartParams params, Header[] headers, boolean auth)
			throws IOException {
		// Encoded for every method; it goes either into the URL or into the POST body.
		String query = encode(params);
		// Only POST carries a body; GET, DELETE and other methods put params into the query
		// string.
		boolean body = "POST".equals(method);
		String target = url;
		if (!body && query.length() > 0)
			target = url + (url.indexOf('?') == -1 ? "?" : "&") + query;

		HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
		try {
			conn.setRequestMethod(method);
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestProperty("Accept", "application/json");
			// The token goes only when auth is true, an application is set and its token is
			// non-empty.
			if (auth && application != null && StringUtils.NotEmpty(application.getToken()))
				conn.setRequestProperty("Authorization", application.getToken());
			// Set after the token, so a header with the same name overrides it.
			if (headers != null) {
				for (Header header : headers) {
					conn.setRequestProperty(header.getName(), header.getValue());
				}
			}
			// A POST with no params still sends an empty body with the form content type.
			if (body) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
				OutputStream out = conn.getOutputStream();
				out.write(query.getBytes("UTF-8"));
				out.close();
			}
			Response resp = new Response();
			resp.status = conn.getResponseCode();
			// Only a 200 body is read; for any other status, content stays null.
			if (resp.status == 200)
				resp.content = read(conn.getInputStream());
			return resp;
		} finally {
			// The body has already been read into a string, so disconnecting here loses nothing.
			conn.disconnect();
		}
	}

	/** 表单编码 : 集合与数组按同名参数重复, 其他对象按JSON */
	private String encode(SmartParams params) throws IOException {
		StringBuilder sb = new StringBuilder();
		// Null params give an empty string, so no query and an empty body.
		if (params == null)
			return "";
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			Object value = entry.getValue();
			// A null value drops the key entirely.
			if (value == null)
				continue;
			// ids holding [1, 2] becomes ids=1&ids=2.
			if (value instanceof Collection) {
				for (Object item : (Collection<?>) value)
					append(sb, entry.getKey(), item);
			} else if (value.getClass().isArray()) {
				int size = Array.getLength(value);
				for (int i = 0; i < size; i++)
					append(sb, entry.getKey(), Array.get(value, i));
			} else {
				append(sb, entry.getKey(), value);
			}
		}
		return sb.toString();
	}

	private void append(StringBuilder sb, String key, Object value) throws IOException {
		String text;
		// Strings, numbers and booleans are sent as plain text; any other object, such as a Map,
		// is sent as its Gson JSON, then URL-encoded.
		if (value instanceof String || value instanceof Number || value instanceof Boolean)
			text = String.valueOf(value);
		else
			text = gson.toJson(value);
		// Adds & only between pairs, so the first pair has none.
		if (sb.length() > 0)
			sb.append('&');
		sb.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(text, "UTF-8"));
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out, null, 0);
		in.close();
		// Always decodes as UTF-8, whatever charset the reply declares.
		return new String(out.toByteArray(), "UTF-8");
	}

	private static void copy(InputStream in, OutputStream out, SmartFileCallback callback, long length)
			throws IOException {
		// Reads in 8 KiB chunks.
		byte[] buffer = new byte[8192];
		long loaded = 0;
		int len;
		// A Handler is made only when there is a callback and this is not the main thread. On the
		// main thread, onProgress is called directly.
		Handler main = callback != null && Looper.myLooper() != Looper.getMainLooper()
				? new Handler(Looper.getMainLooper()) : null;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
			// Counts cumulatively; if each read fills the buffer, a 20000-byte stream reports
			// 8192, 16384, 20000.
			loaded += len;
			if (callback != null) {
				// Saves the count as it is now, because loaded keeps growing before the posted
				// runnable runs.
				final long progress = loaded;
				if (main == null) {
					callback.onProgress(loaded);
				} else {
					main.post(new Runnable() {
						public void run() {
							callback.onProgress(progress);
						}
					});
				}
			}
		}
	}

	/**
	 * Holds the HTTP status, with content set only when the status was 200.
	 */
	private static class Response {
		int status;
		String content;
	}
}
