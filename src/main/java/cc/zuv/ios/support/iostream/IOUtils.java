/*
 * Thin wrappers that hand stream reading to FileProcessor. One wraps all bytes read into a
 * ByteBuffer. The other writes the stream to a path, using the listener overload only when a
 * listener is given, and returns a File for that path.
 */
package cc.zuv.ios.support.iostream;

import cc.zuv.ios.support.HttpFileListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * 流读取, 实际工作由 FileProcessor 完成
 */
public class IOUtils {

	/**
	 * 读取流的全部内容
	 */
	public static ByteBuffer readToByteBuffer(InputStream instream) throws IOException {
		return ByteBuffer.wrap(FileProcessor.toBytes(instream));
	}

	/**
	 * 流写入文件, 进度经 listener.onProgess 报告(listener 可为 null)
	 */
	public static File readToFile(InputStream instream, String filepath, HttpFileListener listener) throws IOException {
		if (listener == null) {
			FileProcessor.toFile(instream, filepath);
		} else {
			FileProcessor.toFile(instream, filepath, listener);
		}
		return new File(filepath);
	}
}
