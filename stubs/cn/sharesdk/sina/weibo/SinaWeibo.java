/*
 * Stand-in for ShareSDK's cn.sharesdk.sina.weibo.SinaWeibo (not served by any registry): only the platform name, which the
 * app compares against Platform.getName().
 */
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
	public static final String NAME = "SinaWeibo";
}
