/*
 * Holds shared integer result codes and their matching user-facing Chinese message strings as
 * interface constants. These are implicitly public, static and final, so any implementing class or
 * extending interface reaches them by simple name. Each code ERRCODE_X pairs with a message
 * ERRMSG_X by suffix. The codes are grouped by their high byte: 0x01xx for network, 0x03xx for
 * files, 0x11xx for authentication and 0x12xx for users. ZuvERRCode extends this interface and
 * redeclares several of the same names with other values, which hides these. So
 * IERRCode.ERRCODE_REQUEST_FAILURE is 0x0102, while ZuvERRCode.ERRCODE_REQUEST_FAILURE is 0x5002.
 */
package cc.zuv;

/**
 * 错误编码定义
 */
public interface IERRCode {
	/**
	 * 成功编码
	 */
	int ERRCODE_SUCCESS = 1;
	/**
	 * 失败编码
	 */
	int ERRCODE_FAILURE = 0;

	/**
	 * 无可用网络
	 */
	int ERRCODE_NETWORK_UNAVALLABLE = 0x0101;
	/**
	 * 请求失败，请稍后重试
	 */
	int ERRCODE_REQUEST_FAILURE = 0x0102;
	/**
	 * 网络超时
	 */
	int ERRCODE_REQUEST_TIMEOUT = 0x0103;
	/**
	 * 不支持的字符集
	 */
	int ERRCODE_ENCODE_INVALID = 0x0202;
	/**
	 * 格式错误
	 */
	int ERRCODE_FORMAT_INVALID = 0x0201;
	/**
	 * 实例化对象失败
	 */
	int ERRCODE_INSTACE_OBJECT = 0x0203;

	/**
	 * 非法操作
	 */
	int ERRCODE_ACT_INVALID = 0x0012;
	/**
	 * 参数错误
	 */
	int ERRCODE_BAD_PARA = 0x0010;
	/**
	 * 没有数据
	 */
	int ERRCODE_NO_DATA = 0x0011;

	/**
	 * 对象不存在
	 */
	int ERRCODE_OBJECT_NOTEXISTS = 0x0211;
	/**
	 * 文件不存在
	 */
	int ERRCODE_FILE_NOTEXISTS = 0x0301;
	/**
	 * 文件已存在
	 */
	int ERRCODE_FILE_HASEXISTS = 0x0302;
	/**
	 * 文件读写错误
	 */
	int ERRCODE_FILE_IOERROR = 0x0303;

	/**
	 * 密码错误
	 */
	int ERRCODE_AUTH_BAD_AUTHEN = 0x1102;
	/**
	 * 设备类型错误
	 */
	int ERRCODE_AUTH_BAD_DEVTYPE = 0x1103;
	/**
	 * 签名错误
	 */
	int ERRCODE_AUTH_BAD_SIGN = 0x1101;
	/**
	 * 令牌缺失
	 */
	int ERRCODE_AUTH_TOKEN_NEED = 0x1104;
	/**
	 * 令牌失效
	 */
	int ERRCODE_AUTH_TOKEN_INVALID = 0x1120;
	/**
	 * 授权码失效
	 */
	int ERRCODE_AUTH_CODE_INVALID = 0x1119;

	/**
	 * 用户不存在
	 */
	int ERRCODE_USER_NOT_EXISTS = 0x1201;
	/**
	 * 用户已锁定
	 */
	int ERRCODE_USER_HAS_LOCKED = 0x1202;
	/**
	 * 用户已登陆
	 */
	int ERRCODE_USER_HAS_LOGINED = 0x1203;
	/**
	 * 密码错误
	 */
	int ERRCODE_USER_BAD_AUTHEN = 0x1204;
	/**
	 * 权限受限
	 */
	int ERRCODE_USER_PERM_LIMIT = 0x1205;
	/**
	 * 用户账号已存在
	 */
	int ERRCODE_USERUID_EXISTS = 0x1206;
	/**
	 * 用户手机已存在
	 */
	int ERRCODE_USERMOBILE_EXISTS = 0x1207;
	/**
	 * 用户邮箱已存在
	 */
	int ERRCODE_USEREMAIL_EXISTS = 0x1208;

	/**
	 * 应用不存在
	 */
	int ERRCODE_APP_NOT_EXISTS = 0x3102;
	/**
	 * 应用密钥错误
	 */
	int ERRCODE_APP_BAD_AUTHEN = 0x3101;
	/**
	 * 应用状态错误
	 */
	int ERRCODE_APP_BAD_STATE = 0x3103;

	/**
	 * 字典类别不存在
	 */
	int ERRCODE_DICTTYPE_NOT_EXISTS = 0x3102;
	/**
	 * 字典条目不存在
	 */
	int ERRCODE_DICTITEM_NOT_EXISTS = 0x3101;

	/**
	 * Byte-typed flag values, so they can be stored into byte fields or arrays without a cast.
	 * TRUE is 1 and FALSE is 0, the same numbers as ERRCODE_SUCCESS and ERRCODE_FAILURE but of a
	 * different type. Comparing a byte flag with an int code widens the byte first, so 1 still
	 * equals 1.
	 */
	byte TRUE = 1;
	/**
	 * Because FALSE is zero, a byte field that is never assigned reads as FALSE, since Java
	 * initializes byte fields to 0.
	 */
	byte FALSE = 0;

	// 定义错误消息
	/**
	 * 操作成功
	 */
	String ERRMSG_SUCCESS = "操作成功.";
	/**
	 * 操作失败
	 */
	String ERRMSG_FAILURE = "操作失败.";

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
	String ERRMSG_FORMAT_INVALID = "格式错误.";
	/**
	 * 实例化对象失败
	 */
	String ERRMSG_INSTACE_OBJECT = "实例化对象失败.";

	/**
	 * 非法操作
	 */
	String ERRMSG_ACT_INVALID = "非法操作.";
	/**
	 * 参数错误
	 */
	String ERRMSG_BAD_PARA = "参数错误.";
	/**
	 * 没有数据
	 */
	String ERRMSG_NO_DATA = "没有数据.";

	/**
	 * 对象不存在
	 */
	String ERRMSG_OBJECT_NOTEXISTS = "对象不存在.";
	/**
	 * 文件不存在
	 */
	String ERRMSG_FILE_NOTEXISTS = "文件不存在.";
	/**
	 * 文件已存在
	 */
	String ERRMSG_FILE_HASEXISTS = "文件已存在.";
	/**
	 * 文件读写错误
	 */
	String ERRMSG_FILE_IOERROR = "文件读写错误.";

	/**
	 * 密码错误
	 */
	String ERRMSG_AUTH_BAD_AUTHEN = "密码错误";
	/**
	 * 设备类型错误
	 */
	String ERRMSG_AUTH_BAD_DEVTYPE = "设备类型错误";
	/**
	 * 签名错误
	 */
	String ERRMSG_AUTH_BAD_SIGN = "签名错误";
	/**
	 * 令牌缺失
	 */
	String ERRMSG_AUTH_TOKEN_NEED = "缺少令牌";
	/**
	 * 令牌失效
	 */
	String ERRMSG_AUTH_TOKEN_INVALID = "令牌失效";
	/**
	 * 授权码失效
	 */
	String ERRMSG_AUTH_CODE_INVALID = "授权码失效";

	/**
	 * 用户不存在
	 */
	String ERRMSG_USER_NOT_EXISTS = "用户不存在";
	/**
	 * 用户已锁定
	 */
	String ERRMSG_USER_HAS_LOCKED = "用户已锁定";
	/**
	 * 用户已登陆
	 */
	String ERRMSG_USER_HAS_LOGINED = "用户已登陆";
	/**
	 * 密码错误
	 */
	String ERRMSG_USER_BAD_AUTHEN = "密码错误";
	/**
	 * 权限受限
	 */
	String ERRMSG_USER_PERM_LIMIT = "权限受限";
	/**
	 * 用户账号已存在
	 */
	String ERRMSG_USERUID_EXISTS = "用户账号已经存在";
	/**
	 * 用户手机已存在
	 */
	String ERRMSG_USERMOBILE_EXISTS = "用户手机已经存在";
	/**
	 * 用户邮箱已存在
	 */
	String ERRMSG_USEREMAIL_EXISTS = "用户邮箱已经存在";

	/**
	 * 应用不存在
	 */
	String ERRMSG_APP_NOT_EXISTS = "应用不存在";
	/**
	 * 应用密钥错误
	 */
	String ERRMSG_APP_BAD_AUTHEN = "应用秘钥错误";
	/**
	 * 应用状态错误
	 */
	String ERRMSG_APP_BAD_STATE = "应用状态错误";

	/**
	 * 字典类别不存在
	 */
	String ERRMSG_DICTTYPE_NOT_EXISTS = "字典类别不存在";
	/**
	 * 字典条目不存在
	 */
	String ERRMSG_DICTITEM_NOT_EXISTS = "字典条目不存在";

}
