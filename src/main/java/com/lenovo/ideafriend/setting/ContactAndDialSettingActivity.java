/*
 * Hosts the contacts-and-dial preference screens as a PreferenceActivity. With no
 * EXTRA_SHOW_FRAGMENT extra it adds the main fragment itself; otherwise the platform shows the
 * named fragment, which isValidFragment limits to three classes. The public start methods open
 * other screens, some through class-name intents marked internal and others through the
 * feature-settings or call-settings helpers. startSubSetting relaunches this same activity for a
 * sub-screen. The account filter is the only screen started for a result, and its result comes
 * back through onActivityResult.
 */
package com.lenovo.ideafriend.setting;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.FeatureSettingPreferenceActivity;
import com.lenovo.ideafriend.base.activity.LenovoReaperPreferenceActivity;
import com.lenovo.ideafriend.call.common.CallAdapter;
import com.lenovo.ideafriend.contacts.list.ContactListFilterController;
import com.lenovo.ideafriend.contacts.model.AccountFilterUtil;
import com.lenovo.ideafriend.infocenter.IpCallPreferenceFragment;
import com.lenovo.ideafriend.utils.StaticUtility1;

/**
 * The contacts and dial settings (ContactAndDialSettingFragment), reached from the contacts and
 * yellow page menus. The fragment's rows that open another screen call the start*() methods here;
 * the IP call and display sub-settings are this activity again, showing their own fragment
 * (PreferenceActivity.EXTRA_SHOW_FRAGMENT).
 */
public class ContactAndDialSettingActivity extends LenovoReaperPreferenceActivity {

    /**
     * Request code that onActivityResult matches to hand the result to the account filter
     * handling; any other code goes to the superclass.
     */
    private static final int SUBACTIVITY_ACCOUNT_FILTER = 1;

    /**
     * Target given as a class-name string; setClassName with this context resolves it inside this
     * app's package.
     */
    private static final String IMPORT_EXPORT_ACTIVITY =
            "com.lenovo.ideafriend.contacts.activities.ContactImportExportListActivity";
    private static final String CONTACTS_PREFERENCE_ACTIVITY =
            "com.lenovo.ideafriend.contacts.preference.ContactsPreferenceActivity";
    private static final String BIND_WEIBO_ACTIVITY =
            "com.lenovo.ideafriend.sinaweibo.WeiboToBindActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both checks are needed: on recreation the fragment manager restores the fragment, and
        // when a sub-setting fragment was requested the PreferenceActivity shows that one, so
        // adding the main fragment would cover it.
        if (savedInstanceState == null
                && getIntent().getStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT) == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content,
                    new ContactAndDialSettingFragment()).commit();
        }
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // PreferenceActivity rejects any fragment name not listed here, so a new sub-screen must
        // be added to this list or launching it fails.
        return ContactAndDialSettingFragment.class.getName().equals(fragmentName)
                || IpCallPreferenceFragment.class.getName().equals(fragmentName)
                || DisplayPreferenceFragment.class.getName().equals(fragmentName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SUBACTIVITY_ACCOUNT_FILTER) {
            // Passes the filter result to the shared filter controller instance.
            AccountFilterUtil.handleAccountFilterResult(
                    ContactListFilterController.getInstance(this), resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void startInternal(Intent intent) {
        // Lets the utility adjust the intent's component before the launch.
        StaticUtility1.setActivityIntentInternalComponent(this, intent);
        startActivity(intent);
    }

    private void startSubSetting(String fragmentName, int titleRes) {
        // Relaunches this activity; onCreate then skips the main fragment because
        // EXTRA_SHOW_FRAGMENT is set.
        Intent intent = new Intent(this, ContactAndDialSettingActivity.class);
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragmentName);
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_TITLE, titleRes);
        // No header list, so the activity opens straight on the named fragment.
        intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        startInternal(intent);
    }

    public void startContactImportExportActivity() {
        startInternal(new Intent().setClassName(this, IMPORT_EXPORT_ACTIVITY));
    }

    public void startAccountFilterActivity() {
        // The only launch here that expects a result, which returns under
        // SUBACTIVITY_ACCOUNT_FILTER.
        AccountFilterUtil.startAccountFilterActivityForResult(this, SUBACTIVITY_ACCOUNT_FILTER);
    }

    public void startContactMoreSettingActivity() {
        startInternal(new Intent().setClassName(this, CONTACTS_PREFERENCE_ACTIVITY));
    }

    public void startDialerSoundActivity() {
        FeatureSettingPreferenceActivity.actionShow(this,
                FeatureSettingPreferenceActivity.FeatureSettingType.dialSound);
    }

    public void startMercuryKeyboardActivity() {
        FeatureSettingPreferenceActivity.actionShow(this,
                FeatureSettingPreferenceActivity.FeatureSettingType.mercuryKeyboard);
    }

    public void startIpCallSettingActivity() {
        // Opens only while IpCallPreferenceFragment stays listed in isValidFragment.
        startSubSetting(IpCallPreferenceFragment.class.getName(), R.string.ip_call_setting_title);
    }

    /** The phone's own call settings. */
    public void startCallSettingActivity() {
        // Launched without startInternal, so the intent's component stays as CallAdapter built it.
        startActivity(CallAdapter.getCallSettingsIntent());
    }

    public void startMoreDisplaySettingActivity() {
        startSubSetting(DisplayPreferenceFragment.class.getName(), R.string.more_display_setting_title);
    }

    public void startBindWeiboActivity() {
        startInternal(new Intent().setClassName(this, BIND_WEIBO_ACTIVITY));
    }
}
