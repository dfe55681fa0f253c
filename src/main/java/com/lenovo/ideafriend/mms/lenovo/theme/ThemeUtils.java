/*
 * Keeps the app's current theme, either a package name or one of the built-in THEME_LOCAL keys, in
 * a private shared preferences file and in static fields, and looks up drawables, strings and
 * colors by resource name. ChangeTheme and InitTheme set the static theme name, the theme context
 * and its Resources, and the getCurrentTheme lookups read those fields, so one of the two should
 * run first. InitTheme also records the screen size that is used to downsample and clamp the
 * custom list background image, whose content URI lives in the same preferences file.
 * getThemeDrawable and getThemeString resolve a named theme directly and do not touch the shared
 * fields.
 */
package com.lenovo.ideafriend.mms.lenovo.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class ThemeUtils {

	public static final String TAG = "ThemeUtils";

	/**
	 * Cached theme key, null until InitTheme, ChangeTheme or isCurrentTheme loads it from
	 * preferences.
	 */
	private static String mCurrenTheme = null;
	private static final String THEME_PREFERENCES = "THEME_PREFERENCES";
	private static final String CURRENT_THEME_PACKAGE = "CURRENT_THEME_PACKAGE";
	private static final String CUSTOM_LIST_BACKGROUND = "CUSTOM_LIST_BACKGROUND";
	private static final String LOCAL_PACKAGE = "com.lenovo.ideafriend";

	/**
	 * Context whose resources serve themed lookups: the caller's own context for local themes,
	 * otherwise a package context for the theme package.
	 */
	private static Context skinContext = null;
	/**
	 * When this is null, the getCurrentTheme lookups consult the caller's resources only if their
	 * warn flag is true.
	 */
	private static Resources skinResources = null;

	/**
	 * Written only by InitTheme and stays 0 until then; the background decoding divides by these
	 * values.
	 */
	private static int sScreenWidth = 0;
	private static int sScreenHeight = 0;

	/**
	 * The choice is persisted before its package is resolved, so on a missing package the stored
	 * name remains but both theme fields are cleared.
	 */
	public static void ChangeTheme(Context cxt, String packageName) {
		SharedPreferences sharedPreferences = cxt.getSharedPreferences(
				THEME_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(CURRENT_THEME_PACKAGE, packageName);
		editor.commit();

		mCurrenTheme = packageName;

		// Local theme keys reuse the caller's context because their resources ship inside this
		// app.
		if (isLocalTheme(cxt,mCurrenTheme)) {
			skinContext = cxt;
		} else {
			try {
				// CONTEXT_IGNORE_SECURITY allows a context to be built over another installed
				// package so that its resources can be read.
				skinContext = cxt.createPackageContext(mCurrenTheme,Context.CONTEXT_IGNORE_SECURITY);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				skinContext = null;
				skinResources = null;
				Log.e(TAG, "get theme context failed");
				return;
			}
		}

		if (skinContext != null) {
			skinResources = skinContext.getResources();
		}
	}

	/**
	 * Falls back to THEME_LOCAL when nothing is stored; unlike ChangeTheme, a missing package
	 * leaves the old skinContext and skinResources in place.
	 */
	public static void InitTheme(Context cxt) {
		SharedPreferences sharedPreferences = cxt.getSharedPreferences(
				THEME_PREFERENCES, Context.MODE_PRIVATE);
		mCurrenTheme = sharedPreferences.getString(CURRENT_THEME_PACKAGE,
				"THEME_LOCAL");

		if (isLocalTheme(cxt,mCurrenTheme)) {
			skinContext = cxt;
		} else {
			try {
				skinContext = cxt.createPackageContext(mCurrenTheme,Context.CONTEXT_IGNORE_SECURITY);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		if (skinContext != null) {
			skinResources = skinContext.getResources();
		}

		// The screen size is captured here for getCustomListBackgroundDrawable.
		WindowManager wm = (WindowManager) cxt.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		sScreenWidth = dm.widthPixels;
		sScreenHeight = dm.heightPixels;
	}

	public static void restoreToDefault(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				THEME_PREFERENCES, Context.MODE_PRIVATE);
		// clear() drops both the theme choice and the custom background URI, so InitTheme then
		// reloads THEME_LOCAL.
		sharedPreferences.edit().clear().commit();

		InitTheme(context);
	}

	public static void setCustomListBackgroundValue(Context context,
			Uri dataUri) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				THEME_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// A null URI is stored as an empty string, which every reader below treats as "not set".
		String dataUriString = dataUri == null ? "" : dataUri.toString();
		editor.putString(CUSTOM_LIST_BACKGROUND, dataUriString);
		editor.commit();
	}

	public static Uri getCustomListBackground(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				THEME_PREFERENCES, Context.MODE_PRIVATE);
		String dataUriString = sharedPreferences.getString(
				CUSTOM_LIST_BACKGROUND, "");

		Uri dataUri = null;
		// An empty stored string yields null rather than an empty Uri.
		if (dataUriString.length() > 0)
			dataUri = Uri.parse(dataUriString);

		return dataUri;
	}

	public static boolean isCustomListBackgroundSeted(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				THEME_PREFERENCES, Context.MODE_PRIVATE);
		String string = sharedPreferences.getString(CUSTOM_LIST_BACKGROUND, "");

		return string.length() > 0;
	}

	/**
	 * Decodes the stored image in two passes, first for its size and then scaled down, and returns
	 * null if it is unset, cannot be opened or fails to decode.
	 */
	public static BitmapDrawable getCustomListBackgroundDrawable(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				THEME_PREFERENCES, Context.MODE_PRIVATE);
		String dataUriString = sharedPreferences.getString(
				CUSTOM_LIST_BACKGROUND, "");

		if (dataUriString.length() == 0) {
			return null;
		} else {
			Uri uri = Uri.parse(dataUriString);
			if (uri != null) {
				// get width and height
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Bounds-only decoding fills outWidth and outHeight without allocating pixels.
				options.inJustDecodeBounds = true;
				InputStream inputStream;
				try {
					inputStream = context.getContentResolver().openInputStream(uri);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return null;
				}
				// This pass consumes the stream, which is why it is reopened before the real
				// decode.
				BitmapFactory.decodeStream(inputStream, null, options);
				// close stream
				try {
					inputStream.close();
				} catch (IOException e) {}
				int pictureWidth = options.outWidth;
				int pictureHeight = options.outHeight;

				// The sample size is the longer side divided by the matching screen side, using
				// integer division; a 3000x2000 image on a 1080-pixel-wide screen gives 3000/1080
				// = 2.
				options.inSampleSize = 1;
				// get sample size
				if (pictureWidth > pictureHeight)
					options.inSampleSize = pictureWidth / sScreenWidth;
				else
					options.inSampleSize = pictureHeight / sScreenHeight;
				// An image smaller than the screen gives 0, which is raised to 1 so the image
				// decodes at full size.
				options.inSampleSize = Math.max(options.inSampleSize, 1);

				// decode
				options.inJustDecodeBounds = false;
				try {
					inputStream = context.getContentResolver()
							.openInputStream(uri);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return null;
				}
				Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null,options);
				// close stream
				try {
					inputStream.close();
				} catch (IOException e) {}

				// make bitmap drawable
				if (bitmap != null) {
					int bitmapWidth = bitmap.getWidth();
					int bitmapHeight = bitmap.getHeight();
					// A bitmap that fits the screen is wrapped unchanged.
					if (bitmapWidth <= sScreenWidth
							&& bitmapHeight <= sScreenHeight)
						return new BitmapDrawable(bitmap);
					else {
						// Each side is clamped on its own, so the aspect ratio is not kept; the
						// height limit leaves 110 pixels free, so a 1200x2000 bitmap on a
						// 1080x1920 screen becomes 1080x1810.
						int newWidth = bitmapWidth > sScreenWidth ? sScreenWidth: bitmapWidth;
						int newHeight = bitmapHeight > (sScreenHeight - 110) ? (sScreenHeight - 110): bitmapHeight;
						Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap,newWidth, newHeight, false);
						// The full-size bitmap is released because only the scaled copy is
						// returned.
						bitmap.recycle();
						return new BitmapDrawable(newBitmap);
					}
				} else {
					return null;
				}

			} else {
				return null;
			}
		}
	}
	
	/**
	 * Loads the stored theme lazily when nothing is cached, then compares the exact strings.
	 */
	public static boolean isCurrentTheme(Context context, String packageName) {
		if (mCurrenTheme == null) {
			SharedPreferences sharedPreferences = context
					.getSharedPreferences(THEME_PREFERENCES,
							Context.MODE_PRIVATE);
			mCurrenTheme = sharedPreferences.getString(CURRENT_THEME_PACKAGE,
					"THEME_LOCAL");
		}

		if (mCurrenTheme.compareTo(packageName) == 0)
			return true;
		else
			return false;
	}

	/**
	 * True for the app's own package name or any of the three THEME_LOCAL keys.
	 */
	public static boolean isLocalTheme(Context context, String packageName) {
		if (packageName.compareTo(LOCAL_PACKAGE) == 0
				|| packageName.compareTo("THEME_LOCAL") == 0
				|| packageName.compareTo("THEME_LOCAL_2") == 0
				|| packageName.compareTo("THEME_LOCAL_3") == 0)
			return true;
		else
			return false;
	}

	/**
	 * The three THEME_LOCAL keys return the caller's context; any other theme, LOCAL_PACKAGE
	 * included, returns skinContext, which is built on demand and may be null if the package is
	 * missing.
	 */
	public static Context getCurrentThemeContext(Context context) {
		if (isCurrentTheme(context, "THEME_LOCAL")
				|| isCurrentTheme(context, "THEME_LOCAL_2")
				|| isCurrentTheme(context, "THEME_LOCAL_3"))
			return context;
		else {
			if (skinContext == null) {
				try {
					skinContext = context.createPackageContext(mCurrenTheme,Context.CONTEXT_IGNORE_SECURITY);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
			return skinContext;
		}
	}

	/**
	 * Lookup order: add the local variant suffix to the name, pick the resource package, then use
	 * skinResources, or the caller's resources only when warn is true; null means not found.
	 */
	public static Drawable getCurrentThemeDrawableByName(Context context,String name, boolean warn) {
		Drawable drawable = null;

		String packageName;
		if (isLocalTheme(context,mCurrenTheme)) {
			packageName = LOCAL_PACKAGE;
		} else {
			packageName = mCurrenTheme;
		}

		// For THEME_LOCAL_2, a request for "bg" becomes "bg_2".
		String nameWithSpecialTag = adjustResourceName(mCurrenTheme,name);
		if (skinResources == null) {
			if (warn) {
				int resId = context.getResources().getIdentifier(
						nameWithSpecialTag, "drawable", packageName);
				if (resId != 0)
					drawable = context.getResources().getDrawable(resId);
			}
		} else {
			int resId = skinResources.getIdentifier(nameWithSpecialTag,
					"drawable", packageName);
			if (resId != 0) {
				// Only this drawable lookup catches exceptions from fetching the resource; the
				// string and color lookups let them propagate.
				try {
					drawable = skinResources.getDrawable(resId);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		return drawable;
	}

	/**
	 * Follows the same steps as getCurrentThemeDrawableByName but for string resources.
	 */
	public static String getCurrentThemeStringByName(Context context,String name, boolean warn) {
		String string = null;

		String packageName;
		if (isLocalTheme(context,mCurrenTheme)) {
			packageName = LOCAL_PACKAGE;
		} else {
			packageName = mCurrenTheme;
		}

		String nameWithSpecialTag = adjustResourceName(mCurrenTheme,name);
		if (skinResources == null) {
			if (warn) {
				int resId = context.getResources().getIdentifier(
						nameWithSpecialTag, "string", packageName);
				if (resId != 0)
					string = context.getResources().getString(resId);
			}
		} else {
			int resId = skinResources.getIdentifier(nameWithSpecialTag,"string", packageName);
			if (resId != 0)
				string = skinResources.getString(resId);
		}

		return string;
	}

	public static int getCurrentThemeColorByName(Context context,String name, boolean warn) {
		// Opaque white is returned when no color resource matches.
		int color = 0xFFFFFFFF;

		String packageName;
		if (isLocalTheme(context,mCurrenTheme)) {
			packageName = LOCAL_PACKAGE;
		} else {
			packageName = mCurrenTheme;
		}

		String nameWithSpecialTag = adjustResourceName(mCurrenTheme,name);
		if (skinResources == null) {
			if (warn) {
				int resId = context.getResources().getIdentifier(
						nameWithSpecialTag, "color", packageName);
				if (resId != 0)
					color = context.getResources().getColor(resId);
			}
		} else {
			int resId = skinResources.getIdentifier(nameWithSpecialTag,"color", packageName);
			if (resId != 0)
				color = skinResources.getColor(resId);
		}

		return color;
	}

	/**
	 * Only THEME_LOCAL_2 and THEME_LOCAL_3 add a suffix; every other theme uses the name
	 * unchanged.
	 */
	private static String adjustResourceName(String currentTheme,String resourceName) {
		if (currentTheme.compareTo("THEME_LOCAL_2") == 0)
			resourceName += "_2";
		else if (currentTheme.compareTo("THEME_LOCAL_3") == 0)
			resourceName += "_3";
		return resourceName;
	}

	/**
	 * Builds a fresh package context on each call for a non-local theme, and logs and returns null
	 * when that package cannot be found.
	 */
	public static Drawable getThemeDrawable(Context context, String theme,
			String name) {
		Drawable drawable = null;

		// Applies the same suffix rule as adjustResourceName to the given theme instead of the
		// current one.
		if (theme.compareTo("THEME_LOCAL_2") == 0) {
			name += "_2";
		} else if (theme.compareTo("THEME_LOCAL_3") == 0) {
			name += "_3";
		}

		if (isLocalTheme(context,theme)) {
			int resId = context.getResources().getIdentifier(name, "drawable",LOCAL_PACKAGE);
			if (resId != 0)
				drawable = context.getResources().getDrawable(resId);
		} else {
			Context themeContext = null;
			try {
				themeContext = context.createPackageContext(theme,Context.CONTEXT_IGNORE_SECURITY);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			if (themeContext == null) {
				Log.e(TAG, "get theme context failed!");
				return null;
			}

			Resources skinResources = themeContext.getResources();
			if (skinResources != null) {
				int resId = skinResources.getIdentifier(name, "drawable",theme);

				Log.v(TAG, "getIdentifier: " + resId);

				if (resId != 0) {
					drawable = skinResources.getDrawable(resId);
				}
			}
		}

		return drawable;
	}

	/**
	 * Mirrors getThemeDrawable for string resources, but returns null without logging when the
	 * theme package is missing.
	 */
	public static String getThemeString(Context context, String theme,String name) {
		String string = null;

		if (theme.compareTo("THEME_LOCAL_2") == 0) {
			name += "_2";
		} else if (theme.compareTo("THEME_LOCAL_3") == 0) {
			name += "_3";
		}

		if (isLocalTheme(context,theme)) {
			int resId = context.getResources().getIdentifier(name, "string",LOCAL_PACKAGE);
			if (resId != 0)
				string = context.getResources().getString(resId);
		} else {
			Context themeContext = null;
			try {
				themeContext = context.createPackageContext(theme,Context.CONTEXT_IGNORE_SECURITY);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			if (themeContext == null) {
				return null;
			}

			Resources skinResources = themeContext.getResources();
			if (skinResources != null) {
				int resId = skinResources.getIdentifier(name, "string", theme);
				if (resId != 0)
					string = skinResources.getString(resId);
			}
		}

		return string;
	}
}
