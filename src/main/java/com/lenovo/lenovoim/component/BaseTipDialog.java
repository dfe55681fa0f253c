/*
 * A dialog-style activity with a title, a message and two buttons. onCreate sets the dialog
 * layout, binds the four views and sends each button's click to the abstract onClickBtnLeft or
 * onClickBtnRight that a subclass supplies. The text setters and button getters work on those
 * bound views, so they are valid only after onCreate has run.
 */
package com.lenovo.lenovoim.component;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lenovo.ideafriend.R;

/**
 * 基础提示框
 */
public abstract class BaseTipDialog extends Activity {
    /* ------------ UI相关属性: begin ------------ */
    /** 提示框标题 */
    private TextView tvTitle;
    /** 提示框内容 */
    private TextView tvInfo;
    /** 按钮：左 */
    private Button btnLeft;
    /** 按钮：右 */
    private Button btnRight;

    /**
     * 设置标题
     * 
     * @param info
     *            提示框信息
     */
    @Override
    public void setTitle(int info) {
        // Overrides Activity.setTitle, so a title resource goes into the layout's title view
        // instead of the window title; before onCreate the view field is still null.
        tvTitle.setText(info);
    }

    /**
     * 设置标题
     * 
     * @param info
     *            提示框标题
     */
    public void setTitle(String info) {
        tvTitle.setText(info);
    }

    /**
     * 设置提示信息
     * 
     * @param info
     *            提示信息
     */
    public void setInfo(int info) {
        tvInfo.setText(info);
    }

    /**
     * 设置提示信息
     * 
     * @param info
     *            提示信息
     */
    public void setInfo(String info) {
        tvInfo.setText(info);
    }

    /**
     * 设置左边按钮显示文字
     * 
     * @param text
     *            按钮显示文字
     */
    public void setButtonLeftText(int text) {
        btnLeft.setText(text);
    }

    /**
     * 设置左边按钮显示文字
     * 
     * @param text
     *            按钮显示文字
     */
    public void setButtonLeftText(String text) {
        btnLeft.setText(text);
    }

    /**
     * 设置右边按钮显示文字
     * 
     * @param text
     *            按钮显示文字
     */
    public void setButtonRightText(int text) {
        btnRight.setText(text);
    }

    /**
     * 设置右边按钮显示文字
     * 
     * @param text
     *            按钮显示文字
     */
    public void setButtonRightText(String text) {
        btnRight.setText(text);
    }

    /** 获取左按钮 */
    public Button getButtonLeft() {
        // Returns the bound button so callers can change more than its text, such as enabling or
        // hiding it.
        return btnLeft;
    }

    /** 获取右按钮 */
    public Button getButtonRigth() {
        return btnRight;
    }

    /* ------------ 视图初始化: begin ------------ */

    /**
     * 视图创建后处理的事件
     * 
     * @param savedInstanceState
     *            保存的Activity状态
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold views with the four ids looked up below, and each cast assumes the
        // matching widget type.
        setContentView(R.layout.im_layout_dialog);

        /* 页面UI绑定 */
        tvTitle = (TextView) findViewById(R.id.dialog_title);
        tvInfo = (TextView) findViewById(R.id.dialog_info);
        btnLeft = (Button) findViewById(R.id.dialog_btn_left);
        btnRight = (Button) findViewById(R.id.dialog_btn_right);

        // Each listener only forwards to the abstract handler, so the subclass decides what a tap
        // does, including whether the dialog finishes.
        btnLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickBtnLeft();
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickBtnRight();
            }
        });

    }

    /** 左按钮事件 */
    public abstract void onClickBtnLeft();

    /** 右按钮事件 */
    public abstract void onClickBtnRight();

}
