package com.dorvolin.sdk.module.antiaddction.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import com.dorvolin.sdk.config.DomainConfig;
import com.dorvolin.sdk.util.AccountKeyUtil;
import com.dorvolin.sdk.util.LogUtil;
import com.dorvolin.sdk.widget.x5.X5WebView;

/**
 * 实名认证页面: the certification page of the user-center host in a X5WebView. The extras
 * that AntiAddictionManager.startCertification puts (is_force, is_login, is_show_experience,
 * play_time, game_experience_msg) go into the page's query with the current account. The page
 * reports back through JsInterface (saveIdCardInfo, backToGame). A forced certification cannot be
 * left with Back.
 */
public class CertificationActivity extends Activity {

    private X5WebView webView;
    private boolean isForce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        isForce = intent.getBooleanExtra("is_force", false);

        String base = DomainConfig.userCenterUrl;
        // Booleans go to the page as 1/0; text is URL-encoded.
        String url = base + (base.contains("?") ? "&" : "?") + "page=certification"
                + "&is_force=" + (isForce ? 1 : 0)
                + "&is_login=" + (intent.getBooleanExtra("is_login", false) ? 1 : 0)
                + "&is_show_experience=" + (intent.getBooleanExtra("is_show_experience", false) ? 1 : 0)
                + "&play_time=" + intent.getIntExtra("play_time", 0)
                + "&game_experience_msg=" + encode(intent.getStringExtra("game_experience_msg"))
                + "&username=" + encode(AccountKeyUtil.getAccountKey(this))
                + "&token=" + encode(AccountKeyUtil.getToken(this));
        LogUtil.d("实名认证页面: " + url);

        webView = new X5WebView(this);
        setContentView(webView);
        webView.loadUrl(url);
    }

    private static String encode(String value) {
        return value == null ? "" : Uri.encode(value);
    }

    @Override
    public void onBackPressed() {
        // 强制认证时不能返回
        if (isForce) {
            LogUtil.d("强制实名认证，忽略返回键");
            return;
        }
        super.onBackPressed();
    }
}
