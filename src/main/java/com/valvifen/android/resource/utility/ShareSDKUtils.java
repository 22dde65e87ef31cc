/*
 * Opens the ShareSDK one-key share dialog for a title, text, image and link, but only when a
 * network connection is active. Platforms whose client app is not installed are hidden, and two
 * platforms are always hidden. A per-platform customization rewrites the Sina Weibo text so the
 * link is part of the text, and the caller's listener receives the share outcome.
 */
package com.valvifen.android.resource.utility;

import android.content.Context;

import cc.zuv.android.manager.ConnMan;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.valvifen.android.resource.MainerConfig;

public class ShareSDKUtils implements MainerConfig {

	public static void showShare(PlatformActionListener listener, Context cxt,
			String title, String content, String picurl, String url) {

		// The short form passes url both as the title link and as the share link, with an empty
		// comment and a fixed site name and site URL.
		showShare(listener, cxt, title, url, content, picurl, url, "",
				"样例应用", "http://www.site.example");
	}

	public static void showShare(PlatformActionListener listener, Context cxt,
			String title, String url, String content, String picurl,
			String text, String desc, String site, String siteUrl) {

		ConnMan connMan = new ConnMan(cxt);
		// Without an active connection the dialog is not shown and the listener is never called.
		if (!connMan.isActiveAvailable()) {
			return;
		}

		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(title); // 分享的标题
		oks.setTitleUrl(url);
		oks.setText(content); // 分享的内容
		oks.setImageUrl(picurl); // 网络图片
		// The parameter named text is what becomes the share link here; the short overload fills
		// it with url.
		oks.setUrl(text); // 微信，QQ，QQ空间等使用的链接
		oks.setComment(desc); // 分享的评论
		oks.setSite(site); // 分享这条信息的网站或者app名字
		oks.setSiteUrl(siteUrl); // 网站或app的网址

		oks.setSilent(false);

		oks.setVenueName("样例"); // 分享的地点
		oks.setVenueDescription("样例学堂");

		oks.setDialogMode();
		oks.disableSSOWhenAuthorize();
		oks.setCallback(listener);

		// Gets the content, the share link and the image URL, so Sina Weibo can receive them in
		// its own form.
		oks.setShareContentCustomizeCallback(new ShareContentCustomize(content, text, picurl));
		
		// 隐藏未安装客户端的平台
		Platform weibi = ShareSDK.getPlatform(SinaWeibo.NAME);
		if (!weibi.isClientValid()) {
			oks.addHiddenPlatform(SinaWeibo.NAME);
		}

		Platform platform = ShareSDK.getPlatform(Wechat.NAME);
		if (!platform.isClientValid()) {
			oks.addHiddenPlatform(Wechat.NAME);
		}

		Platform platform3 = ShareSDK.getPlatform(QQ.NAME);
		if (!platform3.isClientValid()) {
			oks.addHiddenPlatform(QQ.NAME);
		}

		Platform platform4 = ShareSDK.getPlatform(QZone.NAME);
		if (!platform4.isClientValid()) {
			oks.addHiddenPlatform(QZone.NAME);
		}

		Platform platform5 = ShareSDK.getPlatform(WechatMoments.NAME);
		if (!platform5.isClientValid()) {
			oks.addHiddenPlatform(WechatMoments.NAME);
		}

		// These two platforms are hidden whether or not their clients are installed.
		oks.addHiddenPlatform(TencentWeibo.NAME);
		oks.addHiddenPlatform(WechatFavorite.NAME);

		oks.show(cxt);
	}
	
	/**
	 * Only for Sina Weibo, it appends the link to the text and sets the image; all other platforms
	 * keep the parameters from the dialog.
	 */
	private static class ShareContentCustomize implements
			ShareContentCustomizeCallback {

		private String m_text;
		private String m_url;
		private String m_img_url;

		public ShareContentCustomize(String text, String url, String imgUrl) {
			m_text = text;
			m_url = url;
			m_img_url = imgUrl;
		}

		@Override
		public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
			if (SinaWeibo.NAME.equals(platform.getName())) {
				m_text = m_text + m_url;
				paramsToShare.setText(m_text);
				paramsToShare.setImageUrl(m_img_url);
			}

		}

	}
}
