/*
 * Passes plugins through PluginXml.parsePluginXML to get their parsed versions, logging and
 * skipping any that throw.
 */
package com.lenovo.pluginframework;

import android.content.Context;

import com.lenovo.pluginframework.beans.Plugin;
import com.lenovo.pluginframework.util.PluginXml;

import java.util.ArrayList;
import java.util.List;

public class PluginBuilder {

    /**
     * Returns a new list of the non-null parse results in input order; a failure on one plugin
     * does not stop the rest, and an empty input gives an empty list.
     */
    public static List<Plugin> buildPlugins(Context context, List<Plugin> plugins) {
        List<Plugin> richPlugin = new ArrayList<Plugin>();
        PluginXml parser = new PluginXml();
        for(Plugin plugin : plugins){
            try{              
                Plugin pluginFinal = parser.parsePluginXML(context, plugin);
                if (pluginFinal != null) {
                    richPlugin.add(pluginFinal);
                }
            }catch(Exception e){
            	LogUtil.error("PluginBuilder", "buildPlugins", e);
            }
        }
        return richPlugin;
    }

    /**
     * Returns null both when parsing throws and when the parser itself returns null, so callers
     * can't tell the two apart.
     */
    public static Plugin buildPlugin(Context context, Plugin plugin) {
        PluginXml parser = new PluginXml();
        Plugin pluginFinal = null;
        try{
            pluginFinal = parser.parsePluginXML(context, plugin);
        }catch(Exception e){
        	LogUtil.error("PluginBuilder", "buildPlugin", e);
        }
        return pluginFinal;
    }
}
