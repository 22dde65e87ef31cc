/*
 * Names the widget modules, animation and theme, as string keys.
 */
package cc.zuv.android.widget;

/**
 * 微件模块配置
 */

public interface WidgetConfig {
	public static final String MODULE_ANIMATION = "animation";
	public static final String MODULE_THEME = "theme";
}
