/*
 * Share callback that, for the SinaWeibo platform only, sends the stored text with the URL
 * appended plus the image URL; other platforms keep their parameters unchanged.
 */
package com.valvifen.android.resource.util;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

public class ShareContentCustomize implements ShareContentCustomizeCallback {
	private String m_text;
	private String m_url;
	private String m_img_url;

	public ShareContentCustomize(String text, String url, String img_url) {
		this.m_text = text;
		this.m_url = url;
		this.m_img_url = img_url;
	}

	@Override
	public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		if ("SinaWeibo".equals(platform.getName())) {
			// Appends to the field itself, so each later SinaWeibo share on the same instance adds
			// the URL once more.
			m_text += m_url;
			paramsToShare.setText(m_text);
			paramsToShare.setImageUrl(m_img_url);
		}

	}

}
