package cc.zuv.android.thread;

/**
 * 界面定时渲染
 */
public interface IThreadRender {

	/**
	 * 开始计时
	 */
	void startTimer(int seconds);
}
