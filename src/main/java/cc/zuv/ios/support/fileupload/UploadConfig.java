/*
 * Byte-size units built in powers of 1024, plus signal levels, the MD5 digest name and its length,
 * and the map-file suffix.
 */
package cc.zuv.ios.support.fileupload;

public interface UploadConfig {

	int SIZE_B_LEVEL = 1;

	int SIZE_K_LEVEL = 1024 * SIZE_B_LEVEL;

	int SIZE_M_LEVEL = 1024 * SIZE_K_LEVEL;

	int SIZE_G_LEVEL = 1024 * SIZE_M_LEVEL;

	int SIZE_COMMON = 200 * SIZE_K_LEVEL;

	int SIGNAL_BEST = 16;

	int SIGNAL_WORST = 8;

	int SIGNAL_WEAK = 4;

	int SIGNAL_FINE = 2;

	String DIGEST_NAME = "MD5";

	/**
	 * An MD5 digest is 16 bytes, which is 32 characters as hex.
	 */
	int DIGEST_SIZE = 32;

	String FILEUPLOAD_MAPFILE_EXT = ".map";
}
