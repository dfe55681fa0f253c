/*
 * Hosts the dialer's search result list: a CallLogAdapter supplies the rows, and a
 * DialerSearchController, built in onCreate around that adapter, runs the search as the host
 * activity forwards input through afterTextChanged, updateDialerSearch and setDigits. Results come
 * back through onDialerSearchResult. It switches between the list and a panel of create-contact,
 * add-contact and send-SMS buttons, which appears when nothing matches the typed digits. Lifecycle
 * callbacks pass pause, resume and destroy on to the controller. Tapping a row toggles an inline
 * call menu and scrolls the list so the expanded menu stays in view. When the host implements
 * ICallActivityListener, it supplies the digits widget and is told to hide the dialpad or show the
 * list.
 */
package com.lenovo.ideafriend.call.dialpad;

import android.app.Activity;
import android.app.ListFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.ideafriend.IdeafriendAdapterEx;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.utils.StaticUtility1;
import com.lenovo.ideafriend.call.activities.ICallActivityListener;
import com.lenovo.ideafriend.call.activities.DialtactsActivity;
import com.lenovo.ideafriend.call.calllog.CallLogAdapter;
import com.lenovo.ideafriend.call.calllog.CallLogListItemView;
import com.lenovo.ideafriend.call.calllog.DialerSearchController;
import com.lenovo.ideafriend.call.common.CallFeature;
import com.lenovo.ideafriend.call.common.CallUtils;
import com.lenovo.ideafriend.theme.Theme_Utils;

public class DialerSearchFragment extends ListFragment implements
        DialerSearchController.OnDialerSearchResult, View.OnClickListener,
        AbsListView.OnScrollListener, CallLogAdapter.CallFetcher, CallLogAdapter.DigitsClear {
    private static final String LOG_TAG = "DialerSearchFragment";

    private View mFragment;
    private ListView mListView;
    private TextView mlabel_add_contact_cityinfo;

    /**
     * Row to scroll to after a tap expands its call menu, or -1 when no scroll is pending.
     * PerformSetSelectionFromTop reads it together with mShiftY and then resets both.
     */
    private int mSelectionPosition = -1;
    private int mShiftY = 0;

    private RelativeLayout mAddToContactButtonAboveList;
    /**
     * Smallest digit count at which the empty-result branch shows the action panel; at 1, any
     * non-empty input qualifies.
     */
    private final static int DIGITS_ADD_TO_CONTACT_MIN_LENGTH = 1;
    private DialerSearchController mDialerSearchController;
    private EditText mDigits;

    public DialerSearchFragment() {
    }

    /**
     * Reports GONE until onCreateView has inflated the root view, so callers can ask before the
     * view exists.
     */
    public int getVisibility() {
        if (mFragment != null) {
            return mFragment.getVisibility();
        }
        return RelativeLayout.GONE;
    }

    public void setVisibility(int visibility) {
        if (mFragment != null) {
            mFragment.setVisibility(visibility);
        }
    }

    /**
     * mDialerSearchController only exists after onCreate, so calls made earlier are ignored.
     */
    public void configureScreenFromIntent(boolean keypadon) {
        if (mDialerSearchController != null) {
            mDialerSearchController.configureFromIntent(keypadon);
        }
    }

    /**
     * Publishes the typed text in the static DialtactsActivity.strDialedDigits before forwarding
     * it. DialerSearchItemView reads that field during layout to choose between its search-match
     * and call-log arrangements.
     */
    public void afterTextChanged(Editable s) {
        DialtactsActivity.strDialedDigits = s == null ? null : s.toString();
        if (mDialerSearchController != null) {
            mDialerSearchController.afterTextChanged(s);
        }
    }

    public void updateDialerSearch() {
        if (mDialerSearchController != null) {
            mDialerSearchController.updateDialerSearch();
        }
    }

    /**
     * The field is kept for onResume, onClick and onDialerSearchResult. It is handed to the
     * controller only if the controller already exists, so a call before onCreate just stores it.
     */
    public void setDigits(EditText digits) {
        mDigits = digits;
        if (mDialerSearchController != null) {
            mDialerSearchController.setDialerSearchTextWatcher(mDigits);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        CallUtils.logI(LOG_TAG + " onCreateView begin");
        mFragment = inflater.inflate(R.layout.dialer_search_fragment,
                container, false);
        // The search_none panel holds the three action buttons, all routed to onClick. Each lookup
        // is null-checked, so a layout that lacks one still inflates.
        mAddToContactButtonAboveList = (RelativeLayout) mFragment
                .findViewById(R.id.search_none);
        if (mAddToContactButtonAboveList != null) {
            View btn = mAddToContactButtonAboveList
                    .findViewById(R.id.btn_create_contact);
            if (btn != null) {
                btn.setOnClickListener(this);
            }
            btn = mAddToContactButtonAboveList.findViewById(R.id.btn_add_contact);
            if (btn != null) {
                btn.setOnClickListener(this);
            }
            btn = mAddToContactButtonAboveList.findViewById(R.id.btn_send_sms);
            if (btn != null) {
                btn.setOnClickListener(this);
            }
            mlabel_add_contact_cityinfo = (TextView) mAddToContactButtonAboveList.findViewById(R.id.label_add_contact_cityinfo);
        }
        CallUtils.logI(LOG_TAG + " onCreateView end");
        return mFragment;
    }

    /**
     * Applies the theme only while the global THEME_SUPPORT flag is on; onClick can flip that
     * flag.
     */
    public void onResumeForTheme() {
		if (IdeafriendAdapterEx.THEME_SUPPORT) {
			Theme_Utils.setDialerSearFragmentTheme(mFragment);
		}
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Clears the expanded-menu row. Only callers passing true get an immediate redraw; with false
     * the change shows on the adapter's next refresh.
     */
    public void resetCallMenu(boolean bFromDirect) {
        if (!CallFeature.SUPPORT_LIST_MENU_NEW_STYLE || mAdapter == null) {
            return;
        }
        mAdapter.resetClickedPosition();
        if (bFromDirect) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // A row that is not a CallLogListItemView is logged with a stack trace and ignored,
        // because the code below casts to that type to read the menu height.
        if (v == null || (v instanceof CallLogListItemView == false)) {
            new Exception(LOG_TAG + " exception").printStackTrace();
            return;
        }

        if (!CallFeature.SUPPORT_LIST_MENU_NEW_STYLE || mAdapter == null) return;

        int currClickedPos = mAdapter.getClickedPosition();
        // Tapping the row that is already expanded collapses it; tapping any other row expands
        // that one instead.
        if (currClickedPos > -1 && currClickedPos == position) {
            mAdapter.resetClickedPosition();
        } else {
            mAdapter.setClickedPosition(position);
            int callMenuHeight = ((CallLogListItemView) v).getCallLogMenuViewHeight();
            // dy is how far the row plus its menu would reach past the list's bottom edge. With
            // top 400, height 100, menu 120 and list bottom 560, dy is 60. The row is then moved
            // to getY() minus 60, here 340, so the menu's lower edge meets the list bottom.
            int dy = v.getTop() + v.getHeight() + callMenuHeight - l.getBottom();
            if (dy > 0) {
                mSelectionPosition = position;
                mShiftY = (int) v.getY() - dy;
                // The selection is posted rather than applied now, so it runs after
                // notifyDataSetChanged below has relaid the list with the taller row.
                l.post(new PerformSetSelectionFromTop());
            }
            if (getActivity() instanceof ICallActivityListener) {
                ((ICallActivityListener) getActivity()).showDialpad(false);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Applies the scroll recorded by onListItemClick. It clears the recorded state only when a
     * list view is available.
     */
    private final class PerformSetSelectionFromTop implements Runnable {
        @Override
        public void run() {
            ListView lv = getListView();
            if (lv != null) {
                if (mSelectionPosition != -1) {
                    lv.setSelectionFromTop(mSelectionPosition, mShiftY);
                }
                mSelectionPosition = -1;
                mShiftY = 0;
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        CallUtils.logI(LOG_TAG + " onViewCreated begin");
        super.onViewCreated(view, savedInstanceState);
        mListView = getListView();
        if (mListView != null) {
            mListView.setItemsCanFocus(true);
            mListView.setOnScrollListener(this);
            // The adapter is created in onCreate, which runs before onViewCreated in the fragment
            // lifecycle.
            mListView.setAdapter(mAdapter);
        }
        CallUtils.logI(LOG_TAG + " onViewCreated end");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Row source shared with mDialerSearchController; click and menu handling use it to track the
     * expanded row.
     */
    private CallLogAdapter mAdapter;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        CallUtils.logI(LOG_TAG + " onCreate begin");
        super.onCreate(savedInstanceState);
        // The controller is built with this same adapter, so search results fill the list this
        // fragment displays.
        mAdapter = new CallLogAdapter(getActivity(), this);
        if (mDialerSearchController == null) {
            mDialerSearchController = new DialerSearchController(
                    getActivity(), mAdapter);
            mDialerSearchController.setOnDialerSearchResult(this);
        }
        CallUtils.logI(LOG_TAG + " onCreate end");
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public void onDestroy() {
        CallUtils.logI(LOG_TAG + " onDestroy begin");
        super.onDestroy();
        if (mDialerSearchController != null) {
            mDialerSearchController.onDestroy();
        }
        CallUtils.logI(LOG_TAG + " onDestroy end");
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        CallUtils.logI(LOG_TAG + " onPause begin");
        super.onPause();
        if (mDialerSearchController != null) {
            mDialerSearchController.onPause();
        }
        // Collapses any expanded call menu and redraws at once, so the fragment returns with every
        // row closed.
        if (CallFeature.SUPPORT_LIST_MENU_NEW_STYLE) {
            resetCallMenu(true);
        }
        CallUtils.logI(LOG_TAG + " onPause end");
    }

    @Override
    public void onResume() {
        CallUtils.logI(LOG_TAG + " onResume begin");
        super.onResume();
        if (mDialerSearchController != null) {
            mDialerSearchController.onResume();
        }
        if (mDigits != null) {
            // Places the cursor after the last typed digit.
            mDigits.setSelection(mDigits.length());
        }
        CallUtils.logI(LOG_TAG + " onResume end");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDialerSearchResult(DialerSearchController.DialerSearchResult dialerSearchResult) {
        CallUtils.logI("DialpadFragment onDialerSearchResult");
        // Results can arrive after the fragment is detached. They are dropped then, because the
        // branches below need getActivity().
        if (this == null || getActivity() == null || !isAdded())
            return;

        if (CallFeature.SUPPORT_LIST_MENU_NEW_STYLE) {
            resetCallMenu(false);
        }

        // Three cases. If there are matches, the list is shown. If there are no matches and at
        // least DIGITS_ADD_TO_CONTACT_MIN_LENGTH digits are typed, the action panel and a city
        // label are shown. Anything else, including a null result, falls back to the list.
        if (dialerSearchResult != null && dialerSearchResult.count > 0) {
            mAddToContactButtonAboveList.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mlabel_add_contact_cityinfo.setVisibility(View.INVISIBLE);
        } else if (dialerSearchResult != null
                && dialerSearchResult.count <= 0
                && mDigits != null
                && !TextUtils.isEmpty(mDigits.getText().toString())
                && mDigits.getText().toString().length() >= DIGITS_ADD_TO_CONTACT_MIN_LENGTH) {
            mAddToContactButtonAboveList.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);

            // Spaces are stripped before the lookup, so input "12 34" is queried as "1234".
            String city = CallUtils.queryCitybyNum(getActivity(), 
                mDigits.getText().toString().replace(" ", ""));
            CallUtils.logD("DialpadFragment onDialerSearchResult", city);
            if (city != null && !TextUtils.isEmpty(city)
                 && mlabel_add_contact_cityinfo != null) {
                mlabel_add_contact_cityinfo.setVisibility(View.VISIBLE);
                // The label reads as the label_add_contact_cityinfo string, then a space, then the
                // city.
                mlabel_add_contact_cityinfo.setText(getActivity().getResources().getString(R.string.label_add_contact_cityinfo)+" "+city);
            } else {
            	if(mlabel_add_contact_cityinfo != null)
                mlabel_add_contact_cityinfo.setVisibility(View.GONE);
            }
        }else{
            mAddToContactButtonAboveList.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mlabel_add_contact_cityinfo.setVisibility(View.INVISIBLE);        	
        }
        // Runs in every branch, so the host is told to show the list area even when the action
        // panel replaces the list.
        if (getActivity() instanceof ICallActivityListener) {
            ((ICallActivityListener) getActivity()).setListVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the insert-or-edit contact flow with the number prefilled, tagged fromWhere CALL_LOG
     * and passed through StaticUtility1 to set an internal component.
     */
    private Intent getAddToContactIntent(CharSequence digits) {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, digits);
        intent.putExtra("fromWhere", "CALL_LOG");
        intent.setType("vnd.android.cursor.item/person");
        StaticUtility1.setActivityIntentInternalComponent(this, intent);
        return intent;
    }

    /**
     * ACTION_INSERT on the contacts URI with the number prefilled, for a brand-new contact.
     */
    private Intent getCreateoContactIntent(CharSequence digits) {
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        Intent intent = new Intent(Intent.ACTION_INSERT, uri);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, digits);
        intent.putExtra("fromWhere", "CALL_LOG");
        StaticUtility1.setActivityIntentInternalComponent(this, intent);
        return intent;
    }

    private Intent getSendSmsIntent(CharSequence digits) {
        // Builds an sms: URI with Uri.fromParts, which encodes the digits as the scheme-specific
        // part.
        Uri uri = Uri.fromParts("sms", digits.toString(), null);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        StaticUtility1.setActivityIntentInternalComponent(this, intent);
        return intent;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add_contact: {
                if (!isDigitsEmpty()) {
                	// One exact digit string acts as a switch. If THEME_SUPPORT is on, it is
                	// turned off and nothing else happens. If it is off, it is turned on and the
                	// theme manager activity is launched by explicit component. Any other input
                	// goes on to the add-contact flow.
                	if (mDigits.getText().toString().equals("662 248 4363")) {
                		if(IdeafriendAdapterEx.THEME_SUPPORT)
                		{
                			IdeafriendAdapterEx.THEME_SUPPORT = false;
                			break;
                		}
                		IdeafriendAdapterEx.THEME_SUPPORT = true;
                		Intent intent = new Intent();
                		intent.setComponent(new ComponentName("com.lenovo.ideafriend", "com.lenovo.ideafriend.theme.Theme_ManagerActivity"));
                		startActivity(intent);
                		break;
                	}
                    Intent intent = getAddToContactIntent(mDigits.getText().toString());
                    StaticUtility1.setActivityIntentInternalComponent(this, intent);
                    startActivity(intent);
                }
                break;
            }
            case R.id.btn_create_contact: {
                if (!isDigitsEmpty()) {
                    Intent intent = getCreateoContactIntent(mDigits.getText().toString());
                    startActivity(intent);
                }
                break;
            }
            case R.id.btn_send_sms: {
                if (!isDigitsEmpty()) {
                    Intent intent = getSendSmsIntent(mDigits.getText().toString());
                    startActivity(intent);
                }
                break;
            }
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        //do nothing
    }

    /**
     * Row loading is paused while the list moves and resumed once it settles. Any scroll state
     * other than idle also asks the host to hide the dialpad.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (mDialerSearchController != null) {
                mDialerSearchController.getAdapter().resume();
            }
        } else {
            if (mDialerSearchController != null) {
                mDialerSearchController.getAdapter().pause();
            }
            if (getActivity() instanceof ICallActivityListener) {
                ((ICallActivityListener) getActivity()).showDialpad(false);
            }
        }
    }

    /**
     * True only when a digits field is set and holds no characters.
     */
    private boolean isDigitsEmpty() {
        return mDigits != null && mDigits.length() == 0;
    }

    @Override
    public void fetchCalls() {
    }

    @Override
    public EditText getDigits() {
        // Returns the host's digits widget, or null when the host does not implement
        // ICallActivityListener.
        return getActivity() instanceof ICallActivityListener
                ? ((ICallActivityListener) getActivity()).getDigitsWidget() : null;
    }
}
