/*
 * Downloads a web page with Jsoup and saves it to a timestamped folder under basepath. It also
 * downloads the page's images, scripts and stylesheets and rewrites their references to the local
 * copies. save drives the flow: it downloads each resource through httpurlsave, then writes the
 * rewritten HTML through contentsave. deleteDir removes a saved folder recursively.
 */
package com.valvifen.android.resource.util;

import cc.zuv.lang.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlParserUtil {
	public static String save(String url, String basepath) throws Exception {
		Document document = Jsoup.connect(url).get();
		Elements images = document.select("img[src]");
		Elements scripts = document.select("script[src]");
		Elements imports = document.select("link[href]");
		// One counter is shared by images, scripts and stylesheets, so local names like 1.jpg,
		// 2.js, 3.css never clash within one folder.
		int index = 1;
		// The folder name has one-second resolution, so two saves in the same second share a
		// folder and overwrite each other's files.
		String dir = format();
		File d = new File(basepath + dir + "/");
		if (!d.exists()) {
			d.mkdirs();
		}
		print("\nImage: (%d)", images.size());
		for (Element src : images) {
			String text = src.attr("abs:src");
			print(" * %s: <%s> (%s)", src.tagName(), text, src.attr("alt"));
			String xbdedu_mark = src.attr("xbdedu");
			if (!StringUtils.NotEmpty(xbdedu_mark)) {// 没有xbdedu标记的图片需要下载到本地
				String ext = ".jpg";
				if (text.lastIndexOf(".") != -1) {
					String candidate = text.substring(text.lastIndexOf("."));
					if (candidate.indexOf('/') == -1
							&& candidate.indexOf('\\') == -1) {
						ext = candidate;
					}
				}
				String fname = String.valueOf(index) + ext;
				boolean result;
				// An image that fails with an IOException only keeps its original src. A failing
				// script or stylesheet download is not caught, so it aborts the whole save.
				try {
					result = httpurlsave(text, basepath + dir + "/" + fname);
				} catch (IOException e) {
					result = false;
				}
				// The counter advances even when the download failed, so the numbering can have
				// gaps.
				index++;
				if (result)
					src.attr("src", fname);
			}
		}
		print("\nScript: (%d)", scripts.size());
		for (Element src : scripts) {
			String text = src.attr("abs:src");
			print(" * %s: <%s>", src.tagName(), text);
			String fname = String.valueOf(index) + ".js";
			boolean result = httpurlsave(text, basepath + dir + "/" + fname);
			index++;
			if (result)
				src.attr("src", fname);
		}
		print("\nImports: (%d)", imports.size());
		for (Element src : imports) {
			// Only link elements with rel="stylesheet" are fetched; icons and other links keep
			// their remote href.
			if ("stylesheet".equalsIgnoreCase(src.attr("rel"))) {
				String text = src.attr("abs:href");
				print(" * %s <%s>", src.tagName(), text);
				String fname = String.valueOf(index) + ".css";
				boolean result = httpurlsave(text, basepath + dir + "/" + fname);
				index++;
				if (result)
					src.attr("href", fname);
			}
		}
		String mit = document.html();
		// The returned path is relative to basepath, in the form dir/dir.html.
		String fname = dir + "/" + dir + ".html";
		boolean result = contentsave(mit, basepath + fname);
		if (!result)
			fname = null;
		return fname;
	}

	public static void print(String format, Object... objects) {
		System.out.println(String.format(format, objects));
	}

	public static String format() {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd-HHmmss");
		return f.format(new Date());
	}

	/**
	 * Encodes the text as UTF-8 and overwrites any existing file; it returns true or throws.
	 */
	public static boolean contentsave(String mit, String filename)
			throws Exception {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(filename);
			byte[] b = mit.getBytes("UTF-8");
			fos.write(b);
			fos.flush();
			return true;
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw e;
		} finally {
			if (fos != null)
				try {
					fos.close();
				} catch (IOException e) {
					throw e;
				}
		}
	}

	/**
	 * Streams the GET response body to the file in 1 KB chunks, with a 10 s connect and 30 s read
	 * timeout. The finally block disconnects and closes the file whether the copy succeeds or
	 * throws.
	 */
	public static boolean httpurlsave(String http_url, String filename)
			throws Exception {
		HttpURLConnection m_connect = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL(http_url);
			m_connect = (HttpURLConnection) url.openConnection();
			m_connect.setRequestMethod("GET");
			m_connect.setConnectTimeout(10 * 1000);
			m_connect.setReadTimeout(30 * 1000);
			m_connect.connect();
			InputStream in = m_connect.getInputStream();
			fos = new FileOutputStream(filename);
			byte[] buf = new byte[1024];
			int len = 0;
			while ((len = in.read(buf)) != -1) {
				fos.write(buf, 0, len);
			}
			fos.flush();
			return true;
		} catch (MalformedURLException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw e;
		} finally {
			if (m_connect != null)
				m_connect.disconnect();
			if (fos != null)
				try {
					fos.close();
				} catch (IOException e) {
					throw e;
				}
		}
	}

	/**
	 * Empties a directory depth-first and stops at the first child that cannot be deleted,
	 * returning false before deleting the directory itself.
	 */
	public static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			// 递归删除目录中的子目录下
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}
}
