package com.lenovo.lenovoim.model;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.imclientlib.app.AppDir;
import com.lenovo.imclientlib.app.ServerMessageInterest;
import com.lenovo.imsdk.util.CollectionUtil;
import com.lenovo.imsdk.util.LogUtil;
import com.lenovo.imsdk.work.ClientAction;
import com.lenovo.imsdk.work.ServerMessageListener;
import com.lenovo.lenovoim.model.bean.LenovoimSettings;
import com.lenovo.ormdb.DbManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 模型的基类，提供数据库的操作和监听器的管理，持久化数据的访问
 * 
 * @param <T> 相关的接口监听器
 */
public abstract class BaseModel<T> implements ServerMessageInterest, ServerMessageListener {

    /** application context */
    private Context mContext;

    /** database */
    private DbManager mDbManager;

    /** app directory */
    private AppDir mDir;

    /** client action manager */
    private ClientActionInvoke mClientActionInvoke;

    /** contact manager */
    private ContactManagerInvoke mContactManagerInvoke;

    /** all listeners of action or message */
    protected ArrayList<T> mListeners = new ArrayList<T>();

    /** persistent data of settings */
    private BaseModel<T>.SharedPreferences mSharedPreferences = new SharedPreferences();

    /** persistent editor of data settings */
    private BaseModel<T>.Editor mEditor = new Editor();

    /**
     * 初始化模型
     * 
     * @param context 上下文环境
     * @param db 数据库管理对象
     * @param dir 应用内部目录
     * @param client client action manager
     * @param contact contact manager
     */
    public void init(Context context, DbManager db, AppDir dir, ClientActionInvoke client,
            ContactManagerInvoke contact) {
        // Only the application context is kept, so a model never holds on to an Activity passed in
        // here.
        mContext = context.getApplicationContext();
        mDbManager = db;
        mDir = dir;
        mClientActionInvoke = client;
        mContactManagerInvoke = contact;

        // Subclasses are called back only after every dependency field is set, so onInited may use
        // the getters.
        onInited();
    }

    /**
     * destroy model
     */
    public void destroy() {
        // Only listeners are dropped; the database, directory and invokers stay assigned.
        mListeners.clear();
    }

    /**
     * notify model is inited
     */
    protected void onInited() {

    }

    /**
     * get persistent data of settings
     * 
     * @return persistent object
     */
    protected BaseModel<T>.SharedPreferences getSharedPref() {
        return mSharedPreferences;
    }

    /**
     * get persistent editor of data settings
     * 
     * @return persistent editor object
     */
    protected BaseModel<T>.Editor getEditor() {
        return mEditor;
    }

    /**
     * 获取客户端Action对象
     * 
     * @param account 账号
     * @return
     */
    public ClientAction getClientAction(String account) {
        return mClientActionInvoke.getClientAction(account);
    }

    /**
     * get client action manager
     * 
     * @return
     */
    public ClientActionInvoke getClientActionInvoke() {
        return mClientActionInvoke;
    }

    /**
     * 重新启动客户端Action
     * 
     * @param account 账号
     */
    public void restartClientAction(String account) {
        mClientActionInvoke.restartClientAction(account);
    }

    /**
     * 客户端Action是否已启动
     * 
     * @param account 账号
     * @return
     */
    public boolean isClientActionStarted(String account) {
        return mClientActionInvoke.isClientActionStarted(account);
    }

    /**
     * get all started client acitons
     * 
     * @return client action list
     */
    public List<ClientAction> getStartedClientActions() {
        return mClientActionInvoke.getStartedClientActions();

    }

    /**
     * stop all client actions
     */
    public void stopAllClientAction() {
        mClientActionInvoke.stopAllClientAction();
    }

    /**
     * get database manager
     * 
     * @return
     */
    protected DbManager getDbManager() {
        return mDbManager;
    }

    /**
     * get contact manager by account
     * 
     * @param account userphone
     * @return contact manager
     */
    protected ContactManager getContactManager(String account) {
        return mContactManagerInvoke.getContactManager(account);
    }

    /**
     * get contact manager invoker
     * 
     * @return contact manager invoker
     */
    protected ContactManagerInvoke getContactManagerInvoke() {
        return mContactManagerInvoke;
    }

    /**
     * 获取应用内部目录
     * 
     * @return
     */
    protected AppDir getAppDir() {
        return mDir;
    }

    /**
     * 获取应用的上下文环境
     * 
     * @return
     */
    protected Context getContext() {
        return mContext;
    }

    /**
     * get all registered listeners
     * 
     * @return
     */
    protected ArrayList<T> getListeners() {
        return mListeners;
    }

    /**
     * 调用多个监听时的实现
     * 
     * @param method 函数名称
     * @param params 参数列表
     */
    protected void invokeListener(final String method, Object... params) {
        if (mListeners != null && mListeners.size() > 0) {
            Method method2 = null;
            // The method is looked up on the first listener's runtime class only, so every
            // listener is assumed to share that class or interface. A match goes by name and
            // argument count alone, so overloads with the same count are ambiguous and the first
            // one returned wins.
            Method[] methods = mListeners.get(0).getClass().getMethods();
            if (methods != null && methods.length > 0) {// 按名称和参数个数查找函数
                for (Method m : methods) {
                    if (!TextUtils.isEmpty(method) && method.equals(m.getName())
                            && ((m.getParameterTypes() == null || m.getParameterTypes().length == 0)
                                    && (params == null || params.length == 0) || m
                                    .getParameterTypes() != null
                                    && params != null
                                    && m.getParameterTypes().length == params.length)) {
                        method2 = m;
                        break;
                    }
                }
            }

            if (method2 != null) {
                try {
                    // This loop is not synchronized on mListeners, so adding or removing a
                    // listener while it runs can throw ConcurrentModificationException. An
                    // exception from any listener stops delivery to the rest, because the try
                    // wraps the whole loop.
                    for (T m : mListeners) {
                        method2.invoke(m, params);
                    }
                } catch (Exception e) {
                    LogUtil.error(this.getClass(), "invokeListener", e);
                }
            }
        }
    }

    /**
     * 增加监听回调函数
     * 
     * @param t 回调接口实体
     */
    public void addListener(T t) {
        synchronized (mListeners) {
            // Null and duplicate listeners are ignored, so each listener is called at most once
            // per invokeListener.
            if (t != null && !mListeners.contains(t)) {
                mListeners.add(t);
            }
        }
    }

    /**
     * 删除监听回调函数
     * 
     * @param t 回调接口实体
     */
    public void removeListener(T t) {
        synchronized (mListeners) {
            mListeners.remove(t);
        }
    }

    /**
     * 获取参数值
     * 
     * @param key 参数key值
     * @return
     */
    private String getSetting(String key) {
        // Only the first matching row is used; saveSetting keeps at most one row per key.
        List<LenovoimSettings> settings = getDbManager().query(LenovoimSettings.class,
                new DbManager.DbFieldValue[] {
                    new DbManager.DbFieldValue("key", key)
                },
                null);
        if (!CollectionUtil.isEmpty(settings)) {
            return settings.get(0).value;
        }
        return null;
    }

    /**
     * 保存参数值
     * 
     * @param key 参数key值
     * @param value 参数数值
     */
    private void saveSetting(String key, String value) {
        // A save is delete then insert, with no transaction, so a failed insert leaves the key
        // absent and readers get the default.
        getDbManager().delete(LenovoimSettings.class,
                new DbManager.DbFieldValue[] {
                    new DbManager.DbFieldValue("key", key)
                });

        LenovoimSettings settings = new LenovoimSettings();
        settings.key = key;
        settings.value = value;
        getDbManager().insert(settings);
    }

    /**
     * 参数编辑添加\修改\提交\增加、移除参数请求
     */
    protected class Editor {
        /** the map of all editing parameters */
        private HashMap<String, String> mValues = new HashMap<String, String>();

        /**
         * 写入字符串
         * 
         * @param key 参数key值
         * @param value 参数数值
         * @return
         */
        BaseModel<T>.Editor putString(String key, String value) {
            // Values are buffered in memory and reach the database only on commit. A later put
            // with the same key overwrites the earlier one.
            synchronized (mValues) {
                mValues.put(key, value);
                return this;
            }
        }

        /**
         * 写入int参数
         * 
         * @param key 参数key值
         * @param value 参数数值
         * @return
         */
        BaseModel<T>.Editor putInt(String key, int value) {
            synchronized (mValues) {
                mValues.put(key, String.valueOf(value));
                return this;
            }
        }

        /**
         * 写入long参数
         * 
         * @param key 参数key值
         * @param value 参数数值
         * @return
         */
        BaseModel<T>.Editor putLong(String key, long value) {
            synchronized (mValues) {
                mValues.put(key, String.valueOf(value));
                return this;
            }
        }

        /**
         * 写入float参数
         * 
         * @param key 参数key值
         * @param value 参数数值
         * @return
         */
        BaseModel<T>.Editor putFloat(String key, float value) {
            synchronized (mValues) {
                mValues.put(key, String.valueOf(value));
                return this;
            }
        }

        /**
         * 写入boolean型参数
         * 
         * @param key 参数key值
         * @param value 参数数值
         * @return
         */
        BaseModel<T>.Editor putBoolean(String key, boolean value) {
            synchronized (mValues) {
                // Booleans are stored as "1" or "0"; getBoolean reads any nonzero integer as true.
                mValues.put(key, (value ? "1" : "0"));
                return this;
            }
        }

        /**
         * 提交配置文件修改
         * 
         * @return always true
         */
        boolean commit() {
            // Every buffered key is written, then the buffer is cleared. If saveSetting throws,
            // the clear is skipped and the remaining entries stay pending.
            synchronized (mValues) {
                for (Map.Entry<String, String> entry : mValues.entrySet()) {
                    saveSetting(entry.getKey(), entry.getValue());
                }
                mValues.clear();
                return true; // success
            }
        }
    }

    /**
     * 配置文件读取参数
     */
    protected class SharedPreferences {

        /**
         * 获取String型参数
         * 
         * @param key 参数key值
         * @param defValue 默认数值
         * @return
         */
        String getString(String key, String defValue) {
            // An empty stored string is returned as is. The typed getters treat an empty value as
            // missing.
            String v = getSetting(key);
            if (v != null) {
                return v;
            }
            return defValue;
        }

        /**
         * 获取int型参数
         * 
         * @param key 参数key值
         * @param defValue 默认数值
         * @return
         */
        int getInt(String key, int defValue) {
            String v = getSetting(key);
            if (!TextUtils.isEmpty(v)) {
                try {
                    // A value that does not parse, for example "abc" or "1.5" read as an int,
                    // falls back to defValue.
                    return Integer.valueOf(v);
                } catch (Exception e) {
                    // return default
                }
            }
            return defValue;
        }

        /**
         * 获取long型参数
         * 
         * @param key 参数key值
         * @param defValue 默认数值
         * @return
         */
        long getLong(String key, long defValue) {
            String v = getSetting(key);
            if (!TextUtils.isEmpty(v)) {
                try {
                    return Long.valueOf(v);
                } catch (Exception e) {
                    // return default
                }
            }
            return defValue;
        }

        /**
         * 获取float型参数
         * 
         * @param key 参数key值
         * @param defValue 默认数值
         * @return
         */
        float getFloat(String key, float defValue) {
            String v = getSetting(key);
            if (!TextUtils.isEmpty(v)) {
                try {
                    return Float.valueOf(v);
                } catch (Exception e) {
                    // return default
                }
            }
            return defValue;
        }

        /**
         * 获取boolean型参数
         * 
         * @param key 参数key值
         * @param defValue 默认数值
         * @return
         */
        boolean getBoolean(String key, boolean defValue) {
            String v = getSetting(key);
            if (!TextUtils.isEmpty(v)) {
                try {
                    // "0" gives false, "2" gives true, and a non-integer such as "true" gives
                    // defValue.
                    return Integer.valueOf(v).intValue() == Integer.valueOf("0").intValue() ? false
                            : true;
                } catch (Exception e) {
                    // return default
                }
            }
            return defValue;
        }

        /**
         * 判断是否存在该字段
         * 
         * @param key 参数key值
         * @return
         */
        boolean contains(String key) {
            // A stored empty string still counts as present.
            return getSetting(key) != null;
        }
    }
}
