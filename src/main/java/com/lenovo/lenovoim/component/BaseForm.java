/*
 * Base for a screen's view layer. It holds the host activity and a user-action object, inflates
 * the layout named by getContentViewResId, fetches the activity's action bar view, and passes both
 * to loadViews. The activity calls init before reading getRootView, and destroy drops only the
 * activity reference.
 */
package com.lenovo.lenovoim.component;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.imclientlib.common.protocol.Destroy;

/**
 * 内容窗口基类, 抽象Activity视图, 绑定界面行为
 */
public abstract class BaseForm<U extends UserAction> implements Destroy {

    /** 容器 */
    private BaseActivity<?> mActivity;

    /** 用户行为 */
    private U mUserAction;

    protected View mRootView;
    
    private View mActionBarView;
    
    /**
     * 构造函数
     * 
     * @param activity 容器
     * @param userAction 用户行为
     */
    public BaseForm(BaseActivity<?> activity, U userAction) {
        this.mActivity = activity;
        this.mUserAction = userAction;
    }

    final void init() {
        mRootView = View.inflate(mActivity, getContentViewResId(), null);
        mActionBarView = mActivity.getIdeafriendBaseInterface().getActionBarView(false);
        loadViews(mRootView,mActionBarView);
    }
    
    /**
     * Inflates against the container for layout parameters without attaching to it, so the caller
     * adds the root view itself.
     */
    final void init(LayoutInflater inflater, ViewGroup container) {
        mRootView = inflater.inflate(getContentViewResId(), container, false);
        mActionBarView = mActivity.getIdeafriendBaseInterface().getActionBarView(false);
        loadViews(mRootView,mActionBarView);
    }
    /**
     * @return 资源号
     */
    protected abstract int getContentViewResId();

    /**
     * 装载视图
     * 
     * @param rootView
     *            根视图
     * @param actionBarView
     *            ActionBar视图
     */
    protected abstract void loadViews(View rootView, View actionBarView);

    public BaseActivity<?> getActivity() {
        return mActivity;
    }

    @Override
    public void destroy() {
        // After this, getActivity returns null, so a subclass that overrides destroy and still
        // needs the activity must use it before calling super.
        mActivity = null;
    }

    public U getUserAction() {
        return mUserAction;
    }

    public View getRootView() {
        return mRootView;
    }

}
