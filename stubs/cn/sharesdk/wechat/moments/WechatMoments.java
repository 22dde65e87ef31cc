/*
 * Stand-in for ShareSDK's cn.sharesdk.wechat.moments.WechatMoments (not served by any registry): only the platform name, which the
 * app compares against Platform.getName().
 */
package cn.sharesdk.wechat.moments;

public class WechatMoments {
	public static final String NAME = "WechatMoments";
}
