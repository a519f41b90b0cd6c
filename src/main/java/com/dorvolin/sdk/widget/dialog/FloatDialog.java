/*
 * A dialog whose window position and size are applied only when content is shown. The constructor
 * stores the geometry and the touch-outside rule. showContent sets the view, applies that
 * geometry, copies the host's full-screen flag, shows the window and starts the content animation.
 * Back goes to an OnBackPressedListener when one is set. The local OnDismissListener is wrapped so
 * that every close reaches it.
 */
package com.dorvolin.sdk.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;

/**
 * A title-less dialog window of a fixed size at x, y with the given gravity, used for the
 * user-center panel. Its content slides in with an anim resource, Back can be handed to a
 * listener (the page) instead of closing it, and closing it is reported through its own
 * OnDismissListener.
 */
public class FloatDialog extends Dialog {

    /**
     * Checked so nothing is shown over a finishing host, and read for its window flags.
     */
    private final Activity mActivity;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final int gravity;
    /**
     * When this is null, Back closes the dialog as usual.
     */
    private OnBackPressedListener onBackPressedListener;

    public FloatDialog(Activity activity, int x, int y, int width, int height, int gravity,
                       boolean cancelOnTouchOutside) {
        super(activity);
        this.mActivity = activity;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.gravity = gravity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // When true, a touch outside the window cancels the dialog, which also dismisses it and
        // reaches the dismiss listener.
        setCanceledOnTouchOutside(cancelOnTouchOutside);
    }

    /**
     * Shows the dialog with this content, which plays the anim resource animId (0 for none) as it
     * appears. Nothing happens when the activity is finishing.
     */
    public void showContent(View content, int animId) {
        if (mActivity.isFinishing()) {
            return;
        }
        setContentView(content);
        // The window takes its place and size after setContentView, which resets a floating
        // window to wrap content.
        Window window = getWindow();
        if (window != null) {
            // 透明背景，窗口大小即内容大小
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            // x and y are pixel offsets from the edges that gravity names. For example, with TOP
            // and START, x 20 and y 100 put the window 20 pixels from the left and 100 from the
            // top.
            params.gravity = gravity;
            params.x = x;
            params.y = y;
            params.width = width;
            params.height = height;
            // A full-screen game stays full screen while the panel is open.
            Window activityWindow = mActivity.getWindow();
            if (activityWindow != null && (activityWindow.getAttributes().flags
                    & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
                params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            }
            window.setAttributes(params);
        }
        show();
        // The animation starts after show so the content is already attached to a window.
        if (animId != 0) {
            content.startAnimation(AnimationUtils.loadAnimation(getContext(), animId));
        }
    }

    /**
     * Same result as isShowing.
     */
    public boolean isDialogShowing() {
        return isShowing();
    }

    @Override
    public void onBackPressed() {
        // 有监听时返回键交给监听处理（如网页的返回），否则关闭弹框
        if (onBackPressedListener != null) {
            // With a listener set, Back never closes the dialog by itself, so the listener must
            // call dismiss when it wants the dialog closed.
            onBackPressedListener.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    public void setOnBackPressedListener(OnBackPressedListener listener) {
        this.onBackPressedListener = listener;
    }

    /**
     * Called once each time the dialog goes away, whether dismissed in code, by Back or by an
     * outside tap.
     */
    public void setOnDismissListener(final OnDismissListener listener) {
        if (listener == null) {
            // Passing null clears any listener set earlier.
            super.setOnDismissListener((DialogInterface.OnDismissListener) null);
            return;
        }
        // Adapts the framework callback to the local interface, so callers do not handle a
        // DialogInterface.
        super.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onDismiss();
            }
        });
    }

    public interface OnBackPressedListener {
        void onBackPressed();
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
