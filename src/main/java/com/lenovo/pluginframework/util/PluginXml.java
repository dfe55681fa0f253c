/*
 * Reads a plugin package's assets/plugin.xml and turns it into a Plugin carrying one feature and
 * its methods. The stream overload walks the file with a pull parser, validating each feature tag
 * and attaching method tags only to a valid feature. The package overload opens the file through a
 * context for the plugin package, calls the stream overload, then uses a MainDescript description
 * to fill title, description and icon from the plugin's own resources.
 */
package com.lenovo.pluginframework.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Xml;

import com.lenovo.pluginframework.MainDescript;
import com.lenovo.pluginframework.PluginDescription;
import com.lenovo.pluginframework.PluginException.PluginException;
import com.lenovo.pluginframework.beans.Plugin;
import com.lenovo.pluginframework.beans.PluginFeature;
import com.lenovo.pluginframework.beans.PluginFeatureMethod;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 解析plugin.xml的类
 */
public class PluginXml {
	private static final String PLUGIN_FILE = "plugin.xml";
	
	private static final String _NAME_SPACE = "";
	
	private static final String _PLUGIN = "plugin-features";
	
	private static final String _FEATURE = "feature";
	
	private static final String _FEATURE_NAME = "name";
	
	private static final String _FEATURE_TYPE = "type";
	
	private static final String _FEATURE_SUBTYPE = "sub_type";
	
	private static final String _FEATURE_RESCONFIGCLASS = "resconfigclass";
	
	private static final String _FEATURE_ACTION = "action";
	
	private static final String _FEATURE_CALLBACK_TYPE = "callback_type";
	
	private static final String _METHOD = "method";
	
	private static final String _METHOD_NAME = "name";
	
	private static final String _METHOD_DESCRIPTION = "description";
	
	private static final String _METHOD_NEED_CONTEXT = "need-context";
	
	
	/**
	 * 解析插件包内assets/plugin.xml。
	 * @param context
	 * @param plugin
	 * @return
	 * @throws IOException
	 * @throws XmlPullParserException
	 * @throws PluginException
	 * @throws NameNotFoundException
	 * @throws SecurityException
	 * @throws ClassNotFoundException
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 * @throws NoSuchFieldException
	 */
	public Plugin parsePluginXML(Context context, Plugin plugin) throws IOException, XmlPullParserException, 
		PluginException, PackageManager.NameNotFoundException, SecurityException, ClassNotFoundException, IllegalAccessException
		, InstantiationException, NoSuchFieldException {
		// Built on the plugin package so that assets, strings and the icon below come from the
		// plugin, not the host.
		Context pluginContext = context.createPackageContext(plugin.getPkgInfo().packageName, 
				Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE);
		

		InputStream ins = pluginContext.getAssets().open(PLUGIN_FILE);
		Plugin rPlugin = parsePluginXML(context, ins);
		if (rPlugin == null || rPlugin.getFeature() == null) {
			return null;
		}
		
		// Package info is set before the description lookup receives rPlugin, and it later lets
		// getDescription fall back to the version name.
		rPlugin.setPkgInfo(plugin.getPkgInfo());
		
		PluginDescription<MainDescript> pdes = new PluginDescription<MainDescript>(
				MainDescript.class);
		MainDescript des = pdes.getDescription(context, rPlugin);
		if (des == null) {
			return null;
		} else {

			int pluginNameResId = des.getSubTitleId();
			// A zero or negative title id falls back to the application label of the plugin
			// package.
			if (pluginNameResId <= 0) {
				rPlugin.setSubTitle(pluginContext.getPackageManager().getApplicationLabel(
						plugin.getPkgInfo().applicationInfo).toString());
			} else {
				rPlugin.setSubTitle(pluginContext.getString(des.getSubTitleId()));
			}
			
			int pluginDesResId = des.getDescriptionId();
			// With no description id the description stays unset, so Plugin.getDescription shows
			// the package version name instead.
			if (pluginDesResId > 0) {
				rPlugin.setDescription(pluginContext.getString(des.getDescriptionId()));
			}
			
			// Unlike title and description, the icon id is used without a range check.
			Drawable d = pluginContext.getResources().getDrawable(
					des.getIconResId());
			rPlugin.setIcon(d);
			rPlugin.setTargetContext(pluginContext);
			rPlugin.setBriefInfo(plugin.getBriefInfo());
		}

		return rPlugin;
	}
	
	/**
	 *解析plugin.xml。
	 * @param context
	 * @param ins
	 * @return
	 * @throws IOException
	 * @throws XmlPullParserException
	 * @throws PluginException
	 */
	public Plugin parsePluginXML(Context context, InputStream ins) throws IOException, 
			XmlPullParserException, PluginException {
		Plugin plugin = new Plugin(context);
		
		// isFeatureTag is true only between the start and end of a feature whose required
		// attributes are all present; methods are attached only while it holds.
		Boolean isFeatureTag = false;
		PluginFeature feature = null;
		PluginFeatureMethod pFM = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(ins, "utf-8");
		
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.END_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String parserName = parser.getName();
					if (_PLUGIN.equals(parserName)) {
						// 根节点无需处理
					} else if (_FEATURE.equals(parserName)) {
						// name, type and resconfigclass are required; a missing or empty one drops
						// the feature, and its methods are ignored. The break leaves the switch,
						// not the loop, so parsing goes on.
						isFeatureTag = false;
						feature = new PluginFeature();
						
						String tStr = parser.getAttributeValue(_NAME_SPACE, _FEATURE_NAME);
						if (TextUtils.isEmpty(tStr)) {
							feature = null;
							break;
						}
						feature.setFeatureName(tStr);
						
						tStr = parser.getAttributeValue(_NAME_SPACE, _FEATURE_TYPE);
						if (TextUtils.isEmpty(tStr)) {
							feature = null;
							break;
						}
						feature.setFeatureType(tStr);
						
						// sub_type defaults to an empty string; callback_type and action stay null
						// when absent.
						tStr = parser.getAttributeValue(_NAME_SPACE, _FEATURE_SUBTYPE);
						if (tStr == null) {
							tStr = "";
						}
						feature.setFeatureSubType(tStr);
						
						tStr = parser.getAttributeValue(_NAME_SPACE, _FEATURE_RESCONFIGCLASS);
						if (TextUtils.isEmpty(tStr)) {
							feature = null;
							break;
						}
						feature.setResConfigClassName(tStr);
						
						tStr = parser.getAttributeValue(_NAME_SPACE, _FEATURE_CALLBACK_TYPE);
						feature.setCallbackType(tStr);
						
						tStr = parser.getAttributeValue(_NAME_SPACE, _FEATURE_ACTION);
						feature.setAction(tStr);
						
						isFeatureTag = true;
					} else if (_METHOD.equals(parserName)) {
						pFM = new PluginFeatureMethod();
						
						String tStr = parser.getAttributeValue(_NAME_SPACE, _METHOD_NAME);
						if (TextUtils.isEmpty(tStr)) {
							pFM = null;
							break;
						}
						pFM.setMethodName(tStr);

						tStr = parser.getAttributeValue(_NAME_SPACE, _METHOD_DESCRIPTION);
						if (tStr == null) {
							tStr = "";
						}
						pFM.setDescription(tStr);
						
						// Only the exact text "true" enables need-context; "TRUE", "yes" or a
						// missing attribute all give false.
						tStr = parser.getAttributeValue(_NAME_SPACE, _METHOD_NEED_CONTEXT);
						if (tStr == null || !tStr.equals("true")) {
							tStr = "false";
						}
						pFM.setNeedContext(Boolean.parseBoolean(tStr));
					}
					break;
				case XmlPullParser.END_TAG:
					parserName = parser.getName();
					if (_METHOD.equals(parserName)) {
						// A method without a name was dropped at its start tag, so pFM is null
						// here and nothing is added.
						if (isFeatureTag && pFM != null && feature != null) {
							feature.addMethod(pFM);
							pFM = null;
						}
					} else if (_FEATURE.equals(parserName)) {
						if (isFeatureTag && feature != null) {
							// Each valid feature replaces the one set before, so with two valid
							// features the plugin keeps the second.
							plugin.setFeature(feature);
						}
						isFeatureTag = false;
					} else if (_PLUGIN.equals(parserName)) {
						// 根节点结束无需处理
					}
					break;
			}
			event = parser.next();
		}
		
		ins.close();

		// A file with no valid feature is a configuration error rather than a null result.
		if (plugin.getFeature() == null) {
			throw new PluginException("Plugin configure error!");
		}
		return plugin;
	}
}
