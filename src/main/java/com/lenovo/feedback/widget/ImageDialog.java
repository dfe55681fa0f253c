/*
 * Shows an image file in an AlertDialog, scaled to the screen width and activity height, and
 * dismisses it on tap. The dialog and its ImageView are built on the first successful show() and
 * reused afterwards. The bitmap is loaded lazily by getBitmap and freed in onDismiss, so each show
 * reloads it from the file.
 */
package com.lenovo.feedback.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lenovo.feedback.model.DialogModel;
import com.lenovo.feedback.util.BitmapUtil;
import com.lenovo.feedback.util.LogUtil;
import com.lenovo.feedback.util.ScreenUtil;

public class ImageDialog implements DialogInterface.OnDismissListener {

    private Activity mContext;
    private String mFilePath;
    private int mWidth;
    private int mHeight;
    private ImageView imageView;
    private AlertDialog mDialog;
    private Bitmap mBitmap;

    public ImageDialog(Activity context, String filePath) {
        super();
        mContext = context;
        mFilePath = filePath;
        imageView = new ImageView(mContext);
    }

    /**
     * Screen size is read only while the dialog is unbuilt, before getBitmap needs it. If the
     * bitmap cannot be loaded, nothing is built or shown, and the next call takes this branch
     * again.
     */
    public void show() {
        if (mDialog == null) {
            mWidth = ScreenUtil.getScreenWidth(mContext);
            mHeight = ScreenUtil.getActivityHeight(mContext);
            DialogModel dialogModel = new DialogModel(mContext);
            AlertDialog.Builder builder = dialogModel.getDialogBuilder();
            Bitmap bm = getBitmap();
            if (bm == null || bm.isRecycled()) {
                return;
            }
            ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(layout);
            imageView.setAdjustViewBounds(true);
            imageView.setImageBitmap(bm);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
            builder.setView(imageView);
            mDialog = builder.create();
            mDialog.setOnDismissListener(this);
        } else {
            Bitmap bm = getBitmap();
            if (bm == null || bm.isRecycled()) {
                return;
            }
            imageView.setImageBitmap(bm);
        }
        mDialog.show();
    }

    /**
     * Works before show() as well, since the ImageView exists from construction on.
     */
    public void setOnLongClickListener(View.OnLongClickListener l) {
        if (imageView != null) {
            imageView.setOnLongClickListener(l);
        }
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Keeps the scaled bitmap in mBitmap until onDismiss clears it. mWidth and mHeight are zero
     * until the first show() sets them.
     */
    private Bitmap getBitmap() {
        if (mBitmap == null)
            mBitmap = BitmapUtil.getScaleBitmap(mFilePath, mWidth, mHeight);
        return mBitmap;
    }

    /**
     * The bitmap is freed on every dismiss; the next show() reuses the built dialog and loads the
     * bitmap into its image view again.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        LogUtil.log(getClass(), "onDismiss");
        imageView.setImageDrawable(null);
        BitmapUtil.recycleBitmap(mBitmap);
        mBitmap = null;
    }

}
