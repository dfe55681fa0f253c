/*
 * Base for debug children that export the whole panel: it keeps a reference to the list of groups
 * and renders it as plain text on demand, for subclasses to copy, email or save.
 */
package com.lenovo.lenovoabout.debug.item.base;

import com.lenovo.lenovoabout.debug.item.DebugChildItem;
import com.lenovo.lenovoabout.debug.item.DebugGroupItem;
import com.lenovo.lenovoabout.debug.item.DebugItem;

import java.util.ArrayList;

/**
 * 将调试信息转换为文本的子项
 */
public class ToTextDebugChildItem extends DebugChildItem
{
    ArrayList<DebugGroupItem> mInfos;

    @SuppressWarnings("rawtypes")
    public ToTextDebugChildItem(ArrayList<DebugGroupItem> infos, String title, String summary)
    {
        super(title, summary, DebugItem.LEVEL.NORMAL);
        mInfos = infos;
    }

    /**
     * Each group gives a header line "title, summary", then, for each child, its title, summary
     * and level on separate lines followed by a blank line, and finally a dashed separator line;
     * an empty list gives an empty string.
     */
    protected String toText()
    {
        StringBuffer sb = new StringBuffer();
        for (DebugGroupItem g : mInfos)
        {
            sb.append(g.getTitle() + ", " + g.getSummary() + "\n");
            for (DebugItem c : g.getChilds())
            {
                sb.append(c.getTitle() + "\n");
                sb.append(c.getSummary() + "\n");
                sb.append(c.getLevel() + "\n");
                sb.append("\n");
            }
            sb.append("------------------------------------------\n");
        }

        return sb.toString();
    }
}
