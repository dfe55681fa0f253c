/*
 * Parsed plugin-list reply; pluginItems holds one PluginItem per listed plugin.
 */
package com.lenovo.ideafriend.utils.network;

import java.util.ArrayList;

public class QueryPluginsResponce {
	public ArrayList<PluginItem> pluginItems;
}
