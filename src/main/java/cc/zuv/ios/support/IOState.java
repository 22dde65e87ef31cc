/*
 * Shared I/O constants: file kinds and encodings, encoding names, platform separators, socket
 * class flags, socket timeouts and buffer sizes.
 */
package cc.zuv.ios.support;

import java.io.File;

public interface IOState {

	static public enum FILETYPE {
		FOLDER, FILECHAR, FILEBYTE
	};

	static public enum FILEENCODE {
		ANSI, UTF8, GBK
	}

	public static final String ENC_UTF8 = "UTF-8";
	public static final String ENC_GBK = "GBK";

	/**
	 * File.pathSeparator splits entries of a path list (":" or ";"), not the directories inside
	 * one path.
	 */
	public static final String PATH_SEP = File.pathSeparator;
	public static final String LINE_SEP = System.getProperty("line.separator");

	/**
	 * Each value is a single bit (2, 4, 8, 16), so classes can be combined with bitwise OR.
	 */
	public static final int SOCKET_CLASS_01 = 0x02;
	public static final int SOCKET_CLASS_02 = 0x04;
	public static final int SOCKET_CLASS_03 = 0x08;
	public static final int SOCKET_CLASS_04 = 0x10;

	public static final int SOCKET_CONN_TIMEOUT = 3000;
	public static final int SOCKET_READ_TIMEOUT = 3000;

	/**
	 * 1 << 10 is 1024; 3 << 20 is 3 × 1048576 = 3145728.
	 */
	public static final int UNIT_BUFF_SIZE = 1 << 10;
	public static final int FLIP_BUFF_SIZE = 3 << 20;
	public static final int FLIP_PAGE_ROWS = 20;

}
