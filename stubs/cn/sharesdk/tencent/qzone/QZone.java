/*
 * Stand-in for ShareSDK's cn.sharesdk.tencent.qzone.QZone (not served by any registry): only the platform name, which the
 * app compares against Platform.getName().
 */
package cn.sharesdk.tencent.qzone;

public class QZone {
	public static final String NAME = "QZone";
}
