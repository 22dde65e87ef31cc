/*
 * Finds installed packages that share the host app's sharedUserId and turns each into a Plugin
 * described by the plugin.xml in that package's assets. search() asks PackageManager for the host
 * package, then for every installed package, and keeps those with the same shared user ID that are
 * not the host. getPluginFeatureByXML parses the XML through a context of the plugin package, adds
 * the label, icons and version taken from PackageManager, resolves drawables and counts methods
 * and visible intents. Packages whose XML is missing or unreadable are left out, and the kept
 * plugins are sorted with Collections.sort.
 */
package cc.zuv.android.plugin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import cc.zuv.android.plugin.beans.Plugin;
import cc.zuv.android.plugin.beans.PluginFeature;
import cc.zuv.android.plugin.beans.PluginFeatureMethod;
import cc.zuv.android.plugin.beans.PluginIntent;
import cc.zuv.android.plugin.util.XMLParse;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Search And Fetch plugin from system
 * 
 * 
 * 
 */
public class PluginSearch {

	private static final Logger logger = LoggerFactory
			.getLogger(PluginSearch.class.getSimpleName());
	/**
	 * Asset name opened inside each plugin package; a package without it is not treated as a
	 * plugin.
	 */
	private static final String PLUGIN_XML = "plugin.xml";
	private Context holdercontext;
	/**
	 * Overwritten for each candidate package, so after search() it holds the context of the last
	 * package tried.
	 */
	private Context plugincontext;
	/**
	 * Only search() fills this list, and later calls append to what earlier calls found.
	 */
	private List<Plugin> plugins;

	public PluginSearch(Context context) {
		this.holdercontext = context;
		this.plugins = new ArrayList<Plugin>();
	}

	/**
	 * 获取查询结果
	 */
	public List<Plugin> getPlugins() {
		// Returns the live list, not a copy, so callers see later search() results.
		return plugins;
	}

	/**
	 * 
	 * @param isresource
	 *            是否资源插件
	 */
	public List<Plugin> getPlugins(boolean isresource) {
		// Builds a new list each call; for example, with plugins [A resource, B not],
		// getPlugins(true) gives [A] and getPlugins(false) gives [B].
		List<Plugin> rplugins = new ArrayList<Plugin>();
		for (Plugin plugin : plugins) {
			if (isresource == plugin.isResource()) {
				rplugins.add(plugin);
			}
		}
		return rplugins;
	}

	/**
	 * 查询插件
	 * 
	 */
	public void search() {
		PackageManager pm = this.holdercontext.getPackageManager();
		// 当前应用包名(宿主应用)
		String holderpkgname = holdercontext.getPackageName();
		PackageInfo holderpackage = null;
		try {
			// If the host cannot be found, holderpackage stays null, no packages are scanned and
			// the list is only sorted.
			holderpackage = pm.getPackageInfo(holderpkgname,
					PackageManager.GET_UNINSTALLED_PACKAGES);
		} catch (PackageManager.NameNotFoundException e) {
			logger.error("Cann't Locate Package: " + holderpkgname);
		}
		if (holderpackage != null) {
			// 宿主应用共享ID
			String sharedUID = holderpackage.sharedUserId;
			// 系统所有已安装包信息
			List<PackageInfo> pkgs = pm
					.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
			for (PackageInfo pkg : pkgs) {
				// A host with no sharedUserId matches nothing, and the host itself is skipped even
				// though it shares the ID.
				if (sharedUID != null && sharedUID.equals(pkg.sharedUserId)
						&& !holderpkgname.equals(pkg.packageName)) {

					// getApplicationLabel
					String applabel = pm.getApplicationLabel(pkg.applicationInfo)
							.toString();
					// getApplicationIcon
					Drawable appicon = pm.getApplicationIcon(pkg.applicationInfo);

					Plugin plugin = new Plugin();
					plugin.setPluginAppLable(applabel);
					plugin.setPluginAppIcon(appicon);
					plugin.setPluginVerName(pkg.versionName);
					plugin.setPluginVerCode(pkg.versionCode);
					plugin.setPluginPkgName(pkg.packageName);
					// The partly filled Plugin is replaced by the parsed one, or by null when
					// parsing failed.
					plugin = getPluginFeatureByXML(plugin);
					if (plugin != null) {
						plugins.add(plugin);
					}
				}
			}
		}
		// 排序
		Collections.sort(plugins);
	}

	private Plugin getPluginFeatureByXML(final Plugin plugin) {
		Plugin rplugin = null;
		try {
			// The plugin's own context is needed so its assets and drawable resources resolve
			// against its package.
			plugincontext = holdercontext.createPackageContext(
					plugin.getPluginPkgName(),
					Context.CONTEXT_INCLUDE_CODE
							| Context.CONTEXT_IGNORE_SECURITY);
			XMLParse parser = new XMLParse();
			InputStream pluginXmlInput = plugincontext.getAssets()
					.open(PLUGIN_XML);
			// 获取Plugin信息
			rplugin = parser.parsePluginXML(pluginXmlInput);
			rplugin.setContext(plugincontext);
			// 合并信息
			rplugin.setPluginAppIcon(plugin.getPluginAppIcon());
			rplugin.setPluginAppLable(plugin.getPluginAppLable());
			rplugin.setPluginVerName(plugin.getPluginVerName());
			rplugin.setPluginVerCode(plugin.getPluginVerCode());
			rplugin.setPluginPkgName(plugin.getPluginPkgName());
			Drawable dw = getDrawable(plugincontext,
					rplugin.getPluginIconID(), plugin.getPluginPkgName());
			rplugin.setPluginIcon(dw);

			// Counts methods across all features; two features with 3 and 1 methods give 4.
			int count = 0;
			for (PluginFeature feature : rplugin.getFeatures()) {
				for (PluginFeatureMethod method : feature.getMethods()) {
					count++;
					dw = getDrawable(plugincontext, method.getIconId(),
							plugin.getPluginPkgName());
					method.setIcon(dw);
				}
			}
			// 设置属性
			rplugin.setFeatureMethodCount(count);

			// 解析插件功能
			Map<String, PluginIntent> intents = rplugin.getIntents();
			// 活动功能
			final Iterator<Map.Entry<String, PluginIntent>> it = intents
					.entrySet().iterator();

			// Reused for visible intents only, though every intent still gets its icon resolved.
			count = 0;
			while (it.hasNext()) {
				Map.Entry<String, PluginIntent> entry = it.next();
				PluginIntent intent = entry.getValue();
				if (intent.isVisible()) {
					count++;
				}

				dw = getDrawable(plugincontext, intent.getIconId(),
						plugin.getPluginPkgName());
				intent.setIcon(dw);

				intents.put(entry.getKey(), intent);
			}
			// 设置属性
			rplugin.setVisibleIntentCount(count);
			return rplugin;
		} catch (PackageManager.NameNotFoundException e) {
			logger.error("Cann't locate plugin's package");
			// Each failure logs and returns null, which search() treats as "not a plugin".
			rplugin = null;
		} catch (IOException e) {
			logger.error("Cann't locate plugin's plugin.xml");
			rplugin = null;
		} catch (XmlPullParserException e) {
			logger.error("Cann't parser plugin's plugin.xml");
			rplugin = null;
		}
		return rplugin;
	}

	private Drawable getDrawable(final Context context,
			final String iconname, final String pkgname) {
		// 获取资源ID
		int iconid = context.getResources().getIdentifier(iconname, "drawable",
				pkgname);
		// 找不到，加载默认图标
		if (iconid == 0) {
			// getIdentifier returns 0 when the name has no drawable, so a built-in star icon is
			// used instead.
			iconid = android.R.drawable.star_on;
		}
		// 获取Drawable
		return context.getResources().getDrawable(iconid);
	}

}
