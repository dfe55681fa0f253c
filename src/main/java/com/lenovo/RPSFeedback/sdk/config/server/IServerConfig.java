/*
 * Contract for every setting holder: claim a category, take values, and return to defaults.
 */
package com.lenovo.RPSFeedback.sdk.config.server;

interface IServerConfig {

    /**
     * 判断是否处理该标签
     */
    public boolean includeCategory(String aCategory);

    public void reset();

    public void save(String aCategory, String aValue);
}
