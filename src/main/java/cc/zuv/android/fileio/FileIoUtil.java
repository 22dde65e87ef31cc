/*
 * Static helpers for file and stream I/O and for path and file-name strings. File reads, writes
 * and copies move data through 1024-byte buffers. A missing path is logged and rethrown as
 * ZuvException("路径错误"), and any other I/O error as ZuvException("读写错误"). The stream helpers read
 * and write close the caller's stream once they finish. close and closeQuietly differ only in
 * whether a close failure is rethrown.
 */
package cc.zuv.android.fileio;

import cc.zuv.ZuvException;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 文件操作工具类型 */
public class FileIoUtil
{
	private static final Logger logger = LoggerFactory.getLogger(FileIoUtil.class.getSimpleName());

	/**
	 * 读取文件内容
	 *
	 * @param fileName 文件路径
	 * @return 文件内容
	 */
	public static byte[] readFile(String fileName) throws ZuvException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(new File(fileName));
			byte[] buf = new byte[1024];
			int len = 0;
			// read returns -1 only at end of stream, so every chunk is copied, and only the len
			// bytes actually filled are written.
			while ((len = fis.read(buf)) != -1)
			{
				baos.write(buf, 0, len);
			}
			return baos.toByteArray();
		}
		catch (FileNotFoundException e)
		{
			logger.error("路径错误", e);
			throw new ZuvException("路径错误", e);
		}
		catch (IOException e)
		{
			logger.error("读写错误", e);
			throw new ZuvException("读写错误", e);
		}
		finally
		{
			// The input stream is closed on every path, including after an exception; closing a
			// ByteArrayOutputStream has no effect.
			closeQuietly(fis);
			try
			{
				if (baos != null)
				{
					baos.close();
				}
			}
			catch (IOException e)
			{
			}
		}
	}

	/**
	 * 写入数据到文件
	 *
	 * @param data         文件内容
	 * @param absoluteName 绝对路径+文件名称
	 * @throws ZuvException
	 */
	public static void writeFile(byte[] data,
	                             String absoluteName)
			throws ZuvException
	{
		FileOutputStream fos = null;
		try
		{
			// Opened without append, so an existing file is truncated and replaced by data.
			fos = new FileOutputStream(absoluteName);
			fos.write(data);
			fos.flush();
			fos.close();
		}
		catch (FileNotFoundException e)
		{
			logger.error("路径错误", e);
			throw new ZuvException("路径错误", e);
		}
		catch (IOException e)
		{
			logger.error("读写错误", e);
			throw new ZuvException("读写错误", e);
		}
		finally
		{
			try
			{
				if (fos != null)
				{
					fos.close();
				}
			}
			catch (IOException e)
			{
			}
		}
	}

	/**
	 * 读取流
	 *
	 * @param input    输入流
	 * @param encoding 编码格式
	 * @return 内容
	 */
	public static String read(InputStream input,
	                          String encoding)
			throws IOException
	{
		String content = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] cache = new byte[1024];
		int len = 0;
		// Reads input to its end and then closes it; if a read throws, the stream is left open for
		// the caller.
		while ((len = input.read(cache)) != -1)
		{
			baos.write(cache, 0, len);
		}
		byte[] rfile = baos.toByteArray();
		input.close();
		baos.close();
		// encoding is a charset name. An unknown name throws UnsupportedEncodingException, which
		// is an IOException.
		content = new String(rfile, encoding);
		return content;
	}

	/**
	 * 写入流
	 *
	 * @param content  写入内容
	 * @param output   输出流
	 * @param encoding 编码格式
	 * @return 是否写入成功
	 */
	public static boolean write(String content,
	                            OutputStream output,
	                            String encoding)
	{
		// Returns false, after logging, if the encoding is unknown or the write fails; output is
		// closed only on success.
		boolean success = false;
		try
		{
			output.write(content.getBytes(encoding));
			output.flush();
			output.close();
			success = true;
		}
		catch (IOException e)
		{
			logger.error("读写错误", e);
		}
		return success;
	}

	/**
	 * 关闭
	 *
	 * @param closable 可关闭的流
	 * @throws RuntimeException 关闭失败时抛出
	 */
	public static void close(Closeable closable) {
		// Null is ignored, and an IOException from close is rethrown unchecked.
		if (null != closable) {
			try {
				closable.close();
			} catch (IOException e) {
				throw new RuntimeException("IOException occurred. ", e);
			}
		}
	}

	/**
	 * 静默关闭
	 *
	 * @param closable 可关闭的流
	 */
	public static void closeQuietly(Closeable closable) {
		if (null != closable) {
			try {
				closable.close();
			} catch (IOException e) {
				// do nothing
			}
		}
	}

	/**
	 * 文件复制
	 *
	 * @param src
	 * @param dst
	 */
	public static void copyFile(File src, File dst) throws ZuvException
	{
		InputStream input = null;
		OutputStream output = null;
		try
		{
			input = new FileInputStream(src);
			output = new FileOutputStream(dst);
			byte[] buffer = new byte[1024];
			int sta = 0;
			while ((sta = input.read(buffer)) != -1)
			{
				output.write(buffer, 0, sta);
			}
			// Closing and nulling each stream here stops the finally block from closing it again,
			// so that block only closes streams left open by an exception.
			input.close();
			input = null;
			output.close();
			output = null;
		}
		catch (FileNotFoundException e)
		{
			logger.error("路径错误", e);
			throw new ZuvException("路径错误", e);
		}
		catch (IOException e)
		{
			logger.error("读写错误", e);
			throw new ZuvException("读写错误", e);
		}
		finally
		{
			try
			{
                if (input != null)
                    input.close();
                if (output != null)
                    output.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	/**
	 * 拼接文件路径，跟据操作系统定义路径间隔符
	 *
	 * @param base  基本路径
	 * @param child 子路径
	 * @return 完整路径
	 */
	public static String concatePath(String base, String child)
	{
		String fullpath = null;
		// File.separator is added only when base lacks it. With "/" as the separator, ("a/", "b")
		// and ("a", "b") both give "a/b".
		if (base.endsWith(File.separator))
		{
			fullpath = base + child;
		}
		else
		{
			fullpath = base + File.separator + child;
		}
		return fullpath;
	}

	/**
	 * 跟据文件名获取扩展名
	 *
	 * @param filename 文件名称
	 * @return 扩展名
	 */
	public static String getExtFromFilename(String filename)
	{
		// Splits at the last dot: "x.tar.gz" gives "gz", ".rc" gives "rc", "a." gives "", and a
		// name with no dot gives "".
		int pos = filename.lastIndexOf('.');
		if (pos != -1)
		{
			return filename.substring(pos + 1, filename.length());
		}
		else
		{
			return "";
		}
	}

	/**
	 * 获取不带扩展名的文件名称
	 *
	 * @param filename 文件名称
	 * @return 不带扩展名的文件名称，无扩展名时返回空串
	 */
	public static String getNameFromFilename(String filename)
	{
		// Keeps the text before the last dot, so "x.tar.gz" gives "x.tar". With no dot the result
		// is "", not the whole name.
		int pos = filename.lastIndexOf('.');
		if (pos != -1)
		{
			return filename.substring(0, pos);
		}
		else
		{
			return "";
		}
	}

	/**
	 * 创建文件夹,如果文件夹已经存在则返回文件信息
	 * @param folder 文件夹名称
	 * @return File文件，失败返回空
	 */
	public static File makeFolder(String folder)
	{
		// Any existing path, folder or plain file, is returned as it is. The result is null only
		// when mkdirs fails to create the path.
		File folderFile = new File(folder);
		if (!folderFile.exists())
		{
			if (!folderFile.mkdirs())
			{
				folderFile = null;
			}
		}
		return folderFile;
	}

	/**
	 * 判断文件是否存在
	 * @param filepath 文件路径
	 * @return 是否存在
	 */
	public static boolean existFile(String filepath)
	{
		boolean exist = new File(filepath).exists();

		return exist;
	}

}
