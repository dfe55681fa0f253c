/*
 * Form for the terms-of-service screen. loadViews finds the page's WebView, makes it handle link
 * navigation itself, and loads the terms address after passing it through Config.repoint. destroy
 * clears the activity reference through the base class and then frees the WebView's memory.
 */
package com.lenovo.lenovoim.form;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lenovo.ideafriend.R;
import com.lenovo.lenovoim.component.BaseActivity;
import com.lenovo.lenovoim.component.BaseForm;
import com.lenovo.lenovoim.component.UserAction;

/**
 * 服务条款页面
 */
public class TermsForm extends BaseForm<TermsForm.TermsUserAction> {
    /** webview */
    private WebView mWebView;
    /**
     * Not loaded as written: the WebView loads whatever address Config.repoint returns for it.
     */
    private final String mUrl = "http://terms.example/login/pages/agreement";
    /**
     * 构造函数
     * 
     * @param activity
     *            activity对象
     * @param userAction
     *            内部类
     */
    public TermsForm(BaseActivity<?> activity,TermsUserAction userAction) {
        super(activity, userAction);
    }

   /**
     * {@inheritDoc}
     */
    @Override
    protected int getContentViewResId() {
        return R.layout.im_activity_terms;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadViews(View rootView, View actionBarView) {
        mWebView = (WebView) rootView.findViewById(R.id.im_webViw_terms);
        //设置WebViewClient
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 把要加载的地址放入WebView
                view.loadUrl(url);
                // 返回true，表示我们自己处理
                return true;
            }
        });
        // 加载条款页面
        mWebView.loadUrl(com.lenovo.imsdk.httpclient.Config.repoint(mUrl));
    }
    
    @Override
    public void destroy() {
        super.destroy();
        // mWebView is set only in loadViews, so this relies on init having run before destroy.
        mWebView.freeMemory();
    }
    /**
     * 条款界面用户行为
     */
    public interface TermsUserAction extends UserAction {

    }
}
