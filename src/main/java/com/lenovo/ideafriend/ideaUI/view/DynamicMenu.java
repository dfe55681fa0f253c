/*
 * Adds extra items to menus that show a phone number or a contact: a video call, a telecom call,
 * and adding to or removing from the blacklist. It also acts on them when one is chosen. Callers
 * call setMenuType first, because it sets mSafe_type, which is used in blacklist lookups and
 * inserts. They then call the onCreate and onPrepare methods to add or show items, and
 * onContextItemSelected to run them. The contact-id overloads look up the contact's numbers
 * through getNumbers and use the first one to build the menu. Blacklist changes wait for a
 * confirmation dialog held in mDialog, then report their result by toast and through the optional
 * DialogClickListener.
 */
package com.lenovo.ideafriend.ideaUI.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.ideafriend.IdeaFriendAppFeatrue;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.call.telecom.DialMenuDialog;
import com.lenovo.ideafriend.utils.IdeafriendSecure;
import com.lenovo.ideafriend.utils.LenovoReaperApi;

import java.util.ArrayList;

public class DynamicMenu {

	public static final int CATEGORYORDER = 20;

	/**
	 * menu item weaver video call
	 */
	private static final int WEAVER_VIDEO_MENU_ID = 800;
	/**
	 * menu item telecom call
	 */
	private static final int TELECOM_CALL_EMEN_ID = 801;
	/**
	 * menu item remove from blacklist
	 */
	private static final int REMOVE_FROM_BACKLIST_MENU_ID = 802;
	/**
	 * menu item add to blacklist
	 */
	private static final int ADD_TO_BLACKLIST_MENU_ID = 803;
	
	/**
	 * Used for every string lookup, the contacts query, the dialogs and activity starts.
	 */
	private final Context mContext;
	/**
	 * Last type passed to setMenuType; the shown methods use it only through its mapping into
	 * mSafe_type.
	 */
	private int mMenu_type = 0;
	/**
	 * Category passed to IdeafriendSecure for blacklist lookup and insert; it starts at 4 and
	 * becomes 2 or 0 once setMenuType runs.
	 */
	private int mSafe_type = 4;
	
	public static final int TYPE_DIALPAD = 0;
	public static final int TYPE_CALLLOG_LIST = 1;
    public static final int TYPE_CALLLOG_DETAIL = 2;
    public static final int TYPE_CONTACT_LIST = 3;
    public static final int TYPE_CONTACT_DETAIL = 4;
    public static final int TYPE_SMS_LIST = 5;
    public static final int TYPE_SMS_DETAIL = 6;
	/**
	 * Equals the largest of the four item ids, 803, so ids above it cannot clash with items added
	 * here.
	 */
	public static final int MAX_MENU_ID = ADD_TO_BLACKLIST_MENU_ID;
	
	public DynamicMenu(Context context) {
		this.mContext = context;
	}

	public void setMenuType(int type) {
		mMenu_type = type;
		MenuTypeToSafeType(mMenu_type);
	}

	/**
	 * Both SMS types map to 0; the call log types and every other value, including dialpad and
	 * contacts, map to 2.
	 */
	private void MenuTypeToSafeType(int type) {
		switch (type) {
		case TYPE_CALLLOG_LIST:
		case TYPE_CALLLOG_DETAIL:
			mSafe_type = 2;
			break;
		case TYPE_SMS_DETAIL:
		case TYPE_SMS_LIST:
			mSafe_type = 0;
			break;
		default:
			mSafe_type = 2;
			break;
		}
	}

	// This should be called in caller's onCreateOptionsMenu.
	public boolean onCreateOptionsMenu(Menu menu, int categoryOrder,
			String number) {
	    
	    // The video call item is handled in onContextItemSelected, which starts the video call.
	    if (IdeaFriendAppFeatrue.SUPPORT_WEAVER_VIDEO) {
            // Items go in group 0 at the caller's order, so they sort among the caller's own
            // items.
            menu.add(0, WEAVER_VIDEO_MENU_ID, categoryOrder, mContext.getString(R.string.menu_weaver_video_call));
	    }
        if (IdeafriendAdapter.TELECOM_DEEP_SUPPORT) {
            // The telecom item is offered only while DialMenuDialog reports roaming.
            if (DialMenuDialog.isRoaming(mContext)) {
                menu.add(0, TELECOM_CALL_EMEN_ID, categoryOrder,
                        mContext.getString(R.string.telecom_menu_call));
            }    
        }
		return true;
	}

	// This should be called in caller's onCreateOptionsMenu.
	public boolean onCreateOptionsMenu(Menu menu, int categoryOrder,
			long contactId) {
		ArrayList<String> numberList = getNumbers(contactId);
		// A contact without numbers gets no items, and only the first number is checked after
		// that.
		if (numberList.size() <= 0) {
			return true;
		}
		return onCreateOptionsMenu(menu, categoryOrder, numberList.get(0));
	}

	// This should be called in caller's onCreateContextMenu.
	public boolean onCreateContextMenu(Menu menu, int categoryOrder,
			String number) {
		// Items are added only for a non-empty number that is a well-formed SMS address and not an
		// email address; otherwise the menu is left unchanged.
		if (!TextUtils.isEmpty(number)
				&& PhoneNumberUtils.isWellFormedSmsAddress(number)
				&& !Telephony.Mms.isEmailAddress(number)) {
		    if (IdeafriendSecure.isSupportZenderen()) {
	            // Exactly one of remove or add is offered, depending on whether the number is
	            // already in the local blacklist for mSafe_type.
	            if (IdeafriendSecure.isInLocalBlack(mContext,
	                    mSafe_type, number)) {
	                menu.add(0, REMOVE_FROM_BACKLIST_MENU_ID, 0,
	                        mContext.getString(
	                                R.string.menu_calllog_remove_from_blacklist));
	            } else {
	                menu.add(0, ADD_TO_BLACKLIST_MENU_ID, 0, mContext.getString(
	                        R.string.menu_calllog_add_to_blacklist));
	            }
		    }

            if (IdeafriendAdapter.TELECOM_DEEP_SUPPORT && DialMenuDialog.isRoaming(mContext)) {
                menu.add(0, TELECOM_CALL_EMEN_ID, categoryOrder,
                        mContext.getString(R.string.telecom_menu_call));
            }
                
		}
		return true;
	}

	// This should be called in caller's onCreateContextMenu.
	public boolean onCreateContextMenu(Menu menu, int categoryOrder,
			String number, boolean isAddbackList) {
		if (!TextUtils.isEmpty(number)
				&& PhoneNumberUtils.isWellFormedSmsAddress(number)
				&& !Telephony.Mms.isEmailAddress(number)) {
		    if (IdeafriendSecure.isSupportZenderen()) {
	            // Here the caller decides: false means the numbers are already blacklisted, so
	            // remove is offered instead of add.
	            if (!isAddbackList) {
	                menu.add(0, REMOVE_FROM_BACKLIST_MENU_ID, 0,
	                         mContext.getString(
	                                 R.string.menu_calllog_remove_from_blacklist));
	             } else {
	                 menu.add(0, ADD_TO_BLACKLIST_MENU_ID, 0, mContext.getString(
	                         R.string.menu_calllog_add_to_blacklist));
	             }
		    }

            if (IdeafriendAdapter.TELECOM_DEEP_SUPPORT && DialMenuDialog.isRoaming(mContext)) {
                menu.add(0, TELECOM_CALL_EMEN_ID, categoryOrder,
                        mContext.getString(R.string.telecom_menu_call));
            }
                
		}
		return true;
	}

	// This should be called in caller's onCreateContextMenu.
	public boolean onCreateContextMenu(Menu menu, int categoryOrder,
			long contactId) {
		ArrayList<String> numberList = getNumbers(contactId);
		if (numberList.size() > 0) {
			// Starts as add; one blacklisted number among the contact's numbers switches it to
			// remove. Example: with numbers A and B and only B blacklisted, remove is offered,
			// while the format checks still look only at A.
			boolean isAddbalcklist = true;
			for (int i = 0; i < numberList.size(); i++) {
			    if (IdeafriendSecure.isInLocalBlack(mContext,
						mSafe_type, numberList.get(i))) {
					isAddbalcklist = false;
					break;
				}
			}
			return onCreateContextMenu(menu, categoryOrder, numberList
					.get(0), isAddbalcklist);
		} else {
			return true;
		}

	}

    // This should be called in caller's onPrepareOptionsMenu.
    public boolean onPrepareOptionsMenu(Menu menu, String number) {
        // The telecom item is hidden for an empty or null number and shown otherwise; it is
        // touched only if it was added earlier.
        boolean isEmpty = TextUtils.isEmpty(number);
        if (IdeafriendAdapter.TELECOM_DEEP_SUPPORT) {
            MenuItem temp = menu.findItem(TELECOM_CALL_EMEN_ID);
            if (temp != null) {
                if (isEmpty) {
                    temp.setVisible(false);
                } else {
                    temp.setVisible(true);
                }
            }
        }
        return true;
    }

    // This should be called in caller's onPrepareOptionsMenu.
    public boolean onPrepareOptionsMenu(Menu menu, long contactId) {
        ArrayList<String> numberList = getNumbers(contactId);
        if (numberList.size() <= 0) {
            return true;
        }
        return onPrepareOptionsMenu(menu, numberList.get(0));
    }

	// This should be called in caller's onContextItemSelected.
	public boolean onContextItemSelected(MenuItem item, String number) {
		boolean retVal = false;
		// An empty number does nothing and returns false, as does an unknown id after logging, so
		// the caller can handle that item itself.
		if (!TextUtils.isEmpty(number)) {
			switch (item.getItemId()) {
			case WEAVER_VIDEO_MENU_ID: {
				startWeaverVideoCall(mContext, number);
				retVal = true;
				break;
			}
			case TELECOM_CALL_EMEN_ID: {
				startTelecomCallDialog(mContext, number);
				retVal = true;
				break;
			}
			case REMOVE_FROM_BACKLIST_MENU_ID: {
				removeFromBlackList(number);
				retVal = true;
				break;
			}
			case ADD_TO_BLACKLIST_MENU_ID: {
				addToBlackList(number);
				retVal = true;
				break;
			}
			default:
				Log.d("DynamicMenu", "Unknown menu option " + item.getItemId());
				break;
			}
		}
		return retVal;
	}

	// This should be called in caller's onContextItemSelected.
	public boolean onContextItemSelected(MenuItem item, long contact_id) {
		boolean retVal = false;
		// Numbers are queried on each selection, so a contact with no numbers returns false
		// without acting.
		ArrayList<String> numberList = getNumbers(contact_id);
		if (numberList.size() > 0) {
			switch (item.getItemId()) {
			case WEAVER_VIDEO_MENU_ID: {
				// The user picks one of the contact's numbers, as for the telecom call.
				ContactNumberSelectDialog.actionShow(mContext, contact_id,
						ContactNumberSelectDialog.NUMBER_SELECT_FOR_MAKE_WEAVER_VIDEO);
				retVal = true;
				break;
			}
			case TELECOM_CALL_EMEN_ID: {
                ContactNumberSelectDialog.actionShow(mContext, contact_id, 3);
                retVal = true;
				break;
			}
			case REMOVE_FROM_BACKLIST_MENU_ID: {
				// Blacklist actions on a contact apply to all of its numbers at once, not only the
				// first.
				removeFromBlackList(numberList);
				retVal = true;
				break;
			}
			case ADD_TO_BLACKLIST_MENU_ID: {
				addToBlackList(numberList);
				retVal = true;
				break;
			}
			default:
				Log.d("DynamicMenu", "Unknown menu option " + item.getItemId());
				break;
			}
		}
		return retVal;
	}

	public static void startWeaverVideoCall(Context context, String number) {
		try {
			// Tracking and launch share one try, so a missing handler for the action, which makes
			// startActivity throw, is logged instead of crashing.
			LenovoReaperApi.trackEvent("DynamicMenu",
					"startWeaverVideoCall", null, 0);
			Intent intent = new Intent("com.lenovo.vctl.weaver.action.CALL");
			// The number is passed in the extra named key.
			intent.putExtra("key", number);
			context.startActivity(intent);
		} catch (Exception e) {
			Log.e("DynamicMenu", "not install Weaver apk");
		}
	}

    public static void startTelecomCallDialog(Context context, String number) {
        // No reference to this dialog is kept, so dimissDialog cannot close it.
        DialMenuDialog dialogmenu = new DialMenuDialog(context);
        dialogmenu.setDialNumber(number);
        dialogmenu.onCreateDialog().show();
    }

	private  ArrayList<String> getNumbers(long contactId) {
	    ArrayList<String> result = new ArrayList<String>();
		// Selects phone rows whose contact id matches and projects only the number column, so
		// column 0 is the number.
		String selection = Phone.CONTACT_ID + "=?";
		String[] selectionArgs = { Long.toString(contactId) };
		Cursor cursor = mContext
				.getContentResolver()
				.query(
						Phone.CONTENT_URI,
						new String[] { Phone.NUMBER }, // projection
						selection, // selection
						selectionArgs, // selectionArgs
						null);
		try {
			// Numbers are collected in cursor order; the first element callers use is whichever
			// row the provider returns first.
			while (cursor.moveToNext()) {
				result.add(cursor.getString(0));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Holds the latest confirmation dialog; each new one replaces the reference, so dimissDialog
	 * closes only the most recent.
	 */
	private AlertDialog mDialog;
	
    public void addToBlackList(String number) {
        ArrayList<String> numberList = new ArrayList<String>();
        numberList.add(number);
        addToBlackList(numberList);
    }

    /**
     * Nothing is inserted until the user confirms; cancel does nothing and reports nothing to
     * mClickListener.
     */
    private void addToBlackList(final ArrayList<String> numberList) {
        AlertDialog.Builder alertDialogbuilder = new AlertDialog.Builder(
                mContext).setTitle(R.string.call_firewall_title).setMessage(
                R.string.call_firewall_black_list_msg);
        mDialog = alertDialogbuilder.create();
        mDialog.setButton(DialogInterface.BUTTON_POSITIVE, mContext
                .getResources().getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boolean result = IdeafriendSecure
                                .insertToBlack(mContext, mSafe_type, numberList);
                        if (result == true) {
                            Toast.makeText(mContext.getApplicationContext(),
                                    R.string.call_firewall_add_success_msg,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext.getApplicationContext(),
                                    R.string.call_firewall_add_fail_msg,
                                    Toast.LENGTH_SHORT).show();
                        }
                        if (mClickListener != null) {
                            // The callback runs after the toast with the same success flag; its
                            // return value is ignored.
                            mClickListener.onDialogClickCallback(result);
                        }
                    }
                });

        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext
                .getResources().getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        mDialog.show();
    }

	public void removeFromBlackList(String number) {
	    ArrayList<String> numberList = new ArrayList<String>();
		numberList.add(number);
		removeFromBlackList(numberList);
	}
	
	/**
	 * Same confirmation flow as adding, except that delFromBlack is called without mSafe_type.
	 */
	private void removeFromBlackList(final ArrayList<String> numberList) {
		AlertDialog.Builder alertDialogbuilder = new AlertDialog.Builder(mContext)
				.setTitle(R.string.menu_calllog_remove_from_blacklist)
				.setMessage(R.string.remove_from_blacklist_msg);
		mDialog = alertDialogbuilder.create();
		mDialog.setButton(DialogInterface.BUTTON_POSITIVE, mContext
				.getResources().getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						boolean result = IdeafriendSecure.delFromBlack(
								mContext, numberList);
						if (result == true) {
							Toast
									.makeText(
											mContext.getApplicationContext(),
											R.string.call_firewall_remove_succcess_msg,
											Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									mContext.getApplicationContext(),
									R.string.call_firewall_remove_fail_msg,
									Toast.LENGTH_SHORT).show();
						}
		                if (mClickListener != null) {
		                    mClickListener.onDialogClickCallback(result);
		                }
					}
				});

		mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext
				.getResources().getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		mDialog.show();
	}
	
	/**
	 * Does nothing if no confirmation dialog has been created yet.
	 */
	public void dimissDialog() {
	    if (mDialog != null) {
	        mDialog.dismiss();
	    }
	}

	/**
	 * Receives the success flag after a confirmed add or remove.
	 */
	public interface DialogClickListener {
	    boolean onDialogClickCallback(boolean result);
	}
	
	/**
	 * Stays null until setOnClickListener is called; both dialog flows check it before calling.
	 */
	private DialogClickListener mClickListener;
	
	public void setOnClickListener(DialogClickListener ls) {
	    mClickListener = ls;
	}

	/** Adds the numbers to the blacklist at once, without asking; whether they were added. */
	public boolean addToBlackListWithoutDialog(ArrayList<String> numberList) {
		// Uses the same mSafe_type as the dialog flow, so setMenuType should run first.
		return IdeafriendSecure.insertToBlack(mContext, mSafe_type, numberList);
	}
}
