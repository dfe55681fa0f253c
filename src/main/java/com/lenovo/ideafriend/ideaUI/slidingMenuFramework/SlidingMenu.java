/*
 * Lets a user swipe a contact, call-log, dial-search or group row sideways to call or message that
 * entry. On a clear horizontal drag, onTouch copies the touched row into a bitmap and shows it in
 * a floating panel window laid over the row. The finger then scrolls that picture to uncover a
 * call icon on the left or a message icon on the right. On release a pool thread rolls the picture
 * to a bound or back to zero; at a bound that icon's arc fills, and the handler then runs the
 * action that fits mType, using the row state (ContactId, mStrangerPhoneNumber, mCallView) that
 * getTouchedView recorded at touch down. Touches on the panel can stop a roll or run an arc back,
 * and restoreParameters removes the panel and resets the shared flags after each action, cancel or
 * configuration change.
 */
package com.lenovo.ideafriend.ideaUI.slidingMenuFramework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.phone.HapticFeedback;
import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.IdeafriendMainActivity;
import com.lenovo.ideafriend.call.calllog.CallLogListItemView;
import com.lenovo.ideafriend.call.calllog.ContactInfo;
import com.lenovo.ideafriend.call.calllog.PhoneNumberHelper;
import com.lenovo.ideafriend.call.common.CallUtils;
import com.lenovo.ideafriend.contacts.list.ContactListItemView;
import com.lenovo.ideafriend.contacts.list.ContactTileAdapter;
import com.lenovo.ideafriend.ideaUI.view.ContactNumberSelectDialog;
import com.lenovo.ideafriend.ideaUI.view.LenovoReverseListView;
import com.lenovo.ideafriend.utils.IdeafriendThreadPool;
import com.lenovo.ideafriend.utils.LenovoReaperApi;
import com.lenovo.ideafriend.utils.StaticUtility1;
import com.lenovo.ideafriend.utils.contactscache.ContactsInfoCache;

import java.lang.ref.WeakReference;

/**
 * Touch listener for one list at a time, mListView. The animation state lives in the inner views,
 * which read and write these fields, and pool-thread results come back to the constructing thread
 * through mHandler.
 */
public class SlidingMenu implements View.OnTouchListener {
    private Context mContext;
    private ImageView mListItemImage;
    /**
     * Window service used to add, move and remove the floating panel mViewContainer.
     */
    public WindowManager mWindowManager;
    /**
     * Holds the row picture; its scrollX is the slide offset, where positive uncovers the message
     * side and negative the call side.
     */
    private ImageContainer mListItemImageContainer;

    /**
     * Left icon: a completed fill here posts the call event.
     */
    private CircleView mLeftCircleView;
    private MarqueeTextView mTextViewForCall;
    private MarqueeTextView mTextViewForMessage;

    /**
     * Right icon: a completed fill here posts the message event.
     */
    private CircleView mRighCircleView;
    private TextView mDivider;
    private TextView mLeftTextView_for_nophone;
    private TextView mRightTextView_for_nophone;
    /**
     * Floating panel added to the window over the touched row; it holds the icons, labels,
     * divider, no-number panels and, on top, mListItemImageContainer.
     */
    public ViewContainer mViewContainer;
    /**
     * scrollX at which the message action is armed, set to twice mCircleViewWidth; mCallBound is
     * its negative for calls. With a 60 px icon width these are 120 and -120.
     */
    private int mMessageBound = 0;
    private int mCallBound = 0;
    /**
     * One of the TYPE_ constants; it picks the hit test in getTouchedView and the action the
     * handler runs. Starts as TYPE_CONTACT.
     */
    private int mType = 1;
    private int mCircleViewWidth = 0;
    private int mActionbarHeight = 0;
    /**
     * Size of the last snapshotted row; CircleView.onDraw sizes its icon from mContainerHeight.
     */
    private int mContainerWidth = 0;
    private int mContainerHeight = 0;
    /**
     * Display height in pixels, reread in onConfigurationChanged; the visibility tests compare row
     * bottoms against it.
     */
    private int mScreenHeight = 0;
    /**
     * Bottom panel height; rows reaching under it are not slid.
     */
    private int mTabHeightContact = 0;
    /**
     * Bottom obstruction for the group list, computed once in checkSlidingView and reused.
     */
    private int mTabHeightGroup = 0;
    private int mSearchViewHeight = 0;

    private int mDividerHeight = 0;
    /**
     * Gap between the icon box and the progress arc drawn around it.
     */
    private int mCircleRectOffset = 0;

    /**
     * White stroke paint shared by both circle views for the arc; mOval is the reused arc frame.
     */
    private Paint mPaint;
    private RectF mOval;
    private int mPaintWidth;
    private static int sConLogoPaddingB = 7;
    private int mContactPadding;

    /**
     * Row under the finger found at ACTION_DOWN; while it is null, ACTION_MOVE returns early and
     * the gesture cannot slide.
     */
    private View mTouchedView;
    
    /**
     * Set once a drag is judged horizontal; it stays true until the next down, a cancel or
     * restoreParameters, and while true onTouch consumes events.
     */
    public boolean isHorizontalScrolling = false;
    public boolean isVerticalScrolling = false;
    /**
     * Once set, a gesture that lingered without a clear direction can no longer turn into a slide.
     */
    private boolean isLongPress = false;
    private final int DEFAULT_LONG_PRESS_TIMEOUT = 500;//default is 500ms
    private boolean isContactHasPhonenumber = true;
    
    private HapticFeedback mHaptic = new HapticFeedback();
    private boolean isTouchDown = false;
    private boolean isHasTouch = false;
    /**
     * Whether the dial pad covers the lower part of the dial list in portrait; the dial-row
     * visibility test subtracts its height only then.
     */
    public boolean isShowDialPad = true;
    private ViewGroup mDialpadFragmentLayout;
    
    private SlidingMenuMessageHandler mHandler = null;
    
    //hanle touch event
    private float mLastMotionX, mCurrentMotionX, mInitialMotionX;
    private float mLastMotionY, mCurrentMotionY, mInitialMotionY;
    private long mInitialTime;
    private long mCurrentTime;
    private int mTouchSlop;
    public int mMaxtFlingVelocity;// ViewConfiguration.get(Context).getScaledMaximumFlingVelocity()
    private int mMinFlingVelocity;// ViewConfiguration.get(Context).getScaledMinimumFlingVelocity()
    /**
     * Layout params of the floating panel: an application panel with left-top gravity, whose x, y,
     * size and token attachListItemIntoWindow copies from the row.
     */
    public WindowManager.LayoutParams p;

    /**
     * Contact id of the row hit at touch down on contact and group lists; in groups a negative
     * value means the row has only mStrangerPhoneNumber. Each action resets it to 0 so a stale id
     * is not reused.
     */
    private long ContactId = 0;
    /**
     * Callbacks told after a slide completes: afterLeftSlide before a call, afterRightSLide before
     * a message.
     */
    public interface afterSlideAction{
        public void afterLeftSlide();
        public void afterRightSLide();
        public void GoToAwayMode();
    }
    public afterSlideAction mAfterSlideAction= null;
    public static final int TYPE_CONTACT = 1;
    public static final int TYPE_CALLLOG = 2;
    public static final int TYPE_DIAL = 3;
    public static final int TYPE_GROUP = 4;
    public static final int TYPE_GROUP_NOSEARCH = 5;
    /**
     * Preference keys recording whether each list type still needs its guide; they default to true
     * and are set false once the guide has run.
     */
    public static final String GUIDE_DEMO_CONTACT = "slidingguidecontact";
    public static final String GUIDE_DEMO_CALLLOG = "slidingguidecalllog";
    public static final String GUIDE_DEMO_DIAL = "slidingguidedial";
    /**
     * Dial pad height, measured the first time a dial row is hit; 0 until then.
     */
    private int DialpadHeight = 0;
    private int mDownPosition = -1;
    /**
     * Row kept at ACTION_UP for the call-log actions, which read its ContactInfo tag after the
     * animations end.
     */
    private View mCallView = null;
    private boolean mCanDragInContact = true;
    public ListView mListView;
    /**
     * Set by the owner through setScrollIdle; while the list scrolls, touches are not taken as
     * slides.
     */
    private boolean isScrollIdle = true;
    /**
     * Padding between each action label and the outer side of its zone.
     */
    private int offset = 0;

    // message codes for the sliding menu handler
    private final int Event_Launch_Call = 1;
    private final int Event_Send_Message = 2;
    /**
     * Roll back to 0 finished; the handler tears the panel down.
     */
    private final int Event_RollingTo_Origin_Complete = 3;
    /**
     * An arc finished running back to 0 after a panel touch.
     */
    private final int Event_CirclingBack_Complete = 4;
    private final int Event_Guide_RollTo_Message = 5;
    private final int Event_Start_Guide = 6;

    /**
     * True while a guide runs; ViewContainer ignores touches then.
     */
    private boolean isNeedGuide = false;

    public SlidingMenu(Context c) {
        if (mContext == null) {
            mContext = c;
        }
        
        // initialSlidingMenu reads resources through mContext, so it must follow the assignment.
        initialSlidingMenu();
        
    }

    /**
     * Builds the panel views and window params and reads sizes from resources; the touch, layout
     * and draw code all rely on these values.
     */
    private void initialSlidingMenu() {
        
        // A missing vibration flag resource is logged and setup goes on without it.
        try {
            mHaptic.init(mContext,
                    mContext.getResources().getBoolean(R.bool.config_enable_dialer_key_vibration));
        } catch (Resources.NotFoundException nfe) {
            CallUtils.logE("SlideHaptic", "Vibrate control bool missing=" + nfe);
        }
        
        mWindowManager = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);

        mViewContainer = new ViewContainer(mContext);
        mViewContainer.setBackgroundColor(Color.WHITE);
        mListItemImage = new ImageView(mContext);
        // addItemView fills the panel; the row container goes in last, so it draws over the icons
        // and labels until scrolled aside.
        addItemView(mViewContainer,mListItemImage);

        p = new WindowManager.LayoutParams();
        p.format = PixelFormat.RGBA_8888;
        // A panel window needs the token of the row's window, which attachListItemIntoWindow
        // supplies before adding it.
        p.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        // With left-top gravity, p.x and p.y are the row's window coordinates.
        p.gravity = Gravity.LEFT | Gravity.TOP;

        Resources r=mContext.getResources();
        mTabHeightContact = r.getDimensionPixelSize(R.dimen.ideafriend_bottom_panel_height);
        mSearchViewHeight = r.getDimensionPixelSize(R.dimen.seachview_height);
        mCircleViewWidth = r
                .getDimensionPixelSize(R.dimen.slidingmenu_icon_width);
        // Both bounds derive from the icon width, so a slide must pass two icon widths to arm an
        // action.
        mMessageBound = 2 * mCircleViewWidth;
        mCallBound = -2 * mCircleViewWidth;
        mActionbarHeight = r
                .getDimensionPixelSize(R.dimen.customactionbar_height);
        mCircleRectOffset = r
                .getDimensionPixelSize(R.dimen.slidingmenu_circlebar_offset);
        // The divider is a 2 px strip along the panel's bottom.
        mDividerHeight = 2;
        mScreenHeight = r.getDisplayMetrics().heightPixels;
        // 7 dp in pixels, rounded; slack used when judging whether a row is far enough on screen.
        // At density 2 it is 14 px (7 * 2 + 0.5 = 14.5, cut to 14).
        mContactPadding = (int) (sConLogoPaddingB
                * r.getDisplayMetrics().density + 0.5f);
        ViewConfiguration vc = ViewConfiguration.get(mContext);
        // Minimum horizontal travel before a drag can become a slide.
        mTouchSlop = vc.getScaledTouchSlop();
        mMaxtFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
        mOval = new RectF();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(0xFFFFFFFF);
        mPaintWidth=r.getDimensionPixelSize(R.dimen.slidingmenu_paint_width);
        mPaint.setStrokeWidth(mPaintWidth); // 线条宽度
        mPaint.setStyle(Paint.Style.STROKE);
        // getHandler makes a Handler on the constructing thread's looper, so every posted action
        // runs on that thread.
        if (mHandler == null) {
            mHandler = getHandler();
        }
    }
    
    /**
     * When false, touches on the contact list never start a slide; other list types ignore it.
     */
    public void setCanDragInContact(Boolean IsDragInContact) {
    	mCanDragInContact = IsDragInContact;
    }

    /**
     * Dial tab layout; getTouchedView looks up the dial pad container in it to learn its height.
     */
    public void setDialpadFragment(ViewGroup view) {
        mDialpadFragmentLayout = view;
    }
    /**
     * Creates the icons, labels, divider, no-number panels and row container in that order;
     * children added later draw above earlier ones. The parameter shadows the field, and when it
     * is null the views are still made but none is added.
     */
    public void addItemView(ViewContainer mViewContainer,ImageView itemImage) {
        // left icon
        offset = (mContext.getResources()
                .getDimensionPixelSize(R.dimen.slidingmenu_callicon_offset));
        // true makes the left call icon, false the right message icon.
        mLeftCircleView = new CircleView(mContext, true);
        mLeftCircleView.setBackgroundColor(0xFF5C9F00);
        if (mViewContainer != null)
            mViewContainer.addView(mLeftCircleView);
        // right icon
        mRighCircleView = new CircleView(mContext, false);
        mRighCircleView.setBackgroundColor(0xFFF9AA12);
        if (mViewContainer != null)
            mViewContainer.addView(mRighCircleView);

        // text view under left icon
        mTextViewForCall = new MarqueeTextView(mContext);
        mTextViewForCall.setBackgroundColor(0xFF5C9F00);
        mTextViewForCall.setSingleLine();
        // -1 repeats the marquee without end; single line plus marquee ellipsis makes long labels
        // scroll.
        mTextViewForCall.setMarqueeRepeatLimit(-1);
        mTextViewForCall.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        mTextViewForCall.setGravity(Gravity.CENTER_VERTICAL
                | Gravity.LEFT);
        mTextViewForCall.setTextColor(Color.WHITE);
        mTextViewForCall.setText(R.string.slide_section_left);
        mTextViewForCall.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // The call label sits just right of its icon; the padding is on its far side, mirrored for
        // the message label below.
        mTextViewForCall.setPadding(0, 0, offset, 0);
        if (mViewContainer != null)
            mViewContainer.addView(mTextViewForCall);

        // text view under right icon
        mTextViewForMessage = new MarqueeTextView(mContext);
        mTextViewForMessage.setBackgroundColor(0xFFF9AA12);
        mTextViewForMessage.setSingleLine();
        mTextViewForMessage.setMarqueeRepeatLimit(-1);
        mTextViewForMessage.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        mTextViewForMessage.setGravity(Gravity.CENTER_VERTICAL
                | Gravity.LEFT);
        mTextViewForMessage.setTextColor(Color.WHITE);
        mTextViewForMessage.setText(R.string.slide_section_right);
        mTextViewForMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTextViewForMessage.setPadding(offset, 0, 0, 0);
        if (mViewContainer != null)
            mViewContainer.addView(mTextViewForMessage);

        // Divider line
        mDivider = new TextView(mContext);
        mDivider.setBackgroundColor(0xFFD9D9D9);
        if (mViewContainer != null)
            mViewContainer.addView(mDivider);

        // Shown over both the icon and the label of each side for contacts with no phone number;
        // hidden until checkSlidingView says otherwise.
        mLeftTextView_for_nophone = new TextView(mContext);
        mLeftTextView_for_nophone.setBackgroundColor(0xFF5C9F00);
        mLeftTextView_for_nophone.setGravity(Gravity.CENTER);
        mLeftTextView_for_nophone.setText(R.string.no_phone);
        mLeftTextView_for_nophone.setTextColor(Color.WHITE);
        mLeftTextView_for_nophone.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        if (mViewContainer != null) {
            mViewContainer.addView(mLeftTextView_for_nophone);
            mLeftTextView_for_nophone.setVisibility(View.GONE);
        }
        mRightTextView_for_nophone = new TextView(mContext);
        mRightTextView_for_nophone.setBackgroundColor(0xFFF9AA12);
        mRightTextView_for_nophone.setGravity(Gravity.CENTER);
        mRightTextView_for_nophone.setTextColor(Color.WHITE);
        mRightTextView_for_nophone.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mRightTextView_for_nophone.setText(R.string.no_phone);
        if (mViewContainer != null) {
            mViewContainer.addView(mRightTextView_for_nophone);
            mRightTextView_for_nophone.setVisibility(View.GONE);
        }

        // list item container
        mListItemImageContainer = new ImageContainer(mContext);
        if (mViewContainer != null) {
            itemImage.setBackgroundColor(Color.WHITE);
            mListItemImageContainer.addView(itemImage);
            mViewContainer.addView(mListItemImageContainer);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                Log.d("SlideTouch", "time start");
                // Time of the down, used for the long-press check in ACTION_MOVE.
                mCurrentTime = mInitialTime = System.currentTimeMillis();

                // Results of the previous gesture are cleared before any early return, so a
                // rejected down cannot leave an old row armed.
                isHorizontalScrolling = false;
                mTouchedView = null;
                mDownPosition = -1;
                // Sliding needs message support and Jelly Bean or later; returning false leaves
                // every event to the list.
                if (!IdeafriendAdapter.MESSAGE_SUPPORT || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    return false;
                // A slide may start only while the list is not scrolling, and on the contact list
                // only when dragging there is allowed.
                if (!(!mCanDragInContact && mType == TYPE_CONTACT) && isScrollIdle) {
                    isHasTouch=false;
                    // Raw screen coordinates, because getTouchedView hit-tests with
                    // getLocationOnScreen.
                    float x = event.getRawX();
                    float y = event.getRawY();
                    if (mListView != null && mListView.getCount() != 0) {
                        // Besides the view, this records ContactId, mStrangerPhoneNumber or the
                        // call-log tag for the later action.
                        mTouchedView = getTouchedView(x, y);
                        Log.d("SlideTarget","down gettouchview");
                    }
                    if (mListView != null && mListView.getVisibility() == View.VISIBLE) {
                        // locate the view
                        if (mTouchedView != null) {
                            mDownPosition = mListView.getPositionForView(mTouchedView);
                            Log.d("SlideTarget","down postion"+mDownPosition);
                        }
                    }
                    // Local coordinates for move deltas; all three x values start equal, so the
                    // first move is measured from the down point.
                    mCurrentMotionX = mLastMotionX = mInitialMotionX = event.getX();
                    Log.d("slidetrace005","430 mCurrentMotionX=="+mCurrentMotionX+", mLastMotionX=="+mLastMotionX);
                    mLastMotionY = mInitialMotionY = event.getY();
                    Log.d("SlideTouch", "time end");
                } else
                    return false;
                break;
            }
            case MotionEvent.ACTION_UP: {
                Log.d("SlideTouch", "action up");
                isTouchDown = false;
                // Keep the row for LaunchCall_FromCalllog and SendMessage_FromCalllog, which run
                // after the animations and read its tag.
                mCallView = mTouchedView;
                mTouchedView = null;
                if (!IdeafriendAdapter.MESSAGE_SUPPORT)
                    return false;
                // Only a started slide needs settling; otherwise the list's own up handling
                // stands.
                if (isHorizontalScrolling) {
                    Log.d("slidetrace007","514 mListItemImageContainer.getScrollX()== "+mListItemImageContainer.getScrollX());
                    if (mListView != null) {
                        ViewParent parent = mListView.getParent();
                        if (parent != null) {
                            // Let ancestors intercept again now the finger is off.
                            parent.requestDisallowInterceptTouchEvent(false);
                        }
                    }
                    // The target depends on how far the picture moved: at or past a bound it rolls
                    // to that bound, which then fills that icon's arc, otherwise back to 0. With
                    // bounds 120 and -120, a scroll of 130 rolls to 120 and -90 rolls to 0.
                    float mScrolledX = mListItemImageContainer.getScrollX();
                    if (mScrolledX >= mMessageBound) {
                        mListItemImageContainer
                                .startRolling(mMessageBound);
                    } else if (mScrolledX <= mCallBound) {
                        mListItemImageContainer
                                .startRolling(mCallBound);
                    } else {
                        mListItemImageContainer
                                .startRolling(0);
                    }
                }
                // Runs on every up, so a plain tap reports false to the list.
                setHoriScrollStatus(isHorizontalScrolling);
                isLongPress = false;
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                Log.d("SlideTouch", "action cancle");
                // A cancel drops everything at once: panel removed, scroll reset, animations told
                // to stop.
                restoreParameters();
                break;
            }
            case MotionEvent.ACTION_MOVE:{
                // A second finger, no armed row or a scrolling list stops the slide logic for this
                // move, and the event is left unconsumed.
                if (isMultiPointerTouched() || !IdeafriendAdapter.MESSAGE_SUPPORT
                        || mTouchedView == null || !isScrollIdle) {
                    return false;
                }
                mCurrentMotionX = event.getX();
                mCurrentMotionY = event.getY();
                // Direction is decided once per gesture; once slide, long press or vertical scroll
                // is set, this block is skipped.
                if (!isHorizontalScrolling && !isLongPress
                        && !isVerticalScrolling) {
                    float distanceX = mCurrentMotionX - mInitialMotionX;
                    float distanceY = mCurrentMotionY - mInitialMotionY;
                    Log.d("slidetrace005","462 distanceX=="+distanceX+", distanceY=="+distanceY);
                    // Horizontal wins when |dx| is more than twice |dy| and beyond the touch slop.
                    // With slop 16, dx 30 and dy 10 give 15 > 10 and 30 > 16, so it slides; dx 30
                    // and dy 20 give 15 < 20, so it does not.
                    if (Math.abs(distanceX) * 0.5 > Math.abs(distanceY)
                            && Math.abs(distanceX) > mTouchSlop) {
                        isHorizontalScrolling = true;
                        Log.d("SlideTouch", "not LongPress:");
                        setHoriScrollStatus(isHorizontalScrolling);
                        ViewParent parent = mListView.getParent();
                        if (parent != null) {
                            // Keep scrolling parents from taking the gesture while the row slides.
                            parent.requestDisallowInterceptTouchEvent(true);
                        }
                        // Snapshot the row into the floating panel at the row's place; the panel
                        // starts hidden and the block below shows it.
                        attachListItemIntoWindow(mTouchedView);
                    } else if (!(Math.abs(distanceY) * 0.5 > Math.abs(distanceX))) {
                        mCurrentTime = System.currentTimeMillis();
                        if (mCurrentTime - mInitialTime > 500) {
                            isLongPress = true;
                            Log.d("SlideTouch", "isLongPress:" + isLongPress);
                        }
                    }
                }
                if (isHorizontalScrolling) {
                    if (mViewContainer != null
                            && mViewContainer.getVisibility() == View.GONE)
                        mViewContainer.setVisibility(View.VISIBLE);
                    // Every sliding move sends the list a cancel copy, so it drops its press state
                    // and neither scrolls nor clicks for this gesture.
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent
                            .setAction(MotionEvent.ACTION_CANCEL
                                    | (event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    mListView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                    // A finger moving right gives a negative delta, lowering scrollX and
                    // uncovering the left call icon; moving left uncovers the message icon.
                    int DeltaX = (int) (mLastMotionX - mCurrentMotionX);
                    Log.d("slidetrace010","536 mCurrentMotionX=="+mCurrentMotionX+", mCurrentMotionY=="+mCurrentMotionY+", DeltaX=="+DeltaX);
                    int dis = mListItemImageContainer.getScrollX()
                            + DeltaX;
                    scrollEvent(dis,DeltaX);
                } else if (!isVerticalScrolling && !isHorizontalScrolling){
                    if (mViewContainer != null) {
                        mViewContainer.setVisibility(View.GONE);
                    }
                }
                // Deltas are per move, so the last position advances every time.
                mLastMotionX = mCurrentMotionX;
                mLastMotionY = mCurrentMotionY;
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
            default:
                break;
        }
        return (isHorizontalScrolling || isVerticalScrolling);
    }

    /**
     * Moves the row picture by DeltaX only while the new offset dis stays strictly inside 1.7
     * times each bound; with bounds of 120 and -120 that window is -204 to 204, and moves that
     * would leave it are dropped. On tablets, and on the dial list in landscape, a move past a
     * bound clamps to bound + 1 or bound - 1 instead, which still meets the up handlers' >= and <=
     * tests.
     */
    private void scrollEvent(int dis, int DeltaX) {
        if (dis < mMessageBound * 1.7 && (dis > (mCallBound * 1.7))) {
            if (IdeafriendAdapter.isTablet() ||((mType == TYPE_DIAL) && (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE))) {
                if (dis > mMessageBound) {
                    mListItemImageContainer.scrollTo(mMessageBound + 1, 0);
                }else if (dis < mCallBound) {
                    mListItemImageContainer.scrollTo(mCallBound - 1, 0);
                }else{
                    mListItemImageContainer.scrollBy(DeltaX, 0);
                }
            }else {
                if (!IdeafriendAdapter.isTablet()) {
                    mListItemImageContainer.scrollBy(DeltaX, 0);
                }
            }
        }
    }

    /**
     * Returns everything to idle: panel hidden and removed from the window, picture unscrolled and
     * cleared, flags reset, running arcs and rolls told to stop, no-number panels hidden.
     */
    public void restoreParameters() {
        isHorizontalScrolling = false;
        isVerticalScrolling = false;
        Log.d("SlideTouch", "restoreParameters");
        if (mViewContainer != null)
            mViewContainer.setVisibility(View.GONE);
        // remove listItemImageContainer offset
        if (mListItemImageContainer.getScrollX() != 0) {
            mListItemImageContainer.scrollTo(0, 0);
        }
        // getParent is non-null only while the panel is attached to the window, so it is removed
        // at most once.
        if (mViewContainer != null && mViewContainer.getParent() != null) {
            mWindowManager.removeView(mViewContainer);
        }
        isLongPress = false;
        isTouchDown = false;
        isNeedGuide=false;
        if (mListItemImage != null) {
            mListItemImage.setImageBitmap(null);
        }
        // Stopping only sets the interrupt flag; the pool thread sees it on its next step and ends
        // without posting its action.
        if (!mLeftCircleView.isInterrupt()) {
            mLeftCircleView.cancelCircling();
        }
        if (!mRighCircleView.isInterrupt()) {
            mRighCircleView.cancelCircling();
        }
        // An interrupted roll's thread may still start a roll back to 0 when the last panel touch
        // began outside the panel.
        if (!mListItemImageContainer.isInterrupt()) {
            mListItemImageContainer.cancelRolling();
        }
        if (mLeftTextView_for_nophone.getVisibility() == View.VISIBLE) {
            mLeftTextView_for_nophone.setVisibility(View.GONE);
        }
        if (mRightTextView_for_nophone.getVisibility() == View.VISIBLE) {
            mRightTextView_for_nophone.setVisibility(View.GONE);
        }
    }

    /**
     * Created lazily; the constructor calls this so the handler binds to the constructing thread's
     * looper.
     */
    public SlidingMenuMessageHandler getHandler() {
        if (mHandler == null) {
            mHandler = new SlidingMenuMessageHandler();
        }
        return mHandler;
    }

    /**
     * Runs what the pool threads post: the actions, the teardown and the guide steps.
     */
    private class SlidingMenuMessageHandler extends Handler {
        SlidingMenuMessageHandler() {

        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Left arc finished: tear down the panel first, then call using the path for the
                // current list type.
                case Event_Launch_Call:
                    restoreParameters();
                    if ((TYPE_CALLLOG == mType)||(TYPE_DIAL == mType)) {
                        LaunchCall_FromCalllog();
                    } else if (TYPE_CONTACT == mType) {
                        LanchCall_FromContact();
                    } else if (TYPE_GROUP == mType || TYPE_GROUP_NOSEARCH == mType ) {
                        lanchCall_FromGroup();
                    }
                    break;
                // Right arc finished: same teardown, then the message path for the current list
                // type.
                case Event_Send_Message:
                    restoreParameters();
                    if ((TYPE_CALLLOG == mType)||(TYPE_DIAL == mType)) {
                        SendMessage_FromCalllog();
                    } else if (TYPE_CONTACT == mType) {
                        SendMessage_FromContact();
                    } else if (TYPE_GROUP == mType || TYPE_GROUP_NOSEARCH == mType ) {
                        SendMessage_FromGroup();
                    }
                    break;
                // The picture is back at 0, so nothing is left to show and the panel is removed.
                case Event_RollingTo_Origin_Complete:
                    restoreParameters();
                    break;
                // Arc ran back after a panel touch; roll the picture home unless that touch began
                // inside the panel, whose ACTION_UP then picks the target.
                case Event_CirclingBack_Complete:
                    if (mViewContainer != null && !mViewContainer.isTouchedInView())
                        mListItemImageContainer.startRolling(0);
                    break;
                // The guide reached its call-side stop: this list type's key is set false so the
                // guide shows once, then the picture rolls to the message side, and from there the
                // roll thread returns it to 0.
                case Event_Guide_RollTo_Message:
                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(mContext);
                    SharedPreferences.Editor ed = sp.edit();
                    if(TYPE_CONTACT == mType){
                        isNeedGuide= sp.getBoolean("slidingguidecontact",true);
                        if(isNeedGuide){
                            ed.putBoolean("slidingguidecontact",false);
                            ed.commit();
                        }
                    }else if(TYPE_CALLLOG == mType){
                        isNeedGuide= sp.getBoolean("slidingguidecalllog",true);
                        if(isNeedGuide){
                            ed.putBoolean("slidingguidecalllog",false);
                            ed.commit();
                        }
                    }else if(TYPE_DIAL == mType){
                        isNeedGuide= sp.getBoolean("slidingguidedial",true);
                        if(isNeedGuide){
                            ed.putBoolean("slidingguidedial",false);
                            ed.commit();
                        }
                    }
                    mListItemImageContainer.startRolling(mCircleViewWidth);
                    break;
                case Event_Start_Guide:
                    startGuide();
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Opens the number chooser for the contact hit at touch down with the call action; with
     * ContactId 0 only the callback and the tracking event run.
     */
    public void LanchCall_FromContact() {
        if(mAfterSlideAction!=null)
            mAfterSlideAction.afterLeftSlide();

        if (ContactId != 0) {
            
            mHaptic.checkSystemSetting();
            mHaptic.vibrate(0);
            
            long id = Long.valueOf(String.valueOf(ContactId));
            // 1 selects the call action
            ContactNumberSelectDialog
            .actionShowAndSetDefault(mContext, id, 1);
            Log.d("SlideTarget","call_contact:" + ContactId + "number:" +
                    ContactsInfoCache.getPrimaryNum(id) + "name:" + ContactsInfoCache.getDispName(id));
        }
        // Cleared so the next action cannot reuse this contact.
        ContactId = 0;
        LenovoReaperApi.trackEvent("SlidingMenu","launch call from contact",null,0);
    }
    
    /**
     * Negative ids mark rows with only a bare number, which is dialled directly; other non-zero
     * ids go to the number chooser with the call action.
     */
    public void lanchCall_FromGroup(){
        if(mAfterSlideAction!=null)
            mAfterSlideAction.afterLeftSlide();
        if (ContactId < 0) {
            StaticUtility1.startNewDialNumberIntent(mContext, mStrangerPhoneNumber);
        }else {
            if (ContactId != 0) {
            
                mHaptic.checkSystemSetting();
                mHaptic.vibrate(0);
                
                long id = Long.valueOf(String.valueOf(ContactId));
                ContactNumberSelectDialog
                .actionShowAndSetDefault(mContext, id, 1);
                Log.d("SlideTarget","call_group id:" + ContactId + "number:" +
                        ContactsInfoCache.getPrimaryNum(id) + "name:" + ContactsInfoCache.getDispName(id));
            }
        }
        ContactId=0;
    }
    
    /**
     * Message counterpart of lanchCall_FromGroup: a bare number opens an sms compose intent, a
     * contact opens the chooser with action 0.
     */
    public void SendMessage_FromGroup(){
        if(mAfterSlideAction!=null)
            mAfterSlideAction.afterRightSLide();
        if (ContactId < 0) {

            mHaptic.checkSystemSetting();
            mHaptic.vibrate(0);
            
            String address = mStrangerPhoneNumber;
            // ACTION_SENDTO with an sms: URI addresses the compose screen to that number.
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("sms", address, null));
            StaticUtility1.setActivityIntentInternalComponent(mContext, smsIntent);
            mContext.startActivity(smsIntent);
        }else {
            if (ContactId != 0) {
                
                mHaptic.checkSystemSetting();
                mHaptic.vibrate(0);
                
                long id = Long.valueOf(String.valueOf(ContactId));
                // 0 selects the message action
                ContactNumberSelectDialog
                .actionShowAndSetDefault(mContext, id, 0);
                Log.d("SlideTarget","mms_group id:" + ContactId + "number:" +
                        ContactsInfoCache.getPrimaryNum(id) + "name:" + ContactsInfoCache.getDispName(id));
            }
        }
        ContactId=0;
    }
    /**
     * Opens the number chooser for the contact hit at touch down with the message action, then
     * clears ContactId.
     */
    public void SendMessage_FromContact() {
        if(mAfterSlideAction!=null)
            mAfterSlideAction.afterRightSLide();

        if (ContactId != 0) {

            mHaptic.checkSystemSetting();
            mHaptic.vibrate(0);
            
            long id = Long.valueOf(String.valueOf(ContactId));
            ContactNumberSelectDialog
            .actionShowAndSetDefault(mContext, id, 0);
            Log.d("SlideTarget","mms_contact id:" + ContactId + "number:" +
                    ContactsInfoCache.getPrimaryNum(id) + "name:" + ContactsInfoCache.getDispName(id));
        
        }
        ContactId=0;
        LenovoReaperApi.trackEvent("SlidingMenu","send message from contact",null,0);
    }
    
    /**
     * Reads the ContactInfo that getTouchedView copied onto the row view. Frequent-contact results
     * in dial search pass callogId to the chooser as a contact id; any other row with a number is
     * dialled directly.
     */
    public void LaunchCall_FromCalllog() {
        if(mAfterSlideAction!=null)
            mAfterSlideAction.afterLeftSlide();
        ContactInfo contact = null;
        if (mCallView != null) {
            contact = (ContactInfo) mCallView.getTag();
        }

        if (contact != null) {
            if ((mType == TYPE_DIAL)&&(contact.isFrequentContacts)&&(contact.isDialerSearch)) {
                mHaptic.checkSystemSetting();
                mHaptic.vibrate(0);
                
                long id = contact.callogId;
                Log.d("SlideTarget","call_callog and dial1 contactID:" + id + "number:" +
                        contact.number + "name:" + contact.name);
                ContactNumberSelectDialog
                .actionShowAndSetDefault(mContext, id, 1);
            }else{
                if (contact.number != null) {
                    mHaptic.checkSystemSetting();
                    mHaptic.vibrate(0);
                    StaticUtility1.startNewDialNumberIntent(mContext, contact.number);
                    Log.d("SlideTarget","call_callog and dial2 contactID:" + contact.callogId + "number:" +
                            contact.number + "name:" + contact.name);
                }
            }
        }
        LenovoReaperApi.trackEvent("SlidingMenu","launch call from call log",null,0);
    }

    /**
     * Message counterpart of LaunchCall_FromCalllog: the chooser with action 0 for dial-search
     * frequent contacts, otherwise an sms compose intent to the row's number.
     */
    public void SendMessage_FromCalllog() {
        if(mAfterSlideAction!=null)
            mAfterSlideAction.afterRightSLide();
        ContactInfo contact = null;
        if (mCallView != null) {
            contact = (ContactInfo) mCallView.getTag();
        }
        if (contact != null) {
            if ((mType == TYPE_DIAL) && (contact.isFrequentContacts) && (contact.isDialerSearch)) {
                mHaptic.checkSystemSetting();
                mHaptic.vibrate(0);

                long id = contact.callogId;
                Log.d("SlideTarget", "mms_callog and dial1 contactID:" + id + "number:" +
                        contact.number + "name:" + contact.name);
                ContactNumberSelectDialog
                        .actionShowAndSetDefault(mContext, id, 0);
            }else{
                if (contact.number != null) {
                    mHaptic.checkSystemSetting();
                    mHaptic.vibrate(0);
                    String address = contact.number;
                    Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("sms", address, null));
                    StaticUtility1.setActivityIntentInternalComponent(mContext, smsIntent);
                    mContext.startActivity(smsIntent);
                    Log.d("SlideTarget", "mms_callog and dial12 contactID:" + contact.callogId + "number:" +
                            contact.number + "name:" + contact.name);
                }
            }
        }
        LenovoReaperApi.trackEvent("SlidingMenu","send message from call log",null,0);
    }

    /**
     * Switching list type hides the panel, so a snapshot from the old list is not left showing.
     */
    public void setCallerType(int type) {
        mType = type;
        if (mViewContainer != null)
            mViewContainer.setVisibility(View.GONE);
    }

    public void setListView(ListView l) {
        mListView = l;
    }

    /**
     * Joins a list to the row slide: its touches come here, and while it is shown this menu
     * slides its rows as the caller type says (one list at a time, the one shown).
     */
    public void attachListView(final ListView list, final int type) {
        // The same listener serves every attached list; mListView decides which list the hit tests
        // use.
        list.setOnTouchListener(this);
        // Layout passes track visibility: a list that becomes shown takes over mListView and its
        // type, and the current list, once hidden, clears it, so touches then find no row.
        list.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (list.isShown() && mListView != list) {
                    setListView(list);
                    setCallerType(type);
                    // no dial pad shows over the other lists (the dial tab tells its own)
                    if (type != TYPE_DIAL) {
                        setDialPadVisble(false);
                    }
                } else if (!list.isShown() && mListView == list) {
                    setListView(null);
                }
            }
        });
    }

    /**
     * Draws the row into its drawing cache, copies the bitmap into mListItemImage and adds or
     * moves the floating panel to the row's window position and size, leaving the panel GONE for
     * the caller to show. Returns false when the view, window manager, panel, params or cache
     * bitmap is missing.
     */
    public boolean attachListItemIntoWindow(View view) {
        if (view == null || mWindowManager == null || mViewContainer == null || p == null)
            return false;

        // Clearing the pressed state first keeps the highlight out of the picture.
        view.setPressed(false);
        view.setDrawingCacheEnabled(true);

        view.buildDrawingCache();
        Bitmap b = view.getDrawingCache();
        if (b == null) {
            if (mViewContainer.getVisibility() == View.VISIBLE) {
                mViewContainer.setVisibility(View.GONE);
            }
            return false;
        }

        // The cache bitmap belongs to the view and is released when the cache is disabled below,
        // so a copy is taken first.
        WeakReference<Bitmap> weakBitmap = new WeakReference<Bitmap>(Bitmap.createBitmap(b));
        if ((weakBitmap != null) && (weakBitmap.get() != null)) {
            mListItemImage.setImageBitmap(weakBitmap.get());
        }
        view.setDrawingCacheEnabled(false);

        // These sizes also drive the circle icon size and the panel layout.
        mContainerHeight = view.getHeight();
        mContainerWidth = view.getWidth();
        int[] point = new int[2];
        view.getLocationInWindow(point);
        p.x = point[0];
        p.y = point[1];
        p.width = mContainerWidth;
        p.height = mContainerHeight;
        // The row's window token ties the panel window to the activity window.
        p.token = view.getWindowToken();
        // First use adds the window; later uses move it, and if moving fails the panel is added
        // anew.
        if (mViewContainer.getParent() == null) {
            try {
                mWindowManager.addView(mViewContainer, p);
            }catch (Exception e){}
        } else {
            try {
                mWindowManager.updateViewLayout(mViewContainer, p);
            } catch (Exception e) {
                mWindowManager.addView(mViewContainer, p);
            }
        }
        
        mViewContainer.requestLayout();
        
        mViewContainer.setVisibility(View.GONE);
        return true;
    }

    /**
     * Draws one action icon and, while a fill runs, a white arc around it. A fill is 60 steps of 9
     * ms (540 / 60), about half a second, on a pool thread; a full fill posts the call or message
     * event, and a fill run back to 0 posts Event_CirclingBack_Complete.
     */
    class CircleView extends View {

        private RollingCircling mCircling;
        private int progress = 0;
        private int maxProgress = 60;
        private int maxCircleTime = 540;
        private final long sleepTime = maxCircleTime / maxProgress;
        /**
         * True while no fill runs; both the UI thread and the pool thread read and write it, and
         * setting it is how a fill is stopped.
         */
        private boolean IsCirclingInterrupt = true;
        private boolean isLeft;
        Drawable mDrawable;
        int iconWidth;
        int iconHeight;
        int iconStartX, iconEndX, iconStartY, iconEndY;

        public CircleView(Context context, boolean left) {
            super(context);
            isLeft = left;
            if (isLeft) {
                mDrawable = new BitmapDrawable(mContext.getResources(),
                        BitmapFactory.decodeResource(mContext.getResources(),
                                R.drawable.ic_list_call_left));

            } else {
                mDrawable = new BitmapDrawable(mContext.getResources(),
                        BitmapFactory.decodeResource(mContext.getResources(),
                                R.drawable.ic_list_message_right));
            }

        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // The icon is a square half the row height, centred in the icon column. A row 120 px
            // high and a column 100 px wide give a 60 px icon from (20, 30) to (80, 90).
            iconHeight = iconWidth = mContainerHeight/2;
            iconStartY = (mContainerHeight-iconHeight)/2;
            iconStartX = (mCircleViewWidth - iconWidth)/2;
            iconEndX = iconStartX + iconWidth;
            iconEndY = iconStartY + iconHeight;

            mDrawable.setBounds(iconStartX, iconStartY, iconEndX, iconEndY);
            mDrawable.draw(canvas);

            // The arc frame is the icon box grown by mCircleRectOffset on each side.
            if (!IsCirclingInterrupt) {
                mOval.left = iconStartX - mCircleRectOffset;
                mOval.top = iconStartY - mCircleRectOffset;
                mOval.right = iconEndX+mCircleRectOffset;
                mOval.bottom = iconEndY + mCircleRectOffset;

                // Starts at 12 o'clock (-90 degrees) and sweeps clockwise progress/60 of a turn;
                // progress 30 draws half a circle.
                canvas.drawArc(mOval, -90, (float)progress/(float)maxProgress*360, false, mPaint);
            }
        }

        /**
         * Called from the pool thread, hence postInvalidate rather than invalidate.
         */
        public void setProgress(int p) {
            progress = p;
            postInvalidate();
        }

        /**
         * Fills from 0 to 60 unless a fill is already running; one RollingCircling is reused for
         * every run.
         */
        public void startCircling() {
            if (IsCirclingInterrupt) {
                if (mCircling == null) {
                    mCircling = new RollingCircling();
                }
                mCircling.setCircleParas(0, maxProgress);
                IdeafriendThreadPool.M_POOL_EXECUTOR.submit(mCircling);
            }
        }

        public void cancelCircling() {
            if (!IsCirclingInterrupt) {
                IsCirclingInterrupt = true;
            }
        }

        /**
         * Stops a forward fill and runs the arc from its current progress back toward 0; stopped
         * at 40 it steps 40, 39, and so on down to 1. At progress 0 nothing starts.
         */
        public void startCirclingBack() {
            cancelCircling(); 
            if (mCircling == null) {
                mCircling = new RollingCircling();
            }
            int start = mCircling.getCurrentProgress();
            if (start != 0) {
                mCircling.setCircleParas(start,0);
                IdeafriendThreadPool.M_POOL_EXECUTOR.submit(mCircling);
            }
        }

        public boolean isInterrupt() {
            return IsCirclingInterrupt;
        }

        private class RollingCircling implements Runnable {
            private int start = 0; 
            private int end = 0;
            private int step = 0;

            public RollingCircling() {

            }

            /**
             * Steps progress from start toward end, leaving end itself undrawn, sleeping sleepTime
             * between steps and leaving early once IsCirclingInterrupt is set. Only an
             * uninterrupted run posts: forward runs post the call or message event by side,
             * backward runs post Event_CirclingBack_Complete.
             */
            public void run() {
                // Marks the fill as running for isInterrupt and cancelCircling.
                IsCirclingInterrupt = false;
                for (int i = start; i != end && !IsCirclingInterrupt; i += step) {
                    setProgress(i);
                    try {
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if ( (!IsCirclingInterrupt) && (step > 0)) {

                    // Set before posting, so the view reads as idle when the handler runs
                    // restoreParameters.
                    IsCirclingInterrupt = true;
                    if (isLeft) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = Event_Launch_Call;
                        mHandler.sendMessage(msg);
                    } else {
                        Message msg = mHandler.obtainMessage();
                        msg.what = Event_Send_Message;
                        mHandler.sendMessage(msg);
                    }
                }else if ((!IsCirclingInterrupt) && (step < 0) ){
                    IsCirclingInterrupt = true;
                    Message msg = mHandler.obtainMessage();
                    msg.what = Event_CirclingBack_Complete;
                    mHandler.sendMessage(msg);
                }

            }

            /**
             * step is +1 or -1 by direction; s and e must differ, since step divides by their
             * distance.
             */
            public void setCircleParas(int s,int e) {
                start=s;
                end = e;
                step = (end-start) / Math.abs(end-start);
            }
            public int getCurrentProgress() {
                return progress;
            }
        }
    }

    /**
     * Holds the row picture and animates its scrollX on a pool thread; where a roll ends decides
     * what happens next.
     */
    class ImageContainer extends ViewGroup {
        private RollingRolling mRolling;
        private boolean IsRollingInterrupt = true;
        /**
         * Quintic ease-out f(t) = (t - 1)^5 + 1: fast start, slow finish. At t = 0.5 it gives
         * 0.96875, so most of the distance is covered in the first half.
         */
        private final Interpolator mInterpolator = new Interpolator() {
            public float getInterpolation(float t) {
                t -= 1.0f;
                return t * t * t * t * t + 1.0f;
            }
        };

        public ImageContainer(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = getDefaultSize(0, widthMeasureSpec);
            int height = getDefaultSize(0, heightMeasureSpec);
            setMeasuredDimension(width, height);
            if(mListItemImage!=null)
                mListItemImage.measure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            int height = b - t;
            if (mListItemImage!=null)
                mListItemImage.layout(0, 0, width, height);
        }

        public void setDestX(int d) {
            scrollTo(d, 0);
        }

        /**
         * Starts a roll to dest unless one is running; the single RollingRolling is reused, so
         * dest is set just before each submit.
         */
        public void startRolling(int dest) {
            if (IsRollingInterrupt) {
                if (mRolling == null) {
                    mRolling = new RollingRolling();
                }
                mRolling.setRollingParas(dest);
                IdeafriendThreadPool.M_POOL_EXECUTOR.submit(mRolling);
            }
        }

        public void cancelRolling() {
            if (!IsRollingInterrupt) {
                IsRollingInterrupt = true;
            }
        }

        public boolean isInterrupt() {
            return IsRollingInterrupt;
        }

        private class RollingRolling implements Runnable {

            private int DestX = 0;
            private int mDuration = 400;
            private float mDurationReciprocal;
            private long mStartTime;
            private int mCurrX;

            /**
             * Eases scrollX from its current value to DestX over 400 ms in 10 ms steps, stopping
             * early once it lands on DestX or is interrupted. From 130 to 120 at t = 0.5 it gives
             * 130 + round(-10 * 0.96875) = 120, so the roll ends there.
             */
            public void run() {
                mDurationReciprocal = 1.0f / mDuration;
                mStartTime = AnimationUtils.currentAnimationTimeMillis();
                // The start point is read at run time, so a roll continues from wherever a drag
                // left the picture.
                int startX = mListItemImageContainer.getScrollX();
                IsRollingInterrupt = false;
                while (true) {
                    int timePassed = (int) (AnimationUtils.currentAnimationTimeMillis() - mStartTime);
                    float x = (timePassed) * mDurationReciprocal;
                    x = mInterpolator.getInterpolation(x);
                    mCurrX = Math.round((DestX - startX) * x) + startX;
                    setDestX(mCurrX);
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (timePassed >= mDuration || mCurrX == DestX
                            || IsRollingInterrupt)
                        break;
                }

                // A completed roll chains the next step by where it ended: the message bound fills
                // the right arc, the call bound the left, 0 tears the panel down, and the two
                // guide stops move the guide on. IsRollingInterrupt is set true first so
                // startRolling below is allowed to run.
                if (!IsRollingInterrupt) {
                    IsRollingInterrupt = true;
                    if (DestX == mMessageBound) {
                        mRighCircleView.startCircling();
                    } else if (DestX == mCallBound) {
                        mLeftCircleView.startCircling();
                    } else if (DestX == 0) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = Event_RollingTo_Origin_Complete;
                        mHandler.sendMessage(msg);
                    } else if (DestX == -mCircleViewWidth) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = Event_Guide_RollTo_Message;
                        mHandler.sendMessage(msg);
                    } else if (DestX == mCircleViewWidth) {
                        startRolling(0);
                    }
                } else {
                    // interrupted by other operations
                    if (mViewContainer != null) {
                        // A stopped roll heads back to 0 unless the stopping touch began inside
                        // the panel, whose ACTION_UP then chooses the target.
                        if (!mViewContainer.isTouchedInView()) {
                            startRolling(0);
                        }
                    }
                }
            }

            public void setRollingParas(int d) {
                DestX = d;
            }
        }
    }

    // floating view
    class ViewContainer extends ViewGroup {
        /**
         * Previous and first x of a drag on the panel, for per-move deltas.
         */
        private float mLastX;
        private float mInitialX;
        private float mCurrentX;
        private float mCurrentY;
        /**
         * Whether the last down on the panel fell within its height; arc and roll completions skip
         * their roll home when it did.
         */
        private boolean isTouchedInView = true;

        public ViewContainer(Context context) {
            super(context);

        }

        /**
         * Only y is checked: a point counts as inside when it lies within the panel's height,
         * whatever its x.
         */
        private boolean checkPointLocation(float localX, float localY) {
            if (localY >= 0 && localY < (getBottom() - getTop())) {
                return true;
            } else
                return false;
        }

        public boolean isTouchedInView() {
            return isTouchedInView;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = getDefaultSize(0, widthMeasureSpec);
            int height = getDefaultSize(0, heightMeasureSpec);
            setMeasuredDimension(width, height);
            int widthSpecforCircle = getChildMeasureSpec(widthMeasureSpec, 0,mCircleViewWidth);
            int widthSpecforNoPhonenumber = getChildMeasureSpec(widthMeasureSpec, 0,mCircleViewWidth * 2);
            int heightSpecForDivider = getChildMeasureSpec(heightMeasureSpec, 0,mDividerHeight);
            if (mDivider != null)
                mDivider.measure(widthMeasureSpec, heightSpecForDivider);
            if (mLeftTextView_for_nophone!=null && (mLeftTextView_for_nophone.getVisibility() == View.VISIBLE))
                mLeftTextView_for_nophone.measure(widthSpecforNoPhonenumber,heightMeasureSpec);
            if (mLeftCircleView != null)
                mLeftCircleView.measure(widthSpecforCircle, heightMeasureSpec);
            if (mTextViewForCall != null)
                mTextViewForCall.measure(widthSpecforCircle, heightMeasureSpec);
            if (mListItemImageContainer != null)
                mListItemImageContainer.measure(widthSpecforNoPhonenumber, heightMeasureSpec);
            if (mRightTextView_for_nophone!=null && (mRightTextView_for_nophone.getVisibility() == View.VISIBLE))
                mRightTextView_for_nophone.measure(widthSpecforNoPhonenumber,heightMeasureSpec);
            if (mRighCircleView != null)
                mRighCircleView.measure(widthSpecforCircle, heightMeasureSpec);
            if (mTextViewForMessage != null)
                mTextViewForMessage.measure(widthSpecforCircle,heightMeasureSpec);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int height = b - t;
            int width = r - l;
            if (mDivider != null)
                mDivider.layout(0, (height - mDividerHeight), width, height);
            if (mLeftTextView_for_nophone!=null && (mLeftTextView_for_nophone.getVisibility() == View.VISIBLE))
                mLeftTextView_for_nophone.layout(0, 0, mCircleViewWidth * 2, height);
            if (mLeftCircleView != null)
                mLeftCircleView.layout(0, 0, mCircleViewWidth, height);
            if (mTextViewForCall != null)
                mTextViewForCall.layout(mCircleViewWidth, 0, mCircleViewWidth*2, height);
            if (mListItemImageContainer != null)
                mListItemImageContainer.layout(0, 0, width, height);
            if (mRightTextView_for_nophone!=null && (mRightTextView_for_nophone.getVisibility() == View.VISIBLE))
                mRightTextView_for_nophone.layout(width - mCircleViewWidth * 2, 0, width, height);
            if (mRighCircleView != null)
                mRighCircleView.layout(width - mCircleViewWidth, 0, width, height);
            if (mTextViewForMessage != null)
                mTextViewForMessage.layout(width - mCircleViewWidth * 2, 0,
                        width - mCircleViewWidth, height);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (isNeedGuide) {
                return false;
            }
            final int action = ev.getAction() & MotionEvent.ACTION_MASK;
            Log.d("slidetrace007","805 onTouchEvent of view container action"+action+",ActionIndex=="+ev.getActionIndex()+",point id=="+((ev.getAction()&MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT));
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    Log.e("SlideTouch", "onTouchEvent down");
                    mLastX = mInitialX = mCurrentX = ev.getX();
                    float mInitialY = ev.getY();
                    isTouchedInView = checkPointLocation(mInitialX, mInitialY);
                    // A down stops whatever is running: a roll halts where it is, or a filling arc
                    // is run back, which later rolls the picture home.
                    if (!mListItemImageContainer.isInterrupt()) {
                        mListItemImageContainer.cancelRolling();
                    } else if (!mLeftCircleView.isInterrupt()) {
                        mLeftCircleView.startCirclingBack();
                    } else if (!mRighCircleView.isInterrupt()) {
                        mRighCircleView.startCirclingBack();
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    int mScrolledX = mListItemImageContainer.getScrollX();
                    // On release, a bound is armed again only when that side's arc is idle;
                    // otherwise, or short of a bound, the picture rolls back to 0.
                    if (mScrolledX >= mMessageBound && mRighCircleView.IsCirclingInterrupt) {
                        mListItemImageContainer.startRolling(mMessageBound);
                    } else if (mScrolledX <= mCallBound && mLeftCircleView.IsCirclingInterrupt) {
                        mListItemImageContainer.startRolling(mCallBound);
                    } else {
                        mListItemImageContainer.startRolling(0);
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    mCurrentX = ev.getX();
                    mCurrentY = ev.getY();
                    int DeltaX = (int) (mLastX - mCurrentX);
                    int dis = mListItemImageContainer.getScrollX()
                            + DeltaX;
                    // Moves count only while the finger stays within the panel's height.
                    if (checkPointLocation(mCurrentX, mCurrentY)) {
                        scrollEvent(dis,DeltaX);
                    }
                    mLastX = mCurrentX;
                    break;
                }
            }

            // Always consumes, so touches on the panel never reach the list below.
            return true;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            Log.d("slidetrace007","660 onInterceptTouchEvent of view container");
            return true;
        }
    }

    /**
     * Reads the theme's actionBarSize in pixels, 0 when the theme lacks it, and stores it in
     * ActionbarHeight, which is separate from mActionbarHeight read from a dimension resource.
     */
    public int getActionbarHeight() {
        TypedArray ta = mContext.getTheme().obtainStyledAttributes(
                new int[] {
                    android.R.attr.actionBarSize
                });
        ActionbarHeight = ta.getDimensionPixelSize(0, 0);
        ta.recycle();
        return ActionbarHeight;
    }
    private int ActionbarHeight = 0;
    private int SearchViewHeight = 0;

    /**
     * Status bar height; 0 until setStatusBarHeight or regetStatusbarHeight sets it.
     */
    private int StatusbarHeight = 0;
    public void setStatusBarHeight(int height){
        StatusbarHeight = height;
    }
    public int getStatusbarHeight() {
        return StatusbarHeight;
    }
    /**
     * Takes the top of the activity window's visible frame as the status bar height; mContext must
     * be an Activity.
     */
    public int regetStatusbarHeight(){
        Rect frame = new Rect();
        ((Activity)mContext).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        StatusbarHeight = frame.top;
        return StatusbarHeight;
    }
    public int getSearchviewHeight() {
        SearchViewHeight = mContext.getResources()
                .getDimensionPixelSize(R.dimen.seachview_height);
        return SearchViewHeight;
    }
    /**
     * Finds the visible list child containing the screen point, edges included, and returns the
     * view to slide, or null when that row may not slide. Per type it also records what the later
     * action needs and checks that the row is far enough on screen.
     */
    public View getTouchedView(float xOnScreen, float yOnScreen) {
        ListView mList = mListView;
        View tv = null;
        int[] child_coords = new int[2];
        if (mList == null) {
            return tv;
        }
        int childCount = mList.getChildCount();

        if (childCount == 0) {
            return tv;
        }
        for (int i = 0; i < childCount; i++) {
            View child = mList.getChildAt(i);
            child.getLocationOnScreen(child_coords);

            if (xOnScreen >= child_coords[0]
                    && xOnScreen <= (child_coords[0] + child.getWidth())
                    && yOnScreen >= child_coords[1]
                            && yOnScreen <= (child_coords[1] + child.getHeight())) {
                // Contact rows: the inner ContactListItemView of a data row slides, skipping
                // headers and the user's own profile.
                if (TYPE_CONTACT == mType) {
                    ViewGroup listItem = (ViewGroup) child;
                    ContactListItemView c = (ContactListItemView) listItem.findViewById(R.id.contact_list_item_view);
                    if (c != null) {
                        int mDownPosition = mListView.getPositionForView(c);
                        int headerCount = mList.getHeaderViewsCount();
                        if (((mDownPosition >= headerCount) && (mDownPosition < mListView.getCount()))){
                            Cursor cursor = (Cursor) mList.getItemAtPosition(mDownPosition);
                            // column 7 flags the user's own profile row
                            boolean isUserProfile = (cursor != null && cursor.getInt(7) == 1);
                            if(!isUserProfile) {
                                // Stored for the handler's contact actions; it also decides
                                // whether the no-number panels show.
                                ContactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                                Log.d("SlideTarget","gettouchview for contact"+ContactId);
                                tv = checkSlidingView(c,isPhoneNumberExists(ContactId));
                            }
                            // The hit row settles the answer, so the loop ends here even when no
                            // view is returned.
                            return tv;
                        }
                    }
                    return tv;
                } else if (TYPE_CALLLOG == mType || TYPE_DIAL == mType ) {
                    // Call-log rows take no number lookup, so the no-number panels stay hidden.
                    if (mLeftTextView_for_nophone != null)
                        mLeftTextView_for_nophone.setVisibility(View.GONE);
                    if (mRightTextView_for_nophone != null)
                        mRightTextView_for_nophone.setVisibility(View.GONE);
                    ViewGroup listItem = (ViewGroup) child;
                    CallLogListItemView v = (CallLogListItemView) listItem.findViewById(R.id.call_log_list_item_view);
                    if (v != null) {
                        int[] loaction = new int[2];
                        v.getLocationInWindow(loaction);

                        if (ActionbarHeight==0)
                            ActionbarHeight = getActionbarHeight();
                        if (StatusbarHeight==0)
                            StatusbarHeight = getStatusbarHeight();
                        // Dial pad height is measured on the first hit after it has a nonzero
                        // height.
                        if (DialpadHeight==0 && (mDialpadFragmentLayout != null)) {
                            View mDialpadContainer = mDialpadFragmentLayout.findViewById(R.id.dialpadFragmentContainer);
                            if (mDialpadContainer != null){
                                DialpadHeight = mDialpadContainer.getHeight();
                            }
                        }
                        //pading in of and out of screen
                        if ((loaction[1] < StatusbarHeight + ActionbarHeight - mContactPadding) && TYPE_CALLLOG == mType) {
                            return null;
                        } else if (TYPE_DIAL == mType && loaction[1] < (mScreenHeight-mListView.getHeight()- mTabHeightContact- mContactPadding)) {
                            return null;
                        } else if (TYPE_DIAL == mType && loaction[1] + v.getHeight() > (mScreenHeight - mTabHeightContact  -DialpadHeight + mContactPadding*3) && mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && isShowDialPad){
                            return null;
                        } else if (TYPE_DIAL == mType && loaction[1] + v.getHeight() > (mScreenHeight - mTabHeightContact+ mContactPadding) &&
                                (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE || (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && !isShowDialPad))){
                            return null;
                        }else if (TYPE_CALLLOG == mType && loaction[1] + v.getHeight() > (mScreenHeight - mTabHeightContact+mContactPadding)){
                            return null;
                        } else {
                            // Only rows whose number PhoneNumberHelper accepts as real can slide;
                            // the tag is copied to the inner view, which becomes mCallView at
                            // ACTION_UP.
                            ContactInfo contactInfo = (ContactInfo) child.getTag();

                            if (PhoneNumberHelper.isRealNumber(contactInfo.number)) {
                                v.setTag(child.getTag());
                                tv = (View) v;
                            }
                        }
                        return tv;
                    }

                } else if (TYPE_GROUP == mType || TYPE_GROUP_NOSEARCH == mType) {
                    // Group rows are ContactListItemView children themselves; the adapter gives
                    // the id, negative for bare numbers, and the number.
                    ContactListItemView mListItemView = (ContactListItemView) child;
                    int position = mList.getPositionForView(child);
                    int countHeaders = mList.getHeaderViewsCount();
                    if ((position >= countHeaders) && (position < mListView.getCount())) {
                        ContactId = ((ContactTileAdapter)mList.getAdapter()).getContactIdByPosition(position);
                        mStrangerPhoneNumber = ((ContactTileAdapter)mList.getAdapter()).getNumber(position);
                        Log.d("SlideTarget","gettouchview for group"+ContactId);
                        tv = checkSlidingView(mListItemView,isPhoneNumberExists(ContactId, mStrangerPhoneNumber));
                    }
                    // break ends the loop after the hit row.
                    break;
                }
            }
        }
        return tv;
    }

    /**
     * Shows or hides the no-number panels by isHasNumber, then returns itemView only when it lies
     * fully within the list's visible band for the current type, else null.
     */
    private View checkSlidingView(ContactListItemView itemView, Boolean isHasNumber){
        View v = itemView;
        isContactHasPhonenumber = isHasNumber;
        if (isContactHasPhonenumber) {
            if (mLeftTextView_for_nophone != null)
                mLeftTextView_for_nophone.setVisibility(View.GONE);
            if (mRightTextView_for_nophone != null)
                mRightTextView_for_nophone.setVisibility(View.GONE);
        } else {
            if (mLeftTextView_for_nophone != null)
                mLeftTextView_for_nophone.setVisibility(View.VISIBLE);
            if (mRightTextView_for_nophone != null)
                mRightTextView_for_nophone.setVisibility(View.VISIBLE);
        }
        int[] loaction = new int[2];
        v.getLocationInWindow(loaction);

        if (ActionbarHeight==0)
            ActionbarHeight=getActionbarHeight();
        // Falls back to measuring the status bar when none was set.
        if(StatusbarHeight==0){
            StatusbarHeight= getStatusbarHeight();
            if (StatusbarHeight == 0) {
                regetStatusbarHeight();
            }
        }
        int height = 0;
        // height is what covers the screen bottom: for groups, screen minus status bar, action
        // bar, list and search view, found once; without search, the same less the search view,
        // recomputed each time; for contacts, the bottom panel.
        if(TYPE_GROUP==mType) {
            if (mTabHeightGroup == 0 && mListView != null)
                mTabHeightGroup = mScreenHeight - StatusbarHeight - ActionbarHeight - mListView.getHeight() - mSearchViewHeight;
            height = mTabHeightGroup;
        } else if (mType ==TYPE_GROUP_NOSEARCH) {
            height = mScreenHeight - StatusbarHeight - ActionbarHeight - mListView.getHeight() ;
        } else if( TYPE_CONTACT == mType){
            height = mTabHeightContact;
        }
        // Top limit: below the status and action bars, plus the search view for contacts and
        // groups, less the padding slack.
        if(mType==TYPE_GROUP_NOSEARCH && loaction[1] < StatusbarHeight + ActionbarHeight - mContactPadding) {
            v = null;
        } else if ((TYPE_CONTACT == mType||(TYPE_GROUP==mType)) && (loaction[1] < (StatusbarHeight + ActionbarHeight - mContactPadding + mSearchViewHeight))) {
            v = null;
        } else {
            // Bottom limit. With a 1920 px screen, a 150 px bottom panel and 14 px slack, a
            // contact row whose bottom passes 1784 is rejected.
            if (loaction[1]+ v.getHeight() > mScreenHeight - height + mContactPadding) {
                v = null;
            }
        }
        return v;

    }

    /**
     * Counts the contact's phone data rows; none gives false. Any exception, including the one
     * from a null cursor, counts as having a number.
     */
    public boolean isPhoneNumberExists(Object ContactId){
        String[] PROJECTION  = {
                Phone.DATA,
                Phone.TYPE,
                Phone.LABEL,
                Data.IS_PRIMARY
        };
        String NUMBER_WHERE = Phone.CONTACT_ID + "=?";

        String[] seleArgs = new String[1];
        long oContactId = Long.valueOf(String.valueOf(ContactId));
        seleArgs[0] = Long.toString(oContactId);

        Cursor cursor = mContext.getContentResolver().query(Phone.CONTENT_URI, PROJECTION, NUMBER_WHERE,
                seleArgs, null);
        boolean bNumberExist = true;

        try {
            cursor.moveToNext();

            int numberCount = cursor.getCount();
            if (numberCount < 1) {
                bNumberExist = false;
            }
        } catch (Exception e) {
            return true;
        } finally {
            if(cursor!=null)
                cursor.close();
        }
        return bNumberExist;
    }
    /**
     * Number of the group row hit last; dialled or messaged directly when ContactId is negative.
     */
    private String mStrangerPhoneNumber;
    /**
     * Group variant: a negative id means a bare number and always yields true; other ids are
     * checked with the same phone-row count as the single-argument form.
     */
    public boolean isPhoneNumberExists(long ContactId,String strangerPhoneNumber){
        boolean bNumberExist = true;
        if (ContactId < 0) {
            if (strangerPhoneNumber != null) {
                bNumberExist = true;
            }
        } else {
            String[] PROJECTION  = {
                    Phone.DATA,
                    Phone.TYPE,
                    Phone.LABEL,
                    Data.IS_PRIMARY
            };
            String NUMBER_WHERE = Phone.CONTACT_ID + "=?";
            String[] seleArgs = new String[1];
            long oContactId = Long.valueOf(String.valueOf(ContactId));
            seleArgs[0] = Long.toString(oContactId);

            Cursor cursor = mContext.getContentResolver().query(Phone.CONTENT_URI, PROJECTION, NUMBER_WHERE,
                    seleArgs, null);
            try {
                cursor.moveToNext();

                int numberCount = cursor.getCount();
                if (numberCount < 1) {
                    bNumberExist = false;
                }else
                    bNumberExist = true;
            } catch (Exception e) {
                return true;
            } finally {
                if(cursor!=null)
                    cursor.close();
            }
            return bNumberExist;
        }
        return bNumberExist;
    }

    /**
     * When the guide is due, picks a visible row, snapshots it and rolls the picture to
     * -mCircleViewWidth, the first guide stop; the rest chains through the roll thread and the
     * handler.
     */
    public void startGuide() {
        if (isGuideEnable()) {
            View v = getRandomTouchedView();
            if (v != null && attachListItemIntoWindow(v)){
                if (mViewContainer != null && mViewContainer.getVisibility() == View.GONE) {
                    mViewContainer.setVisibility(View.VISIBLE);
                }
                mListItemImageContainer.startRolling(-mCircleViewWidth);
            }
        }
    }
    
    public void cancelGuide() {
    }

    /**
     * Reads this list type's guide key, default true, into isNeedGuide, so an enabled guide also
     * blocks panel touches until restoreParameters. Group types never get a guide.
     */
    public boolean isGuideEnable() {
        boolean isGuide = false;
        isNeedGuide=false;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        if(TYPE_CONTACT == mType) {
            isNeedGuide = sp.getBoolean("slidingguidecontact",true);
        }else if(TYPE_CALLLOG == mType) {
            isNeedGuide = sp.getBoolean("slidingguidecalllog",true);
        }else if(TYPE_DIAL == mType) {
            isNeedGuide = sp.getBoolean("slidingguidedial",true);
        }
        if (isTouchDown || !isNeedGuide || !IdeafriendAdapter.MESSAGE_SUPPORT) {
            isGuide = false; 
        }else{
            isGuide = true;
        }
        return isGuide;
    }

    /**
     * Contact lists and call-log or dial lists have their own pickers; other types get null.
     */
    public View getRandomTouchedView() {
        View v = null;
        if (TYPE_CONTACT == mType) {
            v = getRandomContactView();
        }else if (TYPE_CALLLOG == mType || TYPE_DIAL == mType) {
            v = getRandomCalllogView();
        }
        return v;
    }
    
    /**
     * On the dial list picks the second child; elsewhere scans children from a random start for
     * the first call-log row lying fully between the top bars and the bottom panel.
     */
    public View getRandomCalllogView() {
        CallLogListItemView returnView = null;
        View child = null;
        CallLogListItemView v;
        if(mListView == null || mListView.getChildCount() == 0)
            return returnView;

        ListView li =mListView;
        int listCount = li.getChildCount();
        // Dial list: the second visible child's inner call-log view, with no visibility check.
        if(mType == TYPE_DIAL){
            int i = 1;
            if (i < li.getCount()) {
                child = li.getChildAt(i);
            }
            returnView = null;
            if (child != null) {
                v = (CallLogListItemView) ((ViewGroup) child).findViewById(R.id.call_log_list_item_view);
                returnView = v;
            }
        }
        else if (listCount > 0) {
            // Random start in 0 to listCount - 2; with 8 children Math.random() * 7 truncates to 0
            // through 6. The scan goes forward only, so rows before the start are never tried.
            int index = (int) (Math.random() * (listCount - 1));
            do {
                if (index < li.getCount()) {
                    child = li.getChildAt(index);
                }
                v = null;
                if (child != null) {
                   
                    v = (CallLogListItemView) ((ViewGroup) child)
                            .findViewById(R.id.call_log_list_item_view);
                }
                if (v != null) {
                        returnView = v;
                        int[] loaction = new int[2];
                        child.getLocationInWindow(loaction);
                        if (ActionbarHeight == 0)
                            ActionbarHeight = getActionbarHeight();
                        if (StatusbarHeight == 0)
                            StatusbarHeight = getStatusbarHeight();
                        //pading in of and out of screen
                        if (loaction[1] < StatusbarHeight + ActionbarHeight) {
                                    returnView = null;
                        } else if (loaction[1] + child.getHeight() > mScreenHeight - mTabHeightContact) {
                                    returnView = null;
                                }
                    }
                index += 1;
            } while (returnView == null && index < listCount);
        }
        return returnView;
    }
    
    /**
     * Needs more than two visible children; scans from a random start for a data row that is not
     * the user's profile and lies below the top bars and search view.
     */
    public View getRandomContactView() {
        ContactListItemView listItemView = null;
        ListView li = null;
        if(mListView == null || mListView.getChildCount() <= 2)
            return listItemView;

        li = mListView;
        int countHeaders = li.getHeaderViewsCount();
        int listCount = li.getChildCount();
        int mDownPosition = -1;
        View child = null;
        if (listCount > 2) {
            int index = (int) (Math.random() * (listCount - 1));
            Log.d("slidetrace905","3033 the index=="+index+", listCount=="+listCount);
            do {
                int i = index;
                if (i < li.getCount()) {
                    child = li.getChildAt(i);
                }

                if(child != null)
                    mDownPosition = li.getPositionForView(child);

                // Headers are skipped; the cursor is read only for positions below li.getCount(),
                // and without a cursor the row counts as not the profile.
                if ( ((mDownPosition >= countHeaders) && (mDownPosition <= li.getAdapter().getCount()))){
                    Cursor cursor = null;
                    if (mDownPosition < li.getCount()) {
                        cursor = (Cursor) li.getItemAtPosition(mDownPosition);
                    }

                    // column 7 flags the user's own profile row
                    boolean isUserProfile = (cursor != null && cursor.getInt(7) == 1);
                    if(!isUserProfile) {
                        ViewGroup listitem = (ViewGroup) child;
                        listItemView = (ContactListItemView) listitem.findViewById(R.id.contact_list_item_view);
                        if (listItemView == null) {
                            // continue in a do-while jumps to the loop test, so the index still
                            // advances past this child.
                            index +=1;
                            continue;
                        }

                        int[] loaction = new int[2];
                        listItemView.getLocationInWindow(loaction);
                        if (ActionbarHeight == 0)
                            ActionbarHeight = getActionbarHeight();
                        if(StatusbarHeight == 0)
                            StatusbarHeight = getStatusbarHeight();
                        if(SearchViewHeight ==0)
                            SearchViewHeight = getSearchviewHeight();
                        if(loaction[1] < StatusbarHeight + ActionbarHeight + SearchViewHeight){
                            listItemView = null;
                        }
                    } else {
                        child = null;
                    }
                } else {
                    child = null;
                }

                index += 1;
            } while (listItemView == null && index < listCount - 1);
        }

        return listItemView;
    }

    /**
     * True while a gesture, a roll or an arc is in progress.
     */
    public boolean isSlidingMenuAction() {
        return isHorizontalScrolling || isVerticalScrolling || !mLeftCircleView.isInterrupt()
                || !mRighCircleView.isInterrupt() || !mListItemImageContainer.isInterrupt();

    }

    /**
     * Contact and call-log lists are LenovoReverseListView and report multi-touch themselves;
     * group and dial lists always read as single-pointer.
     */
    public boolean isMultiPointerTouched(){
    	return ((TYPE_GROUP == mType) || (TYPE_GROUP_NOSEARCH == mType) ||  (TYPE_DIAL == mType ))? false : ((LenovoReverseListView)mListView).isMultipointerTouched();
    }

    /**
     * Passes the slide state to the list only for the contact or call-log list on the matching
     * current tab; mContext must be IdeafriendMainActivity.
     */
    public void setHoriScrollStatus(boolean isHoriStatus){
        // only selected tab's mListView getting sliding info
        if((TYPE_GROUP == mType) || (TYPE_GROUP_NOSEARCH == mType)){
            return;
        }

        String currentTab = ((IdeafriendMainActivity)mContext).getCurrentTabIndex();
        if(  (".alias.PeopleActivity".equals(currentTab) && (TYPE_CONTACT == mType)) || 
                (".alias.callLogsActivity".equals(currentTab) && TYPE_CALLLOG == mType)){
            if (mListView != null) {
                ((LenovoReverseListView)mListView).setSlidingMenuScrollingStatus(isHoriStatus);
            }
        }
    }

	/**
	 * Screen height changes with rotation, so it is reread before the next hit test, and any slide
	 * in progress is dropped.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		mScreenHeight = mContext.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
	    restoreParameters();
	}
    public void setafterSlideAction(afterSlideAction action) {
    	mAfterSlideAction =action;
    }
	public void setDialPadVisble(boolean mStatus) {
		isShowDialPad = mStatus;
	}
	public boolean isScrollIdle() {
		return isScrollIdle;
	}
	public void setScrollIdle(boolean isScrollIdle) {
		this.isScrollIdle = isScrollIdle;
	}
	/**
	 * Removes the panel window if it is still attached.
	 */
	public void finish() {
		  if (mWindowManager != null && mViewContainer != null && mViewContainer.getParent() != null) {
			  mWindowManager.removeView(mViewContainer);
		  } 
	}
}
