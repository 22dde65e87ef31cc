/*
 * Stand-in for ShareSDK's cn.sharesdk.tencent.weibo.TencentWeibo (not served by any registry): only the platform name, which the
 * app compares against Platform.getName().
 */
package cn.sharesdk.tencent.weibo;

public class TencentWeibo {
	public static final String NAME = "TencentWeibo";
}
