package com.lenovo.feedback.model;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.lenovo.feedback.FeedbackConfig;
import com.lenovo.feedback.feedback.FeedbackModel;
import com.lenovo.ideafriend.R;
import com.lenovo.lenovoabout.api.AboutConfig;

/**
 * DialogModel help to display default dialog,and also confirm
 * before submit will cost user telecom flow.
 */
public class DialogModel {
	
	/**
	 * The Context of this Dialog.
	 */
	private Context mContext;

	/**
	 * Construct function of DialogModel
	 * 
	 * @param context
	 *            The Context of this Model.
	 */
	public DialogModel(Context context) {
		mContext = context;
	}

	/**
	 * Get system default Dialog Builder.
	 * 
	 * @return system default AlertDialog.Builder
	 */
	public AlertDialog.Builder getDialogBuilder() {

		AlertDialog.Builder builder = null;
		// An explicit Holo theme is picked only on API 14 and 15. It is dark only when
		// FeedbackConfig.sTheme equals "dark" exactly, and light otherwise. Other API levels use
		// the context's own theme.
		if (Build.VERSION.SDK_INT == 14 || Build.VERSION.SDK_INT == 15) {
			if ("dark".equals(FeedbackConfig.sTheme)) {
				builder = new AlertDialog.Builder(mContext,
						AlertDialog.THEME_HOLO_DARK);
			} else {
				builder = new AlertDialog.Builder(mContext,
						AlertDialog.THEME_HOLO_LIGHT);
			}
		} else {
			builder = new AlertDialog.Builder(mContext);
		}
		return builder;
	}

	/**
	 * @param title
	 *            The title word of Dialog.
	 * @return The AlertDialog.Builder will be used to display dialog.
	 */
	public AlertDialog.Builder getDialogBuilder(String title) {
		AlertDialog.Builder builder = getDialogBuilder();
		builder.setTitle(title);
		return builder;
	}
	
	/**
	 * Follows the same theme rules as getDialogBuilder so progress dialogs match alert dialogs.
	 */
	public ProgressDialog getProgressDialog() {
		ProgressDialog dialog = null;	
		
		if (Build.VERSION.SDK_INT == 14 || Build.VERSION.SDK_INT == 15) {
			if ("dark".equals(FeedbackConfig.sTheme)) {
				dialog = new ProgressDialog(mContext,
						AlertDialog.THEME_HOLO_DARK);
			} else {
				dialog = new ProgressDialog(mContext,
						AlertDialog.THEME_HOLO_LIGHT);
			}
		} else {
			dialog = new ProgressDialog(mContext);
		}
		
		return dialog;
	}

	/**
	 * A listener will be used to notify its listener when pass check.
	 */
	public interface DialogListener {
		/**
		 * listener will call this method to continue if DialogModel pass the
		 * check.
		 */
		public void onNotConfirmContinue();

		/**
		 * Listener will call this function to cancel the submit behavior.
		 */
		public void onCancel();
	}

	/**
	 * Check before submit will cost flow to make sure user do see warning in
	 * China mobile version.
	 * 
	 * @param packageName
	 *            name of application that will be used to save that user has
	 *            been notified.
	 * @param listener
	 *            This listener will be called to notify that DialogModel pass
	 *            this check.
	 */
	public void isConfirmFlowSubmit(String packageName,
			DialogModel.DialogListener listener) {

		// Only CMCC builds go through the data-usage confirmation. On other builds the listener
		// continues right away, on the caller's thread.
		AboutConfig config = new AboutConfig(mContext);
		if (config.isCmcc()) {
			// CMCC version
			flowSubmitConfirm(packageName, listener);
		} else {
			// other versions
			listener.onNotConfirmContinue();
		}
	}

	/**
	 * Will display dialog to notify user
	 * 
	 * @param packageName
	 *            name of application that will be used to save that user has
	 *            been notified.
	 * @param listener
	 *            This listener will be called to notify that DialogModel pass
	 *            this check.
	 */
	public void flowSubmitConfirm(String packageName,
			final DialogModel.DialogListener listener) {
		// Skips the dialog when the user has already opted out of the warning for this package
		// name.
		if (!FeedbackModel.getInstance(mContext).isNoWarnFlow(packageName)) {

			AlertDialog.Builder builder = getDialogBuilder();

			builder.setTitle(R.string.fb_tip);
			final Context pContext = mContext;
			final String pKey = packageName;
			final DialogListener pListener = listener;

			View view = LayoutInflater.from(mContext).inflate(R.layout.fb_dialog_choice, null);
			builder.setView(view);
			final CheckBox warnCheck = (CheckBox) view.findViewById(R.id.warn_check);

			builder.setPositiveButton(R.string.fb_sure,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The opt-out is saved only when the user confirms with the box
							// checked. Cancelling never saves it.
							if (warnCheck.isChecked()) {
								FeedbackModel.getInstance(pContext)
										.saveNoWarnFlow(pKey);
							}
							pListener.onNotConfirmContinue();
						}

					});

			// Cancel reports onCancel before dismissing. Dismissing by other means, such as the
			// back key, calls neither listener method because no cancel listener is set.
			builder.setNegativeButton(R.string.fb_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							pListener.onCancel();
							dialog.dismiss();
						}
					});

			// show() returns at once. The listener is called later from a button click, not from
			// this method.
			builder.show();
		} else {
			listener.onNotConfirmContinue();
		}
	}

}
