package cc.zuv.ios.support.iostream;

/**
 * 文件变化监听器<br>
 * <B>事件 :</B>
 * <ol>
 * <li>fileCreated 创建</li>
 * <li>fileDeleted 删除</li>
 * <li>fileChanged 变化</li>
 * </ol>
 */
public interface FileChangeListener {

	/**
	 * 文件创建
	 */
	void fileCreated();

	/**
	 * 文件删除
	 */
	void fileDeleted();

	/**
	 * 文件变化
	 */
	void fileChanged();

}
