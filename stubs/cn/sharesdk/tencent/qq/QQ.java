/*
 * Stand-in for ShareSDK's cn.sharesdk.tencent.qq.QQ (not served by any registry): only the platform name, which the
 * app compares against Platform.getName().
 */
package cn.sharesdk.tencent.qq;

public class QQ {
	public static final String NAME = "QQ";
}
