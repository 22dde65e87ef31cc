/*
 * Opens a file under the working directory once, at construction, and keeps that stream. exists
 * tells whether the file opened, and the URL, File and filename methods return null.
 */
package cc.zuv.ios.support.resource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileSystemResource implements Resource {
	private static final Logger logger = LoggerFactory.getLogger(FileSystemResource.class);
	private InputStream resource;
	public FileSystemResource(String path){
		// The path is appended to user.dir with no separator added, so it must begin with one, as
		// in "/conf/a.xml". A missing file is logged and leaves the stream null.
		try {
			//相对于当前工作目录
			resource = new FileInputStream(System.getProperty("user.dir") + path);
		} catch (FileNotFoundException e) {
			logger.info("File Not Found : " + path, e);
		}
	}
	@Override
	public InputStream getInputStream() throws IOException {
		return resource;
	}

	@Override
	public boolean exists() {
		return (resource != null);
	}

	@Override
	public URL getURL() throws IOException {
		return null;
	}

	@Override
	public File getFile() throws IOException {
		return null;
	}

	@Override
	public String getFilename() {
		return null;
	}

}
