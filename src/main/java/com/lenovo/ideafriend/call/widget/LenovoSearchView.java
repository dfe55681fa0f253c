/*
 * Wraps a search bar's edit text, close icon and voice icon, which initSearchView finds in a given
 * view and wires to its own listeners. Text and focus changes are forwarded to the client
 * listeners set here. Each text change also updates the icons: close while there is text, and
 * voice only while the text is empty and voice search is both supported and requested. The close
 * icon clears the text and the voice icon starts voice search. Until initSearchView gets a
 * non-null view, the text and click handlers do nothing.
 */
package com.lenovo.ideafriend.call.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.ImageView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.utils.StaticUtility1;
import com.lenovo.ideafriend.adapter.IdeafriendAdapterManager;

public class LenovoSearchView {
    private EditText mEditText = null;
    private ImageView mCloseImg = null;
    private ImageView mVoiceImg = null;

    /**
     * Read once when the object is created; startVoiceSearch checks the capability again at click
     * time.
     */
    private boolean mVoiceSearchSupport = IdeafriendAdapterManager.getFeatureAdapter()
            .isGoogleVoiceSearchCapable();

    /**
     * Set only by initSearchView with a non-null view. The text and click handlers ignore events
     * until then, while focus changes are forwarded regardless.
     */
    private boolean mIsInit = false;
    private Context mContext = null;
    private OnEditViewFocusChangeListener mEditViewFocusChangeListener = null;
    private OnEditViewStringChangeListener mEditViewStringChangeListener = null;
    private boolean mShowVoiceSearch = false;

    public interface OnEditViewFocusChangeListener {
        void onFocusChange(View v, boolean hasFocus);
    }

    public interface OnEditViewStringChangeListener {

        void onTextChanged(CharSequence s, int start, int before, int count);

        void beforeTextChanged(CharSequence s, int start, int count, int after);

        void afterTextChanged(Editable s);
    }

    public LenovoSearchView(Context context) {
        mContext = context;
    }

    /**
     * The view must contain the tv_close, tv_voice and et_string views. The icons are set from the
     * text already present, because the watcher runs only on later changes.
     */
    public void initSearchView(View view) {
        if (view != null) {
            mIsInit = true;
            mCloseImg = (ImageView) view.findViewById(R.id.tv_close);
            mVoiceImg = (ImageView) view.findViewById(R.id.tv_voice);
            mCloseImg.setOnClickListener(mClickListener);
            mVoiceImg.setOnClickListener(mClickListener);
            mEditText = (EditText) view.findViewById(R.id.et_string);
            Editable oEditable = mEditText.getText();
            mEditText.addTextChangedListener(mTextWatcher);
            mEditText.setOnFocusChangeListener(mOnFocusChangeListener);
            String oString = oEditable.toString();
            if (!TextUtils.isEmpty(oString)) {
                if (mVoiceSearchSupport) {
                    mVoiceImg.setVisibility(View.GONE);
                    mCloseImg.setVisibility(View.VISIBLE);
                } else {
                    mVoiceImg.setVisibility(View.GONE);
                    mCloseImg.setVisibility(View.VISIBLE);
                }
            } else {
                if (mVoiceSearchSupport && mShowVoiceSearch) {
                    mVoiceImg.setVisibility(View.VISIBLE);
                    mCloseImg.setVisibility(View.GONE);
                } else {
                    mVoiceImg.setVisibility(View.GONE);
                    mCloseImg.setVisibility(View.GONE);
                }
            }
        }
    }

    private final TextWatcher mTextWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mIsInit) {
                if (mEditViewStringChangeListener != null) {
                    mEditViewStringChangeListener.onTextChanged(s, start, before, count);
                }
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (mIsInit) {
                if (mEditViewStringChangeListener != null) {
                    mEditViewStringChangeListener.beforeTextChanged(s, start, count, after);
                }
            }
        }

        // The client listener is called before the icons are updated.
        public void afterTextChanged(Editable s) {
            if (mIsInit) {
                if (mEditViewStringChangeListener != null) {
                    mEditViewStringChangeListener.afterTextChanged(s);
                }
                String oString = s.toString();
                if (!TextUtils.isEmpty(oString)) {
                    if (mVoiceSearchSupport) {
                        mVoiceImg.setVisibility(View.GONE);
                        mCloseImg.setVisibility(View.VISIBLE);
                    } else {
                        mVoiceImg.setVisibility(View.GONE);
                        mCloseImg.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mVoiceSearchSupport && mShowVoiceSearch) {
                        mVoiceImg.setVisibility(View.VISIBLE);
                        mCloseImg.setVisibility(View.GONE);
                    } else {
                        mVoiceImg.setVisibility(View.GONE);
                        mCloseImg.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    private OnClickListener mClickListener = new OnClickListener() {

        public void onClick(View v) {
            if (mIsInit) {
                switch (v.getId()) {
                    case R.id.tv_voice:
                        startVoiceSearch(mContext);
                        break;
                    case R.id.tv_close:
                        // Clearing the text runs afterTextChanged, which hides the close icon and
                        // may show the voice icon.
                        mEditText.setText(""); // clear edit
                        break;
                    default:
                        break;
                }
            }
        }
    };

    private final OnFocusChangeListener mOnFocusChangeListener = new OnFocusChangeListener() {

        public void onFocusChange(View v, boolean hasFocus) {
            if (mEditViewFocusChangeListener != null) {
                mEditViewFocusChangeListener.onFocusChange(v, hasFocus);
            }
        }
    };

    /**
     * click voice search
     */
    private void startVoiceSearch(Context context) {
        // Does nothing when the device does not report the capability.
        if (IdeafriendAdapterManager.getFeatureAdapter().isGoogleVoiceSearchCapable()) {
            StaticUtility1.startGoogleVoice(context);
        }
    }

    /**
     * Null until initSearchView has found the edit text.
     */
    public EditText getEditText() {
        return mEditText;
    }

    public void setOnEditViewFocusChangeListener(OnEditViewFocusChangeListener listener) {
        this.mEditViewFocusChangeListener = listener;
    }

    public void setOnEditViewStringChangeListener(OnEditViewStringChangeListener listener) {
        this.mEditViewStringChangeListener = listener;
    }

    /**
     * Does nothing before initSearchView. Otherwise, like the close icon, it clears the text and
     * lets the watcher update the icons.
     */
    public void clearEditText() { if (mEditText != null) mEditText.setText(""); }

    /**
     * Does not update the icons itself; the flag is read at the next initSearchView or text
     * change.
     */
    public void setNeedShowVoiceSearch(boolean flag) {
        mShowVoiceSearch = flag;
    }
}
