/*
 * Builds a debug group for one class by having ClassInvoker report its static fields through a
 * callback; each reported label and result becomes a normal-level child whose title is prefixed
 * with the class's simple name.
 */
package com.lenovo.lenovoabout.debug.item.base;

import com.lenovo.lenovoabout.debug.item.DebugChildItem;
import com.lenovo.lenovoabout.debug.item.DebugGroupItem;
import com.lenovo.lenovoabout.debug.item.DebugItem;
import com.lenovo.lenovoabout.update.base.ClassInvoker;

/**
 * 一个static class 条目
 */
public class StaticClassGroupItem extends DebugGroupItem
{
	public StaticClassGroupItem(final Class c)
	{
		super(c.getSimpleName(), "scan all static fields");

        final String name = c.getSimpleName();

        ClassInvoker invoker = new ClassInvoker();

        try
        {
	        invoker.scanAllStaticField(c, new ClassInvoker.InvokeNonParamListener(){
	            @Override
	            public void onResult(String label, String result)
	            {
	            	// The prefix keeps children distinguishable after groups are merged, so a
	            	// label "X" reported for Build gives the title "Build.X".
	            	StaticClassGroupItem.this.add(new DebugChildItem(name + "." + label, result, DebugItem.LEVEL.NORMAL));
				}
	        });
        }
        catch(Exception e)
        {
        }
	}
}
