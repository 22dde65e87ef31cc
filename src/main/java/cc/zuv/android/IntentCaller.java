/*
 * Builds Intents for common system actions (writing mail or SMS, opening the dialer, showing a map
 * point, launching another installed app) and loads another package's Context. Nothing here starts
 * an activity, so callers pass the returned Intent to startActivity themselves.
 */
package cc.zuv.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * 系统功能调用的 Intent
 */
public class IntentCaller {

	/**
	 * 写邮件
	 */
	public Intent send_mail(String to, String subject, String body) {
		// ACTION_SENDTO with a mailto: URI limits the handlers to mail apps; subject and body
		// travel as standard extras.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		return intent;
	}

	/**
	 * 写短信
	 */
	public Intent send_sms(String phone, String message) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
		// "sms_body" is the extra key that SMS apps read for prefilled text; it has no Intent
		// constant.
		intent.putExtra("sms_body", message);
		return intent;
	}

	/**
	 * 拨号(打开拨号盘)
	 */
	public Intent make_call(String phone) {
		return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
	}

	/**
	 * 地图定位
	 */
	public Intent open_geo(double lat, double lon) {
		// Doubles are appended in Java's default format, e.g. 39.9 and 116.4 give
		// "geo:39.9,116.4".
		return new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + lon));
	}

	/**
	 * 取其他包的 Context, 失败时为 null
	 */
	public Context get_context(Context context, String pkgname) {
		try {
			// CONTEXT_INCLUDE_CODE lets the returned Context load the other package's classes, and
			// CONTEXT_IGNORE_SECURITY allows that without a shared signature.
			return context.createPackageContext(pkgname, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * 包的启动 Intent, 无启动界面时为 null
	 */
	public Intent open_package(Context context, String pkgname) {
		return context.getPackageManager().getLaunchIntentForPackage(pkgname);
	}
}
