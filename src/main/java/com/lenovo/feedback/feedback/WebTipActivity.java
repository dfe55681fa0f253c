/*
 * Shows the service agreement page in a WebView. The page's language is picked from the device
 * locale's country, and the WebView is scaled so the page fits the screen. The page loads only
 * when the DialogModel listener reports continue; on cancel the view stays blank.
 */
package com.lenovo.feedback.feedback;

import com.lenovo.feedback.constant.NetworkConfig;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lenovo.feedback.BaseActivity;
import com.lenovo.feedback.model.DialogModel;
import com.lenovo.feedback.util.LogUtil;
import com.lenovo.ideafriend.R;

import java.util.Locale;

public class WebTipActivity extends BaseActivity {

	private String mServiceTipUrl = "";
	private WebView mWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.configTheme();
		setContentView(R.layout.fb_activity_tip_webview);
		super.configActionBar();

		LogUtil.log(getClass(), "进入服务协议界面WebTipActivity");

		Locale locale = getResources().getConfiguration().locale;
		String country = locale.getCountry();
		// CN selects the cn page and TW the tw page. Any other country, including an empty one,
		// falls back to en.
		if("CN".equalsIgnoreCase(country)) {
			mServiceTipUrl = "http://service.example/common/service?lang=cn";
		} else if("TW".equalsIgnoreCase(country)) {
			mServiceTipUrl = "http://service.example/common/service?lang=tw";
		} else {
			mServiceTipUrl = "http://service.example/common/service?lang=en";
		}
		// The final address is whatever NetworkConfig.getUrl returns for the chosen one.
		mServiceTipUrl = NetworkConfig.getUrl(this, mServiceTipUrl);
		setTitle(getString(R.string.fb_service_tip));
		showBackButton();

		LogUtil.log(getClass(), "url:"+mServiceTipUrl);

		mWebView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setUseWideViewPort(true); // 此方法可在缩小内容时使其以适当比例显示
        // Together with the wide viewport, this starts zoomed out so the whole page width is
        // visible.
        webSettings.setLoadWithOverviewMode(true);

        DialogModel dialogModel = new DialogModel(mContext);
		dialogModel.isConfirmFlowSubmit(
				"isNoWarnFlowWebTip",
				new DialogModel.DialogListener() {
					
					@Override
					public void onNotConfirmContinue() {
						mWebView.loadUrl(mServiceTipUrl);
					}
					
					@Override
					public void onCancel() {
					}
				});
		
	}

}
