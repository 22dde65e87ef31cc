/*
 * Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare (not served by any registry). No
 * ShareSDK platform can be used here, so show() opens the system share sheet with the title as
 * subject and the text followed by the URL.
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {

	private String title;
	private String titleUrl;
	private String text;
	private String imageUrl;
	private String url;
	private String comment;
	private String site;
	private String siteUrl;
	private String venueName;
	private String venueDescription;
	private boolean silent;
	private boolean dialogMode;
	private boolean disableSSO;
	private PlatformActionListener callback;
	private ShareContentCustomizeCallback customizeCallback;
	private final List<String> hiddenPlatforms = new ArrayList<>();

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setVenueName(String venueName) {
		this.venueName = venueName;
	}

	public void setVenueDescription(String venueDescription) {
		this.venueDescription = venueDescription;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setDialogMode() {
		this.dialogMode = true;
	}

	public void disableSSOWhenAuthorize() {
		this.disableSSO = true;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.customizeCallback = callback;
	}

	public void addHiddenPlatform(String platform) {
		hiddenPlatforms.add(platform);
	}

	/**
	 * Only the title, text and url reach the system share sheet. The image, title URL, comment,
	 * site, venue, silent, dialog and SSO settings, the hidden platforms and the customize
	 * callback are stored but never read here. The callback is never told how the share went,
	 * whereas ShareSDK's OnekeyShare shares through its own platform list and reports the result
	 * to that callback.
	 */
	public void show(Context context) {
		StringBuilder body = new StringBuilder();
		if (text != null) {
			body.append(text);
		}
		if (url != null) {
			if (body.length() > 0) {
				body.append('\n');
			}
			body.append(url);
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, body.toString());
		Intent chooser = Intent.createChooser(send, title);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
