/*
 * One intent entry from plugin.xml: its icon resource name, its visible flag and a separately set
 * Drawable. Plugin stores these under the entry's name attribute.
 */
package cc.zuv.android.plugin.beans;

import android.graphics.drawable.Drawable;

/**
 * 插件活动
 */
public class PluginIntent {

	private String iconId;
	private boolean visible;
	private Drawable icon;

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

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
