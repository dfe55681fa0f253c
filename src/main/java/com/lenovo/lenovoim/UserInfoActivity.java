/*
 * Lets the user set a display name and photo during sign-up, or later edit only the name, the
 * signature or the photo, with the mode taken from an intent extra. init reads the slot, phone and
 * mode, derives three icon file paths from the phone and shows the views that mode uses. A gallery
 * or camera image goes through the system crop activity and is saved at the icon path, with the
 * earlier icon moved to an "_old" path. The Complete button sends the edit or upload through the
 * user model, and the listener, matching the stored message ids, closes the waiting dialog, saves
 * the new text to the database, deletes the old icon and finishes.
 */
package com.lenovo.lenovoim;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.imsdk.httpclient.message.bean.in.BaseReply;
import com.lenovo.imsdk.util.LogUtil;
import com.lenovo.imsdk.work.ClientActionException;
import com.lenovo.lenovoim.base.TextWatcherImpl;
import com.lenovo.lenovoim.model.ModelFactory;
import com.lenovo.lenovoim.model.UserModel;
import com.lenovo.lenovoim.model.listener.UserListener;

import java.io.File;

public class UserInfoActivity extends NonFormBaseActivity {
	private final String TAG = "UserInfoActivity";
	/**
	 * Intent extra key for the SIM slot; init falls back to slot 0 when it is absent.
	 */
	public static String BUNDEL_SLOT = "slot";
	private ImageView mIvBack;
    private Button mBtnComplete;

	private TextView mTxRemind;
	private EditText mEditText;
	private ImageView mIvPhoto;

    private Bitmap mBitmap;
	private UserModel mUserModel;
	/**
	 * Id returned by editUserInfo; onEditUserInfoOK acts only on a callback carrying this id.
	 */
	private String mMsgId;
    /**
     * Id returned by uploadUserIcon, matched in onUploadUserIconOK the same way.
     */
    private String mMsgIdForIcom;
    private String mPhone;
	private int mSlot;
	/*
	 * 关于编辑用户信息的消息分为四种：
	 * 0：初始化，即和注册流程共用，一次性完成注册并创建用户信息
	 * 1：用户已经注册情况下的用户名编辑
	 * 2：用户已经注册情况下的用户签名编辑
	 * 3：用户已经注册情况下的用户头像编辑
	 * */
	public static final String KEY_EDIT_USER_INFO = "key_edit_user_info";
	public static final int LOGIN_USER_INFO = 0;
	public static final int EDIT_USER_NAME = 1;
	public static final int EDIT_USER_SIGNATURE = 2;
    public static final int EDIT_USER_PHOTO = 3;
	/**
	 * Any mode above LOGIN_USER_INFO edits an existing account, so back simply finishes; mode 0
	 * asks for confirmation first.
	 */
	private int mEditItem = LOGIN_USER_INFO;


    /**
     * Upload file name built from the phone, so phone "123" gives "123.jpg".
     */
    private String mUserIconName;
    private String mUserIconPath;
    /**
     * Same model path lookup with "_old" appended to the phone; holds the icon moved aside before
     * the first crop.
     */
    private String mUserIconPathOld;
    private String mUserIconPathCapture;
    /**
     * Set after the first crop is saved, so later crops in the same visit only overwrite the
     * current file and never move a crop over the "_old" copy of the original.
     */
    private boolean mUserIconReplaced = false;
    /**
     * Request codes that tell gallery, camera and crop results apart in onActivityResult.
     */
    private static final int CAMERA_REQUEST_CODE = 2;
    private static final int RESULT_REQUEST_CODE = 3;
    private static final int IMAGE_REQUEST_CODE = 1;
    private final String IMAGE_TYPE = ".jpg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_activity_userinfo);
		// Views must be found before setListeners and init use them; init also registers the model
		// listener.
		findViews();
		setListeners();
		init();
	}
	
	private void findViews(){
		// The back arrow comes from the action bar view, not the activity layout.
		mIvBack = ( ImageView) getIdeafriendBaseInterface().getActionBarView(false).findViewById(R.id.action_bar_up);
		mBtnComplete = (Button) findViewById(R.id.im_btn_top_right);
		mTxRemind = (TextView) findViewById(R.id.im_tx_userinfo_remind);
		mEditText = (EditText) findViewById(R.id.im_edit_userinfo_name);
        mIvPhoto = (ImageView) findViewById(R.id.im_img_userinfo_photo);
    }
	
	public void init(){
		mUserModel = ModelFactory.getUserModel(this);
		mUserModel.addListener(mUserListener);

		Intent intent = getIntent();
		mSlot = intent.getIntExtra(BUNDEL_SLOT, 0);
		mPhone = intent.getStringExtra("phone");
		// A phone passed in the intent wins; otherwise the phone stored for the slot is used.
		if (mPhone == null) {
			mPhone = mUserModel.getUserPhoneBySlot(mSlot);
		}
		mEditItem = intent.getIntExtra(KEY_EDIT_USER_INFO, LOGIN_USER_INFO);
        mUserIconName = mPhone + IMAGE_TYPE;
        mUserIconPath = mUserModel.getUserIconPath(mPhone);
        mUserIconPathOld = mUserModel.getUserIconPath(mPhone + "_old");
        mUserIconPathCapture = mUserModel.getUserIconPath(mPhone + "_capture");
		mBtnComplete.setText(R.string.im_complete);
        // The button starts disabled and the TextWatcher enables it; since listeners are already
        // attached, the setText calls below fire it, so a non-empty stored name or signature
        // enables the button at once.
        setCompleteButtonEnable(false);
		mEditText.setFocusable(true);
		mEditText.setFocusableInTouchMode(true);
		mEditText.requestFocus();
		switch(mEditItem){
			case LOGIN_USER_INFO:{
				mTxRemind.setVisibility(View.VISIBLE);
				mEditText.setVisibility(View.VISIBLE);
                mIvPhoto.setVisibility(View.VISIBLE);
                break;
			}
			case EDIT_USER_NAME:{
				getIdeafriendBaseInterface().setActionBarTitle(R.string.im_top_mid_edit_username);
				mEditText.setVisibility(View.VISIBLE);
				mEditText.setText(mUserModel.getUserNameBySlot(mSlot));
				break;
			}
			case EDIT_USER_SIGNATURE:{
				getIdeafriendBaseInterface().setActionBarTitle(R.string.im_top_mid_edit_user_signature);
				mEditText.setVisibility(View.VISIBLE);
				mEditText.setText(mUserModel.getUserSignature(mSlot));
				break;
            }
            case EDIT_USER_PHOTO:{
                getIdeafriendBaseInterface().setActionBarTitle(R.string.im_top_mid_edit_user_photo);
                mIvPhoto.setVisibility(View.VISIBLE);
                // If no icon is stored at the path, mBitmap stays null and the image view is left
                // as the layout set it.
                mBitmap = LenovoimUtil.getLocalBitmap(mUserIconPath);
                if (mBitmap != null) {
                    mBitmap = LenovoimUtil.getRoundedCornerBitmap(mBitmap);
                    mIvPhoto.setImageBitmap(mBitmap);
                }
                // Photo mode enables the button only from getImageToView, after a crop has been
                // saved.
                setCompleteButtonEnable(false);
                break;
            }
			default:
				break;
		}
	}
	
	private void setListeners(){
		mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickIvBack();
            }
        });
        mBtnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current text and whether it is non-empty; photo mode replaces that
                // flag with mCompleteButtonEnable.
                onClickCompleteButton(mEditText.getEditableText().toString(), shouldCompleteButtonEnabled());
            }
        });

        mEditText.addTextChangedListener(new TextWatcherImpl() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                refreshCompleteButtonStatus();
            }
        });

        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView arg0, int arg1,
                    KeyEvent arg2) {
                // The keyboard action clicks Complete only when there is text, and returning true
                // consumes the action either way.
                if (shouldCompleteButtonEnabled())
                    mBtnComplete.performClick();
                return true;
            }

        });
        mIvPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showDialog();
            }
        });
    }
	
	private void refreshCompleteButtonStatus() {
        setCompleteButtonEnable(shouldCompleteButtonEnabled());
    }

	private boolean shouldCompleteButtonEnabled() {
		// Only empty text disables the button; a text of spaces still counts.
		return !TextUtils.isEmpty(mEditText.getText());
    }

	public void setCompleteButtonEnable(boolean enable) {
        // mCompleteButtonEnable records the last state set here, which photo mode and
        // restoreUserIcon read.
        mBtnComplete.setClickable(enable);
        if (enable)
            mBtnComplete.setTextColor(getResources().getColor(R.color.im_black));
        else
            mBtnComplete.setTextColor(getResources().getColor(R.color.im_txt_gray));
        mCompleteButtonEnable = enable;
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// In edit modes back finishes at once, after restoring the icon in photo mode; in sign-up
    	// mode it opens the leave dialog and falls through to return false.
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		if(mEditItem > 0){
                // 保护用户已设置的头像
                if (mEditItem == EDIT_USER_PHOTO) {
                    restoreUserIcon();
                }
                finish();
    			return true;
    		}else{
    			dialog();
    		}
    	}
    	return false;
	}

	
	public void onClickIvBack(){
		if(mEditItem > 0){
            if (mEditItem == EDIT_USER_PHOTO) {
                restoreUserIcon();
            }
			finish();
		}else{
			dialog();
		}
	}
	boolean mCompleteButtonEnable = false;
	public void onClickCompleteButton(String text, boolean enable){
        // Photo mode does not use the text, so it relies on the flag set after a crop.
        if (mEditItem == EDIT_USER_PHOTO) {
            enable = mCompleteButtonEnable;
        }
		if(enable){
			switch(mEditItem){
				case LOGIN_USER_INFO:{
					try {
						// Sign-up sends the name with a null signature, then uploads the icon only
						// if a cropped file exists; whichever success callback arrives first
						// finishes the activity.
						mMsgId = mUserModel.editUserInfo(mPhone,text,null);
                        File file = new File(mUserIconPath);
                        if (file.exists()) {
                            mMsgIdForIcom = mUserModel.uploadUserIcon(mPhone, file, mUserIconName, "image/jpeg");
                        }
                        showWaitingDialog(R.string.im_userinfo_tip_saving);
					} catch (ClientActionException e) {
						e.printStackTrace();
					}
					break;
				}
				case EDIT_USER_NAME:{
					try {
						mMsgId = mUserModel.editUserInfo(mPhone,text,null);
                        // As in registration, the name and signature modes show the waiting dialog
                        // only when editUserInfo succeeds.
                        showWaitingDialog(R.string.im_userinfo_tip_saving);
					} catch (ClientActionException e) {
						e.printStackTrace();
                    }
					break;		
				}
				case EDIT_USER_SIGNATURE:{
					try {
						// A signature edit sends a null name.
						mMsgId = mUserModel.editUserInfo(mPhone,null,text);
                        showWaitingDialog(R.string.im_userinfo_tip_saving);
					} catch (ClientActionException e) {
						e.printStackTrace();
                    }
					break;
                }
                case EDIT_USER_PHOTO: {
                    File file = new File(mUserIconPath);
                    // With no icon file nothing is uploaded and no waiting dialog appears.
                    if (file.exists()) {
                        try {
                            mMsgIdForIcom = mUserModel.uploadUserIcon(mPhone, file, mUserIconName, "image/jpeg");
                            showWaitingDialog(R.string.im_userinfo_tip_saving);
                        } catch (ClientActionException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
				default:
					break;		
			}
		}
	}
	@Override
	public void onDestroy(){
		// Removing the listener stops the shared model from calling back into this activity; the
		// displayed bitmap is recycled.
		mUserModel.removeListener(mUserListener);
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
		super.onDestroy();
	}
	
	/**
	 * Positive "cancel" keeps the user here; negative "ensure" restores the icon and starts
	 * PhoneNumActivity in a new, cleared task before finishing.
	 */
	protected void dialog(){  
	     AlertDialog.Builder builder = new AlertDialog.Builder(this); 
	        builder.setMessage(R.string.im_userinfo_left_dialog_message);
	        builder.setTitle(R.string.im_userinfo_left_dialog_title);
	        builder.setPositiveButton(R.string.im_cancel, new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    dialog.dismiss();
	                }
	            });
	        builder.setNegativeButton(R.string.im_ensure, new android.content.DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    dialog.dismiss();
                        restoreUserIcon();
                        Intent it = new Intent(UserInfoActivity.this, PhoneNumActivity.class);
	        			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        			it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
	                    startActivity(it);
	                    finish();
	                }
	            }); 
	       builder.create().show();  
	} 

    private void showDialog() {
        // Item 0 picks from the gallery and item 1 takes a camera picture, matching the switch
        // below.
        String[] items = new String[]{getString(R.string.im_edit_user_photo_local),
                getString(R.string.im_edit_user_photo_camare)};
        new AlertDialog.Builder(this)
            .setItems(items, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0: {
                            Intent intentFromGallery = new Intent(Intent.ACTION_GET_CONTENT);
                            intentFromGallery.setType("image/*"); // 设置文件类型
                            startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
                            break;
                        }
                        case 1: {
                            Intent intentFromCapture = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);
                            // The capture is saved to a separate file, so the current icon is
                            // left untouched until a crop is saved.
                            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(new File(mUserIconPathCapture)));

                            startActivityForResult(intentFromCapture,
                                    CAMERA_REQUEST_CODE);
                            break;
                        }
                    }
                }
            }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.stack(TAG, "requestCode=" + requestCode + ",resultCode=" + resultCode);
        // Only OK results are handled: gallery and camera images go to the crop activity, whose
        // result goes to getImageToView.
        if (requestCode != Activity.RESULT_CANCELED && resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case IMAGE_REQUEST_CODE: {
                    // The gallery returns the chosen image's content URI in the result intent.
                    startPhotoZoom(data.getData());
                    break;
                }
                case CAMERA_REQUEST_CODE: {
                    // The camera wrote straight to mUserIconPathCapture through EXTRA_OUTPUT, so the crop
                    // reads that file rather than the returned intent.
                    startPhotoZoom(Uri.fromFile(new File(mUserIconPathCapture)));
                    break;
                }
                case RESULT_REQUEST_CODE: {
                    if (data != null) {
                        getImageToView(data);
                    }
                    break;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void startPhotoZoom(Uri uri) {
        // Asks the crop activity for a square 1:1 crop scaled to 100 by 100 pixels, returned as a
        // bitmap in the result extras because of return-data.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    private void getImageToView(Intent data) {
        Bundle bundle = data.getExtras();
        if (bundle != null) {
            // The cropped bitmap arrives under the "data" extra; with no extras nothing changes.
            mBitmap = (Bitmap) bundle.getParcelable("data");
            // 修改图片
            File file = new File(mUserIconPath);
            if (!mUserIconReplaced && file.exists()) {
                File fileOld = new File(mUserIconPathOld);
                // The icon present before the first crop of this visit is moved aside to the "_old" path before the new crop is
                // written, so restoreUserIcon can bring it back if the user leaves without
                // confirming, and a successful upload deletes it.
                file.renameTo(fileOld);
            }
            // The crop becomes the current icon file, which is the file Complete uploads in both
            // sign-up and photo modes.
            LenovoimUtil.saveBitmap(mBitmap, mUserIconPath);
            mUserIconReplaced = true;
            // mBitmap now holds the rounded copy, the one onDestroy recycles.
            mBitmap = LenovoimUtil.getRoundedCornerBitmap(mBitmap);
            mIvPhoto.setImageBitmap(mBitmap);
            if (mEditItem == EDIT_USER_PHOTO) {
                setCompleteButtonEnable(true);
            }
        }
    }

    /**
     * Runs only when mCompleteButtonEnable is true: the current icon is deleted and the "_old"
     * copy renamed back. In photo mode that flag turns true only after a crop, so a visit without
     * one leaves the files alone; if no icon existed before, the crop is just deleted.
     */
    private void restoreUserIcon() {
        File iconOld = new File(mUserIconPathOld);
        File iconNew = new File(mUserIconPath);
        if (mCompleteButtonEnable) {
            if (iconNew.exists()) {
                iconNew.delete();
            }
            if (iconOld.exists()) {
                iconOld.renameTo(iconNew);
            }
        }
    }

	private UserListener mUserListener = new UserListener(){
		@Override
		public void onEditUserInfoOK(String msgId) {
			// Signature mode stores the signature locally; sign-up and name modes store the field
			// as the name.
			if(msgId.equals(mMsgId)){
				dismissWaitingDialog();
				if(mEditItem == EDIT_USER_SIGNATURE){
					mUserModel.updateUserSignatureToDb(mPhone,mEditText.getEditableText().toString());
				}else{
					mUserModel.updateUserNameToDb(mPhone,mEditText.getEditableText().toString());
				}
				finish();
			}
		}

		@Override
		public void onEditUserInfoFail(String msgId, BaseReply reply) {
			// Closes the waiting dialog and shows the reply's error; the activity stays open so
			// the user can try again.
			dismissWaitingDialog();
            showErrorToast(reply);
        }

        @Override
        public void onUploadUserIconOK(String msgId) {
            // Once the server accepts the new icon, the "_old" copy is no longer needed for
            // restoring and is deleted.
            if(msgId.equals(mMsgIdForIcom)){
                dismissWaitingDialog();
                // 删除原始文件
                File iconOld = new File(mUserIconPathOld);
                if (iconOld.exists()) {
                    iconOld.delete();
                }
                finish();
            }

		}

        @Override
        public void onUploadUserIconFail(String msgId, BaseReply reply) {
            // The icon files stay as they are, so leaving afterwards can still restore the old
            // icon.
            dismissWaitingDialog();
            showErrorToast(reply);
        }
	

	};
}
