/*
 * Shows installed themes in a paged workspace, with a small action panel to apply, uninstall or
 * share the tapped theme. Each resume rebuilds the list: the built-in default theme comes first,
 * then every installed package whose name starts with the theme prefix, and the entry matching
 * Theme_Utils.mCurrenTheme is marked used. Tapping an item stores it in mCurrentThemeData and
 * places the panel over that item's grid cell. The buttons then act on that stored entry, and
 * pausing hides the panel and clears it.
 */
package com.lenovo.ideafriend.theme;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.lenovo.ideafriend.LenovoReaperActivity;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.StaticUtility1;
import com.lenovo.ideafriend.mms.lenovo.theme.AllThemeWorkspace;
import com.lenovo.ideafriend.mms.lenovo.theme.Indicator;
import com.lenovo.ideafriend.mms.lenovo.theme.ThemeAdapter;
import com.lenovo.ideafriend.mms.lenovo.theme.ThemeData;

import java.util.ArrayList;
import java.util.List;

public class Theme_ManagerActivity extends LenovoReaperActivity implements View.OnClickListener {
    private Button mLeftBTN;

    private Button mRightBTN;

    private Button mMiddleBTN;

    private Button mMoreThemeBTN;

    private View mOperateV;

    private Indicator mIndicator;

    private AllThemeWorkspace mWorkspace;

    /**
     * Theme the action panel currently targets; showOperateView sets it, and it is null while the
     * panel is hidden.
     */
    public ThemeData mCurrentThemeData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_pane);

        mLeftBTN = (Button) findViewById(R.id.themes_leftBTN);
        mMiddleBTN = (Button) findViewById(R.id.themes_middleBTN);
        mRightBTN = (Button) findViewById(R.id.themes_rightBTN);

        mLeftBTN.setOnClickListener(this);
        mMiddleBTN.setOnClickListener(this);
        mRightBTN.setOnClickListener(this);

        mIndicator = (Indicator) findViewById(R.id.themes_indicator);
        mOperateV = findViewById(R.id.themes_operateRL);

        mMoreThemeBTN = (Button) findViewById(R.id.themes_moreBTN);
        mMoreThemeBTN.setOnClickListener(this);

        mWorkspace = (AllThemeWorkspace) findViewById(R.id.themes_workspace);
        mWorkspace.setIndicator(mIndicator);
        // A tap passes the adapter position, not the position within the page; showOperateView
        // reduces it to a grid cell.
        mWorkspace.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showOperateView(position, (ThemeData) parent.getItemAtPosition(position));
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Passing a null item hides the panel and clears mCurrentThemeData, so no selection
        // survives a pause.
        showOperateView(0, null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume picks up packages added or removed since the last load, and a
        // new adapter replaces the old list.
        loadData();
    }

    private void loadData() {
        ThemeData temp;
        PackageManager pm = getPackageManager();
        List<ThemeData> themeDataList = new ArrayList<ThemeData>();
        // add the null theme
        temp = new ThemeData(getResources().getDrawable(R.drawable.theme_preview),
                "com.lenovo.ideafriend", getResources().getString(R.string.theme_android));
        // The default entry uses this app's own package name and counts as in use when no theme is
        // recorded or that name is recorded.
        if (Theme_Utils.mCurrenTheme == null
                || Theme_Utils.mCurrenTheme.equals("com.lenovo.ideafriend")) {
            temp.setUsed(true);
        }

        themeDataList.add(temp);

        // add other themes
        final List<PackageInfo> packages = pm.getInstalledPackages(0);
        for (PackageInfo pi : packages) {
            // Only the prefix is checked; the app's own package name does not start with it, so
            // the default entry is never listed twice.
            if (pi.packageName.startsWith("com.lenovo.ideafriend.theme")) {
                Context temContext = null;
                // temContext stays null after a failed lookup; either way, a null preview or title
                // from Theme_Utils falls back to the default image and string.
                try {
                    temContext = this.createPackageContext(pi.packageName,
                            Context.CONTEXT_IGNORE_SECURITY);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                Drawable d = Theme_Utils.getThemePreview(temContext);
                String s = Theme_Utils.getThemeTitle(temContext);

                if (d == null) {
                    d = getResources().getDrawable(R.drawable.theme_preview);
                }
                if (s == null) {
                    s = getResources().getString(R.string.theme_android);
                }
                temp = new ThemeData(d, pi.packageName, s);
                // Marked used when its package matches the recorded current theme.
                if (Theme_Utils.mCurrenTheme != null
                        && Theme_Utils.mCurrenTheme.equals(pi.packageName)) {
                    temp.setUsed(true);
                }
                themeDataList.add(temp);
            }
        }

        mWorkspace.setAdapter(new ThemeAdapter(this, themeDataList));
    }

    public void onClick(View v) {
        // Apply passes the chosen package to InitTheme with true as the last argument, where the
        // receiver passes false, then finishes even if nothing was selected.
        if (v.equals(mRightBTN)) {
            // auto set theme to the selected
            if (mCurrentThemeData != null) {
                Theme_Utils.InitTheme(this, mCurrentThemeData.packageName, true);
            }

            finish();
        } else if (v.equals(mMiddleBTN)) {
            // Uninstall opens the system delete screen for the chosen package in a new task kept
            // out of recents; showOperateView enables this button only for non-system theme
            // packages.
            Uri packageURI = Uri.parse("package:" + mCurrentThemeData.packageName);

            Intent uninstallIntent =
                    new Intent(Intent.ACTION_DELETE, packageURI);
            uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            StaticUtility1.setActivityIntentInternalComponent(this,uninstallIntent);
            startActivity(uninstallIntent);
        } else if (v.equals(mLeftBTN)) {
            // Share sends the theme title as the subject and its package name as plain text
            // through a chooser.
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, mCurrentThemeData.title);
            intent.putExtra(Intent.EXTRA_TEXT, mCurrentThemeData.packageName);

            Intent shareIntent = Intent.createChooser(intent, getTitle());
            StaticUtility1.setActivityIntentInternalComponent(this,shareIntent);
            startActivity(shareIntent);
        } else if (v.equals(mMoreThemeBTN)) {
            // The more-themes button just closes this screen.
            finish();
        }
    }

    public void showOperateView(int index, ThemeData item) {
        mCurrentThemeData = item;
        int currentScrn = mWorkspace.getCurrentScreen();
        // The panel's x adds one full workspace width per page before the current one.
        int padding = mWorkspace.getWidth() * currentScrn;

        if (mOperateV != null) {
            if (mCurrentThemeData != null && index >= 0) {

                // slot 1..4 of the 2x2 grid on the current screen
                int position = 0;
                // Both branches equal index % 4 + 1 for a non-negative index, giving cells 1 to 4
                // in row order; e.g. index 6 gives 6 % 4 + 1 = 3, the lower-left cell.
                if (index >= 4) {
                    position = index % 4 + 1;
                } else {
                    position = index + 1;
                }

                int x = 0;
                int y = 0;

                // Centres the panel on the cell's column (a quarter or three quarters of the
                // width), with its top on the row's quarter line. E.g. width 480, height 800, page
                // 1, panel 200 wide, cell 2: x = 480 + 480/4*3 - 100 = 740 and y = 800/4 = 200;
                // the integer division happens before the multiply.
                switch (position) {
                    case 1:
                        x = padding + mWorkspace.getWidth() / 4 - mOperateV.getWidth() / 2;
                        y = mWorkspace.getHeight() / 4;
                        break;

                    case 2:
                        x = padding + mWorkspace.getWidth() / 4 * 3 - mOperateV.getWidth() / 2;
                        y = mWorkspace.getHeight() / 4;
                        break;

                    case 3:
                        x = padding + mWorkspace.getWidth() / 4 - mOperateV.getWidth() / 2;
                        y = mWorkspace.getHeight() / 4 * 3;
                        break;

                    case 4:
                        x = padding + mWorkspace.getWidth() / 4 * 3 - mOperateV.getWidth() / 2;
                        y = mWorkspace.getHeight() / 4 * 3;
                        break;
                }

                // The cast requires the panel's parent to be a FrameLayout.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mOperateV
                        .getLayoutParams();
                lp.leftMargin = x;
                lp.topMargin = y;
                mOperateV.setLayoutParams(lp);

                mOperateV.setVisibility(View.VISIBLE);

                // The built-in default theme cannot be shared or uninstalled.
                if (mCurrentThemeData.packageName.equals("com.lenovo.ideafriend")) {
                    mMiddleBTN.setEnabled(false);
                    mLeftBTN.setEnabled(false);
                } else {
                    int flag = 0;
                    try {
                        // If the package is gone, flag stays 0 and the uninstall button is enabled
                        // as for any non-system package.
                        flag = getPackageManager().getApplicationInfo(
                                mCurrentThemeData.packageName, 0).flags;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    if ((flag & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        mMiddleBTN.setEnabled(true);
                    } else {
                        mMiddleBTN.setEnabled(false);
                    }
                    mLeftBTN.setEnabled(true);
                }

                // A theme already in use cannot be applied again.
                if (mCurrentThemeData.bUsed) {
                    mRightBTN.setEnabled(false);
                } else {
                    mRightBTN.setEnabled(true);
                }

                // The fade-in restarts on every tap, even when the panel was already visible.
                Animation bottomFadeIn = AnimationUtils.loadAnimation(this, R.anim.alpha_fade_in);
                mOperateV.startAnimation(bottomFadeIn);
            } else {
                mOperateV.setVisibility(View.GONE);
            }
        }
    }
}
