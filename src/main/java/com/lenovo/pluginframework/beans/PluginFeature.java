/*
 * Data holder for one feature declared in a plugin's plugin.xml: its name, type, sub type,
 * resource config class name, launch action, callback type and method list. PluginXml fills it
 * through the setters while parsing, and Plugin.getTargetIntent reads the action, or the name as
 * an activity class when no action is set.
 */
package com.lenovo.pluginframework.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * 插件feature：表示插件定义的一个功能
 */
public class PluginFeature {
    /**
     * feature名字
     */
    private String featureName;

    /**
     * 定义Feature的类型
     */
    private String featureType;

    /**
     * 定义Feature的子类型
     */
    private String featureSubType;
    /**
     * 定义该feature关联的资源配置类
     */
    private String resConfigClassName = null;

    /**
     * 调用此feature使用的action
     */
    private String action;

    /**
     * 方法列表
     */
    private List<PluginFeatureMethod> methods = new ArrayList<PluginFeatureMethod>();

    /**
     * 回调类型
     */
    private String CallbackType;

    /**
     * Methods and callback type are left out of this text.
     */
    public String toString() {
        String str = "【featureName:" + featureName;
        str += "、featureType:" + featureType;
        str += "、featureSubType:" + featureSubType;
        str += "、action:" + action;
        str += "、resConfigClassName:" + resConfigClassName;
        str += "】";
        return str;
    }

    public String getFeatureName() {
        return featureName;
    }

    public void setFeatureName(String featureName) {
        this.featureName = featureName;
    }

    public String getFeatureType() {
        return featureType;
    }

    public String getFeatureSubType() {
        return featureSubType;
    }

    public void setFeatureType(String featureType) {
        this.featureType = featureType;
    }

    public void setFeatureSubType(String featureSubType) {
        this.featureSubType = featureSubType;
    }

    public String getResConfigClassName() {
        return resConfigClassName;
    }

    public void setResConfigClassName(String resConfigClassName) {
        this.resConfigClassName = resConfigClassName;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Returns the feature's own list, so changes made by the caller change the feature.
     */
    public List<PluginFeatureMethod> getMethods() {
        return methods;
    }

    /**
     * Recreates the list if it is null; methods are kept in the order added, and duplicates are
     * not filtered.
     */
    public void addMethod(PluginFeatureMethod method) {
        if (methods == null) {
            methods = new ArrayList<PluginFeatureMethod>();
        }
        methods.add(method);
    }

    public void setCallbackType(String CallbackType) {
        this.CallbackType = CallbackType;
    }

    public String getCallbackType() {
        return this.CallbackType;
    }

}
