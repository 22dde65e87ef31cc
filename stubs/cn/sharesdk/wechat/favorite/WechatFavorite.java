/*
 * Stand-in for ShareSDK's cn.sharesdk.wechat.favorite.WechatFavorite (not served by any registry): only the platform name, which the
 * app compares against Platform.getName().
 */
package cn.sharesdk.wechat.favorite;

public class WechatFavorite {
	public static final String NAME = "WechatFavorite";
}
