/*
 * An activity that shows an image file named in the launching intent and lets the user draw on it
 * with EditableImageView. initEditView decodes the file scaled to fit above the bottom button bar.
 * The OK button returns either the original path, when nothing was drawn, or the path of a new
 * JPEG written by copyImage. Double tap asks for confirmation and then saves, and back cancels
 * with an empty path. All outcomes write into the shared result intent, which starts out holding
 * an empty path and image id -1, and extras set later overwrite those defaults.
 */
package com.lenovo.feedback.editimage;

import static com.lenovo.feedback.editimage.ImageEditValue.IMAGEEDIT_INTENT_FILEPATH;
import static com.lenovo.feedback.editimage.ImageEditValue.IMAGEEDIT_INTENT_IMAGEID;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lenovo.feedback.BaseActivity;
import com.lenovo.feedback.model.DialogModel;
import com.lenovo.feedback.util.BitmapUtil;
import com.lenovo.feedback.util.FileUtils;
import com.lenovo.feedback.util.LogUtil;
import com.lenovo.ideafriend.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageEditActivity extends BaseActivity {
    EditableImageView mEditImageView;

    private Intent data = new Intent();
    private Context mContext = this;
    private Bitmap mBitmap = null;

    private String mImagePath;
    private int mImageId;
    private Button mBtnOk;
    private ImageView backBtn;

    private static final int JPEG_QUALITY = 50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.configTheme();
        LogUtil.log(this.getClass(), "进入图片编辑界面ImageEditActivity");
        // Defaults so a result sent before any save still carries both keys.
        data.putExtra(IMAGEEDIT_INTENT_FILEPATH, "");
        data.putExtra(IMAGEEDIT_INTENT_IMAGEID, -1);
        mImageId = -1;
        mImagePath = "";
        setContentView(R.layout.fb_activity_image_edit);
        super.configActionBar();

        findViews();
        setListeners();
        setViews();

        initEditView();
    }

    @Override
    protected void findViews() {
        super.findViews();
        backBtn = (ImageView) findViewById(R.id.back);
        mEditImageView = (EditableImageView) findViewById(R.id.image_edit_view);
        mBtnOk = (Button) findViewById(R.id.btn_ok);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                data.putExtra(IMAGEEDIT_INTENT_FILEPATH, "");
                // Always cancels with an empty path, even when strokes exist; onBackPressed
                // handles the back key differently.
                setResult(Activity.RESULT_CANCELED, data);
                finish();
            }
        });

        mEditImageView.setOtherGesture(new EditableImageView.OtherGestureListener() {
            @Override
            public void onDoubleTap() {
                AlertDialog.Builder builder = new DialogModel(mContext).getDialogBuilder();
                builder.setMessage(R.string.fb_image_edit_commit);
                builder.setPositiveButton(R.string.fb_sure, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Unlike the OK button, this path does not call saveAllPain or check
                        // isNotDraw first, so it always writes a new file from the committed
                        // strokes only.
                        copyImage();
                        if (mImageId != -1) {
                            data.putExtra(IMAGEEDIT_INTENT_IMAGEID, mImageId);
                        }
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }
                });
                builder.setNegativeButton(R.string.fb_cancel, null);
                builder.show();
            }

        });

        mBtnOk.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Must run before isNotDraw and copyImage so the last stroke is in the committed
                // list that getCache draws.
                mEditImageView.saveAllPain();
                if (mEditImageView.isNotDraw()) {
                    // Nothing was drawn, so the caller gets back the path it passed in and no file
                    // is written.
                    data.putExtra(IMAGEEDIT_INTENT_FILEPATH, mImagePath);
                } else {
                    copyImage();
                }
                if (mImageId != -1) {
                    data.putExtra(IMAGEEDIT_INTENT_IMAGEID, mImageId);
                }
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    protected void setViews() {
        super.setViews();
        setTitle(getString(R.string.fb_image_edit));
        showBackButton();
    }

    @Override
    public void onBackPressed() {
        // With no image path or no drawing, the back key leaves with a cancelled result. Otherwise
        // it only clears the strokes, so a second press is needed to leave.
        if (mImagePath == null || mEditImageView.isNotDraw()) {
            data.putExtra(IMAGEEDIT_INTENT_FILEPATH, "");
            setResult(Activity.RESULT_CANCELED, data);
            finish();
        } else {
            mEditImageView.clearAllPain();
        }

    }

    private void initEditView() {

        mImagePath = getIntent().getStringExtra(IMAGEEDIT_INTENT_FILEPATH);
        // When the intent has no path extra, nothing is decoded and the view stays empty.
        if (mImagePath != null) {
            // 取得图片ID
            mImageId = getIntent().getIntExtra(IMAGEEDIT_INTENT_IMAGEID, -1);

            // 图片解码选项
            BitmapFactory.Options bfOptions = new BitmapFactory.Options();
            bfOptions.inDither = false;
            bfOptions.inPurgeable = true;
            bfOptions.inInputShareable = true;
            bfOptions.inTempStorage = new byte[32 * 1024];

            // 取得可视范围的长宽
            Rect rect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int dispH = rect.height(); // 可视范围高度
            int dispW = rect.width(); // 可视范围宽度

            // 编辑画面下面放按钮的LinearLayout的高度
            final LinearLayout lytImageEdit = (LinearLayout) findViewById(R.id.bottomLyt);
            ViewGroup.LayoutParams imageEditR = lytImageEdit.getLayoutParams();
            // 可视区域高度 = 可视范围高度 - 编辑画面下面放按钮的高度
            dispH -= imageEditR.height;
            LogUtil.log(this.getClass().getName(), "可视区域宽2：" + dispW + ", " + "可视区域高2：" + dispH);

            // 取得图片
            try {
                mBitmap = BitmapUtil.getScaleBitmap(mImagePath, dispW, dispH);
            } catch (Exception e) {
                LogUtil.error(getClass(), "decodeFileDescriptor error ", e);
            }
            if (mBitmap == null) {
                Toast.makeText(this, R.string.fb_image_edit_error_analyze, Toast.LENGTH_SHORT)
                     .show();
                // Finishing without setResult makes the caller receive RESULT_CANCELED.
                finish();
                return;
            }
            int imgH = mBitmap.getHeight();
            int imgW = mBitmap.getWidth();
            LogUtil.log(this.getClass().getName(), "图片宽：" + imgW + ", " + "图片高：" + imgH);

            mEditImageView.setImageBitmap(mBitmap);
            // Cleared so onDestroy does not pass the bitmap the view is now showing to
            // recycleBitmap.
            mBitmap = null;

        }
    }

    private void copyImage() {
        if (mEditImageView == null)
            mEditImageView = (EditableImageView) findViewById(R.id.image_edit_view);
        Bitmap bitmap = null;
        try {
            // The bitmap is the view's drawing cache with the committed strokes drawn on it.
            bitmap = mEditImageView.getCache();
        } catch (Exception e) {
            LogUtil.error(getClass(), "ImageEditActivity: getCache error", e);
        }

        if (bitmap == null) {
            LogUtil.error(getClass(), "ImageEditActivity: can not decode image from path = "
                    + mImagePath);
        } else {

            // On any failure from here on, data keeps whatever path it already held, which is an
            // empty string unless set earlier.
            String rootDir = FileUtils.getImageDirectory();
            if (rootDir == null) {
                LogUtil.error(getClass(), "getSDCardRootDirectory is null");
            } else {
                // The generated base name gets a .jpeg extension to match the JPEG compression
                // below.
                String fileName = FileUtils.createFileName() + ".jpeg";
                File file = new File(rootDir, fileName);
                try {
                    FileOutputStream fileOs = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, fileOs);
                    fileOs.close();
                    // The path is stored only after compress and close succeed, so the caller
                    // never receives the path of a file whose write threw.
                    data.putExtra(IMAGEEDIT_INTENT_FILEPATH, file.getAbsolutePath());
                    bitmap.recycle();
                } catch (FileNotFoundException e) {
                    LogUtil.error(getClass(), "get FileOutputStream error ", e);
                } catch (IOException e) {
                    LogUtil.error(getClass(), "FileOutputStream close error ", e);
                }

            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BitmapUtil.recycleBitmap(mBitmap);
    }
}
