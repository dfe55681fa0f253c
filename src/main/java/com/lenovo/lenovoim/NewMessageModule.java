/*
 * Looks up the free-SMS feedback view and makes it visible when the given text passes the IM id
 * check; otherwise its visibility stays unchanged.
 */
package com.lenovo.lenovoim;

import android.view.View;
import android.widget.TextView;

import com.lenovo.ideafriend.R;

public class NewMessageModule {
    private TextView mFeedbackFreeSmsTv;

    public NewMessageModule() {
    }

    public void initView(View root, String msgContent) {
        mFeedbackFreeSmsTv = (TextView) root.findViewById(R.id.im_free_sms);
        if (LenovoimUtil.isIMMsgId(msgContent)) {
            mFeedbackFreeSmsTv.setVisibility(View.VISIBLE);
        }
    }

}
