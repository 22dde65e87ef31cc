/*
 * Holds the state of an upload split into blocks: file hash and size, block count, and start,
 * finish and current offsets for each block. UploadUtility fills it in init_maps and load_maps and
 * stores it with write_mapsfile. The three arrays share one index per block.
 */
package cc.zuv.ios.support.fileupload;

public class UploadMaps {
	/**
	 * Not part of what write_mapsfile stores, so a map read back by load_maps leaves it null.
	 */
	private String fileHash;
	private long fileSize;
	private int blockNum;
	/**
	 * The getters return these arrays themselves and the setters store the passed arrays, so a
	 * change made through either reference changes this object.
	 */
	private long[] blockStart;
	private long[] blockFinish;
	/**
	 * Offset of the next byte to write in each block; init_maps sets it equal to the block start.
	 */
	private long[] blockCurrent;

	public String getFileHash() {
		return fileHash;
	}

	public void setFileHash(String fileHash) {
		this.fileHash = fileHash;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public int getBlockNum() {
		return blockNum;
	}

	public void setBlockNum(int blockNum) {
		this.blockNum = blockNum;
	}

	public long[] getBlockStart() {
		return blockStart;
	}

	public void setBlockStart(long[] blockStart) {
		this.blockStart = blockStart;
	}

	public long[] getBlockFinish() {
		return blockFinish;
	}

	public void setBlockFinish(long[] blockFinish) {
		this.blockFinish = blockFinish;
	}

	public long[] getBlockCurrent() {
		return blockCurrent;
	}

	public void setBlockCurrent(long[] blockCurrent) {
		this.blockCurrent = blockCurrent;
	}

}
