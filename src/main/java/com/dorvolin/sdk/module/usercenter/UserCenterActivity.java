package com.dorvolin.sdk.module.usercenter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorvolin.sdk.jsbridge.JsInterface;
import com.dorvolin.sdk.util.DensityUtil;
import com.dorvolin.sdk.util.LogUtil;
import com.dorvolin.sdk.widget.x5.X5WebView;

/**
 * Full-screen web page of the user center (portrait pages, phone-bill pay): shows the extra "url"
 * in a X5WebView. With "show_close_icon" a close icon sits at the top left, or at the top right
 * with "show_at_right". The page's close call and the icon finish the activity.
 */
public class UserCenterActivity extends Activity {

    private X5WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            LogUtil.e("UserCenterActivity: url为空");
            finish();
            return;
        }

        FrameLayout root = new FrameLayout(this);
        webView = new X5WebView(this);
        root.addView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setOnCloseListener(new JsInterface.OnCloseListener() {
            @Override
            public void onClose(boolean isFromJS) {
                // 网页调用在非主线程
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        });

        if (getIntent().getBooleanExtra("show_close_icon", false)) {
            boolean atRight = getIntent().getBooleanExtra("show_at_right", false);
            int size = DensityUtil.dip2px(this, 32);
            ImageView closeIcon = new ImageView(this);
            closeIcon.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size,
                    Gravity.TOP | (atRight ? Gravity.RIGHT : Gravity.LEFT));
            params.setMargins(size / 4, size / 4, size / 4, size / 4);
            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            root.addView(closeIcon, params);
        }

        setContentView(root);
        webView.loadUrl(url);
    }
}
