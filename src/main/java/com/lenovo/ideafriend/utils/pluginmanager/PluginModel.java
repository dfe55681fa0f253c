/*
 * Keeps the app's plugin catalogue in memory and in a private XML file, merging three sources: the
 * stored list, plugins found installed on the device, and the list fetched from the server.
 * initPlugins builds mPlugins once from the stored file plus a device scan. addPluginIfMatch,
 * delPluginIfMatch and downloadServerPlugins then edit that same list, rewrite the file when
 * entries are added or removed, and call pluginsChange to rebuild mInstalledPlugins and notify
 * listeners. Time stamps in shared preferences let callers ask whether a day has passed before
 * fetching the server list again or checking installed plugins for updates.
 */
package com.lenovo.ideafriend.utils.pluginmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lenovo.ideafriend.base.activity.ContactsApplication;
import com.lenovo.ideafriend.utils.network.PluginItem;
import com.lenovo.ideafriend.utils.network.QueryPluginsRequest;
import com.lenovo.ideafriend.utils.network.QueryPluginsResponce;
import com.lenovo.pluginframework.LogUtil;
import com.lenovo.pluginframework.PluginBriefInfo;
import com.lenovo.pluginframework.PluginBuilder;
import com.lenovo.pluginframework.PluginSearch;
import com.lenovo.pluginframework.beans.Plugin;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.util.EncodingUtils;

/**
 * 插件管理
 */
public class PluginModel {
    /**
     * Lazily created single instance; getInstance is synchronized so concurrent first calls build
     * only one.
     */
    private static PluginModel sModel;
    
    private final String ENCODING = "UTF-8";
    private final String PLUGIN_LIST_FILE_NAME = "pluginlist.xml";
    
    /**
     * Full catalogue in stored order, holding both installed plugins and server-only entries;
     * copy-on-write lets getPlugins hand it out and lets callers iterate while another thread adds
     * or removes entries.
     */
    private CopyOnWriteArrayList<Plugin> mPlugins = new CopyOnWriteArrayList<Plugin>();
    /**
     * Subset of mPlugins whose brief info is not marked server-only; this is the list sent for
     * update checks, and resetInstalledPlugins rebuilds it after each change.
     */
    private CopyOnWriteArrayList<Plugin> mInstalledPlugins = new CopyOnWriteArrayList<Plugin>();
    /**
     * Guarded by locking on the list itself in addListener, removeListener and
     * notifyPluginsChange.
     */
    private ArrayList<PluginListener> mPluginListeners = new ArrayList<PluginModel.PluginListener>();
    
    private PluginSUS mSus;
    /**
     * Set at the start of the first initPlugins call, so later calls return at once even if that
     * first load found nothing.
     */
    private boolean init = false;
    
    /**
     * 86,400,000 ms, one day; the update-check interval below uses the same span.
     */
    private final long DOWNLOAD_PLUGINS_TIME_INTERVAL = 1000 * 60 * 60 * 24; //插件数据库下载间隔也设24小时了。
    private final long CHECK_UPDATE_INSTALLED_PLUGINS_TIME_INTERVAL = 1000 * 60 * 60 * 24; // 24 hours
    
    private final String PLUGIN_FILE_NAME = "plugin";
    private final String DOWNLOAD_PLUGINS_TIME = "download_plugins_time";
    private final String CHECK_UPDATE_INSTALLED_PLUGINS_TIME = "check_update_installed_plugins_time";
    
    /**
     * PluginSUS keeps whatever context() returns at this moment, which is null if no application
     * instance exists yet.
     */
    private PluginModel(){
        mSus = new PluginSUS(context());
    }
    
    public static synchronized PluginModel getInstance(){
        if(sModel == null)
            sModel = new PluginModel();
        
        return sModel;
    }
    
    public void addListener(PluginListener listener){
        if(listener != null)
            synchronized (mPluginListeners) {
                mPluginListeners.add(listener);
            }
    }
    
    public void removeListener(PluginListener listener){
        if(listener != null)
            synchronized (mPluginListeners) {
                mPluginListeners.remove(listener);
            }
    }
    
    /**
     * 初始化插件。添加扫描到的插件，并写入文本。
     * @return 已初始化过返回 true，本次执行初始化返回 false
     */
    public synchronized boolean initPlugins(){
        // Starts true so a repeated call reports that initialisation already happened; only the
        // first pass sets it to false.
        boolean result = true;
        if(!init){
            init = true;
            //加载插件信息数据库
            LinkedHashMap<String, Plugin> plugins = loadPluginBriefList();
            // Entry count before merging; it is compared with the count after merging to decide
            // whether the file must be rewritten.
            int oldSize = plugins.size();
            
            PluginSearch psearch = new PluginSearch(context());
            List<Plugin> installedPlugins = psearch.getPlugins();
            // The installed list is rebuilt from the device scan, replacing anything set before.
            mInstalledPlugins.clear();
    
            if(installedPlugins != null && !installedPlugins.isEmpty()){
                
                mInstalledPlugins.addAll(installedPlugins);
                
                Plugin mapPlugin = null;
                
                for(Plugin plugin : installedPlugins){
                    // An installed plugin already in the stored list takes the stored brief info
                    // through fill and is then marked as not server-only.
                    mapPlugin = plugins.get(plugin.getBriefInfo().pkgName);
                    if(mapPlugin != null){
                        plugin.getBriefInfo().fill(mapPlugin.getBriefInfo()); // 优以 mapPlugin数据为准
                        plugin.getBriefInfo().isServer = false;
                    }
                    
                    // Putting an existing key keeps its place in the LinkedHashMap, so the
                    // installed object replaces the stored one in its old position; new packages
                    // go to the end.
                    plugins.put(plugin.getBriefInfo().pkgName, plugin);
                }
            } 
            
            int newSize = plugins.size();
    
            mPlugins.clear();
            
            // Copies the merged map into mPlugins in key order.
            if(newSize > 0){
                for(Iterator<String> i = plugins.keySet().iterator();
                        i.hasNext(); ) {
                    mPlugins.add(plugins.get(i.next()));
                }
            }
            
            // Writes only when the count changed, that is, when an installed package was not in
            // the file. For example, 3 stored entries plus one installed plugin already among them
            // stay at 3 and skip the write, while a fourth, unseen package makes 4 and the file is
            // rewritten. Updated fields on existing entries alone do not trigger a write.
            if(newSize != oldSize){
                writePluginList(mPlugins);
            }
            
            LogUtil.log(getClass(), "==================================initPlugins==================================\n" +
                    mPlugins + "\n" +
                    "==================================initPlugins==================================");
            
            result = false;
        }
        
        return result;
    }

    /**
     * 1、通过包名 判断添加的插件是否已存在，若已存在，则更新服务信息，保留数据；
     * 2、若不存在，则将此插件添加到数据列表中，并重新写入文本。
     * @param plugin
     */
    public void addPlugin(Plugin plugin){
        // Matches by package name. An existing entry is updated in place with fill and the file is
        // not rewritten, while a new one is appended and the whole list is saved. Either way,
        // pluginsChange rebuilds the installed subset and notifies listeners.
        if(plugin != null){
            boolean exist = false;
            for(Plugin item : mPlugins){
                if(item.getBriefInfo().pkgName.equals(plugin.getBriefInfo().pkgName)){
                    LogUtil.log(getClass(), "插件已存在:\n" + item.toString());
                    exist = true;
                    //存在则更新其信息为最新的
                    item.fill(plugin);
                    LogUtil.log(getClass(), "更新信息:\n" + item.toString());
                    break;
                }
            }
            
            // 强势插入
            if(!exist){
                LogUtil.log(getClass(), "插件不存在，强势插入:\n" + plugin.toString());
                mPlugins.add(plugin);
                writePluginList(mPlugins);
            }
            pluginsChange();
        }
    }
    
    /**
     * 插件添加，更新插件信息列表
     * @param pkgName 包名
     */
    public void addPluginIfMatch(String pkgName){
        if( !TextUtils.isEmpty(pkgName) && context() != null){
            try {
                PackageManager pkgManager = context().getPackageManager();
                // Only packages that share this app's sharedUserId, and are not this app itself,
                // count as plugins; if this app declares no shared user id, nothing is added.
                PackageInfo appInfo = pkgManager.getPackageInfo(context().getPackageName(), 0);
                if(TextUtils.isEmpty(appInfo.sharedUserId))
                    return;
                PackageInfo pkg = pkgManager.getPackageInfo(pkgName, 0);
                if(appInfo.sharedUserId.equals(pkg.sharedUserId) && !appInfo.packageName.equals(pkg.packageName)){
                    
                    LogUtil.log(getClass(), "addPluginIfMatch:" + pkgName);
                    
                    Plugin plugin = new Plugin(context(), pkg);
                    
                    String suskey = null;
                    // The key comes from the package's SUS_APPKEY meta-data entry and stays null
                    // when the package has no meta-data.
                    if(pkg.applicationInfo.metaData != null)
                        suskey = pkg.applicationInfo.metaData.getString("SUS_APPKEY");
                    String appname = pkgManager.getApplicationLabel(pkg.applicationInfo).toString();
                    // Brief info is built with the server flag false, since the package is
                    // installed.
                    PluginBriefInfo item = new PluginBriefInfo(false, suskey, pkg.packageName, appname, pkg.versionName);
                    plugin.setBriefInfo(item);
                    
                    // PluginBuilder's result is what gets stored; a lookup failure such as an
                    // unknown package name is caught and logged below, and nothing is added.
                    Plugin finalPlugin = PluginBuilder.buildPlugin(context(), plugin);
                    //更新插件数据
                    addPlugin(finalPlugin);
                }
                
            } catch (Exception e) {
                LogUtil.error(getClass(), "addPluginIfMatch", e);
            }
        }
    }
    
    /**
     * 删除插件，更新插件信息数据库
     * @param pkgName
     */
    public void delPluginIfMatch(String pkgName){
        // Uninstalling keeps the entry: it is flagged server-only and everything but its brief
        // info is cleared, so it still shows in the catalogue. The file is not rewritten here;
        // pluginsChange drops the entry from the installed subset and notifies listeners. Only the
        // first match is changed.
        if( !TextUtils.isEmpty(pkgName) && context() != null){
            for(Plugin plugin : mPlugins){
                if(plugin.getBriefInfo().pkgName.equals(pkgName)){
                    LogUtil.log(getClass(), "delPluginIfMatch:\n" + plugin.toString());
                    plugin.getBriefInfo().isServer = true;
                    plugin.clearExceptBriefInfo();
                    LogUtil.log(getClass(), "卸载插件后信息更新:\n" + plugin.toString());
                    pluginsChange();
                    break;
                }
            }
        }
    }
    
    /**
     * Returns the live list itself, so later changes made by this class are visible to whoever
     * holds it.
     */
    public List<Plugin> getPlugins(){
        return mPlugins;
    }
    

    public List<Plugin> findPluginByType(String type){
        return findPluginByType(type, null);
    }

    public List<Plugin> findPluginByType(String type, String subType){
        LogUtil.log(getClass(), "findPluginByType");
        // Each search goes straight to a new PluginSearch and does not use the cached lists.
        PluginSearch psearch = new PluginSearch(context());
        return psearch.findPluginByType(type, subType);
    }
    
    public List<Plugin> findFunction(String funcName){
        return findFunction(null, null, funcName);
    }
    
    public List<Plugin> findFunction(String Type, String funcName){
        return findFunction(Type, null, funcName);
    }
    
    public List<Plugin> findFunction(String type, String subType, String funcName){
        PluginSearch psearch = new PluginSearch(context());
        return psearch.findFunction(type, subType, funcName);
    }
    
    /**
     * 从服务器获取插件列表，与本地插件信息合并
     * @param listener
     */
    public void downloadServerPlugins(final DownladPluginsListener listener){
        // The merge runs in the request callback after doGetInfo. The listener is called whatever
        // the outcome, with changed false and a null list when the response is missing or carries
        // no items.
        QueryPluginsRequest pluginQuery = new QueryPluginsRequest(context());
        
        pluginQuery.setOperationListner(new QueryPluginsRequest.QueryPluginsListener() {
            
            @Override
            public void notifyQueryPluginsListener(QueryPluginsResponce responce) {
    
                List<Plugin> plugins = null;
                boolean change = false;
                
                if(responce != null){
                    ArrayList<PluginItem> pluginItems = responce.pluginItems;
                    if(pluginItems != null && !pluginItems.isEmpty()){
                        //下载时间存储
                        saveDownloadPluginsTime(System.currentTimeMillis());

                        // Snapshot of the current entries by package name; each entry matched by a
                        // server item is removed from it, so what remains afterwards is what the
                        // server no longer lists.
                        HashMap<String, Plugin> oldPluginMap = new HashMap<String, Plugin>();
                        for (Plugin plugin : mPlugins) {
                            oldPluginMap.put(plugin.getBriefInfo().pkgName, plugin);
                        }

                        Plugin plugin = null;
                        for(PluginItem item : pluginItems){

                            plugin = oldPluginMap.remove(item.PackgeName);
                            if(plugin != null){
                                // For a known package, change is flagged only if fill reports that
                                // the brief info changed.
                                if(plugin.getBriefInfo().fill(item)){
                                    change = true;
                                }
                            } else {
                                // An unknown package is appended as a server-only entry with no
                                // installed data.
                                change = true;
                                Plugin pl = new Plugin(context());
                                PluginBriefInfo briefInfo = new PluginBriefInfo(true, item.SUSKey, item.PackgeName, item.App_Name, item.Description);
                                pl.setBriefInfo(briefInfo);
                                mPlugins.add(pl);
                            }
                        }
                        
                        //清除本地残留插件
                        if(!oldPluginMap.isEmpty()){
                            for(String key : oldPluginMap.keySet()){
                                plugin = oldPluginMap.get(key);
                                if(plugin.getBriefInfo().isServer){
                                    change = true;
                                    mPlugins.remove(plugin);
                                }
                            }
                        }
                        
                        // The listener gets the live list, or null when the list ended up empty.
                        if(!mPlugins.isEmpty())
                            plugins = mPlugins;
                            
                        if(change){
                            //重新写入插件信息数据库
                            LogUtil.log(getClass(), "===========================plugin list changed============================\n" +
                                    mPlugins + "\n" +
                                    "===========================plugin list changed============================");
                            writePluginList(mPlugins);
                            pluginsChange();
                        } else {
                            LogUtil.log(getClass(), "plugin list unchange");
                        }
                    } 
                } 
                
                if(listener != null)
                    listener.onDownloaded(change, plugins);
            }
        });
        
        pluginQuery.doGetInfo();
    }
  
    public void chcekUpdateInstalledPlugins(){
        // PluginSUS calls back once per plugin it actually queries, so listeners are notified and
        // the check time is saved once per reply, failed ones included.
        mSus.checkUpdate(mInstalledPlugins, new PluginSUS.PluginCheckUpdateListener() {
            
            @Override
            public void onPluginCheckedUpdate(String resultion, PluginSUS.PluginUpdateInfo updateInfo) {
                notifyPluginsChange();
                saveCheckUpdateInstalledPluginsTime(System.currentTimeMillis());
            }
        });
    }
    
    public boolean needDownloadPlugins(){
        // With no stored time the saved value is 0, so the first call returns true.
        return System.currentTimeMillis() - getDownloadPluginsTime() >= DOWNLOAD_PLUGINS_TIME_INTERVAL;
    }
    
    public boolean needCheckUpdateInstalledPlugins(){
        return System.currentTimeMillis() - getCheckUpdateInstalledPluginsTime() >= CHECK_UPDATE_INSTALLED_PLUGINS_TIME_INTERVAL;
    }
    
    /**
     * 读取存储插件信息数据库，使用 LinkedHashMap 是为了保持顺序不变
     * @return
     */
    private LinkedHashMap<String, Plugin> loadPluginBriefList(){
        LinkedHashMap<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();
        String xml;
        try {
            xml = readFileData(PLUGIN_LIST_FILE_NAME);
            ArrayList<PluginBriefInfo> infos = PluginListXml.parsePluginBriefInfos(xml);
            if(infos != null && !infos.isEmpty()) {
                Plugin plugin = null;
                for (PluginBriefInfo info : infos) {
                    plugin = new Plugin(context());
                    plugin.setBriefInfo(info);
                    plugins.put(info.pkgName, plugin);
                }
            }
            
        } catch (Exception e) {
            
            LogUtil.error(getClass(), "loadPluginBriefList", e);

        }
        
        return plugins;
    }
    
    private boolean writePluginList(List<Plugin> plugins){
        // Each plugin contributes only its brief info; an empty XML result writes an empty file,
        // which clears the stored list.
        boolean success = true;
        try {
            ArrayList<PluginBriefInfo> briefInfos = new ArrayList<PluginBriefInfo>();
            for(Plugin plugin : plugins){
                briefInfos.add(plugin.getBriefInfo());
            }
            
            String xml = PluginListXml.getPluginBriefListXml(briefInfos);
            if(!TextUtils.isEmpty(xml))
                writeFileData(PLUGIN_LIST_FILE_NAME, xml);
            else 
                writeFileData(PLUGIN_LIST_FILE_NAME, "");
            
        } catch (IOException e) {
            LogUtil.error(getClass(), "writePluginList", e);
            success = false;
        }
        
        return success;
    }
    
    private void writeFileData(String filename, String message) throws IOException {  
        FileOutputStream fout = context().openFileOutput(filename, Context.MODE_PRIVATE);
        byte[] bytes = message.getBytes();  
        fout.write(bytes);  
        fout.close();  
    }  
    
    private String readFileData(String fileName) throws IOException {  
        FileInputStream fin = context().openFileInput(fileName);  
        // The whole file is read into one buffer sized from available() and decoded as UTF-8.
        int lenght = fin.available();  
        byte[] buffer = new byte[lenght];  
        fin.read(buffer);   
         
        String result = EncodingUtils.getString(buffer, ENCODING);
        
        fin.close();
        
        return result;  
    }  
    
    private Context context(){
        // Returns null when no ContactsApplication instance exists; addPluginIfMatch and
        // delPluginIfMatch check for this before doing anything.
        return ContactsApplication.getInstance() != null ?
                ContactsApplication.getInstance().getApplicationContext() : null;
    }
    
    /**
     * Rebuilds the installed subset before notifying, so listeners see it already up to date.
     */
    private void pluginsChange(){
        resetInstalledPlugins();
        notifyPluginsChange();
    }
    
    private void notifyPluginsChange(){
        // Listeners run on the calling thread while the list lock is held.
        synchronized (mPluginListeners) {
            for(PluginListener listener : mPluginListeners){
                listener.onPluginsChanged();
            }
        }
    }
    
    private void resetInstalledPlugins(){
        mInstalledPlugins.clear();
        for(Plugin plugin : mPlugins){
            if(!plugin.getBriefInfo().isServer){
                mInstalledPlugins.add(plugin);
            }
        }
    }
    
    private SharedPreferences getSharedPreferences(){
        // Holds the two time stamps in the preferences file named by PLUGIN_FILE_NAME.
        return context().getSharedPreferences(PLUGIN_FILE_NAME, Context.MODE_PRIVATE);
    }
    
    private void saveDownloadPluginsTime(long time){
        // commit writes the value synchronously before returning.
        getSharedPreferences().edit().putLong(DOWNLOAD_PLUGINS_TIME, time).commit();
    }
    
    private long getDownloadPluginsTime(){
        return getSharedPreferences().getLong(DOWNLOAD_PLUGINS_TIME, 0);
    }
    
    private void saveCheckUpdateInstalledPluginsTime(long time){
        getSharedPreferences().edit().putLong(CHECK_UPDATE_INSTALLED_PLUGINS_TIME, time).commit();
    }
    
    private long getCheckUpdateInstalledPluginsTime(){
        return getSharedPreferences().getLong(CHECK_UPDATE_INSTALLED_PLUGINS_TIME, 0);
    }

    public interface PluginListener {
        public void onPluginsChanged();
    }
    
    public interface DownladPluginsListener {
        public void onDownloaded(boolean changed, List<Plugin> plugins);
    }
}
