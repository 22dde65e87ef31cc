/*
 * Downloads a URL with one GET into a local file, reporting the content length and any failure to
 * an optional listener.
 */
package cc.zuv.ios.support.httpconn;

import cc.zuv.ios.support.HttpFileListener;
import cc.zuv.ios.support.HttpState;
import cc.zuv.ios.support.IOState;
import cc.zuv.ios.support.iostream.IOUtils;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpClient4File implements HttpState, IOState {

	private static final Logger logger = LoggerFactory.getLogger(HttpClient4File.class);

	public File file(String url, File dstfile, HttpFileListener listener) {
		File file = null;
		String filepath = dstfile.getPath();
		// A new client per call, so downloads share no settings or connections.
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(url);
		try {
			HttpResponse response = client.execute(get);
			int status = response.getStatusLine().getStatusCode();
			// Any non-2xx status becomes an IOException handled below, before the destination is
			// touched.
			if (status < 200 || status >= 300)
				throw new IOException("Unexpected HTTP status " + status + " for " + url);
			HttpEntity entity = response.getEntity();

			// Negative when the length is unknown; listener callbacks here pass an empty id.
			long length = entity.getContentLength();
			if (listener != null) {
				listener.onLength("", length);
			}

			File file1 = new File(filepath);
			if (file1.exists())
				file1.delete();

			file = IOUtils.readToFile(entity.getContent(), filepath, listener);
		} catch (ClientProtocolException e) {
			logger.error(e.getMessage());
			if (listener != null) {
				listener.onError("", e);
			}
		} catch (IOException e) {
			logger.error(e.getMessage());
			if (listener != null) {
				listener.onError("", e);
			}
		}
		// Null on any failure, since file is set only after readToFile returns.
		return file;
	}

}
