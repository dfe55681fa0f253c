/*
 * Static helpers for the IM feature: they pull a six-digit verification code out of SMS text,
 * given directly or read from the newest row of an SMS content URI, and can mark that row read.
 * They also recognise IM message ids, look up the current process name, round, load and save
 * bitmaps, and map screen density to a density bucket name. The methods share no state, and the
 * URI variants pass the body text on to the string matcher.
 */
package com.lenovo.lenovoim;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.lenovo.ideafriend.R;
import com.lenovo.imsdk.util.CollectionUtil;
import com.lenovo.imsdk.util.FileUtil;
import com.lenovo.imsdk.util.LogUtil;
import com.lenovo.lenovoim.model.bean.AuthInfo;
import com.lenovo.lenovoim.model.db.MmsSmsDbConst;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class LenovoimUtil {
    /**
     * Returns the six digits only when the trimmed text is exactly the start resource, six ASCII
     * digits, then the end resource, anchored at both ends. For example, start + "123456" + end
     * yields "123456", while seven digits or any trailing text yields null. The startsWith test
     * avoids compiling a pattern for unrelated messages.
     */
    public static String checkVerifySms(Context context, String msgContent) {
        if (TextUtils.isEmpty(msgContent)) {
            return null;
        }

        String content = msgContent.trim();
        // Whitespace-only input becomes empty after the trim and falls through to null.
        if (!TextUtils.isEmpty(content)) {
            String pre = context.getString(R.string.im_verify_sms_start);
            if (content.startsWith(pre)) {
                String numPattern = "^" + pre + "([0-9]{6})" + context.getString(R.string.im_verify_sms_end) + "$";
                Pattern p = Pattern.compile(numPattern);
                Matcher m = p.matcher(content);
                if (m.find()) {
                    return m.group(1);
                }
            }
        }
        return null;
    }

    /**
     * Only URIs whose string contains "sms" are queried. The first row of the date-descending
     * query is the newest message, and its body goes to the text overload. A failed query is
     * logged and gives null.
     */
    public static String checkVerifySms(Context context, Uri msgContentUri) {
        if (msgContentUri == null) {
            return null;
        }
        String uriStr = msgContentUri.toString();
        if (!uriStr.contains("sms")) {
            return null;
        }
        String msgContent = null;
        Cursor cursor = null;
        try {
            // read the newest message content
            cursor = context.getContentResolver().query(msgContentUri,
                    new String[] { "body", "address" }, null, null, "date desc");
            if ((cursor != null) && cursor.moveToFirst()) {
                msgContent = cursor.getString(cursor.getColumnIndex("body"));
            }
        } catch (Exception e) {
            LogUtil.error("LenovoimUtil", e.toString());
        } finally {
            // Closed in finally so the cursor is released even when the query or the read throws.
            if (null != cursor) {
                cursor.close();
                cursor = null;
            }
        }
        if (TextUtils.isEmpty(msgContent)) {
            return null;
        }
        return checkVerifySms(context,msgContent);
    }

    /**
     * Unlike the overload above, this one does no null or "sms" check on the URI. It returns null
     * when the query yields no row, the body is empty or anything throws. Otherwise it returns an
     * AuthInfo whose simId comes from the row and whose authNum may still be null when the body
     * holds no code.
     */
    public static AuthInfo checkVerifySmsAndSetRead(Context context, Uri msgContentUri) {
        AuthInfo info = new AuthInfo();
        Cursor cursor = null;
        try {
            // read the newest message content
            cursor = context.getContentResolver().query(msgContentUri,
                    new String[] { "_id", "read", "body", MmsSmsDbConst.SIM_ID }, null, null, "date desc");
            if ((cursor != null) && cursor.moveToFirst()) {
                String msgContent = cursor.getString(cursor.getColumnIndex("body"));
                String msgId = cursor.getString(cursor.getColumnIndex("_id"));
                String msgReadStatus = cursor.getString(cursor.getColumnIndex("read"));
                info.simId = cursor.getInt(cursor.getColumnIndex(MmsSmsDbConst.SIM_ID));
                if (TextUtils.isEmpty(msgContent)) {
                    return null;
                }
                info.authNum = checkVerifySms(context,msgContent);
                // The row is marked read only when a code was found and its status isn't already
                // "1". The update targets just this row's _id, so other messages the URI covers
                // keep their state.
                if (info.authNum != null && msgReadStatus != null) {
                    if (!"1".equals(msgReadStatus)) {
                        ContentValues values = new ContentValues();
                        values.put("read", "1");
                        context.getContentResolver().update(msgContentUri, values, "_id =?", new String[] { msgId});
                    }
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            LogUtil.error("LenovoimUtil", e.toString());
            return null;
        } finally {
            if (null != cursor) {
                cursor.close();
                cursor = null;
            }
        }
        return info;
    }

    /**
     * Accepted forms:
     * 1. lenovoim
     * 2. 12345678-ABCD-EFGH-IJKL-MNOPQRSTUVWX
     */
    public static boolean isIMMsgId(String msgId) {
        if (msgId != null) {
            if (msgId.equals("lenovoim")) {
                return true;
            }
            // A 36-character string that splits on hyphens into groups of 8, 4, 4, 4 and 12
            // accounts for 32 characters plus 4 hyphens, so the groups cover the whole id. Only
            // group lengths are checked, not which characters they hold.
            if (msgId.length() == 36) {
                String[] split = null;
                try {
                    split = msgId.split("-");
                } catch (PatternSyntaxException e) {
                }
                if (!CollectionUtil.isEmpty(split) && split.length == 5 &&
                        split[0].length() == 8 &&
                        split[1].length() == 4 &&
                        split[2].length() == 4 &&
                        split[3].length() == 4 &&
                        split[4].length() == 12
                        ) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     *  Gets the current process name
     */
    public static String getCurProcessName(Context context) {
        // Finds the running-process entry whose pid equals this process's pid, and returns an
        // empty string when the list is null or has no match.
        ActivityManager activityManger =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = activityManger.getRunningAppProcesses();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                ActivityManager.RunningAppProcessInfo apinfo = list.get(i);
                if (apinfo.pid == android.os.Process.myPid()) {
                    return apinfo.processName;
                }
            }
        }
        return "";
    }



    /**
     * Returns a copy of the bitmap clipped to a round shape.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        Bitmap output = Bitmap
                .createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                        Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);

        // The corner radius is half the width, so a square bitmap becomes a circle.
        float roundPx = width / 2.0F;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // The rounded rectangle drawn just before acts as a mask. SRC_IN then keeps source pixels
        // only where that mask is opaque, so everything outside the shape stays transparent in the
        // ARGB_8888 output.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * load a local bitmap
     */
    public static Bitmap getLocalBitmap(String url) {
        // Returns null when the path doesn't exist or the stream can't be decoded; the stream is
        // closed whenever it was opened.
        if (!FileUtil.fileExist(url))
            return null;
        FileInputStream fis = null;
        Bitmap bitmap = null;
        try {
            fis = new FileInputStream(url);
            bitmap = BitmapFactory.decodeStream(fis);// 把流转化为Bitmap图片

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;

    }

    /**
     * save a bitmap
     */
    public static void saveBitmap(Bitmap bitmap, String path) {
        // Replaces any existing file with a JPEG at quality 90. Errors are printed and swallowed,
        // so the caller gets no signal that the save failed.
        FileOutputStream fOut = null;
        try {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            fOut = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
            fOut.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Buckets density with inclusive upper bounds: 1.0 or less is mdpi, up to 1.5 is hdpi, up to
     * 2.0 is xhdpi, up to 3.0 is xxhdpi, and anything above is xxxhdpi. For example, 2.5 gives
     * xxhdpi. The hdpi default survives only if density fails every comparison, as NaN would.
     */
    public static String getDeviceDpi(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float scaleDensity = metrics.density;
        String preDpi="hdpi";
        if (scaleDensity<=1.0f) {
            preDpi="mdpi";
        }else if (1.0f<scaleDensity&&scaleDensity<=1.5) {
            preDpi="hdpi";
        }else if (1.5<scaleDensity&&scaleDensity<=2.0f) {
            preDpi="xhdpi";
        }else if (2.0f<scaleDensity&&scaleDensity<=3.0f) {
            preDpi="xxhdpi";
        }
        else if (3.0f<scaleDensity) {
            preDpi="xxxhdpi";
        }
        return preDpi;
    }
}
