package cc.zuv.android.crash;

/**
 * 异常日志收集器.
 */
public interface CrashCollectListener
{
	/**
	 * 通知异常日志文件保存路径
	 *
	 * @param fileName 日志文件保存路径
	 */
	void notifyLogger(String fileName);
}
