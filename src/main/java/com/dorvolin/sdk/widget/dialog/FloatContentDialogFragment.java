/*
 * Shows a web page in a dialog fragment whose window is sized and placed from its arguments.
 * onCreateView builds the X5WebView, loads the url and starts the entry animation. onStart, which
 * runs once the dialog window exists, applies width, height and gravity. onDestroyView destroys
 * the page. The page's close request is posted to the main thread, and each dismissal calls the
 * listener given to setOnDismissListener.
 */
package com.dorvolin.sdk.widget.dialog;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;

import com.dorvolin.sdk.jsbridge.JsInterface;
import com.dorvolin.sdk.widget.x5.X5WebView;

/**
 * A dialog fragment that shows one web page in a X5WebView. Its arguments give the window's
 * "width", "height" and "gravity", the page "url" and the "anim_id" the page slides in with; the
 * page's close call dismisses it, and every dismissal is reported to its OnDismissListener.
 */
public class FloatContentDialogFragment extends DialogFragment {

    private X5WebView webView;
    /**
     * Kept only in this field and not in the arguments, so a fragment recreated from saved state
     * has no listener until the caller sets one again.
     */
    private OnDismissListener onDismissListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default dialog theme for this style.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing arguments give an empty bundle, so the url defaults to "" and no animation runs.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        webView = new X5WebView(getActivity());
        webView.setOnCloseListener(new JsInterface.OnCloseListener() {
            @Override
            public void onClose(boolean isFromJS) {
                // 网页的调用不在主线程，切回主线程关闭
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A close request can arrive after the dialog is already gone, and the
                        // check prevents a second dismiss. dismissAllowingStateLoss still works
                        // after the state has been saved.
                        if (getDialog() != null && getDialog().isShowing()) {
                            dismissAllowingStateLoss();
                        }
                    }
                });
            }
        });
        webView.loadUrl(args.getString("url", ""));
        int animId = args.getInt("anim_id");
        if (animId != 0) {
            webView.startAnimation(AnimationUtils.loadAnimation(getActivity(), animId));
        }
        return webView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        // onStart runs again each time the fragment restarts, reapplying the same window
        // parameters.
        if (window == null || getArguments() == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = getArguments().getInt("width", WindowManager.LayoutParams.MATCH_PARENT);
        params.height = getArguments().getInt("height", WindowManager.LayoutParams.MATCH_PARENT);
        // Without a "gravity" argument the window keeps its current gravity.
        params.gravity = getArguments().getInt("gravity", params.gravity);
        window.setAttributes(params);
    }

    @Override
    public void onDestroyView() {
        // The dialog is closed first, so the page is destroyed after it left the window.
        super.onDestroyView();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
