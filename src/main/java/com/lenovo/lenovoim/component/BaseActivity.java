/*
 * Base activity that builds its screen from a form object and offers waiting-dialog and toast
 * helpers. The final onCreate runs the subclass hooks in a fixed order: initBeforeSetView, then
 * newFormInstance, then the form's init and setContentView with its root view, then
 * prepareComplete. onDestroy destroys the form and drops the reference before the framework
 * teardown.
 */
package com.lenovo.lenovoim.component;

import android.os.Bundle;
import android.text.TextUtils;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.LenovoReaperActivity;
import com.lenovo.imclientlib.common.util.ToastUtil;
import com.lenovo.imclientlib.view.WaitingDialog;
import com.lenovo.imclientlib.view.WaitingDialogUtil;
import com.lenovo.imsdk.httpclient.message.bean.in.BaseReply;

/**
 * Activity基类, 抽象UI相关的接口
 */
public abstract class BaseActivity<F extends BaseForm<?>> extends LenovoReaperActivity implements BaseController<F> {

    /** 内容窗口类 (管理Activity视图, 绑定用户动作) */
    private F mForm;

    /** 进度框 */
    private WaitingDialog mWaitingDialog;

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 功能初始化:
        initBeforeSetView(savedInstanceState);
        // 创建Form
        mForm = newFormInstance();
        // 初始化Form并设置视图
        if (mForm != null) {
            // Runs only for a non-null form; without one no content view is set, yet
            // prepareComplete below still runs.
            mForm.init();
            setContentView(mForm.getRootView());
        }
        // 初始化完成:
        prepareComplete(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (mForm != null) {
            mForm.destroy();
            mForm = null;
        }
        super.onDestroy();
    }

    /**
     * @return 内容窗口类
     */
    public F getForm() {
        return mForm;
    }

    /** 显示进度框 */
    public void showWaitingDialog(String msg) {
        // The previous dialog is handed to the helper and its result replaces the field, so
        // dismissWaitingDialog acts on the latest one.
        mWaitingDialog = WaitingDialogUtil.show(this, mWaitingDialog, msg);
    }

    /** 显示进度框 */
    public void showWaitingDialog(int resId) {
        mWaitingDialog = WaitingDialogUtil.show(this, mWaitingDialog, getString(resId));
    }

    /** 关闭进度框 */
    public void dismissWaitingDialog() {
        WaitingDialogUtil.dismiss(mWaitingDialog);
    }

    /** 显示短暂文字 */
    public void showToast(String msg) {
        ToastUtil.show(this, msg);
    }

    /** 显示短暂文字 */
    public void showToast(int resId) {
        ToastUtil.show(this, resId);
    }

    /**
     * 显示请求失败提示
     * @param reply 响应结果
     */
    protected void showErrorToast(BaseReply reply) {
        // A reply with a non-empty msg shows that text; a null reply or an empty msg falls back to
        // the generic request-failure string.
        if (reply != null && !TextUtils.isEmpty(reply.msg)) {
            showToast(reply.msg);
        } else {
            showToast(R.string.im_tip_request_fail);
        }
    }

    @Override
    public void finish() {
        dismissWaitingDialog();
        super.finish();
    }
}
