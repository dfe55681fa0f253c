/*
 * Loads bitmaps by file path through the ImageMemoryCache instance and records in mBitmapSet the
 * paths this object itself inserted. getBitmap checks the cache first, then builds a bitmap with
 * the caller's CreateBitmapMethod only when the file exists; destroy evicts only the paths
 * recorded here.
 */
package com.lenovo.imclientlib.common.api.bitmap;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.lenovo.imclientlib.common.protocol.Destroy;
import com.lenovo.imsdk.util.FileUtil;

import java.util.HashSet;

public class BitmapsCache implements Destroy{
	public interface CreateBitmapMethod{
		Bitmap createBitmap(String path);
	}
	
	private HashSet<String> mBitmapSet = new HashSet<String>();
	
	public Bitmap getBitmap(String path,CreateBitmapMethod method){
		Bitmap bitmap = null;
		if(TextUtils.isEmpty(path)){
			return bitmap;
		}
		
		bitmap = ImageMemoryCache.getInstance().get(path);
		if(bitmap == null){
			if(!FileUtil.fileExist(path)){//文件不存在
				return bitmap;	
			}			
			// A null from the factory is neither cached nor recorded, so the next call with the
			// same path tries again.
			bitmap = method.createBitmap(path);
			if(bitmap != null){
				ImageMemoryCache.getInstance().put(path, bitmap);
				mBitmapSet.add(path);
			}			
		}
		
		return bitmap;
	}
	
	public void removeBitmap(String uniqueId){		
		ImageMemoryCache.getInstance().remove(uniqueId);
		mBitmapSet.remove(uniqueId);
	}
	
	@Override
	public void destroy() {		
		for(String uniqueId : mBitmapSet){
			ImageMemoryCache.getInstance().remove(uniqueId);
		}
		mBitmapSet.clear();
		mBitmapSet = null;
	}
}
