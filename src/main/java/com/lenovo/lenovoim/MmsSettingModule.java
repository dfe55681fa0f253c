/*
 * Manages the IM entries of the messaging settings screen: a feature switch and one setup entry
 * per SIM slot inside the advanced category. setPreference rebuilds which entries are shown from
 * the controller's display and active flags and from the SIM setup, and it reruns on create, on
 * resume and after each switch change. Toggling the switch opens or closes the feature through the
 * controller, and tapping a slot entry opens the IM setup activity for that slot. onCreate must
 * run first, since it looks up every preference the other methods use.
 */
package com.lenovo.lenovoim;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.text.TextUtils;

import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.utils.StaticUtility1;
import com.lenovo.ideafriend.utils.siminfo.SIMInfo;
import com.lenovo.lenovoim.model.ModelFactory;
import com.lenovo.lenovoim.model.UserModel;
import com.lenovo.lenovoim.model.api.SimApi;
import com.lenovo.lenovoim.model.bean.UserInfo;

import java.util.List;

public class MmsSettingModule implements Preference.OnPreferenceChangeListener {
    /**
     * Keys used to look up the preferences in the hosting activity.
     */
    private final String PREF_SET_IDEACHAT = "pref_key_open_im";
    private final String PREF_IDEACHAT_FEATURE_SWITCH_SLOT1 = "pref_key_set_im_slot1";
    private final String PREF_IDEACHAT_FEATURE_SWITCH_SLOT2 = "pref_key_set_im_slot2";
    private PreferenceActivity mContext;

    private PreferenceCategory mAdvancedSettingCategory;
    private SwitchPreference mIdeaChatFeatureSwitchPref;
    private Preference mSetIdeaChatPrefSlot1;
    private Preference mSetIdeaChatPrefSlot2;

    private LenovoimController mController;

    MmsSettingModule(PreferenceActivity mContext, LenovoimController mController) {
        this.mContext = mContext;
        this.mController = mController;
    }

    public void onCreate() {
        mAdvancedSettingCategory = (PreferenceCategory) mContext.findPreference("pref_key_advanced_setting");

        mIdeaChatFeatureSwitchPref = (SwitchPreference) mContext.findPreference(PREF_SET_IDEACHAT);
        // Only the switch gets this listener; the slot entries are handled through
        // onPreferenceTreeClick.
        mIdeaChatFeatureSwitchPref.setOnPreferenceChangeListener(this);
        mSetIdeaChatPrefSlot1 = (Preference) mContext.findPreference(PREF_IDEACHAT_FEATURE_SWITCH_SLOT1);
        mSetIdeaChatPrefSlot2 = (Preference) mContext.findPreference(PREF_IDEACHAT_FEATURE_SWITCH_SLOT2);
        setPreference();
    }

    public void onResume() {
        setPreference();
    }

    /**
     * When the feature isn't to be displayed, all three entries are removed. Otherwise the switch
     * is added and, while the feature is active, the slot entries follow the SIM setup. With
     * dual-card support, two cards show both entries, one card shows only its own slot, and no
     * card shows slot 1 with a generic title. Without dual-card support it is always slot 1 with
     * the generic title. An inactive feature hides both slot entries.
     */
    private void setPreference() {
        if (mAdvancedSettingCategory != null) {
            if (!mController.isIdeachatDisplay()) {
                mAdvancedSettingCategory.removePreference(mIdeaChatFeatureSwitchPref);
                mAdvancedSettingCategory.removePreference(mSetIdeaChatPrefSlot1);
                mAdvancedSettingCategory.removePreference(mSetIdeaChatPrefSlot2);
            } else {
                mAdvancedSettingCategory.addPreference(mIdeaChatFeatureSwitchPref);
                if (mController.isActive()) {
                    mIdeaChatFeatureSwitchPref.setChecked(true);
                    if (IdeafriendAdapter.DUALCARD_SUPPORT) {
                        if (SimApi.getSimCount() == 2) {
                            mAdvancedSettingCategory.addPreference(mSetIdeaChatPrefSlot1);
                            mAdvancedSettingCategory.addPreference(mSetIdeaChatPrefSlot2);
                        } else if (SimApi.getSimCount() == 1) {
                            List<SIMInfo> lst = SimApi.getInsertedSimInfoList();
                            // Assumes the inserted list holds the single card that the count
                            // reports.
                            SIMInfo simInfo = lst.get(0);
                            if (simInfo.mSlot == SimApi.SLOT1) {
                                mAdvancedSettingCategory.addPreference(mSetIdeaChatPrefSlot1);
                                mAdvancedSettingCategory.removePreference(mSetIdeaChatPrefSlot2);
                            } else {
                                mAdvancedSettingCategory.removePreference(mSetIdeaChatPrefSlot1);
                                mAdvancedSettingCategory.addPreference(mSetIdeaChatPrefSlot2);
                            }
                        } else {
                            mAdvancedSettingCategory.addPreference(mSetIdeaChatPrefSlot1);
                            mSetIdeaChatPrefSlot1.setSummary(R.string.im_ideafriend_pref_summary_set_im);
                            mSetIdeaChatPrefSlot1.setTitle(R.string.im_ideafriend_pref_title_set_im);
                            mAdvancedSettingCategory.removePreference(mSetIdeaChatPrefSlot2);
                        }
                    } else{
                        mAdvancedSettingCategory.addPreference(mSetIdeaChatPrefSlot1);
                        mSetIdeaChatPrefSlot1.setSummary(R.string.im_ideafriend_pref_summary_set_im);
                        mSetIdeaChatPrefSlot1.setTitle(R.string.im_ideafriend_pref_title_set_im);
                        mAdvancedSettingCategory.removePreference(mSetIdeaChatPrefSlot2);
                    }
                    UserInfo info1 = getUserModel().getUserInfoBySlot(SimApi.SLOT1);
                    UserInfo info2 = getUserModel().getUserInfoBySlot(SimApi.SLOT2);
                    // The phone is appended only when a full login (phone and password) is stored
                    // and the summary doesn't already contain it, so repeated runs on resume don't
                    // append it twice. For example, summary S with phone P becomes S(P).
                    if (info1 != null && !TextUtils.isEmpty(info1.phone) && !TextUtils.isEmpty(info1.pass)) {
                        String summary = mSetIdeaChatPrefSlot1.getSummary().toString();
                        if (!summary.contains(info1.phone)) {
                            summary += "(" + info1.phone + ")";
                            mSetIdeaChatPrefSlot1.setSummary(summary);
                        }
                    }
                    if (info2 != null && !TextUtils.isEmpty(info2.phone) && !TextUtils.isEmpty(info2.pass)) {
                        String summary = mSetIdeaChatPrefSlot2.getSummary().toString();
                        if (!summary.contains(info2.phone)) {
                            summary += "(" + info2.phone + ")";
                            mSetIdeaChatPrefSlot2.setSummary(summary);
                        }
                    }
                } else {
                    mIdeaChatFeatureSwitchPref.setChecked(false);
                    mAdvancedSettingCategory.removePreference(mSetIdeaChatPrefSlot1);
                    mAdvancedSettingCategory.removePreference(mSetIdeaChatPrefSlot2);
                }
            }
        }
        // Runs even without the category, so the switch state always matches the controller's
        // active flag.
        if (mIdeaChatFeatureSwitchPref != null) {
            mIdeaChatFeatureSwitchPref.setChecked(mController.isActive());
        }
    }

    /**
     * The slot travels as the "slot" extra; a negative request code means no result is expected
     * back.
     */
    private void startSettingImActivity(int slot) {
        Intent intent = new Intent(mContext, SettingIMActivity.class);
        intent.putExtra("slot", slot);
        StaticUtility1.setActivityIntentInternalComponent(mContext, intent);
        mContext.startActivityIfNeeded(intent, -1);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean ret = true;

        if (preference == mIdeaChatFeatureSwitchPref) {
            if (mIdeaChatFeatureSwitchPref.isChecked() != ((Boolean) newValue)) {
                if ((Boolean) newValue) {
                    mController.openIdeachatFeature();
                    mIdeaChatFeatureSwitchPref.setChecked((Boolean) newValue);
                } else {
                    mController.closeIdeachatFeature();
                    mIdeaChatFeatureSwitchPref.setChecked((Boolean) newValue);
                }
            }
            setPreference();
        } else {
            ret = false;
        }

        return ret;
    }

    /**
     * Returns true when the tapped entry is one of the two slot entries and its setup activity was
     * started, and false otherwise.
     */
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        boolean ret = true;
        if (preference == mSetIdeaChatPrefSlot1) {
            startSettingImActivity(SimApi.SLOT1);
        } else if (preference == mSetIdeaChatPrefSlot2) {
            startSettingImActivity(SimApi.SLOT2);
        } else {
            ret = false;
        }
        return ret;
    }

    private UserModel getUserModel() {
        return ModelFactory.getUserModel(mContext);
    }

}
