/*
 * Base for requests that call AvatarApi; subclasses implement execute and reach the API through
 * the static context held in DbHelper.
 */
package com.lenovo.feedback.network.feedback;

import android.content.Context;

import com.lenovo.feedback.db.DbHelper;
import com.lenovo.feedback.util.avatar.AvatarApi;

public abstract class BaseAvatarRequest {

    protected Context getContext() {
        return DbHelper.sContext;
    }

    protected AvatarApi getAvatarApi() {
        return AvatarApi.getInstance(getContext());
    }

    public abstract void execute();
}
