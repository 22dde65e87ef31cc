package cc.zuv.android;

import cc.zuv.IERRCode;

/**
 * 框架统一错误码定义
 */
public interface ZuvERRCode extends IERRCode {

	/**
	 * 用户尚未登录
	 */
	int ERRCODE_USER_NOT_LOGIN = 0x5101;

	/**
	 * 无可用网络
	 */
	int ERRCODE_NETWORK_UNAVALLABLE = 0x5001;
	/**
	 * 请求失败，请稍后重试
	 */
	int ERRCODE_REQUEST_FAILURE = 0x5002;
	/**
	 * 网络超时
	 */
	int ERRCODE_REQUEST_TIMEOUT = 0x5003;
	
	/**
	 * 不支持的字符集
	 */
	int ERRCODE_ENCODE_INVALID = 0x5005;
	/**
	 * 格式错误
	 */
	int ERRCODE_FORMAT_INVALID = 0x5004;
	/**
	 * 实例化对象失败
	 */
	int ERRCODE_INSTACE_OBJECT = 0x5011;

	/**
	 * 文件不存在
	 */
	int ERRCODE_FILE_NOTEXISTS = 0x5021;

	/**
	 * 无可用网络
	 */
	String ERRMSG_NETWORK_UNAVALLABLE = "无可用网络,请检查网络设置后再试.";
	/**
	 * 请求失败，请稍后重试
	 */
	String ERRMSG_REQUEST_FAILURE = "网络请求失败,请稍后重试.";
	/**
	 * 网络超时
	 */
	String ERRMSG_REQUEST_TIMEOUT = "网络不给力,请稍后再试.";
	/**
	 * 不支持的字符集
	 */
	String ERRMSG_ENCODE_INVALID = "不支持的字符集.";
	/**
	 * 格式错误
	 */
	String ERRMSG_FORMAT_INVALID = "JSON格式转换错误.";
	/**
	 * 实例化对象失败
	 */
	String ERRMSG_INSTACE_OBJECT = "实例化对象失败,请检查对象继承关系,及是否有默认构造函数.";

	/**
	 * 文件不存在
	 */
	String ERRMSG_FILE_NOTEXISTS = "文件不存在.";

	/**
	 * 用户尚未登录
	 */
	String ERRMSG_USER_NOT_LOGIN = "用户尚未登录.";

}
