/*
 * Builds a panel of actions for the dialed digits and stacks its rows from top to bottom: a "new
 * contact" row, a divider, a second clickable row, another divider, and a city-info text. The
 * constructor creates all five children once. onMeasure sizes the two clickable rows and the
 * dividers to fixed pixel heights read from resources, and onLayout places every child at those
 * heights. A click on either row reads the digits from the container, which must be a
 * DialerSearchLayout, and starts an activity with them as the phone extra. updateCityInfo replaces
 * the city text afterwards.
 */
package com.lenovo.ideafriend.call.dialpad;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.contacts.editor.ContactEditorActivity;
import com.lenovo.ideafriend.utils.StaticUtility1;

public class DialerSearchNone extends ViewGroup 
implements  View.OnClickListener {
    private static final String TAG = "DialerSearchNone";
    
    private Context mContext;
    /**
     * Cast to DialerSearchLayout in onClick to read the digits, so a container of any other type
     * throws ClassCastException on the first click.
     */
    ViewGroup mContainer;
    private int mPaddingLeft;
    /**
     * Pixel height of each clickable row and of the city-info slot, used by both onMeasure and
     * onLayout.
     */
    private int mItemHeight;
    private int mItemDividerHeight;
    private View mDividerLine1;
    private View mDividerLine2;
    private TextView mNewContactTextView;
    
    private TextView mCityInfoTextView;
    /**
     * Top padding inside the city-info text, which pushes its text down within its slot.
     */
    private int mCityInfoPaddingTop;
    private TextView mAddToContactTextView;
    
    Fragment mParentFragment;
    private Resources mResources;

    private float mScale = 1.0f;
    // constructor
    public DialerSearchNone(Context context, Fragment Parent, ViewGroup container) {
        super(context);
        mContext = context;
        if (Parent != null) {
            mParentFragment = Parent;
        }
        mContainer = container;
        // Initialize widgets
        Initialize();
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        // The children ignore this view's own padding and each gets the full width. Example: with
        // an item height of 60 and a divider height of 1, the rows sit at 0-60, 60-61, 61-121,
        // 121-122 and 122-182.
        final int width = right - left;
        int currentTop = 0;
        
        
        if (isVisible(mNewContactTextView)) {
            mNewContactTextView.layout(0, currentTop, width, currentTop + mItemHeight);
        }

        // currentTop advances whether or not the child is visible, so a hidden row leaves an empty
        // gap and the rows below it do not move up.
        currentTop += mItemHeight;
        
        if (isVisible(mDividerLine1)) {
            // This is the height set by onMeasure from mItemDividerHeight, so it matches the step
            // added below.
            int heightLine = mDividerLine1.getMeasuredHeight();
            mDividerLine1.layout(0, currentTop, width, currentTop + heightLine);
        }
        
        currentTop += mItemDividerHeight;
        if (isVisible(mAddToContactTextView)) {
            mAddToContactTextView.layout(0, currentTop, width, currentTop + mItemHeight);
        }

        
        currentTop += mItemHeight;
        
        if (isVisible(mDividerLine2)) {
            int heightLine = mDividerLine2.getMeasuredHeight();
            mDividerLine2.layout(0, currentTop, width, currentTop + heightLine);
        }
        
        currentTop += mItemDividerHeight;
        
        if (isVisible(mCityInfoTextView)) {
            // The slot is always mItemHeight tall, whatever height the unspecified measurement
            // produced.
            mCityInfoTextView.layout(0, currentTop, width, currentTop + mItemHeight);
        }
        
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a minimum of 0, this takes the spec size for AT_MOST and EXACTLY, and 0 for
        // UNSPECIFIED.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);

        int widthSpec = 0;
        int heightSpec = 0;
        
        if (isVisible(mNewContactTextView)) {
            // Passing an exact pixel size as the child dimension gives an EXACTLY spec of that
            // size, so the row is forced to the full width and to mItemHeight.
            widthSpec = getChildMeasureSpec(widthMeasureSpec, 0, width);
            heightSpec = getChildMeasureSpec(heightMeasureSpec, 0, mItemHeight);
            mNewContactTextView.measure(widthSpec, heightSpec);
        }
        
        if (isVisible(mAddToContactTextView)) {
            widthSpec = getChildMeasureSpec(widthMeasureSpec, 0, width);
            heightSpec = getChildMeasureSpec(heightMeasureSpec, 0, mItemHeight);
            mAddToContactTextView.measure(widthSpec, heightSpec);
        }
        
        if (isVisible(mCityInfoTextView)) {
            // The city text is measured to its own content size, but onLayout then overrides that
            // with the full width and mItemHeight.
            mCityInfoTextView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        
        if (isVisible(mDividerLine1)) {
            widthSpec = getChildMeasureSpec(widthMeasureSpec, 0, width);
            heightSpec = getChildMeasureSpec(heightMeasureSpec, 0, mItemDividerHeight);
            mDividerLine1.measure(widthSpec, heightSpec);
        }
        
        if (isVisible(mDividerLine2)) {
            widthSpec = getChildMeasureSpec(widthMeasureSpec, 0, width);
            heightSpec = getChildMeasureSpec(heightMeasureSpec, 0, mItemDividerHeight);
            mDividerLine2.measure(widthSpec, heightSpec);
        }
    }

    private void Initialize() {
        mResources = getResources();
        // The density comes from the application context's metrics, and only mScale receives it.
        DisplayMetrics metric = mContext.getApplicationContext().getResources().getDisplayMetrics();
        mScale = metric.density;
        initializeWidget();
    }
    
    private void initializeWidget() {
        initializeResources();
        initializeNewContact();
        initializeLine1();
        initializeAddToContact();
        initializeLine2();
        // The addView calls inside these methods fix child order and drawing order, but onLayout
        // positions each child through its own field, not by its index.
        initializeCityInfo();
    }

    //initial dimens
    private void initializeResources() {
        // getDimensionPixelSize converts the dimension to whole pixels, rounding it.
        mPaddingLeft = mResources.getDimensionPixelSize(R.dimen.list_item_margin_left);
        mItemHeight = mResources.getDimensionPixelSize(R.dimen.list_item_height);
        mItemDividerHeight = mResources
                .getDimensionPixelSize(R.dimen.dialpad_divider_secondary);
        mCityInfoPaddingTop = mResources
                .getDimensionPixelSize(R.dimen.dialpad_cityinfo_margin_top);
    }
    
    //initial button
    private void initializeNewContact() {
        // Two separate TypedArrays are obtained. The first is recycled as soon as its drawable is
        // taken, and the second is recycled at the end of the method.
        TypedArray array = mContext.getTheme().obtainStyledAttributes(
                new int[] { android.R.attr.listChoiceBackgroundIndicator });
        Drawable backgroundIndicator = array.getDrawable(0);
        array.recycle();
        array = mContext.getTheme().obtainStyledAttributes(
                new int[] { R.attr.list_item_primary_text_color });
        ColorStateList primaryText = array.getColorStateList(0);
        
        mNewContactTextView = new TextView(mContext);
        mNewContactTextView.setClickable(true);
        mNewContactTextView.setGravity(Gravity.CENTER_VERTICAL);
        mNewContactTextView.setPadding(mResources.getDimensionPixelSize(R.dimen.search_none_paddingLeft), 0, 0, 0);
        mNewContactTextView.setEllipsize(TextUtils.TruncateAt.END);
        mNewContactTextView.setSingleLine();
        mNewContactTextView.setText(mResources.getString(R.string.empty_button_new_contact));
        mNewContactTextView.setTextAppearance(mContext, R.style.Theme_TextAppearance_Medium);
        mNewContactTextView.setTextColor(primaryText);
        // On API 16 and below no pressed-state background is set.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            mNewContactTextView.setBackground(backgroundIndicator);
        }
        // This later setPadding is the one in effect, so the left padding comes from
        // list_item_margin_left.
        mNewContactTextView.setPadding(mPaddingLeft, 0, 0, 0);
        mNewContactTextView.setOnClickListener(this);
        addView(mNewContactTextView);
        array.recycle();
    }
    
    private void initializeAddToContact() {
        TypedArray array = mContext.getTheme().obtainStyledAttributes(
                new int[] { android.R.attr.listChoiceBackgroundIndicator });
        Drawable backgroundIndicator = array.getDrawable(0);
        array.recycle();
        array = mContext.getTheme().obtainStyledAttributes(
                new int[] { R.attr.list_item_primary_text_color });
        ColorStateList primaryText = array.getColorStateList(0);
        
        mAddToContactTextView = new TextView(mContext);
        // On newer APIs the setBackground call below replaces this transparent color.
        mAddToContactTextView.setBackgroundColor(Color.TRANSPARENT);
        mAddToContactTextView.setClickable(true);
        mAddToContactTextView.setGravity(Gravity.CENTER_VERTICAL);
        mAddToContactTextView.setPadding(mResources.getDimensionPixelSize(R.dimen.search_none_paddingLeft), 0, 0, 0);
        mAddToContactTextView.setEllipsize(TextUtils.TruncateAt.END);
        mAddToContactTextView.setSingleLine();
        mAddToContactTextView.setText(mResources.getString(R.string.label_refresh_contacts));
        mAddToContactTextView.setTextAppearance(mContext, R.style.Theme_TextAppearance_Medium);
        mAddToContactTextView.setTextColor(primaryText);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            mAddToContactTextView.setBackground(backgroundIndicator);
        }
        mAddToContactTextView.setPadding(mPaddingLeft, 0, 0, 0);
        mAddToContactTextView.setOnClickListener(this);
        addView(mAddToContactTextView);
        array.recycle();
    }
    
    private void initializeCityInfo() {
        TypedArray array = mContext.getTheme().obtainStyledAttributes(
                new int[] { R.attr.list_item_secondary_text_color });
        ColorStateList secondText = array.getColorStateList(0);
        
        mCityInfoTextView = new TextView(mContext);
        mCityInfoTextView.setGravity(Gravity.LEFT | Gravity.TOP);
        // This text stays until updateCityInfo is called with a non-null string.
        mCityInfoTextView.setText("aaa");
        // getDimension already returns pixels, so the unit is set to PX to keep the size from
        // being scaled a second time.
        mCityInfoTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mResources.getDimension(R.dimen.text_size_normal));
        mCityInfoTextView.setTextColor(secondText);
        mCityInfoTextView.setPadding(mPaddingLeft, mCityInfoPaddingTop, 0, 0);
        addView(mCityInfoTextView);
        array.recycle();
    }
    
    private void initializeLine1() {
        mDividerLine1 = new View(mContext);
        mDividerLine1.setBackgroundColor(0xffe8e8e8);
        addView(mDividerLine1);
    }
    
    private void initializeLine2() {
        mDividerLine2 = new View(mContext);
        mDividerLine2.setBackgroundColor(0xffe8e8e8);
        addView(mDividerLine2);
    }
    
    @Override
    public void onClick(View v) {
        // Compares by identity, so only the two row views created here trigger an action.
        if (v == mNewContactTextView) {
            Intent newIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
            newIntent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
            
            // getDigitsText is read at click time, so the extra carries the digits typed at that
            // moment.
            newIntent.putExtra(ContactsContract.Intents.Insert.PHONE, ((DialerSearchLayout)mContainer).getDigitsText());

            // newIntent is never started itself; it only supplies the extras that are copied into
            // mIntent below.
            StaticUtility1.setActivityIntentInternalComponent(mContext, newIntent);
      
            Intent mIntent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI, mContext,
                    ContactEditorActivity.class);
            // FLAG_ACTIVITY_FORWARD_RESULT makes the editor return its result to whoever started
            // the current activity rather than to this context.
            mIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            // Close the contact editor once the contact has been saved
            mIntent.putExtra("finishActivityOnSaveCompleted",
                    true);

            // Pass any extras to the new intent that were given to us
            Bundle extras = newIntent.getExtras();
            // putExtra above has already created the bundle, so this check only guards against an
            // empty intent.
            if (extras != null) {
                mIntent.putExtras(extras);
            }

            StaticUtility1.setActivityIntentInternalComponent(mContext, mIntent);
            mContext.startActivity(mIntent);
        } else if (v == mAddToContactTextView) {
            Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
            intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
            // This builds the same phone extra as the branch above.
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, ((DialerSearchLayout)mContainer).getDigitsText());
            StaticUtility1.setActivityIntentInternalComponent(mContext, intent);
            // The custom action is sent without passing through
            // setActivityIntentInternalComponent, so the system resolves its target by action and
            // type.
            Intent i = new Intent("com.lenovo.ideafriend.insert_contact");
            Bundle extras = intent.getExtras();
            if (extras != null) {
                i.putExtras(extras);
            }
            // The type is set after the extras are copied, and it names a raw-contact item rather
            // than the contact item type used above.
            i.setType(ContactsContract.RawContacts.CONTENT_ITEM_TYPE);
            mContext.startActivity(i);
        }
    }
    
    private boolean isVisible(View view) {
        // A null view counts as not visible, so measure and layout skip any child that has not
        // been created.
        return view != null && view.getVisibility() == View.VISIBLE;
    }
    
    public void updateCityInfo(String strCityInfo) {
        // A null string leaves the previous text in place, while an empty string clears the text.
        if (strCityInfo != null) {
            mCityInfoTextView.setText(strCityInfo);
        }
    }

}
