/*
 * Looks up resource ids by name at runtime: each typed helper passes its resource type to
 * getResId, which asks the context's Resources for the identifier inside the calling app's own
 * package.
 */
package com.lenovo.anyshare.sdk;

import android.content.Context;

public class ResUtils {
	public static int getLayoutId(Context ctx,String layoutName){
		return getResId(ctx,"layout", layoutName);
	}
	
	
	public static int getStringId(Context ctx,String stringName){
		return getResId(ctx,"string", stringName);
	}
	
	public static int getDrawableId(Context ctx,String drawableName){
		return getResId(ctx,"drawable", drawableName);
	}
	
	public static int getStyleId(Context ctx,String styleName){
		return getResId(ctx,"style", styleName);
	}
	
	public static int getId(Context ctx,String idName){
		return getResId(ctx,"id", idName);
	}
	
	public static int getColorId(Context ctx,String colorName){
		return getResId(ctx,"color", colorName);
	}
	
	/**
	 * getIdentifier returns 0 when no resource of that type and name exists in the package, so
	 * callers should check for 0 before using the id.
	 */
	public static int getResId(Context ctx,String catelog,String idName){
		return ctx.getResources().getIdentifier(idName, catelog, ctx.getPackageName());
	}
}
