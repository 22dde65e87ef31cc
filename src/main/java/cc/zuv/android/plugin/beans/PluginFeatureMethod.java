/*
 * One method of a plugin feature: the drawable resource name read from plugin.xml, and a Drawable
 * set separately.
 */
package cc.zuv.android.plugin.beans;

import android.graphics.drawable.Drawable;

/**
 * 插件功能方法
 */
public class PluginFeatureMethod {

	private String iconId;
	private Drawable icon;

	/**
	 * 图标的 drawable 资源名
	 */
	public String getIconId() {
		return iconId;
	}

	public void setIconId(String iconId) {
		this.iconId = iconId;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
}
