/*
 * Debug group listing the default display's metrics. It fills a DisplayMetrics from the window
 * manager, then uses ClassInvoker reflection to add a screen resource type row and one row per
 * metrics field. Each step has its own try, so a failure in the first still lets the field rows
 * appear.
 */
package com.lenovo.lenovoabout.ui.debug;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.lenovo.lenovoabout.debug.item.DebugGroupItem;
import com.lenovo.lenovoabout.update.base.ClassInvoker;

public class ScreenGroupItem extends DebugGroupItem {
    Context mContext;
    public ScreenGroupItem(Context context) {
        super("屏幕", "列举屏幕的各个参数");
        mContext = context;
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getMetrics writes into the empty DisplayMetrics in place.
        wm.getDefaultDisplay().getMetrics(metrics);
        ClassInvoker invoker = new ClassInvoker();


        try {
            // Passes DisplayMetrics.class with densityDpi, and the returned text becomes the value
            // of the screen resource type row.
            addNormalChildItem("屏幕资源类型", invoker.scanFieldForIntValue(DisplayMetrics.class, metrics.densityDpi));
        }catch (Exception e) {
            e.printStackTrace();
        }
        try {
            invoker.scanAllField(metrics, new ClassInvoker.InvokeNonParamListener() {
                @Override
            public void onResult(String declareName, String result) {
                // Each callback adds one row, with the declared name as its title and the value
                // text as its summary.
                addNormalChildItem(declareName, result);
            }
        });
        }catch (Exception e) {
            e.printStackTrace();
        }

    }
}
