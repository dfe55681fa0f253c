/*
 * Debug dialog that gathers diagnostic groups for the about screen: system flags, a manifest
 * check, system and app info, stored preferences and a function group. createItems builds the list
 * in display order, reading the AboutConfig created in the constructor. addFuctions appends the
 * function group last, and its export entries are built from that same list. The feedback entries
 * launch activities through intents carrying the package name, an entry tag and the theme.
 */
package com.lenovo.lenovoabout.ui.debug;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.lenovo.feedback.feedback.FeedbackActivity;
import com.lenovo.feedback.feedback.query.MyFeedbackActivity;
import com.lenovo.lenovoabout.R;
import com.lenovo.lenovoabout.api.AboutConfig;
import com.lenovo.lenovoabout.debug.DebugDialog;
import com.lenovo.lenovoabout.debug.item.DebugChildItem;
import com.lenovo.lenovoabout.debug.item.DebugGroupItem;
import com.lenovo.lenovoabout.debug.item.DebugItem;
import com.lenovo.lenovoabout.debug.item.base.CopyDebugInfoChildItem;
import com.lenovo.lenovoabout.debug.item.base.EmailDebugInfoChildItem;
import com.lenovo.lenovoabout.debug.item.base.LocalAppInfoGroupItem;
import com.lenovo.lenovoabout.debug.item.base.PreferenceGroupItem;
import com.lenovo.lenovoabout.debug.item.base.SaveDebugInfoChildItem;
import com.lenovo.lenovoabout.debug.item.base.SystemInfoGroupItem;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * About的数据显示功能。可以用来作为运行中的数据配置和显示的查看。
 */
public class AboutDebugDialog extends DebugDialog {

    /**
     * Created once per dialog; supplies the optional second package name, the theme extra and the
     * system flags.
     */
    AboutConfig mAboutConfig;
    public AboutDebugDialog(Context context) {
        super(context, "About 调试信息");
        mAboutConfig = new AboutConfig(context);
    }

    @Override
    protected ArrayList<DebugGroupItem> createItems(Context context) {
        ArrayList<DebugGroupItem> result = new ArrayList<DebugGroupItem>();
        // Groups are shown in the order they are added here.
        result.add(new SystemPropertiesGroupItem(mAboutConfig));
        result.add(new AboutManifestCheckerGroupItem(mContext));
        result.add(new SystemInfoGroupItem());
        result.add(new LocalAppInfoGroupItem(context));
        // A second app-info group is added only when a second update package name is configured;
        // null or "" skips it.
        if(!TextUtils.isEmpty(mAboutConfig.getSecondCheckUpdateAppPackageName())) {
            result.add(new LocalAppInfoGroupItem(context, mAboutConfig.getSecondCheckUpdateAppPackageName()));
        }
        // Shows the stored values from the preferences file named about_config.
        result.add(new PreferenceGroupItem(context, "about_config"));
        addFuctions(result);
        return result;
    }

    private void addFuctions(ArrayList<DebugGroupItem> result) {
        DebugGroupItem function = new  DebugGroupItem("功能", "功能列表");
        // The group is added to result before it is filled, so it appears last and is already in
        // the list handed to the export entries below.
        result.add(function);
        function.add(new DebugChildItem("意见反馈", "跳转到意见反馈页面", DebugItem.LEVEL.NORMAL){
            @Override
            public void onClick(View v) {
                Intent intent = getFeedbackInAboutIntent();
                try {
                    mContext.startActivity(intent);
                }catch (Exception e) {
                }
            }
        });

        function.add(new DebugChildItem("我的反馈", "跳转到我的反馈页面", DebugItem.LEVEL.NORMAL){
            @Override
            public void onClick(View v) {
                Intent intent = getFeedbackInAboutIntentLongPressed();
                try {
                    mContext.startActivity(intent);
                }catch (Exception e) {
                }
            }
        });
        // The email, copy and save entries each receive the full group list, so their output draws
        // on every group added above.
        function.add(new EmailDebugInfoChildItem(result, "developer@mail.example"));
        function.add(new CopyDebugInfoChildItem(result));
        function.add(new SaveDebugInfoChildItem(result, "/sdcard/about.txt"));
        function.add(new DebugChildItem("About版本信息", "点击显示当前About版本信息", DebugItem.LEVEL.NORMAL){
            @Override
            public void onClick(View v) {
                // Uses the clicked view's context, so the alert is built for the window that shows
                // the dialog.
                Context context = v.getContext();
                String msg = "";
                InputStream stream = null;
                try {
                    stream = context.getResources().openRawResource(R.raw.readme);
                    // If opening or reading throws, msg stays "" and the fallback text below is
                    // shown instead.
                    msg = streamToString(stream);
                    stream.close();

                }catch (Exception e) {
                    e.printStackTrace();
                }
                // An empty readme also gets the fallback message.
                if(TextUtils.isEmpty(msg)){
                    msg = "不能读取readme信息!";
                }
                AlertDialog.Builder ab = new AlertDialog.Builder(context);
                ab.setTitle("About 版本信息");
                ab.setMessage(msg);
                // A null listener means OK only dismisses the alert.
                ab.setPositiveButton(android.R.string.ok, null);
                ab.create().show();
            }
        });

    }

    /**
     * Sizes the buffer from available(), reads once and decodes the bytes as UTF-8; a 300-byte
     * resource gives a 300-byte buffer.
     */
    String streamToString(InputStream input) throws Exception {
        int count = input.available();
        byte buffer[] = new byte[count];
        input.read(buffer);
        return new String(buffer, "utf-8");
    }


    /**
     * Intent for the feedback form; "entry" marks that it was opened from about, and "theme"
     * passes the configured theme.
     */
    Intent getFeedbackInAboutIntent() {
        Intent intent = new Intent(mContext, FeedbackActivity.class);
        intent.putExtra("pkgname", mContext.getPackageName());
        //用于标识反馈入口
        intent.putExtra("entry", "about");
        intent.putExtra("theme", mAboutConfig.getTheme());
        return intent;
    }

    /**
     * Same extras as getFeedbackInAboutIntent, but it targets the my-feedback list.
     */
    Intent getFeedbackInAboutIntentLongPressed() {
        Intent intent = new Intent(mContext, MyFeedbackActivity.class);
        intent.putExtra("pkgname", mContext.getPackageName());
        //用于标识反馈入口
        intent.putExtra("entry", "about");
        intent.putExtra("theme", mAboutConfig.getTheme());
        return intent;
    }


}
