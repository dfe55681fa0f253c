/*
 * Builds a device capability report. onCreate reads flags from LenovoAdapter and LenovoAdapterEx,
 * appends each as a name:value line, and shows the lines in a scrolling blue view. Each
 * LenovoAdapterEx read has its own try block catching Error, so one failed read does not stop the
 * report. A failure adds a short line to the red error view and the full error text to a separate
 * builder. The button passes that full text to CheckListError through the errorInfo extra.
 * isCTAProject is static and reads one system property.
 */
package com.lenovo.ideafriend.test.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemProperties;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.LenovoFramework.adapter.LenovoAdapter;
import com.LenovoFramework.adapter.LenovoAdapterEx;
import com.lenovo.ideafriend.R;

public class CheckList extends Activity {
	/**
	 * Holds the toString of every caught Error, each followed by a dashed separator. This text is
	 * only shown in CheckListError, through the button.
	 */
	final StringBuilder sbBuilde = new StringBuilder();
	/**
	 * Holds one short "name:Error" line per failed read, shown under the header in the red view.
	 */
	final StringBuilder sbBuilderError = new StringBuilder();
	/**
	 * Holds one "name:value" line per successful read, shown in the blue view.
	 */
	final StringBuilder sbBuilderInfo = new StringBuilder();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_checklist_main);

		Button bt1 = (Button) this.findViewById(R.id.button2);

		TextView txInfo = (TextView) this.findViewById(R.id.textViewInfo);
		txInfo.setMovementMethod(ScrollingMovementMethod.getInstance());
		txInfo.setScrollbarFadingEnabled(false);

		TextView txError = (TextView) this
				.findViewById(R.id.textViewErrorMessage);
		txError.setMovementMethod(ScrollingMovementMethod.getInstance());
		txError.setScrollbarFadingEnabled(false);
		TextView txProject = (TextView) this.findViewById(R.id.textViewProject);

		// Clearing before appending means that if onCreate runs again on this instance, the lines
		// are not doubled.
		if (sbBuilde.length() > 0) {
			sbBuilde.replace(0, sbBuilde.length(), "");
		}

		if (sbBuilderError.length() > 0) {
			sbBuilderError.replace(0, sbBuilderError.length(), "");
		}

		if (sbBuilderInfo.length() > 0) {
			sbBuilderInfo.replace(0, sbBuilderInfo.length(), "");
		}

		String projectName = Build.MODEL;
		txProject.setText("Current Device:" + projectName
				+ "\nCurrent Infomation" + "\n");
		txProject.getPaint().setFakeBoldText(true);

		String Project = LenovoAdapter.LENOVO_PROJECT_NAME_STR;
		sbBuilderInfo.append("Peoject Name:" + Project + "\n");

		boolean LenovoSecure = LenovoAdapter.LenovoSecure.ENABLED;
		sbBuilderInfo.append("IsZendeRenSupport:" + LenovoSecure + "\n");

		LenovoAdapter.Platform platform = LenovoAdapter.getPlatForm();
		sbBuilderInfo.append("Current Platform:" + platform + "\n");

		boolean Dualcard = LenovoAdapter.DUALCARD_SUPPORT;
		sbBuilderInfo.append("IsDualCardSupport:" + Dualcard + "\n");

		boolean Table = LenovoAdapter.isTablet();
		sbBuilderInfo.append("IsTablet:" + Table + "\n");

		boolean Video = LenovoAdapter.VIDEO_CALL_SUPPORT;
		sbBuilderInfo.append("IsSupportVideoCall:" + Video + "\n");

		LenovoAdapter.Operaters Operaters = LenovoAdapter.getOperator();
		sbBuilderInfo.append("ProjectType:" + Operaters + " \n");

		// Catching Error rather than Exception also covers linkage errors such as NoSuchFieldError
		// when this field can't be resolved. The failure is then recorded in both error builders
		// and the report goes on.
		try {
			boolean Voice = LenovoAdapterEx.LE_VOICE_SENCE_SUPPORT;
			sbBuilderInfo.append("IsSupportLeVoice:" + Voice + "\n");
		} catch (Error err) {
			sbBuilderError.append("IsSupportLeVoice:Error\n");
			sbBuilde.append("IsSupportLeVoiceError:\n");
			sbBuilde.append(err.toString());
			sbBuilde.append("\n----------------------------\n");
		}

		try {
			boolean Theme = LenovoAdapterEx.THEME_SUPPORT;
			sbBuilderInfo.append("IsSupportTheme:" + Theme + "\n");
		} catch (Error err) {
			sbBuilderError.append("IsSupportTheme:Error\n");
			sbBuilde.append("IsSupportThemeError:\n");
			sbBuilde.append(err.toString());
			sbBuilde.append("\n----------------------------\n");
		}

		try {
			String ThemeName = LenovoAdapterEx.THEME_NAME;
			sbBuilderInfo.append("ThemeName:" + ThemeName + "\n");
		} catch (Error err) {
			sbBuilderError.append("ThemeName:Error\n");
			sbBuilde.append("ThemeNameError:\n");
			sbBuilde.append(err.toString());
			sbBuilde.append("\n----------------------------\n");
		}

		// isCTAProject never throws, so no guard is needed here; any failure inside it reports
		// false.
		boolean bcta = isCTAProject();
		sbBuilderInfo.append("IsCTA:" + bcta + "\n");
		try {
			boolean Voice_Support = LenovoAdapterEx.VOICE_SUPPORT;
			sbBuilderInfo.append("IsSupportVoiceCall:" + Voice_Support + "\n");
		} catch (Error err) {
			sbBuilderError.append("IsSupportVoiceCall:Error\n");
			sbBuilde.append("IsSupportVoiceCallError:\n");
			sbBuilde.append(err.toString());
			sbBuilde.append("\n----------------------------\n");
		}

		try {
			boolean Message = LenovoAdapterEx.MESSAGE_SUPPORT;
			sbBuilderInfo.append("IsSupportMsg" + Message + "\n");
		} catch (Error err) {
			sbBuilderError.append("IsSupportMsg:Error\n");
			sbBuilde.append("IsSupportMsgError:\n");
			sbBuilde.append(err.toString());
			sbBuilde.append("\n----------------------------\n");
		}

		try {
			boolean Deep = LenovoAdapterEx.TELECOM_DEEP_SUPPORT;
			sbBuilderInfo.append("IsSupportDeeplyCustomization:" + Deep + "\n");
		} catch (Error err) {
			sbBuilderError.append("IsSupportDeeplyCustomization:Error\n");
			sbBuilde.append("IsSupportDeeplyCustomizationError:\n");
			sbBuilde.append(err.toString());
			sbBuilde.append("\n----------------------------\n");
		}

		try {
			boolean Dsda = LenovoAdapterEx.DSDA_SUPPORT;
			sbBuilderInfo.append("IsSupportDSDA:" + Dsda + "\n");
		} catch (Error err) {
			Log.e("test", "err:" + err);
			sbBuilderError.append("IsSupportDSDA:Error\n");
			sbBuilde.append("IsSupportDSDAError:\n");
			sbBuilde.append(err.toString());
			sbBuilde.append("\n----------------------------\n");
		}

		// The views are filled only after every read is done. The error view always gets its
		// header, even when no read failed.
		txInfo.setText(sbBuilderInfo.toString());
		txInfo.setTextColor(Color.BLUE);

		txError.setText("Error Information:\n==========================\n"
				+ sbBuilderError.toString());
		txError.setTextColor(Color.RED);

		bt1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(
						getApplicationContext(),
						com.lenovo.ideafriend.test.activities.CheckListError.class);
				// The builder is copied into a String at click time, so the extra holds the error
				// text as it stands when the button is pressed.
				intent.putExtra("errorInfo", new String(sbBuilde));
				startActivity(intent);
			}
		});

	}

	/**
	 * Empties the detail and short error builders but leaves sbBuilderInfo as it is, and it does
	 * not refresh either text view.
	 */
	public void clearAllInfo() {
		if (sbBuilde.length() > 0) {
			sbBuilde.replace(0, sbBuilde.length(), "");
		}

		if (sbBuilderError.length() > 0) {
			sbBuilderError.replace(0, sbBuilderError.length(), "");
		}
	}

	public static boolean isCTAProject() {
		boolean bcta = false;
		try {
			// Only the exact string "true" gives true. A null, any other value, or an exception
			// from the lookup, which is caught and printed, leaves bcta false.
			String ctaProject = SystemProperties.get("ro.lenovo.cta");
			Log.d("hellowword", " ro.lenovo.cta 1.1 =" + ctaProject);
			if (ctaProject != null && ctaProject.equals("true")) {
				bcta = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bcta;
	}

}
