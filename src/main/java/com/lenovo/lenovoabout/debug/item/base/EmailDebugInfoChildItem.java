/*
 * Builds an ACTION_SEND intent addressed to one configured recipient, with a fixed subject and the
 * debug groups rendered by the inherited toText as body text, and hands it to the system when the
 * item is tapped.
 */
package com.lenovo.lenovoabout.debug.item.base;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.lenovo.lenovoabout.debug.item.DebugGroupItem;

import java.util.ArrayList;

/**
 * 通过邮件发送调试面板信息
 *
 */
public class EmailDebugInfoChildItem extends ToTextDebugChildItem
{
    String mEmail;

    public EmailDebugInfoChildItem(@SuppressWarnings("rawtypes") ArrayList<DebugGroupItem> infos, String email)
    {
        // The summary shows the recipient, so the user can see where the mail will go before
        // tapping.
        super(infos, "发送邮件", "发送本页调试信息到: " + email);
        mEmail = email;
    }

    @Override
    public void onClick(View view)
    {
        Intent sendToIntent = new Intent(android.content.Intent.ACTION_SEND);
        sendToIntent.setType("plain/text");
        sendToIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { mEmail });
        sendToIntent.putExtra(Intent.EXTRA_SUBJECT, "About 调试信息");
        sendToIntent.putExtra(Intent.EXTRA_TEXT, toText());

        Context context = view.getContext();
        // Any exception from startActivity, such as ActivityNotFoundException when no app handles
        // the send intent, is caught and reported with a toast instead of crashing.
        try
        {
            context.startActivity(sendToIntent);
        }
        catch (Exception e)
        {
            Toast.makeText(context, "找不到电子邮件客户端", Toast.LENGTH_LONG).show();
        }
    }
}
