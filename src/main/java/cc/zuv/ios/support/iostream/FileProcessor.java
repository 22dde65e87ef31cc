/*
 * Static helpers move bytes, text and serialized objects between files, streams and byte arrays.
 * Each call opens, uses and closes its own readers or writers. I/O and class-lookup failures are
 * logged and rethrown as ZuvException; because several methods throw it without declaring it, it
 * must be unchecked. Text helpers split input into lines and join them again with LINE_SEP, so the
 * original line endings are replaced. The listener overloads of toBytes and toFile report a
 * running byte total after every chunk and report a failure before rethrowing it. The two instance
 * methods write and read a fixed DataOutputStream layout: a string, an int length, then that many
 * bytes.
 */
package cc.zuv.ios.support.iostream;

import cc.zuv.ZuvException;
import cc.zuv.ios.support.HttpFileListener;
import cc.zuv.ios.support.IOState;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * LINE_SEP is used unqualified below and can only come from IOState. Apart from the last two
 * methods, every member is static and no state is kept between calls.
 */
public class FileProcessor implements IOState {
	private static final Logger logger = LoggerFactory.getLogger(FileProcessor.class);

	public static void main(String[] args) {

	}

	/**
	 * 内存读取文件块，适合超大文件
	 * 
	 * @param file
	 * @param pos
	 * @param size
	 * @return
	 */
	public static String ProcFlipText(FileObject file, long pos, long size) throws ZuvException {
		// Maps bytes [pos, pos+size) of the file read-only, copies them out through a 3 MiB
		// scratch array, decodes the whole region in one step and logs the elapsed time at info
		// level.
		long start = System.currentTimeMillis();
		// 返回内容缓冲StringBuffer
		StringBuffer sb = new StringBuffer();
		RandomAccessFile raf = null;
		// Only UTF8 selects UTF-8; every other encoding value decodes as GBK.
		String encode = file.getEncode() == FILEENCODE.UTF8 ? "UTF-8" : "GBK";
		try {
			raf = new RandomAccessFile(file.getPath(), "r");
			// 将指定区域映射到内存
			MappedByteBuffer inputBuffer = raf.getChannel().map(FileChannel.MapMode.READ_ONLY, pos, size);
			byte[] dst = new byte[3145728]; // 每次在内存中缓存3M字节
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			int capacity = inputBuffer.capacity();
			// The loop walks the mapping in 3145728-byte steps. For example, a 7340032-byte region
			// gives chunks of 3145728, 3145728 and 1048576 bytes, and the last one goes through
			// the else branch.
			for (int offset = 0; offset < capacity; offset = offset + dst.length) {
				if ((capacity - offset) >= dst.length) {
					for (int i = 0; i < dst.length; i++) {
						dst[i] = inputBuffer.get(offset + i);
					}
				} else {
					for (int i = 0; i < (capacity - offset); i++) {
						dst[i] = inputBuffer.get(offset + i);
					}
				}
				// This is the same count the branch just copied, so bytes left in dst from an
				// earlier, longer chunk are never written.
				int length = Math.min(dst.length, capacity - offset);
				bout.write(dst, 0, length);
			}
			// Decoding runs once over the whole region rather than per chunk, so a multi-byte
			// character that straddles a 3 MiB boundary stays intact. A region that begins or ends
			// mid-character decodes with replacement characters at that edge.
			sb.append(new String(bout.toByteArray(), encode));

		} catch (FileNotFoundException e) {
			logger.error("文件未找到", e);
			throw new ZuvException("文件未找到: ", e);
		} catch (IOException e) {
			logger.error("读写错误", e);
			throw new ZuvException("读写错误: ", e);
		} finally {
			// Closing the RandomAccessFile also closes its channel; the mapped buffer stays usable
			// until it is garbage collected.
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
				}
			}
		}
		long end = System.currentTimeMillis();
		logger.info("time: " + (end - start) + "ms");
		return sb.toString();
	}

	/**
	 * RandomAccessFile用于随机文件读写的功能
	 * 
	 * @param path
	 * @param length
	 * @param startpos
	 * @param data
	 */
	public static void random_write(String path, long length, long startpos, byte[] data) throws ZuvException {
		// Opens or creates the file, forces its length to length, then writes data at startpos.
		// For example, length 100, startpos 90 and 20 bytes of data end with a 110-byte file,
		// because writing past the set length grows the file again.
		try {
			RandomAccessFile file = new RandomAccessFile(path, "rw");
			// setLength truncates a longer file or extends a shorter one before the write, so any
			// existing content beyond length is discarded.
			file.setLength(length);
			file.seek(startpos);
			file.write(data);
			file.close();
		} catch (FileNotFoundException e) {
			logger.error("文件未找到", e);
			throw new ZuvException("文件未找到: ", e);
		} catch (IOException e) {
			logger.error("读写错误", e);
			throw new ZuvException("读写错误: ", e);
		}
	}

	/**
	 * RandomAccessFile用于随机文件读写的功能
	 * 
	 * @param path
	 * @param startpos
	 * @param size
	 * @param out
	 */
	public static void random_read(String path, long startpos, int size, OutputStream out) throws ZuvException {
		try {
			// Mode "rw" creates the file when it is missing, so a missing path gives an empty file
			// and writes nothing to out.
			RandomAccessFile file = new RandomAccessFile(path, "rw");
			file.seek(startpos);
			byte[] data = new byte[1024];
			int readlen = 0;
			int readsize = 0;
			while ((readlen = file.read(data)) != -1) {
				// The min trims the final chunk. With size 2500, three 1024-byte reads write 1024,
				// 1024 and 452 bytes; readsize then reaches 3072 and the loop breaks. If the file
				// ends first, fewer than size bytes are written.
				out.write(data, 0, Math.min(readlen, size - readsize));
				readsize += readlen;
				if (readsize >= size) // 中断读取
					break;
			}
			file.close();
		} catch (FileNotFoundException e) {
			logger.error("文件未找到", e);
			throw new ZuvException("文件未找到: ", e);
		} catch (IOException e) {
			logger.error("读写错误", e);
			throw new ZuvException("读写错误: ", e);
		}
	}

	public static String toString(InputStream instream) {
		// Delegates with UTF-8 as the charset.
		return toString(instream, "UTF-8");
	}

	/**
	 * 读取inputStream剩余内容
	 * 
	 * @param instream
	 * @param charset
	 */
	public static String toString(InputStream instream, String charset) {
		BufferedReader reader = null;
		String line;
		StringBuffer sb = new StringBuffer();
		try {
			// A null charset falls back to UTF-8. Closing this reader in finally also closes
			// instream.
			reader = new BufferedReader(new InputStreamReader(instream, charset == null ? "UTF-8" : charset));
			while ((line = reader.readLine()) != null) {
				// Every line, including the last, gets LINE_SEP appended, so non-empty input
				// always ends with a separator and CRLF input comes back with LINE_SEP instead.
				sb.append(line + LINE_SEP);
			}
		} catch (IOException e) {
			logger.error("读写错误", e);
			throw new ZuvException("读写错误: ", e);
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {
					logger.error("close reader error", e);
				}
		}
		return sb.toString();
	}

	public static String toString(InputStream instream, String charset, HttpFileListener listener) {
		BufferedReader reader = null;
		String line;
		StringBuffer sb = new StringBuffer();
		try {
			// A null charset falls back to UTF-8 here too, and the finally block closes instream
			// through the reader.
			reader = new BufferedReader(new InputStreamReader(instream, charset == null ? "UTF-8" : charset));
			while ((line = reader.readLine()) != null) {
				sb.append(line + LINE_SEP);
			}
		} catch (IOException e) {
			logger.error("读写错误", e);
			throw new ZuvException("读写错误: ", e);
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {
					logger.error("close reader error", e);
				}
		}
		return sb.toString();
	}

	public static String toString(String filepath, String charset, int size) {
		BufferedReader reader = null;
		String line;
		StringBuffer sb = new StringBuffer();
		try {
			BufferedInputStream instream = new BufferedInputStream(new FileInputStream(filepath));
			// size is the BufferedReader character buffer length and must be positive. charset is
			// passed through unchanged, so a null charset is not defaulted here as it is in the
			// stream versions. A missing file surfaces as the wrapped I/O error.
			reader = new BufferedReader(new InputStreamReader(instream, charset), size);
			while ((line = reader.readLine()) != null) {
				sb.append(line + LINE_SEP);
			}
		} catch (IOException e) {
			logger.error("读写错误", e);
			throw new ZuvException("读写错误: ", e);
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {
					logger.error("close reader error", e);
				}
		}
		return sb.toString();
	}

	public static byte[] toBytes(InputStream instream) {
		ByteArrayOutputStream baos = null;
		try {
			int len = -1;
			baos = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			// Drains instream to end of stream in reads of at most 1024 bytes. An empty stream
			// yields a zero-length array, and instream itself is left open for the caller.
			while ((len = instream.read(b, 0, 1024)) != -1) {
				baos.write(b, 0, len);
				baos.flush();
			}
			return baos.toByteArray();
		} catch (IOException e) {
			logger.error("读写错误", e);
			throw new ZuvException("读写错误: ", e);
		} finally {
			if (baos != null)
				try {
					baos.close();
				} catch (IOException e) {
					logger.error("close reader error", e);
				}
		}
	}

	public static byte[] toBytes(InputStream instream, HttpFileListener listener) {
		ByteArrayOutputStream baos = null;
		try {
			int len = -1;
			baos = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			long packsize = 0;
			while ((len = instream.read(b, 0, 1024)) != -1) {
				baos.write(b, 0, len);
				baos.flush();
				packsize += len;
				// The listener gets the cumulative total after each chunk, always with a null
				// first argument. For example, reads of 1024 and 300 bytes report 1024 and then
				// 1324.
				listener.onProgess(null, packsize);
			}
			return baos.toByteArray();
		} catch (IOException e) {
			logger.error("读写错误", e);
			// The listener is told of the failure before the wrapped exception propagates.
			listener.onError(null, e);
			throw new ZuvException("读写错误: ", e);
		} finally {
			if (baos != null)
				try {
					baos.close();
				} catch (IOException e) {
					logger.error("close reader error", e);
				}
		}
	}

	/**
	 * 读取InputStream直接存储到磁盘，高效
	 * 
	 * @param instream
	 * @param filepath
	 */
	public static void toFile(InputStream instream, String filepath) {
		FileOutputStream fos = null;
		int len = -1;
		try {
			// Creates or truncates filepath and copies instream into it until end of stream. Only
			// the file stream is closed here; instream stays with the caller.
			fos = new FileOutputStream(filepath);
			byte[] b = new byte[1024];
			while ((len = instream.read(b)) != -1) {
				fos.write(b, 0, len);
			}
			fos.flush();
		} catch (IOException e) {
			logger.error("读写错误", e);
			throw new ZuvException("读写错误: ", e);
		} finally {
			if (fos != null)
				try {
					fos.close();
				} catch (IOException e) {
					logger.error("close writer error", e);
				}
		}
	}

	public static void toFile(InputStream instream, String filepath, HttpFileListener listener) {
		FileOutputStream fos = null;
		int len = -1;
		try {
			fos = new FileOutputStream(filepath);
			byte[] b = new byte[1024];
			long packsize = 0;
			while ((len = instream.read(b)) != -1) {
				fos.write(b, 0, len);
				packsize += len;
				// packsize counts the bytes written so far, so the last report equals the file
				// size.
				listener.onProgess(null, packsize);
			}
			fos.flush();
		} catch (IOException e) {
			logger.error("读写错误", e);
			listener.onError(null, e);
			throw new ZuvException("读写错误: ", e);
		} finally {
			if (fos != null)
				try {
					fos.close();
				} catch (IOException e) {
					logger.error("close writer error", e);
				}
		}
	}

	/**
	 * byte数组写入到磁盘文件
	 * 
	 * @param bytes
	 * @param path
	 */
	public static void toFile(byte[] bytes, String path) throws ZuvException {
		FileOutputStream fos;
		try {
			// Creates or overwrites path with exactly these bytes. A path that names a directory
			// or cannot be opened surfaces as the path-error ZuvException.
			fos = new FileOutputStream(path);
			fos.write(bytes);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			logger.error("路径错误", e);
			throw new ZuvException("路径错误: ", e);
		} catch (IOException e) {
			logger.error("读写错误", e);
			throw new ZuvException("读写错误: ", e);
		}
	}

	/**
	 * 利用BufferedReader 和 BufferedWriter 进行字符文件拷贝
	 * 
	 * @param srcfile
	 * @param dstfile
	 */
	public static void CopyCharFile(String srcfile, String dstfile) {
		BufferedReader reader = null;
		BufferedWriter writer = null;
		String str;
		try {
			// The writer is opened before the reader, so dstfile is created or truncated even when
			// srcfile cannot be opened. FileReader and FileWriter both use the platform default
			// charset.
			writer = new BufferedWriter(new FileWriter(dstfile));
			reader = new BufferedReader(new FileReader(srcfile));
			while ((str = reader.readLine()) != null) {
				// Each line ending is normalized to LINE_SEP, and one is added after the last line
				// even if the source had none.
				writer.write(str + LINE_SEP); // 将读取的字符原样写到dstfile
			}
			writer.flush(); // 将缓存中的字符全部写出。
		} catch (IOException e) {
			logger.error("读写错误", e);
			throw new ZuvException("读写错误: ", e);
		} finally {
			try {
				if (reader != null)
					reader.close(); // 关闭输入流
				if (writer != null)
					writer.close(); // 关闭输出流
			} catch (IOException e) {
				logger.error("close reader/writer error", e);
			}
		}
	}

	/**
	 * 利用BufferedReader 和 BufferedWriter 拷贝个字符文件，可调整读取缓存
	 * 
	 * @param srcfile
	 * @param dstfile
	 * @param size
	 */
	public static void CopyCharFile(String srcfile, String dstfile, int size) {
		BufferedReader reader = null;
		BufferedWriter writer = null;
		String str;
		try {
			writer = new BufferedWriter(new FileWriter(dstfile));
			BufferedInputStream instream = new BufferedInputStream(new FileInputStream(srcfile));
			// The source is decoded as UTF-8 with a read buffer of size characters, while
			// FileWriter encodes with the platform default charset.
			reader = new BufferedReader(new InputStreamReader(instream, "UTF-8"), size); // 每次读取指定字符数缓存字符。
			while ((str = reader.readLine()) != null) {
				writer.write(str + LINE_SEP); // 将读取的字符原样写到dstfile
			}
			writer.flush(); // 将缓存中的字符全部写出。
		} catch (IOException e) {
			logger.error("读写错误", e);
			throw new ZuvException("读写错误: ", e);
		} finally {
			try {
				if (reader != null)
					reader.close(); // 关闭输入流
				if (writer != null)
					writer.close(); // 关闭输出流
			} catch (IOException e) {
				logger.error("close reader/writer error", e);
			}
		}
	}

	/**
	 * 利用FileInputStream 和 FileOutputStream 进行字节文件拷贝
	 * 
	 * @param srcfile
	 * @param dstfile
	 */
	public static void CopyByteFile(String srcfile, String dstfile) {
		FileInputStream fis = null; // 创建字节输入流对象
		FileOutputStream fos = null; // 创建字节输出流对象
		try {
			fis = new FileInputStream(srcfile);
			// Copies bytes unchanged in chunks of up to 1024, flushing after each write; dstfile
			// is created or truncated first.
			fos = new FileOutputStream(dstfile);
			byte[] data = new byte[1024]; // 定义存储读取字节的数组
			int len;
			while ((len = fis.read(data)) != -1) { // 当所读字节数为-1时，退出循环
				fos.write(data, 0, len); // 将读取的字节原样写到dstfile中
				fos.flush();
			}
		} catch (IOException e) {
			logger.error("读写错误", e);
			throw new ZuvException("读写错误: ", e);
		} finally {
			try {
				if (fis != null)
					fis.close(); // 关闭输入流
				if (fos != null)
					fos.close(); // 关闭输出流
			} catch (IOException e) {
				logger.error("close reader/writer error", e);
			}
		}
	}

	/**
	 * 从流中读取保存对象，任意对象(基本类型只需要DataInputStream即可)
	 * 
	 * @param instream
	 * @return
	 */
	public static Object readObject(InputStream instream) {
		ObjectInputStream oint = null;
		Object o = null;
		try {
			// The ObjectInputStream constructor reads and checks the serialization header at once,
			// so input not written by ObjectOutputStream fails here as an IOException. Exactly one
			// object is read, and closing oint also closes instream.
			oint = new ObjectInputStream(new DataInputStream(instream));
			o = oint.readObject();
		} catch (IOException e) {
			logger.error("读写错误", e);
			throw new ZuvException("读写错误: ", e);
		} catch (ClassNotFoundException e) {
			logger.error("类转换错误", e);
			throw new ZuvException("类转换错误: ", e);
		} finally {
			if (oint != null)
				try {
					oint.close();
				} catch (IOException e) {
					logger.error("close reader/writer error", e);
				}
		}
		return o;
	}

	/**
	 * 序列化对象到输出流
	 * 
	 * @param outstream
	 * @param object
	 */
	public static void writeObject(OutputStream outstream, Object object) {
		ObjectOutputStream oout = null;
		try {
			// Writes a serialization header followed by one object. Closing oout in finally closes
			// outstream as well.
			oout = new ObjectOutputStream(new DataOutputStream(outstream));
			oout.writeObject(object);
			oout.flush();
		} catch (IOException e) {
			logger.error("读写错误", e);
			throw new ZuvException("读写错误: ", e);
		} finally {
			if (oout != null)
				try {
					oout.close();
				} catch (IOException e) {
					logger.error("close reader/writer error", e);
				}
		}
	}

	/**
	 * 从文件中读取保存对象，任意对象(基本类型只需要DataInputStream即可)
	 * 
	 * @param filepath
	 * @return
	 */
	public static Object readObjectFile(String filepath) {
		ObjectInputStream oint = null;
		Object o = null;
		try {
			// Reads the single object stored at the start of the file, the layout that
			// writeObjectFile produces.
			oint = new ObjectInputStream(new FileInputStream(filepath));
			o = oint.readObject();
		} catch (IOException e) {
			logger.error("读写错误", e);
			throw new ZuvException("读写错误: ", e);
		} catch (ClassNotFoundException e) {
			logger.error("类转换错误", e);
			throw new ZuvException("类转换错误: ", e);
		} finally {
			if (oint != null)
				try {
					oint.close();
				} catch (IOException e) {
					logger.error("close reader/writer error", e);
				}
		}
		return o;
	}

	/**
	 * 序列化对象到磁盘
	 * 
	 * @param filepath
	 * @param object
	 */
	public static void writeObjectFile(String filepath, Object object) {
		ObjectOutputStream oout = null;
		try {
			// Creates or overwrites filepath with a header and one serialized object.
			oout = new ObjectOutputStream(new FileOutputStream(filepath));
			oout.writeObject(object);
			oout.flush();
		} catch (IOException e) {
			logger.error("读写错误", e);
			throw new ZuvException("读写错误: ", e);
		} finally {
			if (oout != null)
				try {
					oout.close();
				} catch (IOException e) {
					logger.error("close reader/writer error", e);
				}
		}
	}

	/**
	 * 序列化对象为字节数组
	 * 
	 * @param object
	 */
	public static byte[] serialize(Object object) {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		ObjectOutputStream oout = null;
		try {
			oout = new ObjectOutputStream(bout);
			oout.writeObject(object);
			oout.flush();
			// The array is taken after flush, so it holds the header and the full object;
			// unserialize reads it back.
			return bout.toByteArray();
		} catch (IOException e) {
			logger.error("读写错误", e);
			throw new ZuvException("读写错误: ", e);
		} finally {
			if (oout != null)
				try {
					oout.close();
				} catch (IOException e) {
					logger.error("close reader/writer error", e);
				}
		}
	}

	/**
	 * 反序列化字节数组到对象
	 * 
	 * @param data
	 * @return
	 */
	public static Object unserialize(byte[] data) {
		ObjectInputStream oint = null;
		Object o = null;
		try {
			// The input must start with a serialization header; a class not on the classpath
			// surfaces as the class-error ZuvException.
			oint = new ObjectInputStream(new ByteArrayInputStream(data));
			o = oint.readObject();
		} catch (IOException e) {
			logger.error("读写错误", e);
			throw new ZuvException("读写错误: ", e);
		} catch (ClassNotFoundException e) {
			logger.error("类转换错误", e);
			throw new ZuvException("类转换错误: ", e);
		} finally {
			if (oint != null)
				try {
					oint.close();
				} catch (IOException e) {
					logger.error("close reader/writer error", e);
				}
		}
		return o;
	}

	public byte[] serializeData() {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		DataOutputStream dos = null;
		try {
			dos = new DataOutputStream(bout);
			// writeUTF emits a 2-byte length followed by modified UTF-8, so "test" takes 6 bytes.
			// The int 2 adds 4 more and the bytes 11 and 12 add 2, giving a 12-byte record.
			dos.writeUTF("test");
			byte[] b = new byte[] { 11, 12 };
			dos.writeInt(b.length);
			dos.write(b);
			dos.flush();
			return bout.toByteArray();
		} catch (IOException e) {
			logger.error("读写错误", e);
			throw new ZuvException("读写错误: ", e);
		} finally {
			if (dos != null)
				try {
					dos.close();
				} catch (IOException e) {
					logger.error("close reader/writer error", e);
				}
		}
	}

	public void unserializeData(byte[] data) {
		DataInputStream dis = null;
		try {
			dis = new DataInputStream(new ByteArrayInputStream(data));
			// Fields are read in the same order serializeData wrote them: the string first, then
			// the int length that sizes the byte array.
			String str = dis.readUTF();
			logger.info(str);
			int len = dis.readInt();
			byte[] test = new byte[len];
			dis.read(test);
		} catch (IOException e) {
			logger.error("读写错误", e);
			throw new ZuvException("读写错误: ", e);
		} finally {
			if (dis != null)
				try {
					dis.close();
				} catch (IOException e) {
					logger.error("close reader/writer error", e);
				}
		}
	}
}
