/*
 * Gives the SDK's dialogs a shared setup: the constructor removes the title and clears the window
 * background, and subclasses build their views in two steps.
 */
package com.dorvolin.sdk.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

/**
 * Base of the SDK's own dialogs: a title-less dialog on an Activity whose window background is
 * left to the subclass's layout. initView and then bindListeners run in onCreate, that is on the
 * first show, because a subclass only sets its fields after super() returns.
 */
public abstract class BaseDialog extends Dialog {

    protected Activity mActivity;

    public BaseDialog(Activity activity) {
        super(activity);
        this.mActivity = activity;
        // requestWindowFeature must run before any content is set, and subclasses set content only
        // in initView, so the constructor is early enough.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            // 去掉系统弹框背景，由布局自己决定外观
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // Listeners are bound after initView so the views they use are already found. Reversing
        // the order would reach unset fields.
        bindListeners();
    }

    /**
     * Sets the content view and finds its views.
     */
    protected abstract void initView();

    /**
     * Attaches the click listeners to the views found in initView.
     */
    protected abstract void bindListeners();
}
