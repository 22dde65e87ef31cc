/*
 * Splits an upload into byte ranges and tracks how far each range has been written in a map file
 * stored next to the target. A caller sizes the target with init_workfile, builds ranges with
 * getBlockNum and init_maps, saves them with write_mapsfile under the name from getMapsFile, then
 * passes each block's stream to process. process writes the bytes at the block's offset and
 * updates that block's current offset in the map file, and load_maps reads the map back so an
 * upload can resume. getStringFileDigest gives the MD5 of a file as hex.
 */
package cc.zuv.ios.support.fileupload;

import cc.zuv.ZuvException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UploadUtility implements UploadConfig {

	/**
	 * Chooses the block count by size tier: 40 from 1 GiB, 20 from 100 MiB, 10 from 10 MiB, 5 from
	 * 4 MiB, 4 from 2 MiB, 3 from 1 MiB, otherwise 2. For example, 5 MiB gives 5, and 0 bytes
	 * still gives 2.
	 */
	public static int getBlockNum(long size) {
		int num;
		if (size >= SIZE_G_LEVEL) {
			num = 40;
		} else if (size >= SIZE_M_LEVEL * 100) {
			num = 20;
		} else if (size >= SIZE_M_LEVEL * 10) {
			num = 10;
		} else if (size >= SIZE_M_LEVEL * 4) {
			num = 5;
		} else if (size >= SIZE_M_LEVEL * 2) {
			num = 4;
		} else if (size >= SIZE_M_LEVEL) {
			num = 3;
		} else {
			num = 2;
		}
		return num;
	}

	/**
	 * Gives a block size per tier, using the same thresholds as getBlockNum: 100 MiB, 50 MiB, 5
	 * MiB, 2 MiB, 800 KiB, 500 KiB or 400 KiB. Integer division applies, so 10 / 2 is 5 and 4 / 2
	 * is 2. init_maps does not use this and splits by a count instead.
	 */
	public static int getBlockSize(long size) {
		int num;
		if (size >= SIZE_G_LEVEL) {
			num = SIZE_M_LEVEL * (100);
		} else if (size >= SIZE_M_LEVEL * 100) {
			num = SIZE_M_LEVEL * (100 / 2);
		} else if (size >= SIZE_M_LEVEL * 10) {
			num = SIZE_M_LEVEL * (10 / 2);
		} else if (size >= SIZE_M_LEVEL * 4) {
			num = SIZE_M_LEVEL * (4 / 2);
		} else if (size >= SIZE_M_LEVEL * 2) {
			num = SIZE_K_LEVEL * 800;
		} else if (size >= SIZE_M_LEVEL) {
			num = SIZE_K_LEVEL * 500;
		} else {
			num = SIZE_K_LEVEL * 400;
		}
		return num;
	}

	/**
	 * Returns the text after the last dot, so "a.tar.gz" gives "gz". The result is "none" when the
	 * name is null, has no dot, or ends with a dot.
	 */
	public static String getFileType(String filename) {
		String filetype = null;

		if ((filename == null) || (filename.indexOf(".") == -1)) {
			filetype = "none";
		} else {
			int index = filename.lastIndexOf(".");
			int len = filename.length();

			if (index == len - 1) {
				filetype = "none";
			} else {
				filetype = filename.substring(index + 1);
			}
		}

		return filetype;
	}

	/**
	 * Appends ".map" to the absolute path, so "data.bin" becomes "data.bin.map" in the same
	 * directory.
	 */
	public static File getMapsFile(File work) {
		return work == null ? null : new File(work.getAbsolutePath() + FILEUPLOAD_MAPFILE_EXT);
	}

	public static String getStringFileDigest(File file) throws ZuvException {
		byte[] data = getFileDigest(DIGEST_NAME, file);
		return getHexString(data);
	}

	/**
	 * Writes two lower-case hex digits per byte, high nibble first. The & 0xf removes the sign
	 * bits that >> keeps for negative bytes, so byte -1 gives "ff".
	 */
	public static String getHexString(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		StringBuilder ret = new StringBuilder(bytes.length << 1);
		for (int i = 0; i < bytes.length; i++) {
			ret.append(Character.forDigit((bytes[i] >> 4) & 0xf, 16));
			ret.append(Character.forDigit(bytes[i] & 0xf, 16));
		}
		return ret.toString();
	}

	/**
	 * Memory-maps the whole file read-only and passes the mapped buffer to the digest named by
	 * type. Missing files, read errors and unknown algorithms each become a ZuvException, and the
	 * finally block closes the stream in every case.
	 */
	public static byte[] getFileDigest(String type, File file) throws ZuvException {
		FileInputStream in = null;
		byte buffer[] = null;

		if (file == null || !file.exists()) {
			throw new ZuvException("文件路径错误");
		} else {
			try {
				in = new FileInputStream(file);
				MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
				MessageDigest messageDigest = MessageDigest.getInstance(type);
				messageDigest.update(byteBuffer);
				buffer = messageDigest.digest();
			} catch (FileNotFoundException e1) {
				throw new ZuvException("文件路径错误", e1);
			} catch (IOException e2) {
				throw new ZuvException("文件读取错误", e2);
			} catch (NoSuchAlgorithmException e3) {
				throw new ZuvException("没有对应算法", e3);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e1) {
					}
				}
			}
		}
		return buffer;
	}

	/**
	 * Deletes any existing file, then recreates it and sets its length to filesize, so process can
	 * seek to any block's start inside the file.
	 */
	public static void init_workfile(File workfile, long filesize) throws IOException {
		RandomAccessFile workfileos = null;
		try {

			if (workfile.exists()) {
				workfile.delete();
			}
			workfileos = new RandomAccessFile(workfile, "rw");
			workfileos.setLength(filesize);

		} finally {
			if (workfileos != null) {
				try {
					workfileos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Splits filesize into blocknum ranges of filesize / blocknum bytes, and the last range takes
	 * the remainder. For example, 10 bytes in 3 blocks gives 0–2, 3–5 and 6–9. Finish offsets are
	 * inclusive. A blocknum of 0 throws ArithmeticException.
	 */
	public static UploadMaps init_maps(long filesize, int blocknum) {

		long blocksize = filesize / blocknum;
		long[] startpos = new long[blocknum];
		long[] finishpos = new long[blocknum];
		long[] currentpos = new long[blocknum];
		for (int n = 0; n < blocknum; n++) {
			// n is widened to long because blocksize is long, so offsets beyond 2 GiB keep their
			// full value.
			startpos[n] = n * blocksize;
			finishpos[n] = n == blocknum - 1 ? filesize - 1 : (n + 1) * blocksize - 1;
			currentpos[n] = n * blocksize;
		}

		UploadMaps maps = new UploadMaps();
		maps.setFileSize(filesize);
		maps.setBlockNum(blocknum);
		maps.setBlockStart(startpos);
		maps.setBlockFinish(finishpos);
		maps.setBlockCurrent(currentpos);
		return maps;
	}

	/**
	 * Stores the map in the big-endian form RandomAccessFile uses: an 8-byte file size, a 4-byte
	 * block count, then 24 bytes per block for start, finish and current. Deleting the old file
	 * first keeps a shorter map from leaving the old file's tail behind.
	 */
	public static void write_mapsfile(UploadMaps maps, File file) throws IOException {

		long filesize = maps.getFileSize();
		int blocknum = maps.getBlockNum();
		long[] startpos = maps.getBlockStart();
		long[] finishpos = maps.getBlockFinish();
		long[] currentpos = maps.getBlockCurrent();
		RandomAccessFile mapsfileos = null;
		try {

			if (file != null && file.exists()) {
				file.delete();
			}
			mapsfileos = new RandomAccessFile(file, "rw");
			mapsfileos.writeLong(filesize);
			mapsfileos.writeInt(blocknum);
			for (int n = 0; n < blocknum; n++) {
				mapsfileos.writeLong(startpos[n]);
				mapsfileos.writeLong(finishpos[n]);
				mapsfileos.writeLong(currentpos[n]);
			}

		} finally {
			if (mapsfileos != null) {
				try {
					mapsfileos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Reads fields in the order write_mapsfile wrote them; a file cut short makes readLong or
	 * readInt throw EOFException. A missing file throws IOException before anything is opened.
	 */
	public static UploadMaps load_maps(File file) throws IOException {

		long filesize;
		int blocknum;
		long[] startpos;
		long[] finishpos;
		long[] currentpos;

		if (!file.exists()) {
			throw new IOException("wrong params");
		}
		RandomAccessFile mapsfileos = null;
		try {
			mapsfileos = new RandomAccessFile(file, "rw");
			filesize = mapsfileos.readLong();
			blocknum = mapsfileos.readInt();
			startpos = new long[blocknum];
			finishpos = new long[blocknum];
			currentpos = new long[blocknum];
			for (int n = 0; n < blocknum; n++) {
				startpos[n] = mapsfileos.readLong();
				finishpos[n] = mapsfileos.readLong();
				currentpos[n] = mapsfileos.readLong();
			}
		} finally {
			if (mapsfileos != null) {
				try {
					mapsfileos.close();
				} catch (IOException e) {
				}
			}
		}

		UploadMaps maps = new UploadMaps();
		maps.setFileSize(filesize);
		maps.setBlockNum(blocknum);
		maps.setBlockStart(startpos);
		maps.setBlockFinish(finishpos);
		maps.setBlockCurrent(currentpos);
		return maps;
	}

	/**
	 * Copies the stream into workfile starting at offset start, reading up to 2048 bytes at a
	 * time, until the stream ends or currpos passes finish. Both files must exist, blockseq must
	 * not be negative and start must be below finish; otherwise it throws IOException.
	 */
	public static void process(InputStream stream, int blockseq, File workfile, File mapsfile, long start, long finish) throws IOException {

		if (!workfile.exists()) {
			throw new IOException("wrong params");
		}
		if (!mapsfile.exists()) {
			throw new IOException("wrong params");
		}
		if (blockseq < 0) {
			throw new IOException("wrong params");
		}
		if (start >= finish) {
			throw new IOException("wrong params");
		}
		RandomAccessFile workfileos = null;
		RandomAccessFile mapsfileos = null;
		try {

			workfileos = new RandomAccessFile(workfile, "rw");
			mapsfileos = new RandomAccessFile(mapsfile, "rw");
			long currpos = start;
			// Writes land inside the file that init_workfile has already sized.
			workfileos.seek(currpos);
			int len = 0;
			byte[] data = new byte[2048];
			while (currpos <= finish) {
				len = stream.read(data);
				if (len == -1) {
					break;
				} else {
					workfileos.write(data, 0, len);
					// Moves forward by len, so currpos names the next byte to write.
					currpos += len;
					// header is filesize(8) + blocknum(4); each block entry holds start, finish, current
					mapsfileos.seek(blockseq * (8 + 8 + 8) + 12 + 8 + 8);
					// For block 1 the seek target is 1 × 24 + 28 = 52, which is the current field
					// of the second entry. Writing it after every chunk lets load_maps report how
					// far the block got if the copy stops early.
					mapsfileos.writeLong(currpos);
				}
			}
		} finally {
			try {
				if (workfileos != null) {
					workfileos.close();
				}
				if (mapsfileos != null) {
					mapsfileos.close();
				}
			} catch (IOException e) {
			}
		}
	}
}
