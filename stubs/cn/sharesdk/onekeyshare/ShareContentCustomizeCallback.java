/*
 * Stand-in for ShareSDK OnekeyShare's cn.sharesdk.onekeyshare.ShareContentCustomizeCallback (not
 * served by any registry): lets the app adjust the share fields for one platform.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
