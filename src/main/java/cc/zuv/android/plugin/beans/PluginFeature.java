/*
 * One feature of a plugin, holding its methods in document order; the list is returned live so
 * XMLParse appends to it directly.
 */
package cc.zuv.android.plugin.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * 插件功能, 含若干方法
 */
public class PluginFeature {

	private final List<PluginFeatureMethod> methods = new ArrayList<PluginFeatureMethod>();

	public List<PluginFeatureMethod> getMethods() {
		return methods;
	}
}
