/*
 * Writes the text rendering of the shared debug groups to a fixed file path when tapped, replacing
 * any existing content of that file, and confirms with a toast.
 */
package com.lenovo.lenovoabout.debug.item.base;

import android.view.View;
import android.widget.Toast;

import com.lenovo.lenovoabout.debug.item.DebugGroupItem;

import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * 保存调试面板信息到文件的子项
 */
public class SaveDebugInfoChildItem extends ToTextDebugChildItem
{
    String mSavePath;

    @SuppressWarnings("rawtypes")
    public SaveDebugInfoChildItem(ArrayList<DebugGroupItem> infos, String save_path)
    {
        super(infos, "保存调试信息", "保存调试信息到文件" + save_path);
        mSavePath = save_path;
    }

    @Override
    public void onClick(View view)
    {
        try
        {
            FileOutputStream fout = new FileOutputStream(mSavePath);
            // getBytes uses the platform default charset, which on Android is UTF-8, so the
            // Chinese labels are written intact.
            fout.write(toText().getBytes());
            fout.close();
            Toast.makeText(view.getContext(), "已保存到文件", Toast.LENGTH_LONG).show();
        }
        catch (Exception e)
        {
            // On failure the stack trace is printed and the user sees no toast.
            e.printStackTrace();
        }
    }
}
