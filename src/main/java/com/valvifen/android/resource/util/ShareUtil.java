/*
 * Configures a OnekeyShare panel with the caller's title, text, image, link, comment and site
 * fields, then shows it as a dialog on the given context. Each of five platforms is looked up
 * through ShareSDK and stays on the panel only when its client checks as valid, while Tencent
 * Weibo and Wechat Favorite are hidden in every case. Share outcomes reach the caller through the
 * supplied PlatformActionListener.
 */
package com.valvifen.android.resource.util;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShareUtil {
	private final static Logger logger = LoggerFactory
			.getLogger(ShareUtil.class);
	private static Context m_context;

	public static void showShare(PlatformActionListener listener,
			Context context, String title, String titleUrl, String text,
			String imageUrl, String url, String comment, String site,
			String siteUrl) {
		m_context = context;
		
		OnekeyShare oks = new OnekeyShare();		
		// 标题
		oks.setTitle(title);
		// 标题的网络链接
		oks.setTitleUrl(titleUrl);
		// 分享文本
		oks.setText(text);					
		// 图片的网络路径
		oks.setImageUrl(imageUrl);		

		// 分享链接
		oks.setUrl(url);
		// 对这条分享的评论
		oks.setComment(comment);			
		// 分享此内容的网站名称
		oks.setSite(site);
		
		// 分享此内容的网站地址
		oks.setSiteUrl(siteUrl);
		// 是否直接分享
		oks.setSilent(false);
		
		oks.setVenueName("示例");
		oks.setVenueDescription("示例学园");
	
		// Every option on oks is set before show(context) at the end, which is the call that opens
		// the panel.
		oks.setDialogMode();
		
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// The listener is passed straight through; ShareUtil itself handles no completion, error
		// or cancel result.
		oks.setCallback(listener);

		// 去自定义不同平台的字段内容
		oks.setShareContentCustomizeCallback(new ShareContentCustomize(text, url, imageUrl));
		
		// 隐藏客户端无效的平台
		Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
		if (!sina.isClientValid()) {
			oks.addHiddenPlatform(SinaWeibo.NAME); // 不显示新浪微博
		}
		Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
		if (!wechat.isClientValid()) {
			oks.addHiddenPlatform(Wechat.NAME); // 不显示微信
		}
		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		if (!qq.isClientValid()) {
			oks.addHiddenPlatform(QQ.NAME); // 不显示QQ
		}
		Platform qzone = ShareSDK.getPlatform(QZone.NAME);
		if (!qzone.isClientValid()) {
			oks.addHiddenPlatform(QZone.NAME); // 不显示Qzone
		}
		Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
		if (!wechatMoments.isClientValid()) {
			oks.addHiddenPlatform(WechatMoments.NAME); // 不显示微信朋友圈
		}
		// These two are added with no client check, so they never appear.
		oks.addHiddenPlatform(TencentWeibo.NAME);
		oks.addHiddenPlatform(WechatFavorite.NAME);
		oks.show(context);
	}
	}
