/*
 * Reads plugin.xml with a pull parser into one Plugin in a single pass over the events. The plugin
 * element sets the icon name and resource flag. Each feature element starts a new PluginFeature,
 * and method elements attach to it until its end tag. Intent elements go into the Plugin's intent
 * map under their name. Elements are matched by tag name wherever they sit, and unknown tags are
 * ignored.
 */
package cc.zuv.android.plugin.util;

import android.util.Xml;

import cc.zuv.android.plugin.beans.Plugin;
import cc.zuv.android.plugin.beans.PluginFeature;
import cc.zuv.android.plugin.beans.PluginFeatureMethod;
import cc.zuv.android.plugin.beans.PluginIntent;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 解析插件的 assets/plugin.xml:
 * <pre>
 * &lt;plugin icon="drawable名" resource="true|false"&gt;
 *   &lt;feature&gt;&lt;method icon="drawable名"/&gt;...&lt;/feature&gt;
 *   &lt;intent name="名称" icon="drawable名" visible="true|false"/&gt;
 * &lt;/plugin&gt;
 * </pre>
 */
public class XMLParse {

	public Plugin parsePluginXML(InputStream input) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		// The stream is decoded as UTF-8.
		parser.setInput(input, "UTF-8");
		Plugin plugin = new Plugin();
		PluginFeature feature = null;
		// Starts from the START_DOCUMENT event and stops at END_DOCUMENT; text and other events
		// pass through untouched.
		for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
			if (type == XmlPullParser.START_TAG) {
				String tag = parser.getName();
				if ("plugin".equals(tag)) {
					plugin.setPluginIconID(parser.getAttributeValue(null, "icon"));
					// Boolean.parseBoolean is true only for "true" in any case; a missing
					// attribute or other text gives false.
					plugin.setResource(Boolean.parseBoolean(parser.getAttributeValue(null, "resource")));
				} else if ("feature".equals(tag)) {
					feature = new PluginFeature();
					plugin.getFeatures().add(feature);
				} else if ("method".equals(tag) && feature != null) {
					PluginFeatureMethod method = new PluginFeatureMethod();
					method.setIconId(parser.getAttributeValue(null, "icon"));
					feature.getMethods().add(method);
				} else if ("intent".equals(tag)) {
					PluginIntent intent = new PluginIntent();
					intent.setIconId(parser.getAttributeValue(null, "icon"));
					intent.setVisible(Boolean.parseBoolean(parser.getAttributeValue(null, "visible")));
					// A missing name attribute gives a null key, which LinkedHashMap accepts; a
					// repeated name overwrites the earlier intent.
					plugin.getIntents().put(parser.getAttributeValue(null, "name"), intent);
				}
			} else if (type == XmlPullParser.END_TAG && "feature".equals(parser.getName())) {
				// Clearing at the end tag keeps later method elements from attaching to a closed
				// feature.
				feature = null;
			}
		}
		return plugin;
	}
}
