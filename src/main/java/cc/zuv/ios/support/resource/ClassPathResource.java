/*
 * Opens a class-loader resource once, at construction, and keeps that one stream. exists tells
 * whether the resource was found, and the URL, File and filename methods return null.
 */
package cc.zuv.ios.support.resource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ClassPathResource implements Resource {
	private InputStream resource;
	public ClassPathResource(String path){
		resource = getClass().getClassLoader().getResourceAsStream(path);
		// Retries with a leading slash when the plain path finds nothing; the stream stays null if
		// both lookups fail.
		if (resource  == null) { //尝试第二种方式读取
			resource = getClass().getClassLoader().getResourceAsStream("/" + path);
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
