/*
 * Stores a header picture as a single PNG in a hidden folder on external storage and converts it
 * to and from Base64 text. getImageByte reads that file, re-encodes it and returns Base64.
 * SaveImageHeaderFromBitString does the reverse: it decodes Base64 into a Bitmap, and
 * saveBitmapToHeaderImage writes that Bitmap over the same file. File work runs only when external
 * storage reports MEDIA_MOUNTED, and I/O errors are printed rather than thrown.
 */
package com.lenovo.ideafriend.utils.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class HeaderImageHandler {
    
    /**
     * Resolved once when the class loads, so a later change in the storage path is not picked up.
     */
    private static final String SDCardpath = Environment.getExternalStorageDirectory().toString();
    private static final String imageNamePath=".ideafriend";
    private static final String imageName = "ideafriend_header.png";
    
    /**把主人头像转换成byte***/
    static String getImageByte(){
    	    // Stays null when storage is not mounted, when the file is absent, or when any step
    	    // throws.
    	    String imageByte = null;
    	    
    	    if(Environment.getExternalStorageState().equals(
    	            Environment.MEDIA_MOUNTED))
    	    {
    	        // Uses the same folder and name that saveBitmapToHeaderImage writes, so this reads
    	        // back the last saved picture.
    	        File fileHeader = new File(SDCardpath+"/"+imageNamePath,imageName);
    	        if (fileHeader.exists()) {
    	            try
    	            {
    	 	     	      // 读取图片
    	 	                Bitmap mybitmap = BitmapFactory.decodeStream(fileHeader.toURL().openConnection().getInputStream());
    	 	     	       
    	 	     	      //实例化字节数组输出流
    	 	     	      ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	 	     	      
    	 	     	      //将位图信息写进baos 
    	 	     	      mybitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
    	 	     	      
    	 	     	      // Recycled right after compress because only the encoded bytes in baos
    	 	     	      // are still needed.
    	 	     	      mybitmap.recycle();
    	 	     	      
    	 	     	      //生成字节数组 
    	 	     	      byte[] bytes = baos.toByteArray();
    	 	    	      
    	 	     	      //关闭流
    	 	     	      baos.close();
    	 	     	      
    	 	     	      //把图更换最字符串返回
    	 	     	      imageByte = Base64.encodeToString(
    	 	     	      bytes, Base64.DEFAULT);
    	 	     	     
    	 	     	  }
    	 	     	  catch (Exception e)
    	 	     	  {
    	 	     	      // An undecodable file makes decodeStream return null, so compress throws
    	 	     	      // and control lands here, leaving the result null.
    	 	     	      e.printStackTrace();
    	 	        }
    	        }
    	    }
    	    return imageByte;
    }
    
    /**
     * Returns at once for null input; malformed Base64 makes Base64.decode throw
     * IllegalArgumentException, which this method does not catch.
     */
    public static void SaveImageHeaderFromBitString(String bitstring){
    	if (bitstring == null) {
			return;
		}
        byte[] imageByte = Base64.decode(bitstring, Base64.DEFAULT);
        // An empty decode result gives a null Bitmap, which saveBitmapToHeaderImage ignores.
        Bitmap bit = Bytes2Bimap(imageByte);
        saveBitmapToHeaderImage(bit);
        // This method owns the Bitmap it decoded and frees it only after the save has finished
        // writing.
        if (bit != null) {
            bit.recycle();
        }
    }
    
    //将bitmap保存成图片，来显示主人的头像
    public static void saveBitmapToHeaderImage(Bitmap b){
        // The caller keeps ownership of b; it is compressed but never recycled here.
        if(b==null)
            return;
        if(Environment.getExternalStorageState().equals(
            Environment.MEDIA_MOUNTED)){
            File file = new File(SDCardpath+"/"+imageNamePath);
            // Creates the hidden folder on first use; if mkdirs fails, nothing is written.
            if(file.exists()||file.mkdirs()){
                File fileHeaderImage = new File(SDCardpath+"/"+imageNamePath,imageName);
                // The old picture is removed first; a failed createNewFile is only printed, and
                // the FileOutputStream below still tries to open the path.
                if(fileHeaderImage.exists())
                    fileHeaderImage.delete();
                
                try
                {
                    fileHeaderImage.createNewFile();
                }
                catch (IOException e1)
                {
                    e1.printStackTrace();
                }
                try {
                       FileOutputStream fOut = new FileOutputStream(fileHeaderImage);
                       b.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                       fOut.flush();
                       fOut.close();
                   } catch (Exception e) {
                       e.printStackTrace();
                  }
            }
        }
    }
    
    
   //把字节数组转换成Bitmap
    private static Bitmap Bytes2Bimap(byte[] b) {
        // An empty array returns null directly; non-empty bytes that are not an image also give
        // null from decodeByteArray.
        if (b.length != 0) {
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        }
        else {
            return null;
        }
    }

}
