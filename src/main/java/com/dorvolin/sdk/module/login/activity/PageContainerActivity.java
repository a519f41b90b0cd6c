package com.dorvolin.sdk.module.login.activity;

import android.app.Activity;

/**
 * Container activity of the SDK's own full-screen pages. It has no behaviour of its own:
 * AntiAddictionDialog only checks for it, to finish it together with the dialog.
 */
public class PageContainerActivity extends Activity {
}
