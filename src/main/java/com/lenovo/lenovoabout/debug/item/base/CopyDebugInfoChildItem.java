/*
 * A clickable debug entry that renders the shared list of debug groups to text through the
 * inherited toText, puts that text on the clipboard through ClipboardHelper, and confirms with a
 * long toast.
 */
package com.lenovo.lenovoabout.debug.item.base;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.lenovo.lenovoabout.ClipboardHelper;
import com.lenovo.lenovoabout.debug.item.DebugGroupItem;

import java.util.ArrayList;

/**
 * 复制调试面板信息到剪贴板子项
 */
public class CopyDebugInfoChildItem extends ToTextDebugChildItem
{
    @SuppressWarnings("rawtypes")
    public CopyDebugInfoChildItem(ArrayList<DebugGroupItem> infos)
    {
        super(infos, "拷贝到粘贴板", "将调试信息拷贝到粘贴板");
    }

    @Override
    public void onClick(View view)
    {
        Context context = view.getContext();
        ClipboardHelper helper = new ClipboardHelper(context);
        // The text is built at tap time, so it shows the groups' children as they are then, not as
        // they were when this item was created.
        helper.setText(toText());
        Toast.makeText(context, "已拷贝", Toast.LENGTH_LONG).show();
    }
}
