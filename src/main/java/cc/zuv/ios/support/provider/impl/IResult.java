package cc.zuv.ios.support.provider.impl;

/**
 * Read-only view of an operation's outcome: a payload, a numeric code and a message.
 */
public interface IResult<T> {

	/**
	 * 获取result对象
	 * 
	 * @return T
	 */
	T get_result();

	/**
	 * 获取错误代码
	 * 
	 * @return
	 */
	int getErrcode();

	/**
	 * 获取反馈信息
	 * 
	 * @return
	 */
	String getMessage();

}
