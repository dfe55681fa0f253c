/*
 * Shows an on-screen numeric keyboard and turns its key presses into key events for one target
 * view. The constructor builds the keyboard layout from the mode, and from the operator in SMS
 * mode. It sizes the layout to the view's fixed layout size when asked, and registers itself as
 * the action listener. onKey sends deletes and plain characters into the target's view root
 * through reflection. On Jelly Bean and later it calls the view root directly; on older versions
 * it posts Handler messages. switchKeyboard and setVisibility switch the target between this
 * keyboard and the system soft input.
 */
package com.lenovo.ideafriend.inputmethod;

import android.content.Context;
import android.content.res.Resources;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewRootImpl;
import android.view.inputmethod.InputMethodManager;

import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.ideafriend.LoadMethod;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.mms.android.MmsApp;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class LenovoEntryKeyboardHelper implements KeyboardView.OnKeyboardActionListener {

    public static final String TAG = "LenovoEntryKeyboard";
    public static final int KEYBOARD_MODE_SMS = 0;
    public static final int KEYBOARD_MODE_CONTACT = 1;

    /**
     * Receives only the -10 and -11 codes that onKey routes through handleSpecialKey, which
     * ignores the returned boolean.
     */
    public interface OnSpecialKeyPressListener {
        /**
         * Notifies an listener that the special key of a key has been pressed.
         *
         * @param targetView       The target view.
         * @param primaryKeyCode   The primary code for the key of the keyboard
         *                         has been pressed.
         * @return Returns whether listener have handled the key.
         */
        boolean OnSpecialKeyPress(View targetView, int primaryKeyCode);
    };
    /**
     * Selects the layout: any value other than the two mode constants leaves mKeyboard null and
     * only logs an error.
     */
    private int mMode = 0;
    private Keyboard mKeyboard = null;
    private final KeyboardView mKeyboardView;
    private final View mTargetView;
    private final Context mContext;
    private OnSpecialKeyPressListener mOnSpecialKeyPressListener = null;
    private long[] mVibratePattern;
    /**
     * Starts false, so backspace gives no haptic feedback until setEnableHaptics(true) is called.
     */
    private boolean mEnableHaptics = false;
    LoadMethod mLoadMethod = null;

    public LenovoEntryKeyboardHelper(Context context, KeyboardView kbv, View targetView, boolean fullWidth, int
            mode) {
        mMode = mode;
        mContext = context;
        mTargetView = targetView;
        mKeyboardView = kbv;
        // The keyboard view must already have layout params. -1 is MATCH_PARENT, so a fixed width
        // such as 480 with fullWidth false builds a keyboard of 480 by the view's height;
        // otherwise the default size is used.
        if (!fullWidth && mKeyboardView.getLayoutParams().width != -1) {
            createKeyboardsWithSpecificSize(mKeyboardView.getLayoutParams().width, mKeyboardView
                    .getLayoutParams().height);
        } else {
            createKeyboards();
        }
        // The keyboard must be built before it is attached, and registering this object as the
        // listener is what routes presses to onKey.
        mKeyboardView.setKeyboard(mKeyboard);
        mKeyboardView.setPreviewEnabled(false);
        mKeyboardView.setOnKeyboardActionListener(this);
    }

    /**
     * Passes fullWidth true, so this form always builds a default-sized keyboard.
     */
    public LenovoEntryKeyboardHelper(Context context, KeyboardView kbv, View targetView, int mode) {
        this(context, kbv, targetView, true, mode);
    }

    public KeyboardView getKeyboardView() {
        return mKeyboardView;
    }

    /**
     * In SMS mode the oversea layout is chosen when the operator is OVERSEA, and the regular SMS
     * layout otherwise.
     */
    private void createKeyboardsWithSpecificSize(int width, int height) {
        if (mMode == KEYBOARD_MODE_SMS) {
            if (IdeafriendAdapter.getOperator() == IdeafriendAdapter.Operaters.OVERSEA)
                mKeyboard = new LenovoEntryKeyboard(mContext, R.xml
                        .sms_kbd_numeric_oversea, width, height);
            else
                mKeyboard = new LenovoEntryKeyboard(mContext, R.xml.sms_kbd_numeric, width,
                        height);
        } else if (mMode == KEYBOARD_MODE_CONTACT) {
            mKeyboard = new LenovoEntryKeyboard(mContext, R.xml.contact_kbd_numeric, width,
                    height);
        } else {
            android.util.Log.e(TAG, "mode error");
        }
    }

    private void createKeyboards() {
        if (mMode == KEYBOARD_MODE_SMS) {
            if (IdeafriendAdapter.getOperator() == IdeafriendAdapter.Operaters.OVERSEA)
                mKeyboard = new LenovoEntryKeyboard(mContext, R.xml.sms_kbd_numeric_oversea);
            else
                mKeyboard = new LenovoEntryKeyboard(mContext, R.xml.sms_kbd_numeric);
        } else if (mMode == KEYBOARD_MODE_CONTACT) {
            mKeyboard = new LenovoEntryKeyboard(mContext, R.xml.contact_kbd_numeric);
        } else {
            android.util.Log.e(TAG, "mode error");
        }
    }

    /**
     * Maps the code to a char and asks the virtual keyboard's character map for the key events
     * that type it, then injects each one. getEvents returns null for a char the map cannot
     * produce, and then nothing is sent.
     */
    private void sendKeyEventsToTarget(int character) {
        char code;
        boolean isJBversion = false;

        if (MmsApp.getAndroidSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN)
            isJBversion = true;

        // Used only on the pre-Jelly Bean path, where it must be non-null, so the view has to be
        // attached to a window.
        Handler viewHandler = mTargetView.getHandler();
        code = (char) character;
        final KeyCharacterMap keyCharacterMap = KeyCharacterMap.load(KeyCharacterMap
                .VIRTUAL_KEYBOARD);
        KeyEvent[] events = keyCharacterMap.getEvents(new char[]{code});
        if (events != null) {
            final int N = events.length;
            Object viewRootImpl = null;

            // The view root is looked up once by reflection before the loop. If the lookup fails,
            // no event for the character is sent.
            if (isJBversion) {
                try {
                    viewRootImpl = getViewRootImpl(mTargetView);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }

            for (int i = 0; i < N; i++) {
                KeyEvent event = events[i];
                // Marks each event as coming from a soft keyboard and keeps the window in touch
                // mode while it is handled.
                event = KeyEvent.changeFlags(event, event.getFlags() | KeyEvent
                        .FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);

                if (isJBversion) {
                    // A null view root, as for a detached view, drops the events without any
                    // error.
                    if (viewRootImpl != null)
                        ((ViewRootImpl) viewRootImpl).dispatchInputEvent(event);
                } else {
                    Integer msgDispatchKey;
                    try {
                        // The message code is read again for each event. A failure returns at
                        // once, so events already posted stay posted.
                        msgDispatchKey = (Integer) getStaticProperty
                                ("android.view.ViewRootImpl", "DISPATCH_KEY");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    viewHandler.sendMessage(viewHandler.obtainMessage(msgDispatchKey, event));
                }
            }
        }
    }

    /**
     * Builds a down and up pair with the same timestamp, so the target sees a key tap of zero
     * length.
     */
    public void sendDownUpKeyEvents(int keyEventCode) {
        long eventTime = SystemClock.uptimeMillis();

        final long downTime = eventTime;
        final long upTime = eventTime;
        Handler viewHandler = mTargetView.getHandler();

        if (MmsApp.getAndroidSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
            KeyEvent event = new KeyEvent(downTime, downTime, KeyEvent.ACTION_DOWN,
                    keyEventCode, 0, 0,
                    KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
                    KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
            // If the down event fails, the method returns before the up event is sent, so no up
            // ever arrives without its down.
            try {
                dispatchKeyFromIme(mTargetView, event);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            event = new KeyEvent(upTime, upTime, KeyEvent.ACTION_UP, keyEventCode, 0, 0,
                    KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
                    KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
            try {
                dispatchKeyFromIme(mTargetView, event);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Integer msgDispatchKeyFromIme;
            try {
                // Read once, then both messages are posted to the target's handler in down-then-up
                // order.
                msgDispatchKeyFromIme = (Integer) getStaticProperty("android.view.ViewRootImpl",
                        "DISPATCH_KEY_FROM_IME");
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            viewHandler.sendMessage(viewHandler.obtainMessage(msgDispatchKeyFromIme, new
                    KeyEvent(downTime, downTime, KeyEvent.ACTION_DOWN, keyEventCode, 0, 0,
                    KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
                    KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE)));
            viewHandler.sendMessage(viewHandler.obtainMessage(msgDispatchKeyFromIme, new
                    KeyEvent(upTime, upTime, KeyEvent.ACTION_UP, keyEventCode, 0, 0,
                    KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
                    KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE)));
        }
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        // KEYCODE_DELETE and KEYCODE_CANCEL come first; any code not matched by the earlier
        // branches is typed as a character.
        if (primaryCode == Keyboard.KEYCODE_DELETE) {
            handleBackspace();
        } else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
            handleClose();
        } else if (primaryCode == -10 || primaryCode == -11) {
            // Special keys are handed to the listener; -11 also closes the keyboard.
            if (primaryCode == -11)
                handleClose();
            handleSpecialKey(primaryCode);
        } else {
            handleCharacter(primaryCode, keyCodes);
        }
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }

    /**
     * Sets the vibrate pattern
     *
     * @param id Get the vibrate resources.
     */
    public void setVibratePattern(int id) {

        // Copies the int array resource into longs, so {0, 30} becomes {0L, 30L}. A missing
        // resource leaves the pattern null, and the error is logged only for a nonzero id.
        int[] tmpArray = null;
        try {
            tmpArray = mContext.getResources().getIntArray(id);
        } catch (Resources.NotFoundException e) {
            if (id != 0)
                android.util.Log.e(TAG, "Vibrate pattern missing", e);
        }
        if (tmpArray == null) {
            mVibratePattern = null;
        } else {
            mVibratePattern = new long[tmpArray.length];
            for (int i = 0; i < tmpArray.length; i++)
                mVibratePattern[i] = tmpArray[i];
        }
    }

    /**
     * The delete goes through the same IME-style dispatch as other keys; feedback follows only
     * when haptics are enabled.
     */
    public void handleBackspace() {
        sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
        performHapticFeedback();
    }

    private void handleCharacter(int primaryCode, int[] keyCodes) {

        sendKeyEventsToTarget(primaryCode);

    }

    /**
     * Only hides this view; soft-input-on-focus settings on the target are left as switchKeyboard
     * set them.
     */
    private void handleClose() {
        //Hide the keyboard.
        mKeyboardView.setVisibility(View.GONE);
    }

    private void handleSpecialKey(int code) {
        // Does nothing while no listener is set.
        if (mOnSpecialKeyPressListener != null && mTargetView != null) {
            mOnSpecialKeyPressListener.OnSpecialKeyPress(mTargetView, code);
        }
    }

    private void performHapticFeedback() {
        if (mEnableHaptics) {
            // These flags make the feedback happen whenever mEnableHaptics is true, whatever the
            // view or system haptic settings say.
            mKeyboardView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING |
                            HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
            );
        }
    }

    public void setEnableHaptics(boolean enableHaptics) {
        mEnableHaptics = enableHaptics;
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    /**
     * True shows this keyboard, stops focus on the target from opening the system soft input, and
     * hides the IME; false does the reverse. The setter is named setShowSoftInputOnFocus from
     * Jelly Bean and setSoftInputShownOnFocus before it. It is passed to LoadMethod.Load with its
     * argument type and value as strings.
     */
    public void switchKeyboard(boolean lenovoKeyboard) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(mContext
                .INPUT_METHOD_SERVICE);
        if (lenovoKeyboard) {
            if (mKeyboardView != null)
                mKeyboardView.setVisibility(View.VISIBLE);
            if (MmsApp.getAndroidSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                LoadMethod.Load(mTargetView, "android.widget.TextView",
                        "setShowSoftInputOnFocus", new String[]{"boolean"}, new String[]{"false"});
            } else {
                LoadMethod.Load(mTargetView, "android.widget.TextView",
                        "setSoftInputShownOnFocus", new String[]{"boolean"}, new String[]{"false"});
            }
            // Hiding uses the target's window token, so the target must be attached for it to take
            // effect.
            imm.hideSoftInputFromWindow(mTargetView.getWindowToken(), 0);
        } else {
            if (mKeyboardView != null)
                mKeyboardView.setVisibility(View.GONE);
            if (MmsApp.getAndroidSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                LoadMethod.Load(mTargetView, "android.widget.TextView",
                        "setShowSoftInputOnFocus", new String[]{"boolean"}, new String[]{"true"});
            } else {
                LoadMethod.Load(mTargetView, "android.widget.TextView",
                        "setSoftInputShownOnFocus", new String[]{"boolean"}, new String[]{"true"});
            }
            imm.showSoftInput(mTargetView, 0);
        }
    }

    /**
     * Only VISIBLE goes through switchKeyboard. Any other value hides only the chosen keyboard:
     * setVisibility(GONE, false) hides the IME and leaves this keyboard view as it is.
     */
    public void setVisibility(int visibility, boolean lenovoKeyboard) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(mContext
                .INPUT_METHOD_SERVICE);
        if (visibility == View.VISIBLE) {
            switchKeyboard(lenovoKeyboard);
        } else if (lenovoKeyboard) {
            if (mKeyboardView != null)
                mKeyboardView.setVisibility(visibility);
        } else {
            imm.hideSoftInputFromWindow(mTargetView.getWindowToken(), 0);
        }
    }

    public void setSpecialKeyPressListener(OnSpecialKeyPressListener l) {
        mOnSpecialKeyPressListener = l;
    }

    /**
     * getField finds only public fields. Because the field is static, the object passed to get is
     * ignored.
     */
    private static Object getStaticProperty(String className, String fieldName) throws Exception {
        Class ownerClass = Class.forName(className);
        Field field = ownerClass.getField(fieldName);
        Object property = field.get(ownerClass);
        return property;
    }

    /**
     * Parameter types are taken from the runtime classes of the arguments, so the method must
     * declare exactly those types, and a null element throws. Null args looks up and calls a
     * no-argument method.
     */
    private static Object invokeMethod(String className, String methodName,
                                       Object receiver, Object[] args) throws Exception {
        Object object = null;
        Class<?> ownerClass = Class.forName(className);
        Class[] argsClass = null;
        if (args != null) {
            argsClass = new Class[args.length];

            int j = args.length;
            for (int i = 0; i < j; i++) {
                argsClass[i] = args[i].getClass();
            }
        }
        Method method = ownerClass.getMethod(methodName, argsClass);
        object = method.invoke(receiver, args);
        return object;
    }

    private ViewRootImpl getViewRootImpl(View view) throws Exception {
        // Called through reflection because getViewRootImpl is not part of the public View API.
        return (ViewRootImpl) invokeMethod("android.view.View", "getViewRootImpl", view, null);
    }

    private void dispatchKeyFromIme(View view, KeyEvent keyEvent) throws Exception {
        // Refuses to run below Jelly Bean, and both callers catch the exception.
        if (MmsApp.getAndroidSDKVersion() < Build.VERSION_CODES.JELLY_BEAN)
            throw new Exception("wrong sdk version");
        ViewRootImpl viewRootImpl = getViewRootImpl(view);
        invokeMethod("android.view.ViewRootImpl", "dispatchKeyFromIme",
                viewRootImpl, new Object[]{keyEvent});
    }
}
