/*
 * Downloads a web page with jsoup, saves its images, scripts and stylesheets into a folder named
 * after the current time under basepath, points each saved element at its local copy, then writes
 * the rewritten HTML into the same folder. save drives the flow; format names the folder,
 * httpurlsave fetches each resource and contentsave writes the page as UTF-8. Saved resources
 * share one counter, so their names run 1, 2, 3 across images, scripts and styles. deleteDir
 * removes a folder tree.
 */
package com.valvifen.android.resource.utility;

import cc.zuv.lang.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlParserUtil {
	public static String save(String url, String basepath) throws Exception {
		Document doc = Jsoup.connect(url).get();
		Elements  imgs = doc.select("img[src]");
		Elements  scrs = doc.select("script[src]");
		Elements  imps = doc.select("link[href]");
		// The name has one-second precision, so two saves within the same second write into the
		// same folder.
		String    dir  = HtmlParserUtil.format();
		File     parent = new File(basepath + dir + "/");

	        // 预处理  
		if (!parent.exists()) {
			parent.mkdirs();
		}
		int sequencenum = 1;
		
		// 下载图片，带 xbdedu 属性的跳过
		print("\nImage: (%d)", imgs.size());
		for (Element src : imgs) {
			String srcAddr = src.attr("abs:src");
			print(" * %s: <%s> (%s)", src.tagName(), srcAddr, src.attr("alt"));
			
			// Only images for which StringUtils.NotEmpty returns false on the xbdedu attribute are
			// downloaded; the rest keep their remote src.
			if (!StringUtils.NotEmpty(src.attr("xbdedu"))) {
			// Takes everything from the last dot as the extension, so a query string may end up
			// in the name; with no dot after the last slash, ".jpg" is used.
			String sufixname = srcAddr.lastIndexOf(".") > srcAddr.lastIndexOf("/") ? srcAddr.substring(srcAddr.lastIndexOf(".")) : ".jpg";
				// For example, if this is the third resource and its address ends in "/b.png", it
				// is saved as "3.png".
				String  dstfile  = (sequencenum++)+sufixname;
				httpurlsave(srcAddr, basepath + dir + "/" + dstfile);
				// A bare file name works as a relative link because the HTML file is written into
				// this same folder.
				src.attr("src", dstfile);
			}
		}

		// 下载脚本
		print("\nScript: (%d)", scrs.size());
		for (Element src : scrs) {
			String srcAddr = src.attr("abs:src");
			print(" * %s: <%s>", src.tagName(), srcAddr);
			// Any download failure throws out of save, leaving the files already fetched and no
			// HTML page.
			String dstfile = (sequencenum++)+".js";
			httpurlsave(srcAddr, basepath + dir + "/" + dstfile);
			src.attr("src", dstfile);
		}

		// 下载样式表
		print("\nImports: (%d)", imps.size());
		for (Element link : imps) {
			// Links with any other rel, such as icons, keep their remote href.
			if ("stylesheet".equalsIgnoreCase(link.attr("rel"))) {
				String linkHref = link.attr("abs:href");
				print(" * %s <%s>", link.tagName(), linkHref);
				String dstfile = (sequencenum++)+".css";
				httpurlsave(linkHref, basepath + dir + "/" + dstfile);
				link.attr("href", dstfile);
			}
		}

		// 保存页面文件
		String content = doc.html();
		// The returned path is relative to basepath and repeats the folder name, as in "D/D.html"
		// for folder D.
		String htmlfile = dir + "/" + dir+ ".html";
		htmlfile = contentsave(content, basepath + htmlfile) ? htmlfile : null;

		return htmlfile;
	}
    
    public static void print(String msg, Object... args) {
        System.out.println(String.format(msg, args));
    }
    
    public static String format(){
    	String fdname = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(new Date());
    	return fdname;
    }

    /**
     * @param urladdr    源url地址
     * @param dstfile    目的文件
     */
    public static boolean httpurlsave(String urladdr, String dstfile) throws Exception {
    	HttpURLConnection conn = null;
    		InputStream     is = null;
    		FileOutputStream fos = null;
    	try {
    		URL url = new URL(urladdr);
    		conn = (HttpURLConnection) url.openConnection();
    		conn.setRequestMethod("GET");
    		// Timeouts of 10 s to connect and 30 s per read make a stalled server throw instead of
    		// hanging.
    		conn.setConnectTimeout(10000);
    		conn.setReadTimeout(30000);
    		conn.connect();
    		
    		is = conn.getInputStream();
    		fos = new FileOutputStream(dstfile);
    		byte[] b = new byte[1024];
    		int len=0;
    		// Copies in 1 KB chunks until read returns -1 at end of stream.
    		while((len = is.read(b))!=-1){
    			fos.write(b,0, len);
    		}
    		fos.flush();
    		return true;
    	} finally {
    		//close()方法放在finally中，无论是否异常都能关闭
	        if (conn != null)
	            conn.disconnect();
	        try{
	        if (fos != null)
	                fos.close();
	        } catch (IOException e) {
	            throw e;
	        }
        }
	}

	/**
	 * @param content    内容
	 * @param htmlfile   目的文件
	 */
	public static boolean contentsave(String content, String htmlfile) throws Exception {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(htmlfile);
			out.write(content.getBytes("UTF-8"));

			out.flush();
			return true;
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
				throw e;
			}

		}
	}
	
	/**
	 * Deletes children depth-first, since a directory can only be removed once empty; the first
	 * failure stops the walk and returns false.
	 */
	public static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i=0; i<children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}

		// The directory is now empty so delete it
		return dir.delete();
	}
}
