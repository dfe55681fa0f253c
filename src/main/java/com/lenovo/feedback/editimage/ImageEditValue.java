/*
 * Holds constants shared between the feedback screens: request codes that tell apart the results
 * coming back from image pickers, the camera, cropping and this editor, and the intent extra keys
 * read and written by ImageEditActivity.
 */
package com.lenovo.feedback.editimage;

import android.content.Context;

public final class ImageEditValue {

    /**
     * 从文件中取图片 requestCode
     */
    public final static int IMAGEEDIT_REQUEST_GET_IMAGE = 150;

    /**
     * ImageEditActivity 返回来的图片信息 requestCode
     */
    public final static int IMAGEEDIT_REQUEST_EDIT_IMAGE = 200;

    /**
     * ImageEditActivity 的 intent 参数
     */
    public static final String IMAGEEDIT_INTENT_FILEPATH = "imagePath";
    /**
     * The path extra is a String, where an empty value means no image, and the id extra is an int,
     * where -1 means none.
     */
    public static final String IMAGEEDIT_INTENT_IMAGEID = "imageId";

    /**
     * 文件浏览 返回来的图片信息 requestCode
     */
    public final static int IMAGEEDIT_REQUEST_SELECT_FILE = 250;

    /**
     * 从相机中取图片 requestCode
     */
    public final static int IMAGEEDIT_REQUEST_CAPTURE_IMAGE = 300;

    /**
     * 从图片库中取图片 requestCode
     */
    public final static int IMAGEEDIT_REQUEST_PICK_IMAGE = 350;

    /**
     * 图片截取 requestCode
     */
    public final static int IMAGEEDIT_REQUEST_CROP_IMAGE = 400;

    /**
     * A private constructor, so the class is only used through its static members.
     */
    private ImageEditValue() {
    }

    public static void startUserInfoDetailActivity(Context context, long objectCacheKey) {

    }

}
