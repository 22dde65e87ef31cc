/*
 * Describes one file on disk by its path, filling its name, extension and byte length when
 * constructed, and its encoding and line count only on request. ParseEncode and ParseRownum do
 * nothing unless the type has first been set to FILECHAR. ParseRownum also relies on the length
 * that the constructor already read. Failures while reading are logged and rethrown as
 * ZuvException.
 */
package cc.zuv.ios.support.iostream;

import cc.zuv.ZuvException;
import cc.zuv.ios.support.IOState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.Reader;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文件描述对象
 */
public class FileObject implements IOState {

	private static final Logger logger = LoggerFactory.getLogger(FileObject.class);

	/**
	 * 文件类型
	 */
	private FILETYPE type;

	/**
	 * 文件名
	 */
	private String name;

	/**
	 * 文件路径
	 */
	private String path;

	/**
	 * 文件后缀
	 */
	private String ext;

	/**
	 * 文件字符集
	 */
	private FILEENCODE encode;

	private String content;

	/**
	 * 字节数
	 */
	private long length;

	/**
	 * 行数
	 */
	private long rownum;

	public static void main(String[] _args) {
		FileObject _file = new FileObject("F:\\leisure\\觅仙路.txt");
		logger.info("name : " + _file.getName());
		logger.info("length : " + _file.getLength());
		// The type must be set before ParseRownum runs; with the type still null, rownum stays 0.
		_file.setType(FILETYPE.FILECHAR);
		_file.ParseRownum();
		logger.info("rownum : " + _file.getRownum());
	}

	public FileObject(String _path) {
		this.path = _path;
		this.ParseLength();
		this.ParseName();
	}

	public FILETYPE getType() {
		return type;
	}

	public void setType(FILETYPE type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public FILEENCODE getEncode() {
		return encode;
	}

	public void setEncode(FILEENCODE encode) {
		this.encode = encode;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public long getRownum() {
		return rownum;
	}

	public void setRownum(long rownum) {
		this.rownum = rownum;
	}

	/**
	 * 获取文件总长度
	 */
	public void ParseLength() {
		File _file = new File(path);
		// File.length returns 0 for a path that does not exist, so a missing file gives a length
		// of 0 here rather than an error.
		this.length = _file.length();
	}

	/**
	 * 文件名
	 */
	public void ParseName() {
		File _file = new File(path);
		this.name = _file.getName();
		// The extension keeps its dot and starts at the last dot, so "a.tar.gz" gives ".gz"; a
		// name without a dot leaves ext unchanged.
		if (null != name && name.lastIndexOf(".") != -1)
			this.ext = name.substring(name.lastIndexOf("."));
	}

	/**
	 * 文件字符集 (按UTF-8 BOM判断)
	 */
	@SneakyThrows
	public void ParseEncode() {
		if (FILETYPE.FILECHAR == type) {
			InputStream _fis = null;
			try {
				_fis = new FileInputStream(path);
				byte[] _bytes = new byte[3];
				// If the file has fewer than three bytes, the unread slots stay 0 and cannot match
				// the marker.
				_fis.read(_bytes);
				// The three signed byte values are the UTF-8 byte order mark named in the method
				// comment; with no match, encode keeps whatever value it had before.
				if (_bytes[0] == -17 && _bytes[1] == -69 && _bytes[2] == -65) {
					this.encode = FILEENCODE.UTF8;
				}
			} catch (IOException ex) {
				logger.error("read 3 bytes error", ex);
				throw new ZuvException("read file error", ex);
			} finally {
				if (_fis != null) {
					try {
						_fis.close();
					} catch (IOException e) {
						logger.error("close reader error", e);
					}
				}
			}
		}
	}

	/**
	 * 获取文件行数
	 */
	@SneakyThrows
	public void ParseRownum() {
		if (FILETYPE.FILECHAR == type) {
			Reader _reader = null;
			LineNumberReader _lnreader = null;
			try {
				// FileReader decodes with the platform default charset, not the value found by
				// ParseEncode.
				_reader = new FileReader(path);
				if (null != _reader) {
					_lnreader = new LineNumberReader(_reader);
					// The byte count from ParseLength serves as the upper bound on characters
					// skipped, so the whole file is read through the reader.
					_lnreader.skip(this.length);
					// getLineNumber counts the line terminators read, so "a\nb" gives 1: a last
					// line with no terminator is not counted.
					this.rownum = _lnreader.getLineNumber();
					_lnreader.close();
				}
			} catch (IOException ex) {
				logger.error("read file error", ex);
				throw new ZuvException("read file error", ex);
			} finally {
				if (_lnreader != null) {
					try {
						_lnreader.close();
					} catch (IOException e) {
						logger.error("close reader error", e);
					}
				}
			}
		}
	}

}
