/*
 * Runs embedded in a parent activity and shows the parent's input tab bar when created. A tap on
 * the parent's hide image hides that bar again, and each resume makes the hide image visible.
 */
package com.lenovo.ideafriend;

import android.app.ActionBar;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.lenovo.lps.reaper.sdk.ReaperActivity;

public class contactAppActivity extends ReaperActivity {
    private ImageView view;
    private View layoutview;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       // getParent() must be non-null and must contain both views, so this activity only works
       // inside its host.
       layoutview = getParent().findViewById(R.id.calllog_inputa_tab_bar);
       layoutview.setVisibility(View.VISIBLE);
       view = (ImageView) getParent().findViewById(R.id.calllog_tab_bar_hiden);
       view.setOnClickListener(new View.OnClickListener() {
       @Override
       public void onClick(View arg0) {
       Log.d("contactAppActivity", "contactAppActivity onclick");
       layoutview.setVisibility(View.GONE);
       }
      });
      ActionBar actionbar = getParent().getActionBar();
      Log.d("contactAppActivity", "contactAppActivity actionbar =" + actionbar);
      }

      @Override
      protected void onResume() {
           super.onResume();
         view.setVisibility(View.VISIBLE);
       }     
    }
