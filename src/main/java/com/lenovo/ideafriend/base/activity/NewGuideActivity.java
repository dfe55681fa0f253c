/*
 * Shows a guide screen that is launched for a result and reports back to the activity that
 * launched it. actionShow puts a layouts array and a guide type into the intent and starts the
 * screen with GUIDE_REQUEST_CODE. onCreate reads the type and wires the guide_know button.
 * Pressing that button or releasing Back sets GUIDE_RESULT_CODE and finishes.
 */
package com.lenovo.ideafriend.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.lenovo.ideafriend.GuideActivity;
import com.lenovo.ideafriend.R;

public class NewGuideActivity extends GuideActivity implements View.OnClickListener {
	private static final String GUIDE_LAYOUTS = "EXTRA_GUIDE_LAYOUTS";
    private static final String GUIDE_TYPE = "EXTRA_GUIDE_TYPE";
    
    public static final int GUIDE_TYPE_MMS = 0;
    public static final int GUIDE_TYPE_FAST_DIALER = 1;
    public static final int GUIDE_TYPE_LAST_DIALER = 2;
    public static final int GUIDE_TYPE_CONTACT_DETAIL = 3;
    public static final int GUIDE_TYPE_CALLLOG = 4;
    
    public static final String GUIDE_MMS = "newguide_mms";
    public static final String GUIDE_FAST_DIALER = "newguide_fastdialer";
    public static final String GUIDE_LAST_DIALER = "newguide_lastdialer";
    public static final String GUIDE_CONTACT_DIETAIL = "newguide_contactdetail";
    public static final String GUIDE_CALLLOG = "newguide_calllog";
    
    public static final int GUIDE_REQUEST_CODE = 201;
    public static final int GUIDE_RESULT_CODE = 202;
    
    private int mGuideType = GUIDE_TYPE_MMS;
    
    private Button mKnownBtn;
    private View mGuideView;

    /**
     * The context must be an Activity, because the result is requested through it; any other
     * Context makes the cast throw ClassCastException. The caller's onActivityResult then receives
     * GUIDE_REQUEST_CODE together with GUIDE_RESULT_CODE.
     */
    public static void actionShow(final Context context, final int[] layouts, int guaidtype) {
        Intent i = new Intent(context, NewGuideActivity.class);
        i.putExtra(GUIDE_LAYOUTS, layouts);
        i.putExtra(GUIDE_TYPE, guaidtype);
        Activity activity = (Activity)context;
        activity.startActivityForResult(i, GUIDE_REQUEST_CODE);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing type extra falls back to GUIDE_TYPE_MMS.
        mGuideType = getIntent().getIntExtra(GUIDE_TYPE, GUIDE_TYPE_MMS);        
        // These lookups run after super.onCreate; if guide_root or guide_know is absent from the
        // shown layout, the next dereference throws NullPointerException.
        mGuideView = findViewById(R.id.guide_root);
        mKnownBtn = (Button) mGuideView.findViewById(R.id.guide_know);
        mKnownBtn.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		switch (mGuideType) {
        default:
            break;
        }
        this.setResult(GUIDE_RESULT_CODE);
        finish();
	}

	 @Override
	 public boolean onKeyUp(int keyCode, KeyEvent event) {
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			 this.setResult(GUIDE_RESULT_CODE);
			 finish();
		 }
		 return super.onKeyUp(keyCode, event);
	 }

}
