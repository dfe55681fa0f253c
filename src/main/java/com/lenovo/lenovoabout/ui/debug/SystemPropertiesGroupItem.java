/*
 * Debug group summarising three AboutConfig flags, each as a row whose text explains the effect. A
 * row's level becomes WARN when its flag restricts behaviour: carrier-customised build on,
 * overseas build on, or background data off.
 */
package com.lenovo.lenovoabout.ui.debug;

import com.lenovo.lenovoabout.api.AboutConfig;
import com.lenovo.lenovoabout.debug.item.DebugChildItem;
import com.lenovo.lenovoabout.debug.item.DebugGroupItem;
import com.lenovo.lenovoabout.debug.item.DebugItem;

public class SystemPropertiesGroupItem extends  DebugGroupItem {

    public SystemPropertiesGroupItem(AboutConfig config) {
        super("系统配置信息", "row, cmcc, cta, background data");
        add(new DebugChildItem("移动定制版", config.isCmcc()?"是， 不显示检查更新，禁止后台检查更新, 联网操作弹窗提示用户。":"否",
                config.isCmcc()? DebugItem.LEVEL.WARN: DebugItem.LEVEL.NORMAL));
        add(new DebugChildItem("海外版", config.isRow()?"是， 隐藏检查更新，隐藏意见反馈, 隐藏QQ, 微博":"否",
                config.isRow()? DebugItem.LEVEL.WARN: DebugItem.LEVEL.NORMAL));
        // Inverted from the two rows above: here the WARN level marks the disabled case.
        add(new DebugChildItem("后台数据", config.isBackgroundDataEnabled()?"允许后台数据":"禁止后台数据, 自动检查更新失效",
                config.isBackgroundDataEnabled()? DebugItem.LEVEL.NORMAL: DebugItem.LEVEL.WARN));
    }
}
