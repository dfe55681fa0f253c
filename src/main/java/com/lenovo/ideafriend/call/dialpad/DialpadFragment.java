/*
 * The dial tab's fragment builds its view from DialpadFragmentLayout and registers itself as the
 * listener for the keys, for the buttons and for text changes in the digits field. Each change to
 * the digits checks for special codes, then updates the city line and forwards the text to
 * DialerSearchLayout, which shows the matches. Resume, pause and destroy are passed on to the
 * search layout, the Dialpad and the key tone. A tel: number in the starting or new intent fills
 * the digits, and the call buttons start a call and then clear them.
 */
package com.lenovo.ideafriend.call.dialpad;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.IdeafriendMainActivity;
import com.lenovo.ideafriend.base.activity.IdeafriendMainlayoutListener;
import com.lenovo.ideafriend.call.SpecialCharSequenceMgrProxy;
import com.lenovo.ideafriend.call.activities.SpeedDialGridManageActivity;
import com.lenovo.ideafriend.call.common.CallUtils;
import com.lenovo.ideafriend.call.common.KeyboardTone;
import com.lenovo.ideafriend.call.dialpad.DialpadFragmentLayout.DialpadFragmentLayoutIDS;
import com.lenovo.ideafriend.call.widget.Dialpad;
import com.lenovo.ideafriend.utils.StaticUtility1;

/**
 * The dial tab: the digits, the number's city, the keypad with its send-SMS, delete and call
 * buttons (one, or one for each SIM), and above them the T9 search results of the digits
 * (DialerSearchLayout), or the new contact / add to contact rows when nothing matches.
 */
public class DialpadFragment extends Fragment implements IdeafriendMainlayoutListener,
        View.OnClickListener, View.OnLongClickListener, TextWatcher {
    private static final String TAG = "DialpadFragment";

    /** The city is looked up once this many digits are typed. */
    private static final int CITY_MIN_LENGTH = 3;

    /**
     * KEY_IDS, KEY_CODES and KEY_TONES are parallel: index i of each belongs to the same key, with
     * 0–9 first, then star, then pound. A tap on index 5 plays TONE_DTMF_5 and sends KEYCODE_5,
     * and onLongClick relies on indices 0–9 being the digits, so reordering one array breaks the
     * others.
     */
    private static final int[] KEY_IDS = {
        R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six,
        R.id.seven, R.id.eight, R.id.nine, R.id.star, R.id.pound,
    };
    private static final int[] KEY_CODES = {
        KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3,
        KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_7,
        KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_STAR, KeyEvent.KEYCODE_POUND,
    };
    private static final int[] KEY_TONES = {
        ToneGenerator.TONE_DTMF_0, ToneGenerator.TONE_DTMF_1, ToneGenerator.TONE_DTMF_2,
        ToneGenerator.TONE_DTMF_3, ToneGenerator.TONE_DTMF_4, ToneGenerator.TONE_DTMF_5,
        ToneGenerator.TONE_DTMF_6, ToneGenerator.TONE_DTMF_7, ToneGenerator.TONE_DTMF_8,
        ToneGenerator.TONE_DTMF_9, ToneGenerator.TONE_DTMF_S, ToneGenerator.TONE_DTMF_P,
    };

    private DialpadFragmentLayout mLayout;
    private EditText mDigits;
    private TextView mCityInfo;
    private View mDialpadContainer;
    private View mDialpad;
    private DialerSearchLayout mDialerSearchLayout;
    private KeyboardTone mKeyboardTone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        mLayout = new DialpadFragmentLayout(getActivity(), this);
        mDigits = (EditText) mLayout.findViewByIdInner(DialpadFragmentLayoutIDS.ID_DIGITS);
        mCityInfo = (TextView) mLayout.findViewByIdInner(DialpadFragmentLayoutIDS.ID_CITY_INFO);
        mDialpadContainer = mLayout.findViewByIdInner(DialpadFragmentLayoutIDS.ID_DIALPAD_CONTAINER);
        mDialpad = mLayout.findViewByIdInner(DialpadFragmentLayoutIDS.ID_DIALPAD);
        mDialerSearchLayout = (DialerSearchLayout) mLayout.findViewByIdInner(
                DialpadFragmentLayoutIDS.ID_SEARCH_LAYOUT);
        // The fragment is the TextWatcher of the digits field, and its afterTextChanged hands
        // every change on to the search layout.
        mDialerSearchLayout.setDigits(mDigits);
        mDigits.addTextChangedListener(this);

        // Keys absent from the pad layout are skipped; each key that is present gets both a tap
        // and a long-press handler.
        for (int id : KEY_IDS) {
            View key = mDialpad.findViewById(id);
            if (key != null) {
                key.setOnClickListener(this);
                key.setOnLongClickListener(this);
            }
        }
        // These buttons are looked up in the whole layout rather than in the pad, and any the
        // layout lacks are skipped.
        int[] buttons = {
            DialpadFragmentLayoutIDS.ID_SEND_SMS, DialpadFragmentLayoutIDS.ID_DELETE,
            DialpadFragmentLayoutIDS.ID_SINGLECARD, DialpadFragmentLayoutIDS.ID_DUALCARD1,
            DialpadFragmentLayoutIDS.ID_DUALCARD2,
        };
        for (int id : buttons) {
            View button = mLayout.findViewByIdInner(id);
            if (button != null) {
                button.setOnClickListener(this);
            }
        }
        // the one-SIM call button draws only its left compound drawable
        ((TextView) mLayout.findViewByIdInner(DialpadFragmentLayoutIDS.ID_SINGLECARD))
                .setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_dial_bar_item_call, 0, 0, 0);
        // A long press on delete clears all the digits, and a Dialpad is also handed the delete
        // button and the parent layout.
        View delete = mLayout.findViewByIdInner(DialpadFragmentLayoutIDS.ID_DELETE);
        delete.setOnLongClickListener(this);
        if (mDialpad instanceof Dialpad) {
            ((Dialpad) mDialpad).setDeleteButton(delete);
            ((Dialpad) mDialpad).setParentView(mLayout);
        }

        mKeyboardTone = new KeyboardTone(getActivity());
        // This must come after the search layout and the text watcher are set, because setText
        // fires afterTextChanged, which uses mDialerSearchLayout.
        fillDigitsFromIntent(getActivity().getIntent());
        return mLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The Dialpad and the search layout are resumed here, and onPause pauses them and releases
        // the key tone device.
        mKeyboardTone.refreshToneType();
        if (mDialpad instanceof Dialpad) {
            ((Dialpad) mDialpad).onResume(false);
        }
        mDialerSearchLayout.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mDialerSearchLayout.onPause();
        if (mDialpad instanceof Dialpad) {
            ((Dialpad) mDialpad).onPause();
        }
        mKeyboardTone.releaseDevice();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mDialerSearchLayout is set only in onCreateView, so it is null-checked before use.
        if (mDialerSearchLayout != null) {
            mDialerSearchLayout.onDestroy();
        }
    }

    /** A tel: number given to the dialer (dial intent or view request) fills the digits. */
    private void fillDigitsFromIntent(Intent intent) {
        // Only a tel: URI with a non-empty number is taken. For example, tel:12345 puts "12345" in
        // the digits with the cursor at the end; other schemes leave the intent untouched.
        if (intent == null || intent.getData() == null) {
            return;
        }
        Uri uri = intent.getData();
        if ("tel".equals(uri.getScheme()) && !TextUtils.isEmpty(uri.getSchemeSpecificPart())) {
            mDigits.setText(uri.getSchemeSpecificPart());
            mDigits.setSelection(mDigits.length());
            mDialerSearchLayout.configureScreenFromIntent(true);
            // taken by this tab: the contacts tab would read a VIEW with data as a contact to open
            intent.setData(null);
        }
    }

    public void cleanDigits() {
        if (mDigits != null) {
            mDigits.getText().clear();
        }
    }

    /** Shows or hides the keypad (it is hidden while the results are scrolled). */
    public void showDialpad(boolean show) {
        // The container exists only after onCreateView; before that, only the sliding menu is
        // told.
        if (mDialpadContainer != null) {
            mDialpadContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        // the row slide and the pull to away mode keep off a shown keypad
        if (getActivity() instanceof IdeafriendMainActivity) {
            ((IdeafriendMainActivity) getActivity()).getSlidingMenu().setDialPadVisble(show);
        }
    }

    /** Shown again: the row slide learns whether the keypad shows. */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && mDialpadContainer != null) {
            // Reports the keypad's current visibility again, so the sliding menu's state matches
            // what is shown.
            showDialpad(mDialpadContainer.getVisibility() == View.VISIBLE);
        }
    }

    private String getNumber() {
        // Only the spaces around the text are trimmed: " 123 " gives "123", and inner characters
        // are kept.
        return mDigits.getText().toString().trim();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // A key tap plays its tone, types its key code into the field and returns, so the switch
        // below handles only the buttons.
        for (int i = 0; i < KEY_IDS.length; i++) {
            if (id == KEY_IDS[i]) {
                mKeyboardTone.playTone(KEY_TONES[i]);
                mDigits.onKeyDown(KEY_CODES[i], new KeyEvent(KeyEvent.ACTION_DOWN, KEY_CODES[i]));
                return;
            }
        }
        String number = getNumber();
        switch (id) {
            case DialpadFragmentLayoutIDS.ID_DELETE:
                // A KEYCODE_DEL down event is sent to the field, as the hardware key would be;
                // empty digits are left unchanged.
                mDigits.onKeyDown(KeyEvent.KEYCODE_DEL,
                        new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                break;
            case DialpadFragmentLayoutIDS.ID_SEND_SMS:
                if (!TextUtils.isEmpty(number)) {
                    // The SMS screen is opened with the digits as the smsto: recipient, and
                    // nothing happens when the digits are empty.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", number, null));
                    StaticUtility1.setActivityIntentInternalComponent(getActivity(), intent);
                    startActivity(intent);
                }
                break;
            case DialpadFragmentLayoutIDS.ID_SINGLECARD:
                if (!TextUtils.isEmpty(number)) {
                    // After the call starts, the digits are cleared, which fires afterTextChanged
                    // with empty text and so resets the city line and the search.
                    StaticUtility1.startNewDialNumberIntent(getActivity(), number);
                    cleanDigits();
                }
                break;
            case DialpadFragmentLayoutIDS.ID_DUALCARD1:
            case DialpadFragmentLayoutIDS.ID_DUALCARD2:
                if (!TextUtils.isEmpty(number)) {
                    // The first SIM button dials on slot 0 and the second on slot 1.
                    int slot = id == DialpadFragmentLayoutIDS.ID_DUALCARD1 ? 0 : 1;
                    StaticUtility1.startNewDialNumberIntent(getActivity(), number, slot);
                    cleanDigits();
                }
                break;
            default:
                // Ids without an action are only logged.
                CallUtils.logD(TAG, "onClick: no action for id " + id);
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (view.getId() == DialpadFragmentLayoutIDS.ID_DELETE) {
            // Returning true consumes the long press, so no tap follows it.
            cleanDigits();
            return true;
        }
        // a digit whose speed dial key holds a number calls it; any other key types as a tap does
        for (int i = 0; i <= 9; i++) {
            // Index i reads speed dial entry i from the PREFS_NAME preferences, so a long press on
            // "3" calls entry 3. Returning false lets the tap happen on release.
            if (view.getId() == KEY_IDS[i]) {
                String number = SpeedDialGridManageActivity.getNumber(getActivity().getSharedPreferences(
                        SpeedDialGridManageActivity.PREFS_NAME, Context.MODE_PRIVATE), i);
                if (!TextUtils.isEmpty(number)) {
                    StaticUtility1.startNewDialNumberIntent(getActivity(), number);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable input) {
        String number = input.toString();
        // handleChars sees the whole text, not just the last key.
        if (SpecialCharSequenceMgrProxy.handleChars(getActivity(), number, mDigits)) {
            // a special code was typed and handled: it is not a number to search or dial
            mDigits.getText().clear();
            return;
        }
        if (mCityInfo != null) {
            // "12" clears the city line, while "123" looks up the city for "123".
            mCityInfo.setText(number.length() >= CITY_MIN_LENGTH
                    ? CallUtils.queryCitybyNum(getActivity(), number) : "");
        }
        // The search layout receives the Editable itself rather than a copy of its text.
        mDialerSearchLayout.afterTextChanged(input);
    }

    @Override
    public void onTabChanged() {
        // Every tab event shows the keypad again, whether or not it was hidden while scrolling.
        showDialpad(true);
    }

    @Override
    public void onTabUnchanged() {
        showDialpad(true);
    }

    @Override
    public void onTabHide() {
        showDialpad(true);
    }

    @Override
    public void setActionBar() {
    }

    @Override
    public void onNewIntent(Intent intent) {
        fillDigitsFromIntent(intent);
    }

    /** Back clears the digits first; with none typed the host handles it. */
    @Override
    public boolean onBackKeyPress() {
        // With "12" typed, back clears the digits and consumes the key; with empty digits it
        // returns false and the host handles it.
        if (mDigits != null && mDigits.length() > 0) {
            cleanDigits();
            return true;
        }
        return false;
    }
}
