/*
 * Common contract for readable resources; both implementations here return a null stream when
 * exists is false.
 */
package cc.zuv.ios.support.resource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public interface Resource {

	boolean exists();

	URL getURL() throws IOException;
	
	File getFile() throws IOException;

	InputStream getInputStream() throws IOException;

	String getFilename();
}
