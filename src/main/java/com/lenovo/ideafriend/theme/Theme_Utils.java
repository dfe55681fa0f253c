/*
 * Keeps one process-wide skin Resources object, chosen by InitTheme, that is either the app's own
 * resources or those of another installed package named by the theme, and stores that theme name
 * in private shared preferences. The getters look resources up by entry name inside that skin,
 * passing mCurrenTheme as the package to getIdentifier; in the two-argument forms, while the
 * built-in theme is active, they resolve the app's own resource id directly. The set...Theme
 * helpers push these drawables, colours and icons onto specific activities, views and a keyboard.
 * InitTheme must run before the getters, because most of them return null, 0 or -1 while no skin
 * is loaded. A successful switch clears the phone cache of ContactPhotoManager and broadcasts
 * THEME_CHANGE_INTENT.
 */
package com.lenovo.ideafriend.theme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.ideafriend.IdeafriendAdapterEx;
import com.lenovo.ideafriend.LoadMethod;
import com.lenovo.ideafriend.MyTabActivity;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.contacts.ContactPhotoManager;
import com.lenovo.ideafriend.contacts.widget.BladeView;
import com.lenovo.ideafriend.inputmethod.LenovoEntryKeyboardHelper;

import java.util.List;

/**
 * All state is static, so one theme applies to every caller in the process.
 */
public final class Theme_Utils {
	
	public static final String TAG = "jdoe_theme";
	/**
	 * Name of the private preferences file that holds the chosen theme under CONTACT_THEME_NAME.
	 */
	private static final String THEME_PREFERENCES = "contact_theme";
	private static final String CONTACT_THEME_NAME = "contact_theme_name";
	public static final String THEME_DEFAULT_NAME = "com.lenovo.ideafriend.theme.default";
	/**
	 * The app's own package name, which stands for the built-in theme and is the default when no
	 * theme has been stored.
	 */
	public static final String THEME_ANDROID_NAME = "com.lenovo.ideafriend";
	/**
	 * Broadcast by InitTheme only after a switch has succeeded.
	 */
	public static final String THEME_CHANGE_INTENT = "action_contact_theme_change";
	
	public static final String ACTION_IDEAFRIEND_THEME_CHANGED = "action.ideafriendtheme.appling";
	public static final String ACTION_IDEAFRIEND = "action_themecenter_themechange_ideafriend";
	public static final String KEY_THEME_CHANGED_RESULT = "theme_change_result";
	public static final String KEY_THEME_CHANGED = "theme_value";
	/**
	 * Package name passed to every getIdentifier lookup on skinResources; it stays null until
	 * InitTheme has run.
	 */
	public static String mCurrenTheme = null;
	/**
	 * When true, the two-argument getters and the view setters use the caller's R ids instead of
	 * name lookups.
	 */
	public static boolean mIsAndroidTheme = true;
	/**
	 * Resources of the current theme package, or of the application itself for the built-in theme;
	 * null until InitTheme runs.
	 */
	private static Resources skinResources = null;
	
	/**
	 * Entry names that getThemePreview and getThemeTitle read from a theme package's own
	 * resources.
	 */
	private static String THEME_PREVIEW = "theme_preview";
	private static String APP_NAME = "app_name";
	
	
	/**
	 * Drawable entry names that callers can pass to the by-name lookups.
	 */
	public static final String ic_tab_disable_dialer = "ic_tab_disable_dialer";
	public static final String ic_contact_picture_holo_light = "ic_contact_picture_holo_light";
	public static final String ic_contact_picture_180_holo_light = "ic_contact_picture_180_holo_light";
	public static final String ic_contact_picture_sim1_contact = "ic_contact_picture_sim1_contact";
	public static final String ic_contact_picture_sim2_contact = "ic_contact_picture_sim2_contact";
	public static final String ic_contact_picture_sim_contact = "ic_contact_picture_sim_contact";
	public static final String ic_contact_picture_usim_contact = "ic_contact_picture_usim_contact";
	public static final String ic_contacts_group_icon = "ic_contacts_group_icon";
	public static final String call_search_create_contact = "call_search_create_contact";
	public static final String call_search_add_contact = "call_search_add_contact";
	public static final String call_search_send_sms = "call_search_send_sms";
	
	/**
	 * Reloads the stored theme with the force flag set, so the skin is rebuilt even though the
	 * name matches what is stored; if nothing is stored yet, the built-in theme is loaded.
	 */
	public static void InitTheme(Context cxt) {
		SharedPreferences preferences = cxt.getSharedPreferences(
				THEME_PREFERENCES, Context.MODE_PRIVATE);

		String theme = preferences.getString(CONTACT_THEME_NAME,
				THEME_ANDROID_NAME);
		InitTheme(cxt, theme, true);
	}

	/**
	 * Returns true only when new skin resources were obtained. It returns false for a null name,
	 * for an unforced call with the name already stored, and for a package that cannot be opened.
	 * For example, InitTheme(ctx, "a.b", false) while "a.b" is stored returns false and changes
	 * nothing.
	 */
	public static boolean InitTheme(Context cxt, String theme_name, boolean forec) {
		Log.v(TAG,"InitTheme being themeName="+theme_name);
		boolean bSucess =false;
		if (theme_name == null)
			return bSucess;
		SharedPreferences preferences = cxt.getSharedPreferences(
				THEME_PREFERENCES, Context.MODE_PRIVATE);

		String oldTheme = preferences.getString(CONTACT_THEME_NAME,
				THEME_ANDROID_NAME);
		// The check is against the stored preference, not mCurrenTheme, so a name persisted by an
		// earlier run counts as unchanged.
		if (!forec && oldTheme.equals(theme_name)) {
			return bSucess;
		}
		
		// The old skin is held here so that a failed switch below can put it back.
		Resources oldSkinRes = skinResources;
		skinResources = null;
		if (theme_name.equals(THEME_ANDROID_NAME)) {
			skinResources = cxt.getApplicationContext().getResources();
		} else {
			Context skinContext = null;
			try {
				// CONTEXT_IGNORE_SECURITY lets the code load another package's resources; an
				// uninstalled package throws NameNotFoundException, which leaves skinContext null.
				skinContext = cxt.createPackageContext(theme_name,Context.CONTEXT_IGNORE_SECURITY);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if (skinContext != null) {
				skinResources = skinContext.getResources();
			}
		}

		SharedPreferences.Editor editor = preferences.edit();

		if (skinResources == null) {
			// keep the previous theme; fall back to the app's own resources if there was none
			skinResources = oldSkinRes;
			bSucess = false;
			// This branch runs only when no earlier skin existed. The built-in theme is then
			// stored as the theme, but the result stays false, so no broadcast is sent.
			if(skinResources == null) {
				Log.e("TAG", "InitTheme end oldSkinResources is null");
				skinResources = cxt.getApplicationContext().getResources();
				mCurrenTheme = THEME_ANDROID_NAME;
				mIsAndroidTheme = true;

				editor.putString(CONTACT_THEME_NAME, mCurrenTheme);
				editor.commit();
			}
		} else {
			bSucess = true;
			// The preference is written only after the new resources have loaded, so a failed
			// switch never stores an unusable name.
			mCurrenTheme = theme_name;
			if (mCurrenTheme.equals(THEME_ANDROID_NAME)) {
				mIsAndroidTheme = true;
			} else {
				mIsAndroidTheme = false;
			}

			editor.putString(CONTACT_THEME_NAME, mCurrenTheme);
			editor.commit();
			// The phone cache of ContactPhotoManager is cleared after a successful switch and
			// before the broadcast.
			ContactPhotoManager.clearPhoneCache();
		}
		
		if(bSucess) {
			cxt.sendBroadcast(new Intent(Theme_Utils.THEME_CHANGE_INTENT));
		}
		Log.v("TAG", "InitTheme end bSuccess="+bSucess);
		return bSucess;
	}
	
	/**
	 * Turns an app resource id into its entry name using the given context's resources, then looks
	 * that name up in the current skin. For example, an id whose entry is "dial_num_bg" yields the
	 * theme's "dial_num_bg". getResourceEntryName throws Resources.NotFoundException for an id the
	 * context does not know.
	 */
	public static Drawable getDrawableById(Context skin, int id) {
		if(skinResources == null) {
			return null;
		}
		
		String tmp = skin.getResources().getResourceEntryName(id);
		
		Drawable drawable = getDrawableByName(tmp);
		return drawable;
		
	}
        
        /**
         * Returns 0 for a null context or an unknown name, because getIdentifier yields 0 when
         * nothing matches.
         */
        private static int getDrawableIdByName(Context skin,String resName) {
		int id = 0;
		if(skin == null)
			return id;
		Resources res = skin.getResources();
		id = res.getIdentifier(resName, "drawable",
				skin.getPackageName());
		return id;
	}

	/**
	 * The id must come from skinResources itself, either through getIdentifier or, under the
	 * built-in theme, from the app's own R class.
	 */
	private static Drawable getDrawableById(int id) {
		if (skinResources == null) {
			return null;
		}
		return skinResources.getDrawable(id);
	}

	/**
	 * Returns null when no skin is loaded, when the name is null, or when the theme package lacks
	 * a drawable of that name.
	 */
	public static Drawable getDrawableByName(String resName) {
		if (skinResources == null)
			return null;
		Drawable drawable = null;
		if (resName != null) {
			int id = skinResources.getIdentifier(resName, "drawable",
					mCurrenTheme);
			if (id != 0) {
				drawable = getDrawableById(id);
			}
		}
		return drawable;
	}

	/**
	 * Under the built-in theme the id is used directly and the name is ignored. Under another
	 * theme only the name is looked up, with no fall back to the id, so a drawable the theme lacks
	 * gives null.
	 */
	public static Drawable getDrawableByName(String resName, int id) {
		if (skinResources == null)
			return null;
		Drawable drawable = null;
		if (mIsAndroidTheme) {
			drawable = getDrawableById(id);
		} else {
			if (resName != null) {
				int tempId = skinResources.getIdentifier(resName, "drawable",
						mCurrenTheme);
				if (tempId != 0) {
					drawable = getDrawableById(tempId);
				}
			}
		}
		return drawable;
	}
	
	/**
	 * BitmapFactory.decodeResource returns null when the resource cannot be decoded as a bitmap,
	 * for example when it is an XML drawable.
	 */
	private static Bitmap getBitmapById(int id) {
		if (skinResources == null) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeResource(skinResources, id);
		return bitmap;
	}
	
	/**
	 * Chooses between id and name exactly as getDrawableByName(String, int) does, but decodes the
	 * result to a Bitmap.
	 */
	public static Bitmap getBitmapByName(String resName, int id) {
		if (skinResources == null)
			return null;
		Bitmap bitmap = null;
		if (mIsAndroidTheme) {
			bitmap = getBitmapById(id);
		} else {
			if (resName != null) {
				int tempId = skinResources.getIdentifier(resName, "drawable",
						mCurrenTheme);
				if (tempId != 0) {
					bitmap = getBitmapById(tempId);
				}
			}
		}
		return bitmap;
	}
	
	public static Bitmap getBitmapByName(String resName) {
		if (skinResources == null)
			return null;
		Bitmap bitmap = null;
		if (resName != null) {
			int id = skinResources.getIdentifier(resName, "drawable",
					mCurrenTheme);
			if (id != 0) {
				bitmap = getBitmapById(id);
			}
		}
		
		return bitmap;
	}
	
	/**
	 * Returns 0 when no skin is loaded; getColor throws for an id that skinResources does not
	 * hold.
	 */
	private static int getColorById(int id) {
		if (skinResources == null) {
			return 0;
		}
		
		return skinResources.getColor(id);
	}
	
	/**
	 * The result is 0 for a missing skin, a null name or an unknown name, so it cannot be told
	 * apart from a colour that is defined as fully transparent.
	 */
	public static int getColorByName(String resName) {
		if (skinResources == null)
			return 0;
		int color = 0;
		if (resName != null) {
			int id = skinResources.getIdentifier(resName, "color",
					mCurrenTheme);
			if (id != 0) {
				color = getColorById(id);
			}
		}
		
		return color;
	}
	
	/**
	 * Under the built-in theme the id is read from skinResources; otherwise only the colour name
	 * is used, and a name the theme lacks gives 0.
	 */
	public static int getColorByName(String resName, int id) {
		if (skinResources == null)
			return 0;
		int color = 0;
		if (mIsAndroidTheme) {
			color = getColorById(id);
		} else {
			if (resName != null) {
				int tempId = skinResources.getIdentifier(resName, "color",
						mCurrenTheme);
				if (tempId != 0) {
					color = getColorById(tempId);
				}
			}
		}
		return color;
	}
	
	private static ColorStateList getColorStateListById(int id) {
		if (skinResources == null) {
			return null;
		}
		
		return skinResources.getColorStateList(id);
	}
	
	/**
	 * Colour state lists share the "color" resource type, so the same entry name can be read
	 * either as a single colour or as a list.
	 */
	public static ColorStateList getColorStateListByName(String resName) {
		if (skinResources == null)
			return null;
		ColorStateList colorStateList = null;
		if (resName != null) {
			int id = skinResources.getIdentifier(resName, "color",
					mCurrenTheme);
			if (id != 0) {
				colorStateList = getColorStateListById(id);
			}
		}
		
		return colorStateList;
	}
	
	/**
	 * -1 is used as a sentinel here; getDimensionPixelSize converts the dimension to whole pixels.
	 */
	private static int getDimensionById(int id) {
		if (skinResources == null) {
			return -1;
		}
		
		return skinResources.getDimensionPixelSize(id);
	}
	
	/**
	 * Returns -1 when no skin is loaded or the name is null or unknown.
	 */
	public static int getDimensionByName(String resName) {
		if (skinResources == null)
			return -1;
		int dimension = -1;
		if (resName != null) {
			int id = skinResources.getIdentifier(resName, "dimen",
					mCurrenTheme);
			if (id != 0) {
				dimension = getDimensionById(id);
			}
		}
		
		return dimension;
	}
	
	/**
	 * Prefers the theme's dimension of that name whatever mIsAndroidTheme says, and otherwise
	 * falls back to resId in the caller's res. When the skin lacks the name and res is null, it
	 * throws RuntimeException instead of returning a sentinel.
	 */
	public static int getDimensionByNameEx(String resName,Resources res,int resId) {
		int id = 0;
		if (skinResources != null) {
			id = skinResources.getIdentifier(resName, "dimen",mCurrenTheme);
			if (id != 0) {
				return skinResources.getDimensionPixelSize(id);
			}
		}
		if(res == null)
			throw new RuntimeException("invalid res");
		
		return res.getDimensionPixelSize(resId);
	}
	
	/**
	 * The -1 sentinel and the int are boxed into Integer for callers that expect an object.
	 */
	private static Integer getIntegerValueById(int id) {
		if(skinResources == null) {
			return -1;
		}
		
		return skinResources.getInteger(id);
	}
	
	/**
	 * Looks the name up in the given context's own package instead of the current skin, and
	 * returns -1 when either is missing.
	 */
	private static Integer getIntegerValueByName(Context skin,String resName) {
		int result = -1;
		if(skin == null)
			return result;
		
		Resources res = skin.getResources();
		if(resName != null) {
			int id = res.getIdentifier(resName, "integer", skin.getPackageName());
			if(id != 0) {
				result = res.getInteger(id);
			}
		}
		
		return result;
	}
	
	/**
	 * Returns -1 when no skin is loaded or the name is unknown, so a defined integer of -1 looks
	 * the same as a missing one.
	 */
	public static Integer getIntegerValueByName(String resName) {
		if(skinResources == null)
			return -1;
		int result = -1;
		if(resName != null) {
			int id = skinResources.getIdentifier(resName, "integer", mCurrenTheme);
			if(id != 0) {
				result = getIntegerValueById(id);
			}
		}
		
		return result;
	}
	
	/**
	 * Looks the array up in the given context's own package and returns null when the context, the
	 * name or the resource is missing.
	 */
	private static String[] getStringArrayByName(Context skin,String resName) {
		String[] stringArray = null;
		if(skin == null)
			return stringArray;
		
		Resources res = skin.getResources();
		if(resName != null) {
			int id = res.getIdentifier(resName, "array", skin.getPackageName());
			if(id != 0) {
				stringArray = res.getStringArray(id);
			}
		}
		
		return stringArray;
	}
	
	private static String[] getStringArrayById(int id) {
		String[] stringArray = null;
		if(skinResources == null) {
			return stringArray;
		}
		
		return skinResources.getStringArray(id);
	}
	
	/**
	 * Returns null when no skin is loaded or when the theme has no array of that name.
	 */
	public static String[] getStringArrayByName(String resName) {
		if(skinResources == null)
			return null;
		String[] stringArray = null;
		if(resName != null) {
			int id = skinResources.getIdentifier(resName, "array", mCurrenTheme);
			if(id != 0) {
				stringArray = getStringArrayById(id);
			}
		}
		
		return stringArray;
	}
	
	/**
	 * Uses resId when theme support is off or the built-in theme is active; otherwise uses the
	 * named skin drawable. A name the theme lacks yields null, and setBackground(null) then
	 * removes the view's background. A null view is ignored, which lets callers pass findViewById
	 * results unchecked.
	 */
	public static void setBackgroundResource(View view,int resId,String resName) {
		if(view == null)
			return;
		if (!IdeafriendAdapterEx.THEME_SUPPORT || mIsAndroidTheme) {
			view.setBackgroundResource(resId);
		} else {
			view.setBackground(getDrawableByName(resName));
		}
	}
	
	/**
	 * Same rule as setBackgroundResource; a name the theme lacks clears the button's image.
	 */
	public static void setImageResource(ImageButton view,int resId,String resName) {
		if(view == null)
			return;
		if (!IdeafriendAdapterEx.THEME_SUPPORT || mIsAndroidTheme) {
			view.setImageResource(resId);
		} else {
			view.setImageDrawable(getDrawableByName(resName));
		}
	}
	
	/**
	 * Same as the ImageButton overload, for any ImageView.
	 */
	public static void setImageResource(ImageView image,int resId,String resName) {
		if(image == null)
			return;
		if (!IdeafriendAdapterEx.THEME_SUPPORT || mIsAndroidTheme) {
			image.setImageResource(resId);
		} else {
			image.setImageDrawable(getDrawableByName(resName));
		}
	}
	
	/**
	 * The color argument is a resource id, resolved through the view's own resources. The themed
	 * path uses getColorByName, so a missing name sets colour 0 and makes the text invisible.
	 */
	public static void setTextColor(TextView textView,int color,String colorName) {
		if(textView == null)
			return;
		if (!IdeafriendAdapterEx.THEME_SUPPORT || mIsAndroidTheme) {
			textView.setTextColor(textView.getResources().getColor(color));
		} else {
			textView.setTextColor(getColorByName(colorName));
		}
	}
	/**
	 * Unlike the other setters, this one leaves the current colour in place when no list is found.
	 * On the unthemed path resId is resolved in skinResources, not in the view's resources.
	 */
	public static void setTextColorStateList(TextView textView,int resId,String colorName) {
		if(textView == null)
			return;
		ColorStateList colorStateList = null;
		if (!IdeafriendAdapterEx.THEME_SUPPORT || mIsAndroidTheme) {
			colorStateList = getColorStateListById(resId);
		} else {
			colorStateList = getColorStateListByName(colorName);
		}
		if(colorStateList != null) {
			textView.setTextColor(colorStateList);
		}
	}

        /**
         * Reads the preview drawable from the given package context's own resources, whatever skin
         * is current, so it works on themes that are not applied.
         */
        public static Drawable getThemePreview(Context skin) {
		if(skin == null)
			return null;
		Drawable drawable = null;
		Resources res = skin.getResources();
		if(res != null) {
			int id = res.getIdentifier(THEME_PREVIEW,"drawable", skin.getPackageName());
			
			if(id != 0) {
				drawable = res.getDrawable(id);
			}
		}
		
		return drawable;
	}
	
	/**
	 * Returns the theme package's app_name string, or null when the context is null or the package
	 * defines none.
	 */
	public static String getThemeTitle(Context skin) {
		if(skin == null)
			return null;
		String title = null;
		Resources res = skin.getResources();
		if(res != null) {
			int id = res.getIdentifier(APP_NAME, "string", skin.getPackageName());
			
			if(id != 0) {
				title = res.getString(id);
			}
		}
		
		return title;
	}
    
    /**
     * Only logs; it changes nothing in the activity.
     */
    private static void setAdditionalTheme(MyTabActivity tabActivity) {
    	Log.v(TAG, "setAdditionalTheme begin");
    	if (tabActivity != null) {
    		Log.v(TAG, "setAdditionalTheme end");
    	}
    }
    
	/**
	 * Keeps the view's existing background when no drawable is found; setBackgroundDrawable is the
	 * older name of setBackground.
	 */
	public static void setDeafaultBgTheme(View view) {
		Log.v(TAG, "setDeafaultBgTheme begin");
		if (view != null) {
			Drawable drawable = Theme_Utils.getDrawableByName(
					"default_background", R.drawable.default_background);
			if (drawable != null) {
				view.setBackgroundDrawable(drawable);
			}
			
			Log.v(TAG, "setDeafaultBgTheme end");
		}
		
	}
    
    /**
     * Same pattern as setDeafaultBgTheme, using the list item background.
     */
    public static void setListItemBgTheme(View view) {
		Log.v(TAG, "setListItemBgTheme begin");
		if (view != null) {
			Drawable drawable = Theme_Utils.getDrawableByName(
					"ideafriend_listitem_bg", R.drawable.ideafriend_listitem_bg);
			if (drawable != null) {
				view.setBackgroundDrawable(drawable);
			}
			
			Log.v(TAG, "setListItemBgTheme end");
		}
    }
    
    public static void setActionbarTheme(Activity activity) {
    	Log.v(TAG, "setActionbarTheme begin");
    	if(activity != null) {
    		 android.app.ActionBar actionBar = activity.getActionBar();
    		 if (actionBar != null) {
    			 // The custom view is made transparent so that the action bar background set next
    			 // shows through it.
    			 View actionBarOld = actionBar.getCustomView();
    			 if (actionBarOld != null) {
    				 actionBarOld.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
    			 }
    			 android.graphics.drawable.Drawable drawable = Theme_Utils
 						.getDrawableByName("ideafriend_actionbar_bg",
 								R.drawable.ideafriend_actionbar_bg); if (drawable
 										!= null) {
 											actionBar.setBackgroundDrawable(drawable); }
    		 }
    		 Log.v(TAG, "setActionbarTheme end");
    	}
    }
    
	/**
	 * Stores the selected background and the two tab text colours in fields of tabActivity, then
	 * restyles each tab. The current tab gets the select colour and background; every other tab
	 * gets the normal colour and no background. For example, with currentTab 2, tab "2" is
	 * highlighted and tabs "0", "1" and "3" are plain.
	 */
	public static void setTabActivityTheme(MyTabActivity tabActivity) {
		Log.v(TAG, "setTabActivityTheme begin");
		if (tabActivity != null) {
			setBackgroundResource(tabActivity.findViewById(R.id.tab_bottom),R.drawable.bottomtab_background,"bottomtab_background");
			tabActivity.selectBackground = getDrawableByName("tab_background_drawable", R.drawable.tab_background_drawable);
			tabActivity.textColor = getColorByName("tab_bar_text_color_normal", R.color.tab_bar_text_color_normal);
			tabActivity.selectTextColor = getColorByName("tab_bar_text_color_select", R.color.tab_bar_text_color_select);
			int currentTab = tabActivity.getCurrentTab();
			if(tabActivity.tabViewMap != null) {
				// tabViewMap is keyed by the tab index as a string, "0" to "3"; missing tabs are
				// skipped.
				for (int i = 0; i < 4; i++) {
					MyTabActivity.TabView tabView = tabActivity.tabViewMap.get(String.valueOf(i));
					if (tabView != null) {
						tabView.getTextView().setTextColor(i == currentTab ? tabActivity.selectTextColor: tabActivity.textColor);
						tabView.setBackground(i == currentTab ? tabActivity.selectBackground
								: null);
						// Each index has a fixed icon: 0 the call icon, 1 the contact icon, 2 the
						// message icon and 3 the info centre icon.
						switch (i) {
						case 0:
							setImageResource(tabView.getImageView(),R.drawable.tab_call_drawable,"tab_call_drawable");
							break;
						case 1:
							tabView.getTextView().setTextColor(i == currentTab ? tabActivity.selectTextColor: tabActivity.textColor);
							setImageResource(tabView.getImageView(),R.drawable.tab_contact,"tab_contact");
							break;
						case 2:
							tabView.getTextView().setTextColor(i == currentTab ? tabActivity.selectTextColor: tabActivity.textColor);
							setImageResource(tabView.getImageView(),R.drawable.tab_mms_drawable,"tab_mms_drawable");
							break;
						case 3:
							tabView.getTextView().setTextColor(i == currentTab ? tabActivity.selectTextColor: tabActivity.textColor);
							setImageResource(tabView.getImageView(),R.drawable.tab_infocenter,"tab_infocenter");
							break;
						default:
							break;
						}
					}
				}
			}
	
			setAdditionalTheme(tabActivity);
			Log.v(TAG, "setTabActivityTheme end");
		}
	}
	
	public static void setDialtactsActivityTheme(Activity dialtacts) {
		Log.v(TAG,"setDialtactsActivityTheme begin");
		if(dialtacts != null) {
			View view = dialtacts.findViewById(R.id.dialpad_container);
			// View.findViewById also matches the view itself, so when view has no child with this
			// id, dialpadContainer below resolves to view. The casts throw ClassCastException if
			// the layout uses other view types for these ids.
			EditText digits = view != null ? (EditText)view.findViewById(R.id.digits) : null;
			ImageButton delete = view != null ? (ImageButton)view.findViewById(R.id.deleteButton) : null;
			View dialpadContainer = view != null ? view.findViewById(R.id.dialpad_container) : null;
			if(view != null) {
				setBackgroundResource(view, R.drawable.dial_row_background_texture, "dial_row_background_texture");
				setImageResource(delete, R.drawable.btn_dial_action_delete, "btn_dial_action_delete");
				// Each of the twelve keys gets the shared key background plus its own glyph; a key
				// missing from the layout is null and the setters skip it.
				if(dialpadContainer != null) {
					
					ImageButton one = (ImageButton)dialpadContainer.findViewById(R.id.one);
					setBackgroundResource(one, R.drawable.dial_num_bg, "dial_num_bg");
					setImageResource(one, R.drawable.dial_num_1, "dial_num_1");
					
					ImageButton two = (ImageButton)dialpadContainer.findViewById(R.id.two);
					setBackgroundResource(two, R.drawable.dial_num_bg, "dial_num_bg");
					setImageResource(two, R.drawable.dial_num_2, "dial_num_2");
					
					ImageButton three = (ImageButton)dialpadContainer.findViewById(R.id.three);
					setBackgroundResource(three, R.drawable.dial_num_bg, "dial_num_bg");
					setImageResource(three, R.drawable.dial_num_3, "dial_num_3");
					
					ImageButton four = (ImageButton)dialpadContainer.findViewById(R.id.four);
					setBackgroundResource(four, R.drawable.dial_num_bg, "dial_num_bg");
					setImageResource(four, R.drawable.dial_num_4, "dial_num_4");
					
					ImageButton five = (ImageButton)dialpadContainer.findViewById(R.id.five);
					setBackgroundResource(five, R.drawable.dial_num_bg, "dial_num_bg");
					setImageResource(five, R.drawable.dial_num_5, "dial_num_5");
					
					ImageButton six = (ImageButton)dialpadContainer.findViewById(R.id.six);
					setBackgroundResource(six, R.drawable.dial_num_bg, "dial_num_bg");
					setImageResource(six, R.drawable.dial_num_6, "dial_num_6");
					
					ImageButton seven = (ImageButton)dialpadContainer.findViewById(R.id.seven);
					setBackgroundResource(seven, R.drawable.dial_num_bg, "dial_num_bg");
					setImageResource(seven, R.drawable.dial_num_7, "dial_num_7");
					
					ImageButton eight = (ImageButton)dialpadContainer.findViewById(R.id.eight);
					setBackgroundResource(eight, R.drawable.dial_num_bg, "dial_num_bg");
					setImageResource(eight, R.drawable.dial_num_8, "dial_num_8");
					
					ImageButton nine = (ImageButton)dialpadContainer.findViewById(R.id.nine);
					setBackgroundResource(nine, R.drawable.dial_num_bg, "dial_num_bg");
					setImageResource(nine, R.drawable.dial_num_9, "dial_num_9");
					
					ImageButton star = (ImageButton)dialpadContainer.findViewById(R.id.star);
					setBackgroundResource(star, R.drawable.dial_num_bg, "dial_num_bg");
					setImageResource(star, R.drawable.dial_num_star, "dial_num_star");
					
					ImageButton zero = (ImageButton)dialpadContainer.findViewById(R.id.zero);
					setBackgroundResource(zero, R.drawable.dial_num_bg, "dial_num_bg");
					setImageResource(zero, R.drawable.dial_num_0, "dial_num_0");
					
					ImageButton pound = (ImageButton)dialpadContainer.findViewById(R.id.pound);
					setBackgroundResource(pound, R.drawable.dial_num_bg, "dial_num_bg");
					setImageResource(pound, R.drawable.dial_num_pound, "dial_num_pound");
				}
			}
			Log.v(TAG,"setDialtactsActivityTheme end");
		}
	}
	
	/**
	 * Restyles the three action buttons of the search view; a missing button is skipped by
	 * setBackgroundResource.
	 */
	public static void setDialerSearFragmentTheme(View view) {
		Log.v(TAG, "setDialerSearFragmentTheme begin");
		if (view != null) {
			View btnCreateContact = view
					.findViewById(R.id.btn_create_contact);
			setBackgroundResource(btnCreateContact, R.drawable.call_search_create_contact, "call_search_create_contact");
			setBackgroundResource(view.findViewById(R.id.btn_add_contact), R.drawable.call_search_add_contact, "call_search_add_contact");
			setBackgroundResource(view.findViewById(R.id.btn_send_sms), R.drawable.call_search_send_sms, "call_search_send_sms");
			Log.v(TAG, "setDialerSearFragmentTheme end");
		}
	}
	
	/**
	 * Only logs; it applies no theme.
	 */
	public static void setPeopleActivityTheme(Activity tabActivity) {
		Log.v(TAG, "setPeopleActivityTheme begin");
		if (tabActivity != null) {
			Log.v(TAG, "setPeopleActivityTheme begin");
		}
	}
	
	/**
	 * Restyles the text editor, the recipients picker, the bottom panel and the attachment button;
	 * the picker and the attachment views must be ImageButtons or the casts throw.
	 */
	public static void setComposeMessageActivityTheme(
			Activity activity) {
		Log.v(TAG, "setComposeMessageActivityTheme begin");
		if (activity != null) {
			setBackgroundResource(activity.findViewById(R.id.embedded_text_editor), R.drawable.custom_edit_text_background, "custom_edit_text_background");
			setImageResource((ImageButton)activity.findViewById(R.id.recipients_picker), R.drawable.ic_btn_contacts,"ic_btn_contacts");
			setBackgroundResource(activity.findViewById(R.id.compose_bottom_panel), R.drawable.compose_bottom_panel_bg, "compose_bottom_panel_bg");
			setImageResource((ImageButton)activity.findViewById(R.id.add_attachment), R.drawable.ic_btn_show_attachment, "ic_btn_show_attachment");
			Log.v(TAG, "setComposeMessageActivityTheme begin");
		}
	}
	
	/**
	 * Sets the keyboard background and the per-key background, then replaces the key icons by
	 * position. Keys must be in layout order: digits 1 to 9, then OK or hide, then 0, then delete.
	 * If the keyboard has fewer than twelve keys, keys.get throws IndexOutOfBoundsException.
	 */
	public static void setLenovoEntryKeyboardTheme(LenovoEntryKeyboardHelper helper, int state) {
		Log.v(TAG, "setLenovoEntryKeyboardTheme begin");
		if (helper != null) {
			KeyboardView keyboardView = helper.getKeyboardView();
			if (keyboardView != null) {
				setBackgroundResource(keyboardView, R.drawable.sym_keyboard_bg, "sym_keyboard_bg");
				Keyboard keyboard = keyboardView.getKeyboard();
				if (keyboard != null) {
					Drawable background = getDrawableByName("sym_keyboard_key_bg", R.drawable.sym_keyboard_key_bg);
					// The key background is handed to LoadMethod.setObjectValue together with the
					// KeyboardView class name and the field name mKeyBackground, because
					// KeyboardView offers no setter for it.
					LoadMethod.setObjectValue(keyboardView, KeyboardView.class.getName(), "mKeyBackground", background);
					
					int idx = 0;
					List<Keyboard.Key> keys = keyboard.getKeys();
					Keyboard.Key key = keys.get(idx++);
					//--------------Num keys Begin---------------
					//Num 1
					if (key != null) {
						key.icon = getDrawableByName("sym_keyboard_num1", R.drawable.sym_keyboard_num1);
					}
					//Num 2
					key = keys.get(idx++);
					if (key != null) {
						key.icon = getDrawableByName("sym_keyboard_num2", R.drawable.sym_keyboard_num2);
					}
					//Num 3
					key = keys.get(idx++);
					if (key != null) {
						key.icon = getDrawableByName("sym_keyboard_num3", R.drawable.sym_keyboard_num3);
					}
					//Num 4
					key = keys.get(idx++);
					if (key != null) {
						key.icon = getDrawableByName("sym_keyboard_num4", R.drawable.sym_keyboard_num4);
					}
					//Num 5
					key = keys.get(idx++);
					if (key != null) {
						key.icon = getDrawableByName("sym_keyboard_num5", R.drawable.sym_keyboard_num5);
					}
					//Num 6
					key = keys.get(idx++);
					if (key != null) {
						key.icon = getDrawableByName("sym_keyboard_num6", R.drawable.sym_keyboard_num6);
					}
					//Num 7
					key = keys.get(idx++);
					if (key != null) {
						key.icon = getDrawableByName("sym_keyboard_num7", R.drawable.sym_keyboard_num7);
					}
					//Num 8
					key = keys.get(idx++);
					if (key != null) {
						key.icon = getDrawableByName("sym_keyboard_num8", R.drawable.sym_keyboard_num8);
					}
					//Num 9
					key = keys.get(idx++);
					if (key != null) {
						key.icon = getDrawableByName("sym_keyboard_num9", R.drawable.sym_keyboard_num9);
					}
					//--------------Num keys End---------------
					
					//--------------Bottom keys Begin---------------
					//Hide OK
					key = keys.get(idx++);
					if (key != null) {
						// A state of 0 shows the OK icon; any other value shows the hide icon.
						if (state == 0) {
							key.icon = getDrawableByName("sym_keyboard_ok", R.drawable.sym_keyboard_ok);
						} else {
							key.icon = getDrawableByName("sym_keyboard_hide", R.drawable.sym_keyboard_hide);
						}
					}
					//Num 0
					key = keys.get(idx++);
					if (key != null) {
						key.icon = getDrawableByName("sym_keyboard_num0_no_plus", R.drawable.sym_keyboard_num0_no_plus);
					}
					//Delete
					key = keys.get(idx++);
					if (key != null) {
						key.icon = getDrawableByName("sym_keyboard_delete", R.drawable.sym_keyboard_delete);
					}
				//--------------Bottom keys End---------------
					Log.v(TAG, "setLenovoEntryKeyboardTheme end");
				}
			}
		}
	}

	/**
	 * Same choice between id and name as getColorByName(String, int): the built-in theme uses the
	 * id; a themed skin only the name, giving null when the theme lacks it.
	 */
	public static ColorStateList getColorStateListByName(String resName, int id) {
		if (skinResources == null)
			return null;
		ColorStateList colorStateList = null;
		if (mIsAndroidTheme) {
			colorStateList = getColorStateListById(id);
		} else {
			colorStateList = getColorStateListByName(resName);
		}
		return colorStateList;
	}

	/**
	 * Applies the normal indicator background to the blade view and does nothing when it is null.
	 */
	public static void setContactBladeTheme(BladeView bladeView) {
		Log.v(TAG, "setContactBladeTheme begin");
		if (bladeView != null) {
			setBackgroundResource(bladeView, R.drawable.blade_indicator_normal, "blade_indicator_normal");
			Log.v(TAG, "setContactBladeTheme end");
		}
	}
}
