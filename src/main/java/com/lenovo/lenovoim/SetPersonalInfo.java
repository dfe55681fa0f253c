/*
 * Preference screen showing the nickname, signature and photo of the IM account bound to the SIM
 * slot given in the "slot" extra. onCreate loads the XML preferences, binds them by key and fills
 * them. onResume fills them again, so edits made in UserInfoActivity show on return. Clicking any
 * of the three preferences opens UserInfoActivity with a field code and the same slot. The photo
 * bitmap is read from external storage, given rounded corners and recycled in onDestroy.
 */
package com.lenovo.lenovoim;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.TextUtils;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.LenovoReaperPreferenceActivity;
import com.lenovo.imsdk.util.FileUtil;
import com.lenovo.lenovoim.component.ImagePreference;
import com.lenovo.lenovoim.model.ModelFactory;
import com.lenovo.lenovoim.model.UserModel;
import com.lenovo.lenovoim.model.bean.UserInfo;

public class SetPersonalInfo extends LenovoReaperPreferenceActivity implements
        Preference.OnPreferenceChangeListener {

    public static final String BUNDEL_SLOT = "slot";
    private int mSlot;
    private static final String KEY_SET_IM_PERSONALINFO_SETTING = "pref_key_im_personalinfo_setting";
    private static final String KEY_SET_USER_PHOTO = "pref_key_im_set_user_photo";
    private static final String KEY_SET_NICK_NAME = "pref_key_im_set_nick_name";

    private static final String KEY_SET_USER_SIGNATURE = "pref_key_im_set_user_signature";

    private PreferenceCategory mSettingCategory;

    private ImagePreference mSetUserPhoto;

    private Preference mSetNickName;

    private Preference mSetUserSignature;
    private Bitmap mBitmap;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.im_set_peronal_info_preference);
        // Slot index of the SIM whose account is shown; 0 when the extra is absent, and passed on
        // to UserInfoActivity with every click.
        mSlot = getIntent().getIntExtra(BUNDEL_SLOT, 0);
        setSettingPreferences();
    }

    /** {@inheritDoc} */
    @Override
    protected void onResume() {
        super.onResume();
        refreshPreferences();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    /**
     * Binds the fields before the first refresh, since refreshPreferences dereferences all four; a
     * key missing from the XML leaves its field null.
     */
    private void setSettingPreferences() {
        mSettingCategory = (PreferenceCategory) findPreference(KEY_SET_IM_PERSONALINFO_SETTING);
        mSetUserPhoto = (ImagePreference) findPreference(KEY_SET_USER_PHOTO);
        mSetNickName = (Preference) findPreference(KEY_SET_NICK_NAME);
        mSetUserSignature = findPreference(KEY_SET_USER_SIGNATURE);
        refreshPreferences();
    }

    /**
     * Runs from setSettingPreferences and again from onResume. Each run re-adds the three
     * preferences to the category and reads name, signature and photo afresh for mSlot.
     */
    private void refreshPreferences() {
        mSettingCategory.addPreference(mSetNickName);
        mSetNickName.setSummary(getUserName());
        mSettingCategory.addPreference(mSetUserSignature);
        String signature = getUserModel().getUserSignature(mSlot);
        // A null or empty signature is shown as the not-set text rather than a blank summary.
        if (TextUtils.isEmpty(signature)) {
            signature = getString(R.string.im_pref_title_set_user_info_not_set);
        }
        mSetUserSignature.setSummary(signature);
        mSettingCategory.addPreference(mSetUserPhoto);
        // The photo path is the external SD path followed by /lenovoim/image/<phone>.jpg, so phone
        // 12345 gives .../lenovoim/image/12345.jpg.
        StringBuilder path = new StringBuilder();
        path.append(FileUtil.getExternalSDCardPath());
        path.append("/");
        path.append("lenovoim");
        path.append("/");
        path.append("image");
        path.append("/");
        path.append(getUserInfo().phone);
        path.append(".jpg");
        mBitmap = LenovoimUtil.getLocalBitmap(path.toString());
        // With no readable file the bitmap is null, and the preference keeps whatever image it
        // already had.
        if (mBitmap != null) {
            mBitmap = LenovoimUtil.getRoundedCornerBitmap(mBitmap);
            mSetUserPhoto.setImage(mBitmap);
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean onPreferenceChange(final Preference arg0, final Object arg1) {
        // Returning false tells the framework not to store the new value.
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public boolean onPreferenceTreeClick(final PreferenceScreen preferenceScreen,
            final Preference preference) {
        // Each of the three preferences opens UserInfoActivity with its own key_edit_user_info
        // code: 1 for the nickname, 2 for the signature and 3 for the photo.
        if (preference == mSetNickName) {
            final Intent intent = new Intent(this, UserInfoActivity.class);
            intent.putExtra("key_edit_user_info", 1);
            intent.putExtra(UserInfoActivity.BUNDEL_SLOT, mSlot);
            startActivity(intent);
        }
        if (preference == mSetUserSignature) {
            final Intent intent = new Intent(this, UserInfoActivity.class);
            intent.putExtra("key_edit_user_info", 2);
            intent.putExtra(UserInfoActivity.BUNDEL_SLOT, mSlot);
            startActivity(intent);
        }
        if (preference == mSetUserPhoto) {
            final Intent intent = new Intent(this, UserInfoActivity.class);
            intent.putExtra("key_edit_user_info", 3);
            intent.putExtra(UserInfoActivity.BUNDEL_SLOT, mSlot);
            startActivity(intent);
        }
        // The superclass still handles every click, including the three above.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    private UserModel getUserModel() {
        return ModelFactory.getUserModel(this);
    }
    
    private UserInfo getUserInfo(){
           return getUserModel().getUserInfoBySlot(mSlot);
    }
    
    private String getUserName() {
        return getUserModel().getUserNameBySlot(mSlot);
    }


}
