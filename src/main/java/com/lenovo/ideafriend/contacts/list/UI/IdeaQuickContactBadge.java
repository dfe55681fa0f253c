/*
 * Shows a contact image with a state-aware overlay and, when tapped, resolves the contact behind
 * it and offers an action menu. The assign methods store a contact URI, an email or a phone
 * number, and onClick either opens a QuickContact activity or starts an async lookup on
 * QueryHandler. A matched contact goes through popupWin, which queries the contact's data rows,
 * and bindData turns them into per-MIME-type actions in mActions. A number or address with no
 * contact goes through handleAddUri instead. Both paths end in showContactPop, which sets which
 * Icon4FuncMap entries are visible and shows them in a ContactDetailPopupView or the attached
 * ListItemMenu. onQuickContactItemClick then dispatches on the entry's name, using the shared
 * mLookupUri, mIsCreate and mActions left by that last build.
 */
package com.lenovo.ideafriend.contacts.list.UI;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Intents.Insert;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.QuickContact;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.StatusUpdates;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.contacts.Collapser;
import com.lenovo.ideafriend.contacts.ContactPhotoManager;
import com.lenovo.ideafriend.contacts.ContactsFeatureConstants;
import com.lenovo.ideafriend.contacts.LenovoContactsFeature;
import com.lenovo.ideafriend.contacts.model.AccountTypeManager;
import com.lenovo.ideafriend.contacts.model.DataKind;
import com.lenovo.ideafriend.contacts.quickcontact.Action;
import com.lenovo.ideafriend.contacts.quickcontact.ActionMultiMap;
import com.lenovo.ideafriend.contacts.quickcontact.ContactDetailPopupView;
import com.lenovo.ideafriend.contacts.quickcontact.DataAction;
import com.lenovo.ideafriend.contacts.quickcontact.PhoneNumberAction;
import com.lenovo.ideafriend.contacts.quickcontact.QuickDataAction;
import com.lenovo.ideafriend.contacts.quickcontact.ResolveCache;
import com.lenovo.ideafriend.contacts.util.DataStatus;
import com.lenovo.ideafriend.contacts.util.NotifyingAsyncQueryHandler;
import com.lenovo.ideafriend.contacts.util.PhoneCapabilityTester;
import com.lenovo.ideafriend.contacts.widget.TextPhotoImageView;
import com.lenovo.ideafriend.ideaUI.view.ContactDetailSelectDialog;
import com.lenovo.ideafriend.ideaUI.view.ContactNumberSelectDialog;
import com.lenovo.ideafriend.ideaUI.view.Icon4FuncMap;
import com.lenovo.ideafriend.ideaUI.view.ListItemMenu;
import com.lenovo.ideafriend.ideaUI.view.OnQuickContactItemClickListener;
import com.lenovo.ideafriend.mms.android.ui.DialogModeActivity;
import com.lenovo.ideafriend.mms.android.ui.MmsMainActivity;
import com.lenovo.ideafriend.utils.LenovoReaperApi;
import com.lenovo.ideafriend.utils.StaticUtility1;
import com.lenovo.ideafriend.utils.contactscache.ContactInfo;
import com.lenovo.ideafriend.utils.contactscache.ContactsInfoCache;
import com.lenovo.ideafriend.utils.siminfo.SIMInfo;
import com.lenovo.ideafriend.utils.siminfo.SIMInfoWrapper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A widget used to show an image with the standard QuickContact badge and on
 * click behaviour.
 */
public class IdeaQuickContactBadge extends TextPhotoImageView implements View.OnClickListener,
        OnQuickContactItemClickListener {

    /**
     * Used to look up contacts from email addresses.
     */
    static final String[] EMAIL_LOOKUP_PROJECTION = new String[] {
            Email.CONTACT_ID, Contacts.LOOKUP_KEY
    };
    /**
     * Column positions in EMAIL_LOOKUP_PROJECTION: 0 holds the contact id and 1 the lookup key;
     * QueryHandler reads both to build a contact lookup URI.
     */
    static final int EMAIL_ID_COLUMN_INDEX = 0;
    static final int EMAIL_LOOKUP_STRING_COLUMN_INDEX = 1;

    /**
     * Used to look up contacts from phone numbers.
     */
    static final String[] PHONE_LOOKUP_PROJECTION = new String[] {
            PhoneLookup._ID, PhoneLookup.LOOKUP_KEY,
    };

    /**
     * Read only by the TOKEN_CONTACT_LOOKUP_AND_TRIGGER branch of QueryHandler, through
     * CONTACT_ID_COLUMN_INDEX and CONTACT_LOOKUPKEY_COLUMN_INDEX.
     */
    static final String[] CONTACT_LOOKUP_PROJECTION = new String[] {
        Contacts._ID, Contacts.LOOKUP_KEY
    };

    /**
     * Each index must match the position of its column in the projection it is used with: id at 0
     * and lookup key at 1 in both PHONE_LOOKUP_PROJECTION and CONTACT_LOOKUP_PROJECTION.
     */
    static final int CONTACT_ID_COLUMN_INDEX = 0;
    static final int PHONE_ID_COLUMN_INDEX = 0;
    static final int PHONE_LOOKUP_STRING_COLUMN_INDEX = 1;
    static final int CONTACT_LOOKUPKEY_COLUMN_INDEX = 1;

    /**
     * Extra used to specify pre-defined MIME-types to exclude when using
     * {@link QuickContact} to show the {@link Contacts} card.
     */
    protected String[] mExcludeMimes = null;

    /**
     * Assign clicking operation by user.
     */
    private boolean mIsShowQuickContactActivity = true;

    /**
     * The three possible click targets. assignContactUri clears the other two, but the email and
     * phone setters leave each other in place, and onClick checks them in the order URI, email,
     * phone.
     */
    private String mContactEmail;
    private String mContactPhone;
    private Uri mContactUri;

    private final static String TAG = IdeaQuickContactBadge.class.getSimpleName();

    /**
     * Runs the email and phone lookups with tokens 0 to 4; its onQueryComplete writes mContactUri
     * and may open the popup.
     */
    private QueryHandler mQueryHandler;

    /** Sorted set of currently actions. */
    private List<String> mSortedActionMimeTypes = Lists.newArrayList();

    /**
     * Filled by addAllItem with all eleven entries in a fixed order, whether shown or not; the
     * popup and list menu read each entry's isShow flag.
     */
    List<Icon4FuncMap> item_images_id = new ArrayList<Icon4FuncMap>();

    /**
     * Loaded on the first call to setImageToDefault and reused afterwards.
     */
    private Drawable mDefaultAvatar;

    /**
     * Drawn on top of the image in onDraw; its drawable state follows the view's in
     * drawableStateChanged.
     */
    private Drawable mOverlay;

    /**
     * The name given to each entry is the key onQuickContactItemClick matches against, so changing
     * a name here needs the same change there.
     */
    Icon4FuncMap ifm_call, // call_menu_dial
    ifm_call1, // call_menu_office
    ifm_call2, // call_menu_house
    ifm_sms, // call_menu_sms
    ifm_sipCall,
    ifm_email, // popup_email
    ifm_website, // popup_website
    ifm_imchat, // ifm_imchat
    ifm_postaladdress, // popup_postalaaddress
    ifm_detail, // call_menu_contact
    ifm_create; // call_menu_add_contact

    /**
     * The popup now on screen, or null; every path that dismisses it also resets it to null so the
     * isShowing checks stay correct.
     */
    private ContactDetailPopupView contactPop = null;

    /**
     * Actions keyed by MIME type, several per type; rebuilt by bindData or handleAddUri and read
     * when an email, website, IM, SIP or postal entry is clicked.
     */
    private ActionMultiMap mActions = new ActionMultiMap();
    /**
     * Set by setDialerSearchMode and never reset, after which the badge ignores touches and
     * clicks.
     */
    private boolean mIsDialerSearchMode;

    /**
     * Replaced by a new handler on each popupWin call; its results arrive in mQueryListener.
     */
    private NotifyingAsyncQueryHandler mHandler;

    /**
     * Either a contact lookup URI from popupWin or a tel or mailto URI from handleAddUri;
     * onQuickContactItemClick reads it to know whom to act on.
     */
    Uri mLookupUri;

    /**
     * True only while the menu was built by handleAddUri for a number or address with no contact,
     * so clicks use the raw value instead of a contact id.
     */
    private boolean mIsCreate = false;

    /**
     * Passed as QuickContact.EXTRA_MODE when a contact is created; setMode can replace the
     * resource value.
     */
    private int mMode;

    /**
     * When set and the list-menu feature is on, showContactPop fills this menu instead of opening
     * a popup.
     */
    private ListItemMenu mListItemMenu;

    /**
     * Whether show SDN number.
     */
    protected boolean mShowSdnNumber = false;

    /**
     * Delegates to the attribute constructor with no attributes.
     */
    public IdeaQuickContactBadge(Context context) {
        this(context, null);
    }

    /**
     * Delegates with a default style of 0.
     */
    public IdeaQuickContactBadge(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Loads the overlay and window mode from resources, creates the lookup handler, registers the
     * view as its own click listener and builds all eleven menu entries hidden state aside.
     */
    public IdeaQuickContactBadge(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mOverlay = context.getResources().getDrawable(R.drawable.quickcontact_badge);
        mActions.clear();
        mMode = context.getResources().getInteger(R.integer.QuickContactBadge_quickContactWindowSize);
        if(mMode>3 && mMode<1){
            mMode = 2;
        }
        // Lookup queries run against the context's content resolver; results come back on the
        // thread that created the handler.
        mQueryHandler = new QueryHandler(mContext.getContentResolver());

        // Because the view is its own listener, a tap reaches onClick unless onTouchEvent refuses
        // the event in dialer search mode.
        this.setOnClickListener(this);

        ifm_call = new Icon4FuncMap("call_menu_dial", R.drawable.call_menu_dial,
                context.getResources().getString(R.string.dialerIconLabel));

        // The two per-card call labels come from a SIM-related string helper rather than plain
        // resources.
        ifm_call1 = new Icon4FuncMap("call_menu_office", R.drawable.call_menu_office,
               StaticUtility1.getCardRelatedStrReturnString(context, R.string.call_via_sim1, StaticUtility1.StringTpye.SIM));

        ifm_call2 = new Icon4FuncMap("call_menu_house", R.drawable.call_menu_house,
                StaticUtility1.getCardRelatedStrReturnString(context, R.string.call_via_sim2, StaticUtility1.StringTpye.SIM));

        ifm_sms = new Icon4FuncMap("call_menu_sms", R.drawable.call_menu_sms, context
                .getResources().getString(R.string.menu_calllog_send_sms));

        // The SIP call and IM entries reuse the contact icon, told apart only by name and label.
        ifm_sipCall = new Icon4FuncMap("ifm_sipCall", R.drawable.call_menu_contact, context
                .getResources().getString(R.string.menu_calllog_ip_dial));

        ifm_email = new Icon4FuncMap("popup_email", R.drawable.popup_email, context.getResources()
                .getString(R.string.emailLabelsGroup));

        ifm_website = new Icon4FuncMap("popup_website", R.drawable.popup_website, context
                .getResources().getString(R.string.websiteLabelsGroup));

        ifm_imchat = new Icon4FuncMap("ifm_imchat", R.drawable.call_menu_contact, context
                .getResources().getString(R.string.imLabelsGroup));

        ifm_postaladdress = new Icon4FuncMap("popup_postalaaddress", R.drawable.popup_postalaaddress,
                context.getResources().getString(R.string.lable_menu_text_postal));

        ifm_detail = new Icon4FuncMap("call_menu_contact", R.drawable.call_menu_contact, context
                .getResources().getString(R.string.quick_contact_to_detail_activity));

        ifm_create = new Icon4FuncMap("call_menu_add_contact", R.drawable.call_menu_add_contact,
                context.getResources().getString(R.string.menu_newContact));
    }

    /**
     * Takes effect at the next insertOrEditContact, where it becomes the EXTRA_MODE extra.
     */
    public void setMode(int mode){
        mMode = mode;
    }

    /**
     * Keeps the overlay's pressed and focused look in step with the view; invalidate redraws it
     * with the new state.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (mOverlay != null && mOverlay.isStateful()) {
            mOverlay.setState(getDrawableState());
            invalidate();
        }
    }

    /**
     * The popup is anchored to this view's old position, so any size change closes it rather than
     * leave it misplaced.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.e(TAG, "onSizeChanged");
        super.onSizeChanged(w, h, oldw, oldh);
        // Dismiss and null together so a later showContactPop starts without a stale popup.
        if (contactPop != null && contactPop.isShowing()) {
            contactPop.dismiss();
            contactPop = null;
        }
    }

    /**
     * A configuration change such as rotation moves the anchor, so an open popup is closed.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        Log.e(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        if (contactPop != null && contactPop.isShowing()) {
            contactPop.dismiss();
            contactPop = null;
        }
    }

    /**
     * Hiding the view or an ancestor closes the popup so it is not left floating over other
     * content.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (contactPop != null && contactPop.isShowing()) {
            contactPop.dismiss();
            contactPop = null;
        }
    }

    /**
     * Closing on window visibility changes covers the case where the whole window is hidden.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (contactPop != null && contactPop.isShowing()) {
            contactPop.dismiss();
            contactPop = null;
        }
    }

    /**
     * Draws the image first, then the overlay on top of it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The overlay is drawn only when the view is enabled, which onContactUriChanged ties to
        // having a contact assigned, and only when the overlay has a non-zero intrinsic size.
        if (isEnabled() && mOverlay != null && mOverlay.getIntrinsicWidth() != 0
                && mOverlay.getIntrinsicHeight() != 0) {
            mOverlay.setBounds(0, 0, getWidth(), getHeight());
            // With no top or left padding the overlay draws straight away; otherwise the canvas is
            // shifted by the padding and then restored to its saved count so later drawing is not
            // offset.
            if (mPaddingTop == 0 && mPaddingLeft == 0) {
                mOverlay.draw(canvas);
            } else {
                final int saveCount = canvas.getSaveCount();
                canvas.save();
                canvas.translate(mPaddingLeft, mPaddingTop);
                mOverlay.draw(canvas);
                canvas.restoreToCount(saveCount);
            }
        }
    }

    /**
     * True once any of the three click targets is set.
     */
    private boolean isAssigned() {
        return mContactUri != null || mContactEmail != null || mContactPhone != null;
    }

    /**
     * Sets the shared default picture, loading it once on the first call.
     */
    public void setImageToDefault() {
        if (mDefaultAvatar == null) {
            mDefaultAvatar = getResources()
                    .getDrawable(R.drawable.ic_contact_picture_holo_light);
        }
        setImageDrawable(mDefaultAvatar);
    }

    /**
     * Assign a contact based on a lookup URI.
     * @param contactUri A contact {@link Uri} that supports
     *            {@link ContactsContract.Contacts#CONTENT_LOOKUP_URI}
     * @see ContactsContract.Contacts#lookupContact(ContentResolver, Uri)
     */
    public void assignContactUri(Uri contactUri) {
        // Clearing email and phone makes onClick take the URI branch; the view becomes enabled at
        // once because no query is needed.
        mContactUri = contactUri;
        mContactEmail = null;
        mContactPhone = null;
        onContactUriChanged();
    }

    /**
     * Assign a contact from email.
     * @param emailAddress Email address of the contact.
     * @param lazyLookup If this is <code>true</code>, the lookup query will not be performed
     * until this view is clicked.
     */
    public void assignContactFromEmail(String emailAddress, boolean lazyLookup) {
        // When not lazy, the lookup result arrives in QueryHandler under TOKEN_EMAIL_LOOKUP, which
        // sets mContactUri, or clears it if no contact matches.
        mContactEmail = emailAddress;
        if (!lazyLookup) {
            // Uri.encode keeps characters such as '@' or '+' from being read as URI syntax when
            // the address becomes a path segment.
            mQueryHandler.startQuery(TOKEN_EMAIL_LOOKUP, null,
                    Uri.withAppendedPath(Email.CONTENT_LOOKUP_URI, Uri.encode(mContactEmail)),
                    EMAIL_LOOKUP_PROJECTION, null, null, null);
        } else {
            // In lazy mode the old contact URI is dropped so onClick reaches the email branch and
            // looks the address up on tap.
            mContactUri = null;
            onContactUriChanged();
        }
    }

    /**
     * Assign a contact from phone number.
     * @param phoneNumber Phone number of the contact
     * @param lazyLookup If this is <code>true</code>, the lookup query will not be performed
     * until this view is clicked.
     */
    public void assignContactFromPhone(String phoneNumber, boolean lazyLookup) {
        // Same flow as the email version, with the number appended to the phone filter URI as it
        // is and the result arriving under TOKEN_PHONE_LOOKUP.
        mContactPhone = phoneNumber;
        if (!lazyLookup) {
            mQueryHandler.startQuery(TOKEN_PHONE_LOOKUP, null,
                    Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, mContactPhone),
                    PHONE_LOOKUP_PROJECTION, null, null, null);
        } else {
            mContactUri = null;
            onContactUriChanged();
        }
    }

    /**
     * Enabled state tracks assignment, which also decides whether the overlay is drawn.
     */
    private void onContactUriChanged() {
        setEnabled(isAssigned());
    }

    /**
     * Returning false in dialer search mode leaves the touch unconsumed, so no click is generated
     * and the parent can handle the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event){
        if(mIsDialerSearchMode){
            return false;
        }else{
            return super.onTouchEvent(event);
        }
    }

    /**
     * Picks the first assigned target, URI before email before phone, and does nothing at all in
     * dialer search mode.
     */
    @Override
    public void onClick(View v) {
        if(!mIsDialerSearchMode){
            if (mContactUri != null) {
                // mIsShowQuickContactActivity false means this view's own popup; true means the
                // system QuickContact card, shown only when the URI's last segment parses to an id
                // of 0 or more, since ContentUris.parseId gives -1 when the URI has no last
                // segment.
                if (!mIsShowQuickContactActivity) {
                    showQuickContact(getContext(), IdeaQuickContactBadge.this, mContactUri, mExcludeMimes);
                } else {
                    if(ContentUris.parseId(mContactUri) >= 0) {
                        QuickContact.showQuickContact(getContext(), IdeaQuickContactBadge.this, mContactUri,
                                QuickContact.MODE_LARGE, mExcludeMimes);
                    }
                }
            } else if (mContactEmail != null) {
                // In activity mode an email target does nothing on click; only the popup mode
                // looks the address up.
                if (!mIsShowQuickContactActivity) {
                    // The email is passed as the cookie so onQueryComplete can build a mailto URI
                    // when no contact matches.
                    mQueryHandler.startQuery(TOKEN_EMAIL_LOOKUP_AND_TRIGGER, mContactEmail,
                            Uri.withAppendedPath(Email.CONTENT_LOOKUP_URI, Uri.encode(mContactEmail)),
                            EMAIL_LOOKUP_PROJECTION, null, null, null);
                }
            } else if (mContactPhone != null) {
                if (!mIsShowQuickContactActivity) {
                    // The raw number rides along as the cookie, letting onQueryComplete fall back
                    // to a tel URI when the lookup finds nothing.
                    mQueryHandler.startQuery(TOKEN_PHONE_LOOKUP_AND_TRIGGER, mContactPhone,
                            Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, mContactPhone),
                            PHONE_LOOKUP_PROJECTION, null, null, null);
                } else {
                    //show QuickContact activity for the phone number
                    showQuickContactByMunber(mContactPhone);
                }
            }
        }
    }

    /**
     * Show QuickContact Activity for a phone number.
     * @param phone Phone number of the contact.
     */
    private void showQuickContactByMunber(String phone) {
        // Builds the screen rectangle of this view in compatibility-scaled pixels, rounding each
        // edge with +0.5; with x 100, width 48 and scale 1.5, left becomes 150 and right (100 +
        // 48) * 1.5 + 0.5 truncated, which is 222.
        int[] pos = new int[2];
        final float appScale = getContext().getResources().getCompatibilityInfo().applicationScale;
        getLocationOnScreen(pos);
        final Rect rect = new Rect();
        rect.left = (int) (pos[0] * appScale + 0.5f);
        rect.top = (int) (pos[1] * appScale + 0.5f);
        rect.right = (int) ((pos[0] + getWidth()) * appScale + 0.5f);
        rect.bottom = (int) ((pos[1] + getHeight()) * appScale + 0.5f);
        // Launches the QuickContact activity by action string in a new task, clearing activities
        // above it.
        Intent intent = new Intent("com.android.contacts.action.QUICK_CONTACT");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // The cached entry decides the extras: a positive id means a saved contact and sends the
        // number as tel data; no id with a system id set sends the two yellow-page ids instead;
        // every other case, including no cache entry, sends the number as tel.
        final ContactInfo info = ContactsInfoCache.getContactInfoViaNumberOrEmail(phone);
        if (info != null) {
            if (info.mId > 0) {
                intent.putExtra("data_type", "tel");
                intent.putExtra("data", phone);
            } else {
                String yellowPageSourceId = info.mYPSourceId;
                String yellowPageSystemId = info.mYPSystemId;
                if (yellowPageSystemId != null) {
                    intent.putExtra("data_type", "yellowpage");
                    intent.putExtra("EXTRA_YELLOW_PAGE_SOURCE_ID", yellowPageSourceId);
                    intent.putExtra("EXTRA_YELLOW_PAGE_SYSTEM_ID", yellowPageSystemId);
                } else {
                    intent.putExtra("data_type", "tel");
                    intent.putExtra("data", phone);
                }
            }
        } else {
            intent.putExtra("data_type", "tel");
            intent.putExtra("data", phone);
        }
        // The phone item MIME type is set together with the source bounds so the activity can
        // place itself near the badge.
        intent.setType(Phone.CONTENT_ITEM_TYPE);
        intent.setSourceBounds(rect);
        getContext().startActivity(intent);
    }

    /**
     * Replaced again by whatever popupWin receives on the next showQuickContact call.
     */
    public void setExcludeMimes(String[] excludeMimes) {
        mExcludeMimes = excludeMimes;
    }

    /**
     * Opens this view's popup for a lookup URI, using the current exclude list.
     */
    private void trigger(Uri lookupUri) {
        showQuickContact(getContext(), IdeaQuickContactBadge.this, lookupUri, mExcludeMimes);
    }

    /**
     * createUri is a tel or mailto URI, and its scheme-specific part is the number or address; for
     * tel, a non-empty value that PhoneNumberUtils does not accept as a global number shows a
     * toast and stops before any intent is sent.
     */
    private void insertOrEditContact(Context context, Uri createUri, String data, String type) {

        String ssp = createUri.getSchemeSpecificPart();
        Bundle mCreateExtras = new Bundle();
        mCreateExtras.putInt(QuickContact.EXTRA_MODE, mMode);
        mCreateExtras.putStringArray(QuickContact.EXTRA_EXCLUDE_MIMES, mExcludeMimes);
        final boolean isTelScheme = "tel".equals(type);
        if (isTelScheme) {
            if (ssp != null && PhoneNumberUtils.isGlobalPhoneNumber(ssp) == false) {
                Toast.makeText(getContext(), R.string.sim_invalid_number, Toast.LENGTH_SHORT).show();
                return;
            }
            // The number goes both into the insert extra and a separate query extra so the
            // receiving screen can prefill or search.
            mCreateExtras.putString(Insert.PHONE, ssp);
            mCreateExtras.putString("query", ssp);
        }else if("mailto".equals(type)) {
            mCreateExtras.putString(Insert.EMAIL, ssp);
            mCreateExtras.putString("query", ssp);
        }
        // The data argument is added for every type; onQuickContactItemClick passes the same
        // scheme-specific part here.
        mCreateExtras.putString("data", data);

        // ACTION_INSERT_OR_EDIT with the raw contact item type lets the user add the value to a
        // new or existing contact.
        Intent createIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        createIntent.putExtras(mCreateExtras);
        createIntent.setType(RawContacts.CONTENT_ITEM_TYPE);
        getContext().startActivity(createIntent);
    }

    /**
     * Convenience method for showing the QuickContact popup anchored to a view.
     * @see ContactsContract.QuickContact#showQuickContact(Context, android.view.View, Uri,
     * int, String[])
     */
    public void showQuickContact(Context context, View target, Uri lookupUri,
            String[] excludeMimes) {
        // Find location and bounds of target view
        final float appScale = context.getResources().getCompatibilityInfo().applicationScale;
        // Same rounding as showQuickContactByMunber, but measured on the given target view instead
        // of this view.
        final int[] pos = new int[2];

        target.getLocationOnScreen(pos);

        final Rect rect = new Rect();
        rect.left = (int) (pos[0] * appScale + 0.5f);
        rect.top = (int) (pos[1] * appScale + 0.5f);
        rect.right = (int) ((pos[0] + target.getWidth()) * appScale + 0.5f);
        rect.bottom = (int) ((pos[1] + target.getHeight()) * appScale + 0.5f);

        // Show the QuickContact Card
        showQuickContact(context, rect, lookupUri, excludeMimes);

    }

    /**
     * Convenience method for showing the QuickContact popup for a screen area.
     * @see ContactsContract.QuickContact#showQuickContact(Context, Rect, Uri, int, String[])
     */
    public void showQuickContact(Context context, Rect target, Uri lookupUri,
            String[] excludeMimes) {
        // Clears the entry list before starting the async data query; showContactPop refills it
        // once the data arrives.
        item_images_id.clear();
        popupWin(getContext(), target, lookupUri, excludeMimes);
    }

    /**
     * Hands every action collected for one MIME type to a selection dialog, which lets the user
     * pick among them.
     */
    private void sendAction(List<Action> action) {
        ContactDetailSelectDialog.actionShow(getContext(), action);
    }

    /**
     * Called first in every showContactPop so no entry stays visible from a previous contact.
     */
    private void hideAllItem() {
        ifm_call.setShow(false);
        ifm_call1.setShow(false);
        ifm_call2.setShow(false);
        ifm_sms.setShow(false);
        ifm_sipCall.setShow(false);
        ifm_email.setShow(false);
        ifm_website.setShow(false);
        ifm_imchat.setShow(false);
        ifm_postaladdress.setShow(false);
        ifm_detail.setShow(false);
        ifm_create.setShow(false);
    }

    /**
     * Adds all eleven entries whatever their flags; getShowListNum counts only the visible ones,
     * and this order is the order passed to the popup or list menu.
     */
    private void addAllItem() {
        item_images_id.clear();
        item_images_id.add(ifm_call);
        item_images_id.add(ifm_call1);
        item_images_id.add(ifm_call2);
        item_images_id.add(ifm_sms);
        item_images_id.add(ifm_sipCall);
        item_images_id.add(ifm_email);
        item_images_id.add(ifm_website);
        item_images_id.add(ifm_imchat);
        item_images_id.add(ifm_postaladdress);
        item_images_id.add(ifm_detail);
        item_images_id.add(ifm_create);
        Log.i(TAG, "item_images_id.size = "+item_images_id.size());
    }

    /**
     * With dual-card support, two or more inserted SIMs show the two per-card call entries and one
     * SIM shows the single call entry; with no SIM inserted, flags stay as hideAllItem left them.
     */
    private void showCallItem() {
        if (ContactsFeatureConstants.FeatureOption.LENOVO_DUAL_CARD_SUPPORT) {
            List<SIMInfo> si = SIMInfoWrapper.getDefault().getInsertedSimInfoList();
            if (si.size() > 1) {
                ifm_call1.setShow(true);
                ifm_call2.setShow(true);
                ifm_call.setShow(false);
            } else if (si.size() == 1) {
                ifm_call1.setShow(false);
                ifm_call2.setShow(false);
                ifm_call.setShow(true);
            }
        } else {
            // Without dual-card support, any SIM state reported above SIM_STATE_UNKNOWN shows the
            // single call entry.
            if (TelephonyManager.getDefault().getSimState() > TelephonyManager.SIM_STATE_UNKNOWN) {
                ifm_call1.setShow(false);
                ifm_call2.setShow(false);
                ifm_call.setShow(true);
            }
        }
        Log.i(TAG, "TelephonyManager.getDefault().getSimState()="
                + TelephonyManager.getDefault().getSimState());
    }

    /**
     * SMS is never offered inside the messaging screens, since the user is already there.
     */
    private void showSmsItem() {
        if ((getContext() instanceof MmsMainActivity) || (getContext() instanceof DialogModeActivity)) {
            return;
        }

        if (ContactsFeatureConstants.FeatureOption.LENOVO_DUAL_CARD_SUPPORT) {
            // Unlike showCallItem, this checks the list of all known SIM records rather than only
            // inserted ones.
            List<SIMInfo> si = SIMInfoWrapper.getDefault().getAllSimInfoList();
            if (si.size() >= 1) {
                ifm_sms.setShow(true);
            }
        } else {
            if (TelephonyManager.getDefault().getSimState() > TelephonyManager.SIM_STATE_UNKNOWN) {
                ifm_sms.setShow(true);
            }
        }
        Log.i(TAG, "TelephonyManager.getDefault().getSimState()="
                + TelephonyManager.getDefault().getSimState());
    }

    /**
     * The show and hide helpers below each flip one entry's flag and leave the list itself
     * unchanged.
     */
    private void showSipCallItem() {
        ifm_sipCall.setShow(true);
    }

    private void hideSipCallItem() {
        ifm_sipCall.setShow(false);
    }

    private void showEmailItem() {
        ifm_email.setShow(true);
    }

    private void hideEmailItem() {
        ifm_email.setShow(false);
    }

    private void showWebSiteItem() {
        ifm_website.setShow(true);
    }

    private void hideWebSiteItem() {
        ifm_website.setShow(false);
    }

    private void showImItem() {
        ifm_imchat.setShow(true);
    }

    private void hideImItem() {
        ifm_imchat.setShow(false);
    }

    private void showPostalAddressItem() {
        ifm_postaladdress.setShow(true);
    }

    private void hidePostalAddressItem() {
        ifm_postaladdress.setShow(false);
    }

    private void showDetailItem() {
        ifm_detail.setShow(true);
    }

    private void hideDetailItem() {
        ifm_detail.setShow(false);
    }

    private void showCreateItem() {
        ifm_create.setShow(true);
    }

    private void hideCreateItem() {
        ifm_create.setShow(false);
    }

    /**
     * Validates the target, converts a legacy raw contact link into a contact lookup URI, then
     * starts the async data-row query whose result reaches bindData through mQueryListener.
     */
    private void popupWin(Context context, Rect target, Uri lookupUri, String[] excludeMimes) {
        mHandler = new NotifyingAsyncQueryHandler(context, mQueryListener);
        // The target rectangle is not used further here, but a null one stops the call with an
        // exception.
        Preconditions.checkNotNull(target, "missing targetScreen");
        mExcludeMimes = excludeMimes;

        // Handle the special case where we were sent a QuickContact link for a
        // RawContact instead of a Contact. In this case, we want to pivot
        // directly into showing that raw contact one card.
        if (LEGACY_AUTHORITY.equals(lookupUri.getAuthority())) {
            // A URI under the legacy authority names a raw contact, so its last segment is taken
            // as the raw contact id and mapped to its owning contact's lookup URI.
            final long rawContactId = ContentUris.parseId(lookupUri);
            lookupUri = RawContacts.getContactLookupUri(context.getContentResolver(),
                    ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId));
        }

        // Cache the lookup Uri for later use
        mLookupUri = Preconditions.checkNotNull(lookupUri, "missing lookupUri");

        // Convert given Uri to specific data lookup
        final Uri dataUri = Uri.withAppendedPath(lookupUri, Contacts.Data.CONTENT_DIRECTORY);

        // Cancel any previous loading contact details
        mHandler.cancelOperation(TOKEN_DATA);

        // All rows except photos, plus the contact's primary photo
        String selection = Data.MIMETYPE + "!=? OR (" + Data.MIMETYPE + "=? AND " +
                          Phone._ID + "=" + Data.PHOTO_ID + ")";

        // Logs both URIs so a failed lookup can be traced.
        Log.e(TAG, "lookupUri:" + lookupUri + "-dataUri:" + dataUri);
        // Query the Ideafriend provider instead of the system contacts provider
        final String uri_string = dataUri.toString();
        Uri contacts_ideafriend = dataUri;
        if (uri_string.contains("com.android.contacts")) {
            contacts_ideafriend = Uri.parse(uri_string.replaceFirst("com.android.contacts",
                    "com.lenovo.ideafriend.ideafriendprovider"));
        }
        // Both selection arguments are the photo MIME type: the first clause keeps every non-photo
        // row and the second keeps only the photo row whose id equals the contact's PHOTO_ID.
        mHandler.startQuery(TOKEN_DATA, lookupUri, contacts_ideafriend, DataQuery.PROJECTION,
                selection, new String[] {
                        Photo.CONTENT_ITEM_TYPE, Photo.CONTENT_ITEM_TYPE
                }, null);
    }

    /**
     * A null exclude list excludes nothing; TextUtils.equals also treats a null entry and a null
     * MIME type as equal.
     */
    private boolean isMimeExcluded(String mimeType) {
        boolean bExcluded = false;
        if (mExcludeMimes != null) {
            for (String excludedMime : mExcludeMimes) {
                if (TextUtils.equals(excludedMime, mimeType)) {
                    bExcluded = true;
                    break;
                }
            }
        }
        return bExcluded;
    }

    /**
     * Keeps an action only when ResolveCache reports something that can handle it, filing it under
     * its MIME type so several actions can share one type.
     */
    private boolean considerAdd(Action action, ResolveCache resolveCache) {
        boolean result = false;

        if (resolveCache.hasResolve(action)) {
            mActions.put(action.getMimeType(), action);
            result = true;
        }

        return result;
    }

    /**
     * Builds the actions from the loaded data rows and shows them.
     */
    private void bindData(Cursor cursor) {
        // A null or empty result returns without building actions, so no popup is shown and
        // mActions keeps its previous contents.
        if((cursor == null) || (cursor.getCount() == 0)){
            return;
        }
        Log.i(TAG, "bindData,cursor:" + cursor.getCount());

        // Build up method entries
        ResolveCache resolveCache = ResolveCache.getInstance(getContext());
        Context context = getContext();
        DataStatus mEmptyStatus = new DataStatus();
        final AccountTypeManager accountTypes = AccountTypeManager.getInstance(context
                .getApplicationContext());
        // Cleared before the row loop so actions from an earlier contact do not mix into this one.
        mActions.clear();

        while (cursor.moveToNext()) {
            // Each row is offered to the status holder before any filtering, so excluded rows
            // still count toward it.
            mEmptyStatus.possibleUpdate(cursor);
            final String mimeType = cursor.getString(DataQuery.MIMETYPE);
            Log.i(TAG, "mimeType -- " + mimeType);
            // Skip this data item if MIME-type excluded
            if (isMimeExcluded(mimeType)) {
                continue;
            }

            //for oversea,skip email that email address is null
            if(IdeafriendAdapter.getOperator() == IdeafriendAdapter.Operaters.OVERSEA
                    && Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                if (TextUtils.isEmpty(cursor.getString(DataQuery.DATA1))) {
                    continue;
                }
            }

            // Build an action for this data entry, find a mapping to a UI
            // element, build its summary from the cursor, and collect it
            // along with all others of this MIME-type.
            final long dataId = cursor.getLong(DataQuery._ID);
            final String accountType = cursor.getString(DataQuery.ACCOUNT_TYPE);
            final String dataSet = cursor.getString(DataQuery.DATA_SET);
            final boolean superPrimary = cursor.getInt(DataQuery.IS_SUPER_PRIMARY) != 0;
            final boolean primary = cursor.getInt(DataQuery.IS_PRIMARY) != 0;

            {
                // Build an action for the standard data item
                final DataKind kind = accountTypes
                        .getKindOrFallback(accountType, dataSet, mimeType);
                if (kind != null) {
                    Log.i(TAG, "kind -- " + kind.toString());
                    Action action = new QuickDataAction(context, mimeType, kind, dataId, cursor);

                    boolean wasAdded = considerAdd(action, resolveCache);
                    Log.i(TAG, "wasAdded=" + wasAdded);
                }
            }

            // A non-null presence column on an email row adds a second action of IM type built
            // from the same row, which is what makes the IM entry appear.
            final boolean hasPresence = !cursor.isNull(DataQuery.PRESENCE);
            Log.i(TAG, "hasPresence=" + hasPresence);
            // An email row with presence also gets an IM action
            if (hasPresence && Email.CONTENT_ITEM_TYPE.equals(mimeType)) {

                // Build an IM action for this data entry.
                final DataKind kind = accountTypes.getKindOrFallback(accountType, dataSet,
                        Im.CONTENT_ITEM_TYPE);
                if (kind != null) {
                    final DataAction action = new DataAction(context, Im.CONTENT_ITEM_TYPE, kind,
                             dataId, cursor);
                    boolean wasAdded = considerAdd(action, resolveCache);
                    Log.i(TAG, "im wasAdded=" +
                     wasAdded);
                }
            }
        }

        // Collapse the actions separately for each section.
        for (ArrayList<Action> actionChildren : mActions.values()) {
            Collapser.collapseList(actionChildren);

        }
        // pop action mimetype
        final Set<String> containedTypes = new HashSet<String>(mActions.keySet());
        mSortedActionMimeTypes.clear();
        for (String mimeType : LEADING_MIMETYPES) {
            if (containedTypes.contains(mimeType)) {
                mSortedActionMimeTypes.add(mimeType);
                containedTypes.remove(mimeType);
            }
        }

        // Iterating over an array copy lets the loop remove from the set without a concurrent
        // modification error; these middle types come out in HashSet order, which is not fixed.
        for (String mimeType : containedTypes.toArray(new String[containedTypes.size()])) {
            if (!TRAILING_MIMETYPES.contains(mimeType)) {
                mSortedActionMimeTypes.add(mimeType);
                containedTypes.remove(mimeType);
            }
        }

        // Trailing types follow the order of TRAILING_MIMETYPES, postal before website.
        for (String mimeType : TRAILING_MIMETYPES) {
            if (containedTypes.contains(mimeType)) {
                containedTypes.remove(mimeType);
                mSortedActionMimeTypes.add(mimeType);
            }
        }
        // Visibility is set from these types, not from the number of actions per type.
        showContactPop(context, mSortedActionMimeTypes);
    }

    /**
     * Authority of the older contacts URI form, which popupWin treats as naming a raw contact.
     */
    private static final String LEGACY_AUTHORITY = "contacts"; 

    /**
     * These MIME-types are always at the top of the contact card.
     */
    private static final List<String> LEADING_MIMETYPES = Lists.newArrayList(
            Phone.CONTENT_ITEM_TYPE, SipAddress.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE);
    /**
     * These MIME-types are always at the bottom of the contact card.
     */
    private static final List<String> TRAILING_MIMETYPES = Lists.newArrayList(
            StructuredPostal.CONTENT_ITEM_TYPE, Website.CONTENT_ITEM_TYPE);

    /** Handles data result */
    private final NotifyingAsyncQueryHandler.AsyncQueryListener mQueryListener =
            new NotifyingAsyncQueryHandler.AsyncQueryListener() {
                // The cursor is closed in finally even if bindData throws; synchronized serialises
                // callbacks on this listener object.
                @Override
                public synchronized void onQueryComplete(int token, Object cookie, Cursor cursor) {
                    try {
                        bindData(cursor);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            };

    /**
     * Action for creating a new contact.
     */
    private void handleAddUri(Context context, Uri addUri) {
        // Builds the menu for a number or address with no contact: a tel URI yields one pseudo
        // phone action, any other scheme yields none, and the create entry is shown in both cases.
        ResolveCache resolveCache = ResolveCache.getInstance(context);
        String scheme = addUri.getScheme();
        // The encoded scheme-specific part is used, so characters escaped in the URI stay escaped
        // in the action.
        String num =addUri.getEncodedSchemeSpecificPart();
        // Storing the tel or mailto URI here is what lets the menu clicks act on the raw value
        // instead of a contact id.
        mLookupUri = addUri;
        // Build pseudo action and consider it
        mActions.clear();
        Log.i(TAG, "handleAddUri scheme:"+scheme+"-num:"+num);
        if(scheme.equals("tel"))
        {
            Action pseudo = new PhoneNumberAction(context, num);
            considerAdd(pseudo, resolveCache);
        }

        // pop action mimetype
        final Set<String> containedTypes = new HashSet<String>(mActions.keySet());
        mSortedActionMimeTypes.clear();
        for (String mimeType : LEADING_MIMETYPES) {
            if (containedTypes.contains(mimeType)) {
                mSortedActionMimeTypes.add(mimeType);
                containedTypes.remove(mimeType);
            }
        }

        for (String mimeType : containedTypes.toArray(new String[containedTypes.size()])) {
            if (!TRAILING_MIMETYPES.contains(mimeType)) {
                mSortedActionMimeTypes.add(mimeType);
                containedTypes.remove(mimeType);
            }
        }

        for (String mimeType : TRAILING_MIMETYPES) {
            if (containedTypes.contains(mimeType)) {
                containedTypes.remove(mimeType);
                mSortedActionMimeTypes.add(mimeType);
            }
        }
        // The true flag shows the create entry instead of the detail entry and sets mIsCreate for
        // the click handler.
        showContactPop(context, mSortedActionMimeTypes, true);
    }

    /**
     * Each constant below is a position in PROJECTION and must move with it if a column is added
     * or reordered; the last column is a provider-specific SIM id.
     */
    private static interface DataQuery {

        final String[] PROJECTION = new String[] {
                Data._ID, // 0
                RawContacts.ACCOUNT_TYPE, // 1
                Data.DATA_SET, // 2
                Data.STARRED, // 3
                Contacts.DISPLAY_NAME, // 4
                StatusUpdates.STATUS, // 5 #StatusColumns.STATUS,
                StatusUpdates.STATUS_RES_PACKAGE, // 6 #StatusColumns.STATUS_RES_PACKAGE,
                StatusUpdates.STATUS_ICON, // 7 #StatusColumns.STATUS_ICON,
                StatusUpdates.STATUS_LABEL, // 8 #StatusColumns.STATUS_LABEL,
                StatusUpdates.STATUS_TIMESTAMP, // 9 #StatusColumns.STATUS_TIMESTAMP,
                StatusUpdates.PRESENCE, // 10 #StatusColumns.PRESENCE,
                StatusUpdates.CHAT_CAPABILITY, // 11 #StatusColumns.CHAT_CAPABILITY,
                Data.RES_PACKAGE,// 12
                Data.MIMETYPE, // 13
                Data.IS_PRIMARY, // 14
                Data.IS_SUPER_PRIMARY, // 15
                Data.RAW_CONTACT_ID, // 16

                Contacts.Data.DATA1, // 17
                Contacts.Data.DATA2, // 18
                Contacts.Data.DATA3, // 19
                Contacts.Data.DATA4, // 20
                Contacts.Data.DATA5, // 21
                Contacts.Data.DATA6, // 22
                Contacts.Data.DATA7, // 23
                Contacts.Data.DATA8, // 24
                Contacts.Data.DATA9, // 25
                Contacts.Data.DATA10, // 26
                Contacts.Data.DATA11, // 27
                Contacts.Data.DATA12, // 28
                Contacts.Data.DATA13, // 29
                Contacts.Data.DATA14, // 30
                Contacts.Data.DATA15, // 31
                "sim_id"   //32
        };

        /**
         * Only columns up to DATA1 have names here; other positions are read by other classes
         * through the same cursor.
         */
        final int _ID = 0;
        final int ACCOUNT_TYPE = 1;
        final int DATA_SET = 2;
        final int STARRED = 3;
        final int DISPLAY_NAME = 4;
        final int STATUS = 5;
        final int STATUS_RES_PACKAGE = 6;
        final int STATUS_ICON = 7;
        final int STATUS_LABEL = 8;
        final int STATUS_TIMESTAMP = 9;
        final int PRESENCE = 10;
        final int CHAT_CAPABILITY = 11;
        final int RES_PACKAGE = 12;
        final int MIMETYPE = 13;
        final int IS_PRIMARY = 14;
        final int IS_SUPER_PRIMARY = 15;
        final int RAW_CONTACT_ID = 16;
        final int DATA1 = 17;
    }

    /** Token of the contact data query. */
    private static final int TOKEN_DATA = 1;

    /**
     * These tokens go to mQueryHandler, while TOKEN_DATA goes to mHandler, so the shared value 1
     * cannot be confused between the two handlers.
     */
    private static final int TOKEN_EMAIL_LOOKUP = 0;
    private static final int TOKEN_PHONE_LOOKUP = 1;
    private static final int TOKEN_EMAIL_LOOKUP_AND_TRIGGER = 2;
    private static final int TOKEN_PHONE_LOOKUP_AND_TRIGGER = 3;
    private static final int TOKEN_CONTACT_LOOKUP_AND_TRIGGER = 4;

    /**
     * Builds the menu for a known contact, with the detail entry and without the create entry.
     */
    private void showContactPop(Context context, List<String> mSortedActionMimeTypes) {
        showContactPop(context, mSortedActionMimeTypes, false);
    }

    /**
     * Resets every entry, turns entries on per MIME type, adds the detail or create entry, then
     * shows the result in the list menu or in a popup anchored to this view.
     */
    private void showContactPop(Context context, List<String> mSortedActionMimeTypes,
            boolean isCreate) {
        hideAllItem();

        for (String mimeType : mSortedActionMimeTypes) {
            if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                // In SDN mode a phone type turns on only the call entry, and later no detail entry
                // is added either.
                if (mShowSdnNumber) {
                    showCallItem();
                } else {
                    showCallItem();
                    showSmsItem();
                    // Checks whether the device can place calls and whether an SMS handler is
                    // registered.
                    boolean hasPhone = PhoneCapabilityTester.isPhone(context);
                    boolean hasSMS = PhoneCapabilityTester.isSmsIntentRegistered(context);
                    if (hasPhone && hasSMS) {
                        showCallItem();
                        showSmsItem();
                    } else if (hasPhone) {
                        showCallItem();
                    } else if (hasSMS) {
                        showSmsItem();
                    }
                }
            } else if (SipAddress.CONTENT_ITEM_TYPE.equals(mimeType)) {
                showSipCallItem();
            } else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                showEmailItem();
            } else if (Website.CONTENT_ITEM_TYPE.equals(mimeType)) {
                showWebSiteItem();
            } else if (Im.CONTENT_ITEM_TYPE.equals(mimeType)) {
                showImItem();
            } else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
                showPostalAddressItem();
            }
        }

        // Create mode shows the add-contact entry; otherwise the detail entry is shown unless SDN
        // mode is on.
        if (isCreate) {
            showCreateItem();
        } else if (!mShowSdnNumber) {
            showDetailItem();
        }
        // The list is rebuilt only after all flags are set, and mIsCreate is stored for the click
        // that follows.
        addAllItem();
        mIsCreate = isCreate;

        // With the list-menu feature and a menu attached, entries go to that menu when at least
        // one is visible; nothing is shown otherwise.
        if (LenovoContactsFeature.SUPPORT_QUICKCONTACT_SHOW_LISTMENU && mListItemMenu != null) {
            if (getShowListNum(item_images_id) >= 1) {
                mListItemMenu.setOnQuickContactItemClickListener(this);
                mListItemMenu.setItem(item_images_id);
            }
        } else {
            // With no visible entry, any open popup is closed and the list emptied, so tapping a
            // contact with no usable data shows nothing.
            if (getShowListNum(item_images_id) < 1) {
                item_images_id.clear();
                if (contactPop != null && contactPop.isShowing()) {
                    contactPop.dismiss();
                }
                contactPop = null;
            } else {
                int local[] = new int[2];
                int location[] = new int[2];
                // The cast requires the context to be an Activity; the content view's screen
                // position gives the top of the usable area.
                Activity activity = (Activity)context;
                this.getLocationOnScreen(local);
                activity.getWindow().findViewById(android.R.id.content).getLocationOnScreen(location);
                int backgd;
                // If the badge's screen top is less than one badge height below the content top,
                // the popup opens below it with the pop background; with content top 75, height 60
                // and badge top 100, 100 < 135 picks below.
                if (local[1] < this.getBottom() - this.getTop() + location[1]) {
                    backgd = R.drawable.pop;
                } else {
                    backgd = R.drawable.pop_down;
                }

                // An open popup is closed before the new one replaces it.
                if (contactPop != null && contactPop.isShowing()) {
                    contactPop.dismiss();
                    contactPop = null;
                }
                contactPop = new ContactDetailPopupView(context, item_images_id,
                        0, backgd, 0, 0, 0);
                // Item taps come back to onQuickContactItemClick on this view.
                contactPop.setItemClickCallBack(this);
                if (local[1] < this.getBottom() - this.getTop() + location[1]) {
                    contactPop.showAsDropDown(this, 0, 0);
                } else {
                    // Otherwise the popup is shifted up by twice the badge height, for example a y
                    // offset of -120 for a height of 60.
                    contactPop.showAsDropDown(this, 0,
                            0 - this.getHeight() - (this.getBottom() - this.getTop()));
                }
            }
        }
    }

    /**
     * Counts entries whose isShow flag is set; an empty list gives 0.
     */
    private int getShowListNum(List<Icon4FuncMap> items) {
        int count = 0;
        for (Icon4FuncMap ifm : items) {
            if (ifm.isShow()) {
                count++;
            }
        }
        return count;
    }

    /**
     * inJustDecodeBounds makes BitmapFactory read only the image size, so no bitmap is allocated
     * and the width is returned in pixels after density scaling.
     */
    private int getResWidth(int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getContext().getResources(), resId, options);
        Log.i(TAG, "2 options.outWidth=" + options.outWidth + "-options.outHeight="
                + options.outHeight);
        return options.outWidth;
    }

    /**
     * Passing null sends later menus back to the popup path.
     */
    public void setListViewMenu(ListItemMenu listItemMenu) {
        mListItemMenu = listItemMenu;
    }

    @Override
    public void onQuickContactItemClick(Icon4FuncMap ifm) {
        List<Action> action = null;
        String actionType = null;

        String ssp = null;
        // Outside create mode this is the contact id at the end of the lookup URI; in create mode
        // it is not used, because clicks act on the scheme-specific part of the tel or mailto URI.
        long contactId = ContentUris.parseId(mLookupUri);
        if (mIsCreate) {
            ssp = mLookupUri.getSchemeSpecificPart();
            Log.i(TAG, "ssp:" + ssp);
        }

        // The call and SMS entries open a number selection dialog: the third argument is 1 for
        // call entries and 0 for SMS entries, and the fourth is 1 only for the second-card
        // entries.
        if ("call_menu_dial".equals(ifm.name)) {
            //default SIM card
            LenovoReaperApi.trackEvent("ideaQuickContactBadge", "quickCall", null, 0);
            if (mIsCreate) {
                // In create mode only a tel URI has a number to act on; for a mailto URI the call
                // and SMS entries do nothing.
                if ("tel".equals(mLookupUri.getScheme())) {
                    ContactNumberSelectDialog.onSelectNumber(getContext(), ssp, 1, 0);
                }
            }else {
                ContactNumberSelectDialog.actionShow(getContext(), contactId, 1, 0);
            }

            // Call and SMS entries handle themselves, so action stays null and sendAction is not
            // called for them.
            actionType = Phone.CONTENT_ITEM_TYPE;
            action = null;
        } else if ("call_menu_office".equals(ifm.name)) {
            //Sim card 1
            LenovoReaperApi.trackEvent("ideaQuickContactBadge", "quickCall1", null, 0);
            if (mIsCreate) {
                if ("tel".equals(mLookupUri.getScheme())) {
                    ContactNumberSelectDialog.onSelectNumber(getContext(), ssp, 1, 0);
                }
            }else {
                ContactNumberSelectDialog.actionShow(getContext(), contactId, 1, 0);
            }

            actionType = Phone.CONTENT_ITEM_TYPE;
            action = null;
        } else if ("call_menu_house".equals(ifm.name)) {
            //Sim card2
            LenovoReaperApi.trackEvent("ideaQuickContactBadge", "quickCal2", null, 0);
            if (mIsCreate) {
                if ("tel".equals(mLookupUri.getScheme())) {
                    ContactNumberSelectDialog.onSelectNumber(getContext(), ssp, 1, 1);
                }
            }else {
                ContactNumberSelectDialog.actionShow(getContext(), contactId, 1, 1);
            }

            actionType = Phone.CONTENT_ITEM_TYPE;
            action = null;
        } else if ("call_menu_sms".equals(ifm.name)) {
            //default card
            LenovoReaperApi.trackEvent("ideaQuickContactBadge", "quickSms", null, 0);
            if (mIsCreate) {
                if ("tel".equals(mLookupUri.getScheme())) {
                    ContactNumberSelectDialog.onSelectNumber(getContext(), ssp, 0, 0);
                }
            } else {
                ContactNumberSelectDialog.actionShow(getContext(), contactId, 0, 0);
            }
            actionType = Phone.CONTENT_ITEM_TYPE;
            action = null;
        } else if ("sms1".equals(ifm.name)) {
            //1st sim card
            LenovoReaperApi.trackEvent("ideaQuickContactBadge", "quickSms1", null, 0);
            if (mIsCreate) {
                if ("tel".equals(mLookupUri.getScheme())) {
                    ContactNumberSelectDialog.onSelectNumber(getContext(), ssp, 0, 0);
                }
            } else {
                ContactNumberSelectDialog.actionShow(getContext(), contactId, 0, 0);
            }
            actionType = Phone.CONTENT_ITEM_TYPE;
            action = null;
        } else if ("sms2".equals(ifm.name)) {
            //2nd sim cards
            LenovoReaperApi.trackEvent("ideaQuickContactBadge", "quickSms2", null, 0);
            if (mIsCreate) {
                if ("tel".equals(mLookupUri.getScheme())) {
                    ContactNumberSelectDialog.onSelectNumber(getContext(), ssp, 0, 1);
                }
            } else {
                ContactNumberSelectDialog.actionShow(getContext(), contactId, 0, 1);
            }
            actionType = Phone.CONTENT_ITEM_TYPE;
            action = null;
        } else if ("ifm_sipCall".equals(ifm.name)) {
            // Entries for the other data types take the actions collected in mActions for their
            // MIME type and hand them to sendAction below.
            actionType = SipAddress.CONTENT_ITEM_TYPE;
            action = mActions.get(actionType);
        } else if ("popup_email".equals(ifm.name)) {
            actionType = Email.CONTENT_ITEM_TYPE;
            action = mActions.get(actionType);
        } else if ("popup_website".equals(ifm.name)) {
            actionType = Website.CONTENT_ITEM_TYPE;
            action = mActions.get(actionType);
        } else if ("ifm_imchat".equals(ifm.name)) {
            actionType = Im.CONTENT_ITEM_TYPE;
            action = mActions.get(actionType);
        } else if ("popup_postalaaddress".equals(ifm.name)) {
            actionType = StructuredPostal.CONTENT_ITEM_TYPE;
            action = mActions.get(actionType);
        } else if ("call_menu_contact".equals(ifm.name)) {
            actionType = null;
            // Opens the contact's detail screen for the lookup URI, pointed at an internal
            // component, in a new task with activities above it cleared.
            Intent intent = new Intent(Intent.ACTION_VIEW, mLookupUri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            StaticUtility1.setActivityIntentInternalComponent(getContext(), intent);
            getContext().startActivity(intent);
        } else if ("call_menu_add_contact".equals(ifm.name)) {
            actionType = null;
            // Passes the tel or mailto URI so insertOrEditContact can prefill the new contact.
            insertOrEditContact(getContext(), mLookupUri, mLookupUri.getSchemeSpecificPart(), mLookupUri.getScheme());
        }

        // Both are set only for the five data-type entries, and action is null when no action of
        // that type was collected.
        if (actionType != null && action != null) {
            sendAction(action);
        }

        // Any click closes the popup, whether or not an action ran.
        if (contactPop != null) {
            contactPop.dismiss();
            contactPop = null;
        }
    }

    /**
     * Set whether to show QuickContact Activity.
     * @param isShow Whether to show the QuickContact Activity when clicking.
     */
    public void setIsShowQuickContactActivity(boolean isShow) {
        // When true, clicks open the system QuickContact card or activity instead of this view's
        // popup, and email targets do nothing.
        mIsShowQuickContactActivity = isShow;
    }

    /**
     * The SIM slot (0 or 1) of the call the badge stands for, -1 when the contact has a photo:
     * without a photo the badge shows the contact picture of that card.
     */
    public void setSimSlotIndex(int slotIndex) {
        // Only slot 0 or 1 changes the image, to that card's picture; any other value leaves the
        // current image as it is.
        if (slotIndex == 0) {
            setImageDrawable(ContactPhotoManager.getCard1Drawble(false, false));
        } else if (slotIndex == 1) {
            setImageDrawable(ContactPhotoManager.getCard2Drawble(false, false));
        }
    }

    /**
     * Set whether show SDN number.
     * @param flag
     */
    public void setShowSdnNumber(boolean flag) {
        // Read when the menu is built, so a change affects the next popup, not one already open.
        mShowSdnNumber = flag;
    }

    /**
     * One-way switch; after it the badge takes no touches and onClick does nothing.
     */
    public void setDialerSearchMode(){
        mIsDialerSearchMode = true;
    }
    /**
     * Turns lookup results into a contact URI, then opens the popup for a match or the create menu
     * for an unmatched triggered lookup.
     */
    private class QueryHandler extends AsyncQueryHandler {
        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // createUri is set only by the two lookup-and-trigger tokens; trigger is set
            // unconditionally by those two and only on a match for the contact token.
            Uri lookupUri = null;
            Uri createUri = null;
            boolean trigger = false;
            try {
                switch (token) {
                    // Plain lookups only store the matched contact; they never open a menu.
                    case TOKEN_PHONE_LOOKUP: {
                        if (cursor != null && cursor.moveToFirst()) {
                            final long contactId = cursor.getLong(PHONE_ID_COLUMN_INDEX);
                            final String lookupKey = cursor
                                    .getString(PHONE_LOOKUP_STRING_COLUMN_INDEX);
                            lookupUri = Contacts.getLookupUri(contactId, lookupKey);
                        }
                        break;
                    }

                    case TOKEN_PHONE_LOOKUP_AND_TRIGGER: {
                        trigger = true;
                        if (cursor != null && cursor.moveToFirst()) {
                            final long contactId = cursor.getLong(PHONE_ID_COLUMN_INDEX);
                            final String lookupKey = cursor
                                    .getString(PHONE_LOOKUP_STRING_COLUMN_INDEX);
                            lookupUri = Contacts.getLookupUri(contactId, lookupKey);
                        }
                        // Prepare the create URI for add contacts
                        createUri = Uri.fromParts("tel", (String) cookie, null);
                        break;
                    }

                    case TOKEN_EMAIL_LOOKUP: {
                        if (cursor != null && cursor.moveToFirst()) {
                            final long contactId = cursor.getLong(EMAIL_ID_COLUMN_INDEX);
                            final String lookupKey = cursor
                                    .getString(EMAIL_LOOKUP_STRING_COLUMN_INDEX);
                            lookupUri = Contacts.getLookupUri(contactId, lookupKey);
                        }
                        break;
                    }

                    case TOKEN_EMAIL_LOOKUP_AND_TRIGGER: {
                        trigger = true;
                        if (cursor != null && cursor.moveToFirst()) {
                            final long contactId = cursor.getLong(EMAIL_ID_COLUMN_INDEX);
                            final String lookupKey = cursor
                                    .getString(EMAIL_LOOKUP_STRING_COLUMN_INDEX);
                            lookupUri = Contacts.getLookupUri(contactId, lookupKey);
                        }
                        // Prepare the create URI for add contacts
                        createUri = Uri.fromParts("mailto", (String) cookie, null);
                        break;

                    }

                    // Here trigger depends on finding a row, and no create URI is built, so a miss
                    // does nothing beyond clearing mContactUri.
                    case TOKEN_CONTACT_LOOKUP_AND_TRIGGER: {
                        if (cursor != null && cursor.moveToFirst()) {
                            final long contactId = cursor.getLong(CONTACT_ID_COLUMN_INDEX);
                            final String lookupKey = cursor
                                    .getString(CONTACT_LOOKUPKEY_COLUMN_INDEX);
                            lookupUri = Contacts.getLookupUri(contactId, lookupKey);
                            trigger = true;
                        }
                        break;
                    }
                }
            } finally {
                // Closed before any UI work so the cursor is released whatever branch ran.
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Written even when no row matched, which clears any earlier contact; the view stays
            // enabled if an email or phone target is still set.
            mContactUri = lookupUri;
            onContactUriChanged();
            // A triggered lookup that found a contact opens the popup for it; otherwise only a
            // triggered phone or email lookup reaches the create path.
            if (trigger && lookupUri != null) {
                showQuickContact(getContext(), IdeaQuickContactBadge.this, lookupUri, mExcludeMimes);
            } else if (createUri != null) {
                if (TOKEN_PHONE_LOOKUP_AND_TRIGGER == token) {
                    // The lookup and trigger tokens always set createUri, so a lookup that found
                    // no contact lands here.
                    // The popup is then built from a single tel pseudo-action, and mLookupUri
                    // becomes the tel or mailto URI, so later menu clicks act on the raw number or
                    // address.
                    lookupUri = Uri.parse("vnd.android.cursor.item/phone_v2:" + (String) cookie);
                    createUri = Uri.fromParts("tel", (String) cookie, null);
                } else if (TOKEN_EMAIL_LOOKUP_AND_TRIGGER == token) {
                    // The email case mirrors the phone case with a mailto URI built from the
                    // cookie.
                    lookupUri = Uri.parse("vnd.android.cursor.item/email_v2:" + (String) cookie);
                    createUri = Uri.fromParts("mailto", (String) cookie, null);
                }
                Log.i(TAG, "createUri = " + createUri + "--lookupUri = " + lookupUri);
                // For a mailto URI handleAddUri collects no action, so the menu offers only the
                // add-contact entry.
                handleAddUri(getContext(), createUri);
            }
        }
    }

    /**
     * When true, isShowingText reports false.
     */
    private boolean mIsGroup;

    /**
     * Marks the badge as standing for several people (a group message): it then shows the group
     * picture set on it, never one name's letter tile. groupId is the contact group, -1 for none.
     */
    public void setIsGroup(boolean isGroup, int groupId) {
        // Only the flag is stored from these arguments; invalidate redraws so the text change
        // shows at once.
        mIsGroup = isGroup;
        invalidate();
    }

    @Override
    protected boolean isShowingText() {
        // Returns false whenever the group flag is set, and otherwise defers to the parent view's
        // decision.
        return !mIsGroup && super.isShowingText();
    }
}
