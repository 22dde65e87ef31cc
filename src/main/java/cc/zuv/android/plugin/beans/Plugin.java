/*
 * Bean for one plugin: its app label, icon, version and package name, plus what XMLParse reads
 * from plugin.xml. That part is the icon resource name, the resource flag, the features and the
 * named intents. The other fields are filled through setters. compareTo orders plugins by app
 * label, so Collections.sort puts them in label order.
 */
package cc.zuv.android.plugin.beans;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 插件: 应用信息与 plugin.xml 中的功能、活动; 按应用名排序
 */
public class Plugin implements Comparable<Plugin> {

	private String pluginAppLable;
	private Drawable pluginAppIcon;
	private String pluginVerName;
	private int pluginVerCode;
	private String pluginPkgName;
	private Context context;
	/**
	 * Drawable resource name from the plugin element's icon attribute; pluginIcon holds the
	 * Drawable set separately.
	 */
	private String pluginIconID;
	private Drawable pluginIcon;
	/**
	 * From the plugin element's resource attribute; false when the attribute is absent.
	 */
	private boolean resource;
	private final List<PluginFeature> features = new ArrayList<PluginFeature>();
	/**
	 * Set by callers; nothing here derives it from features.
	 */
	private int featureMethodCount;
	/**
	 * LinkedHashMap keeps intents in document order; a repeated name replaces the value but keeps
	 * the first position.
	 */
	private final Map<String, PluginIntent> intents = new LinkedHashMap<String, PluginIntent>();
	/**
	 * Set by callers; nothing here counts the visible intents.
	 */
	private int visibleIntentCount;

	public String getPluginAppLable() {
		return pluginAppLable;
	}

	public void setPluginAppLable(String pluginAppLable) {
		this.pluginAppLable = pluginAppLable;
	}

	public Drawable getPluginAppIcon() {
		return pluginAppIcon;
	}

	public void setPluginAppIcon(Drawable pluginAppIcon) {
		this.pluginAppIcon = pluginAppIcon;
	}

	public String getPluginVerName() {
		return pluginVerName;
	}

	public void setPluginVerName(String pluginVerName) {
		this.pluginVerName = pluginVerName;
	}

	public int getPluginVerCode() {
		return pluginVerCode;
	}

	public void setPluginVerCode(int pluginVerCode) {
		this.pluginVerCode = pluginVerCode;
	}

	public String getPluginPkgName() {
		return pluginPkgName;
	}

	public void setPluginPkgName(String pluginPkgName) {
		this.pluginPkgName = pluginPkgName;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * 图标的 drawable 资源名
	 */
	public String getPluginIconID() {
		return pluginIconID;
	}

	public void setPluginIconID(String pluginIconID) {
		this.pluginIconID = pluginIconID;
	}

	public void setPluginIcon(Drawable pluginIcon) {
		this.pluginIcon = pluginIcon;
	}

	public boolean isResource() {
		return resource;
	}

	public void setResource(boolean resource) {
		this.resource = resource;
	}

	/**
	 * Returns the live list, so XMLParse adds features to this plugin through it.
	 */
	public List<PluginFeature> getFeatures() {
		return features;
	}

	public void setFeatureMethodCount(int featureMethodCount) {
		this.featureMethodCount = featureMethodCount;
	}

	/**
	 * Returns the live map that XMLParse fills by intent name.
	 */
	public Map<String, PluginIntent> getIntents() {
		return intents;
	}

	public void setVisibleIntentCount(int visibleIntentCount) {
		this.visibleIntentCount = visibleIntentCount;
	}

	@Override
	public int compareTo(Plugin another) {
		// A null label is treated as "", so it sorts before every other label.
		String mine = pluginAppLable == null ? "" : pluginAppLable;
		String other = another.pluginAppLable == null ? "" : another.pluginAppLable;
		// String.compareTo compares UTF-16 code units and is case-sensitive, so "Zeta" sorts
		// before "alpha".
		return mine.compareTo(other);
	}
}
