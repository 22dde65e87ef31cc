package cc.zuv.ios.support.iostream;

/**
 * 文件处理监听器<br>
 * <B>事件 :</B>
 * <ol>
 * <li>OnFileReceive 文件接收</li>
 * <li>OnFileException 异常</li>
 * <li>OnFileLength 长度</li>
 * </ol>
 */
public interface FileProcessListener {

	/**
	 * receiveS is reported alongside filename during reception; its unit is not fixed here.
	 */
	void OnFileReceive(String filename, long receiveS);

	void OnFileLength(String filename, long filesize);

	void OnFileException(String filename, Throwable throwable);

}
