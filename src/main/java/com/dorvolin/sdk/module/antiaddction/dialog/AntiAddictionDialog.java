/*
 * Shows the anti-addiction message as HTML in a fixed-size dialog that back and outside touches
 * cannot cancel. The confirm and close controls run the same handler. That handler dismisses the
 * dialog and finishes a PageContainerActivity host; in forced mode it also logs the user out.
 */
package com.dorvolin.sdk.module.antiaddction.dialog;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dorvolin.sdk.core.AccountManager;
import com.dorvolin.sdk.util.LogUtil;
import com.dorvolin.sdk.util.ResUtil;
import com.dorvolin.sdk.util.DensityUtil;
import com.dorvolin.sdk.module.login.activity.PageContainerActivity;
import com.dorvolin.sdk.widget.dialog.BaseDialog;

//防沉迷弹框
public class AntiAddictionDialog extends BaseDialog {


    private TextView remindText;
    private Button confirmButton;
    private View closeView;
    private String message;
    private boolean isForce;

    /**
     * Only stores the message and mode; the views and listeners are set up in the initView and
     * bindListeners overrides.
     */
    public AntiAddictionDialog(Activity activity, String message, boolean isForce) {
        super(activity);
        this.message = message;
        this.isForce = isForce;
    }

    @Override
    protected void initView() {
        // The layout and view ids are looked up by resource name through ResUtil.
        View view = LayoutInflater.from(getContext()).inflate(ResUtil.getLayoutId(getContext(), "com_dorvolin_dialog_anti_addication"), null);
        getWindow().setContentView(view);
        remindText = view.findViewById(ResUtil.getId(getContext(), "tv_remind"));
        confirmButton = view.findViewById(ResUtil.getId(getContext(), "btn_confirm"));
        closeView = view.findViewById(ResUtil.getId(getContext(), "tv_close"));


        // The message is parsed as HTML, so markup from the server formats the text.
        remindText.setText(Html.fromHtml(message));
        // Not cancelable, so the user must leave through confirm or close.
        setCancelable(false);
    }

    @Override
    protected void bindListeners() {
        // Each listener is attached only if its view was found in the layout.
        if (confirmButton != null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onConfirmClicked();
                }
            });
        }
        if (closeView != null) {
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onConfirmClicked();
                }
            });
        }
    }

    /**
     * 确认或关闭弹框，强制提示时退出登录
     */
    private void onConfirmClicked() {
        // Forced mode means the play time has run out: after dismissing and finishing the host
        // page, the user is logged out through AccountManager.
        if (isForce) {
            LogUtil.d("到了限制时长");
            dismiss();
            // Only a PageContainerActivity host is finished; any other host activity stays open.
            if (mActivity != null && mActivity instanceof PageContainerActivity) {
                mActivity.finish();
            }
            //用户退出登录
            AccountManager.getInstance().logout(mActivity);
        } else {
            LogUtil.d("没到限制时长");
            dismiss();
            if (mActivity != null && mActivity instanceof PageContainerActivity) {
                mActivity.finish();
            }
        }
    }

    @Override
    public void show() {
        super.show();
        // The size is applied after super.show(), with 335 by 280 dp converted to pixels for the
        // host activity.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = DensityUtil.dip2px(mActivity, 335);
        layoutParams.height = DensityUtil.dip2px(mActivity, 280);
        getWindow().setAttributes(layoutParams);
    }
}
