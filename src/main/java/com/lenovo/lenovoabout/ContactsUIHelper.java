/*
 * Fills the four contact rows (email, QQ group, weibo, website) from the about config and hides
 * each empty one, then reduces the set of filled values to a single status. That status sets how
 * the summary contact row looks: hidden when nothing is set, a copy of the one filled row, or left
 * as it is when several are filled. The same status drives the contact row's click, which speaks a
 * talkback cue and then either clicks the single filled row or asks the activity to show the
 * contact list. The constructor copies the activity's rows and config, so they must exist before
 * this helper is built.
 */
package com.lenovo.lenovoabout;

import android.text.TextUtils;
import android.view.View;

import com.lenovo.lenovoabout.api.AboutConfig;
import com.lenovo.lenovoabout.ui.ActivityCallback;
import com.lenovo.lenovoabout.ui.ListItemView;
import com.lenovo.lenovoabout.utils.TalkbackHelper;

/**
 * Help read contacts and list-click actions.<br>
 * 1. no contacts, hide<br>
 * 2. only email, forward to email<br>
 * 3. only qqgroup, forward to qqgroup, hide arrow<br>
 * 4. only weibo, forward to weibo<br>
 * 5. only website, forward to website<br>
 * 6. multiple contacts in email/qqgroup/weibo/website, display list<br>
 */
public class ContactsUIHelper implements ActivityCallback {
    /**
     * Status codes kept in mContactsStatus; only their distinctness matters, since both switches
     * compare against them.
     */
    public static final int CONTACTS_NONE = 0;
    public static final int CONTACTS_SINGLE_EMAIL = 1;
    public static final int CONTACTS_SINGLE_WEIBO = 2;
    public static final int CONTACTS_SINGLE_QQ = 3;
    public static final int CONTACTS_SINGLE_WEBSITE = 4;
    public static final int CONTACTS_MULTIPLE = 5;

	public ContactsUIHelper(LenovoAboutActivity activity) {
		mActivity = activity;
        mAboutConfig = activity.mAboutConfig;

        tivQQGroup = activity.tivQQGroup;
        tivSina = activity.tivSina;
        tivEmail = activity.tivEmail;
        tivContact = activity.tivContact;
        tivWebsite = activity.tivWebsite;

        mTalkbackHelper = new TalkbackHelper(activity);
	}

	/**
	 * 1. setSummary and contactsStatus.
	 * 2. display or hide base on contactsStatus.
	 * 3. talkback then goto.
	 */
    int mContactsStatus = CONTACTS_NONE;
	/**
	 * Order matters: the rows are filled and hidden before the status is chosen, so the contact
	 * row copies a row whose summary is already set.
	 */
	@Override
	public void onCreate() {
		//A.1 setText
		final String email = mAboutConfig.getEmail();
		final String weibo = mAboutConfig.getWeibo();
		final String qqGroup = mAboutConfig.getQQGroup();
		final String website = mAboutConfig.getWebSite();

        setSummaryOrHide(tivEmail, email);
        setSummaryOrHide(tivQQGroup, qqGroup);
        setSummaryOrHide(tivSina, weibo);
        setSummaryOrHide(tivWebsite, website);

        //B.2 display or not
		if (TextUtils.isEmpty(email) && TextUtils.isEmpty(weibo) && TextUtils.isEmpty(qqGroup) && TextUtils.isEmpty(website)) {
			mContactsStatus = CONTACTS_NONE;
		} else if (TextUtils.isEmpty(email) && TextUtils.isEmpty(weibo) && TextUtils.isEmpty(website)) {
			mContactsStatus = CONTACTS_SINGLE_QQ;
		} else if (TextUtils.isEmpty(qqGroup) && TextUtils.isEmpty(weibo) && TextUtils.isEmpty(website)) {
			mContactsStatus = CONTACTS_SINGLE_EMAIL;
		} else if (TextUtils.isEmpty(email) && TextUtils.isEmpty(qqGroup) && TextUtils.isEmpty(website)) {
			mContactsStatus = CONTACTS_SINGLE_WEIBO;
		} else if (TextUtils.isEmpty(email) && TextUtils.isEmpty(qqGroup) && TextUtils.isEmpty(weibo)) {
			// Each single case tests that the other three values are empty; because the all-empty
			// case was caught first, the remaining one must be set. For example, with only a
			// website set, the first four tests fail and this one matches.
			mContactsStatus = CONTACTS_SINGLE_WEBSITE;
		}else{
			mContactsStatus = CONTACTS_MULTIPLE;
		}

        // CONTACTS_MULTIPLE has no case here, so the contact row keeps its own layout and
        // visibility and only its click behaviour changes.
        switch (mContactsStatus){
            case CONTACTS_NONE:
                tivContact.setVisibility(View.GONE);
                break;
            case CONTACTS_SINGLE_EMAIL:
                tivContact.copy(tivEmail);
                break;
            case CONTACTS_SINGLE_WEIBO:
                tivContact.copy(tivSina);
                break;
            case CONTACTS_SINGLE_QQ:
                tivContact.copy(tivQQGroup);
                // Only the single-QQ case hides the arrow, and it uses INVISIBLE so the row keeps
                // its layout space.
                tivContact.setArrowVisibility(View.INVISIBLE);
                break;
            case CONTACTS_SINGLE_WEBSITE:
                tivContact.copy(tivWebsite);
                break;
        }

		//B.3 clickable
		tivContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // On tablet landscape the spoken text reports how many list rows are visible by
                // replacing "num" in the resource string; with only email and website set, it says
                // 2.
                String text = mActivity.getResources().getBoolean(R.bool.ab_tablet_land) ?
                        mActivity.getResources().getString(R.string.ab_cvaa_show_items).replace("num", String.valueOf(getListItemVisibleNum())) :
                        mActivity.getResources().getString(R.string.ab_contacts);
				mTalkbackHelper.say(text);

                // CONTACTS_NONE matches no case, so the click does nothing more than speak; the
                // row is GONE in that state anyway.
                switch (mContactsStatus){
                    case CONTACTS_SINGLE_QQ: tivQQGroup.performClick(); break;
                    case CONTACTS_SINGLE_WEIBO: tivSina.performClick(); break;
                    case CONTACTS_SINGLE_EMAIL: tivEmail.performClick(); break;
                    case CONTACTS_SINGLE_WEBSITE: tivWebsite.performClick(); break;
                    case CONTACTS_MULTIPLE: mActivity.displayList(LenovoAboutActivity.LIST_INDEX_CONTACT); break;
                }
			}
		});
	}

    /**
     * Counts the rows that setSummaryOrHide left VISIBLE, so the result ranges from 0 to 4.
     */
    public int getListItemVisibleNum() {
        return (tivQQGroup.getVisibility() == View.VISIBLE ? 1 : 0) +
                (tivSina.getVisibility() == View.VISIBLE ? 1 : 0) +
                (tivEmail.getVisibility() == View.VISIBLE ? 1 : 0) +
                (tivWebsite.getVisibility() == View.VISIBLE ? 1 : 0);
    }

    @Override
    public void onResume() {}

    @Override
    public void onPause() {}





    AboutConfig mAboutConfig;
    LenovoAboutActivity mActivity;
    TalkbackHelper mTalkbackHelper;
    ListItemView tivContact, tivEmail, tivWebsite, tivQQGroup, tivSina;

    /** Shows the summary, or hides the item when there is none.<br> */
    void setSummaryOrHide(ListItemView item, String summary) {
        // TextUtils.isEmpty treats null and "" alike, so a value missing from the config hides its
        // row.
        if (TextUtils.isEmpty(summary)) {
            item.setVisibility(View.GONE);
        } else {
            // Visibility is set explicitly so that a row hidden by an earlier call reappears if
            // onCreate runs again with a value.
            item.setVisibility(View.VISIBLE);
            item.setSummary(summary);
            item.setSummaryVisibility(View.VISIBLE);
        }
    }

}
