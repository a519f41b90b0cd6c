/*
 * A WebView subclass whose constructors both run init, which sets up the settings, the JavaScript
 * bridge and the two clients before any page can load. The clients read the callback field at each
 * event, so setCallback works at any time, even after a load has begun. A page's file chooser is
 * kept in filePathCallback until the host activity passes the matching result to onActivityResult.
 * Each pending callback is answered exactly once there, or with null when a newer chooser replaces
 * it. findActivity is used both for the bridge and for launching the chooser.
 */
package com.dorvolin.sdk.widget.x5;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvolin.sdk.callback.WebCallback;
import com.dorvolin.sdk.jsbridge.JsInterface;
import com.dorvolin.sdk.util.LogUtil;

/**
 * The SDK's web view for its H5 pages. JavaScript is on and a JsInterface of the hosting activity
 * is attached as "android"; page events go to an optional WebCallback, the page's close call to
 * the close listener, and a file chooser opened by the page is completed through onActivityResult.
 */
public class X5WebView extends WebView {

    /**
     * Request code of the file chooser; the host activity forwards its result to onActivityResult.
     */
    private static final int REQUEST_CODE_FILE_CHOOSER = 10001;

    /**
     * Created once in init and never reassigned, so it is non-null after construction;
     * setOnCloseListener and getJsInterface depend on that.
     */
    private JsInterface jsInterface;
    /**
     * Null means page events are only passed to the superclass, apart from load errors, which are
     * still logged.
     */
    private WebCallback callback;
    /**
     * The page's pending file chooser; null when none is open.
     */
    private ValueCallback<Uri[]> filePathCallback;

    public X5WebView(Context context) {
        super(context);
        init(context);
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The order of steps matters: settings and the bridge must be in place before the clients, and
     * all of them before the first load.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void init(Context context) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");

        // The bridge needs the activity; a view built on a non-activity context gets a null one.
        jsInterface = new JsInterface(findActivity(context), this);
        // Pages reach the bridge's exposed methods through the global object of this name.
        addJavascriptInterface(jsInterface, "android");

        // Each override calls the superclass first and then forwards the same arguments unchanged,
        // null-checking the callback each time.
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (callback != null) {
                    callback.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (callback != null) {
                    callback.onPageFinished(view, url);
                }
            }

            // Newer platforms reach this through the request-based overload for main-frame errors.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The error is logged whether or not a callback is set.
                LogUtil.e("网页加载失败: " + errorCode + " " + description + " " + failingUrl);
                if (callback != null) {
                    callback.onReceivedError(view, errorCode, description, failingUrl);
                }
            }
        });

        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (callback != null) {
                    callback.onProgressChanged(view, newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (callback != null) {
                    callback.onReceivedTitle(view, title);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> valueCallback,
                                             FileChooserParams params) {
                // The return value tells the WebView whether the chooser was taken. On false,
                // valueCallback is never stored or answered here.
                return startFileChooser(valueCallback, params);
            }
        });
    }

    /**
     * 打开系统文件选择，结果由onActivityResult回传给网页
     */
    private boolean startFileChooser(ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams params) {
        // The activity is looked up again on each call rather than cached, so the view's current
        // context decides.
        Activity activity = findActivity(getContext());
        if (activity == null) {
            return false;
        }
        // An earlier chooser that never returned is cancelled, so the page is not left waiting.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = valueCallback;

        String type = "*/*";
        boolean multiple = false;
        if (params != null) {
            String[] acceptTypes = params.getAcceptTypes();
            if (acceptTypes != null && acceptTypes.length > 0 && !TextUtils.isEmpty(acceptTypes[0])) {
                type = acceptTypes[0];
            }
            // Without params, the chooser stays single-select.
            multiple = params.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        try {
            // The result goes back to the host activity under REQUEST_CODE_FILE_CHOOSER, which
            // must forward it to onActivityResult here.
            activity.startActivityForResult(intent, REQUEST_CODE_FILE_CHOOSER);
            return true;
        } catch (ActivityNotFoundException e) {
            LogUtil.e("无法打开文件选择: " + e.getMessage());
            // Clearing the field means a late result is ignored by the guard in onActivityResult.
            // The page's callback is not invoked on this path.
            filePathCallback = null;
            return false;
        }
    }

    /**
     * Completes the page's pending file chooser; the host activity forwards its results here.
     * Other request codes are ignored. A cancelled or empty result hands the page null.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Because the callback is cleared after delivery, a second forward of the same result is
        // also ignored.
        if (requestCode != REQUEST_CODE_FILE_CHOOSER || filePathCallback == null) {
            return;
        }
        Uri[] result = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            ClipData clipData = data.getClipData();
            // ClipData is checked first because multiple picks arrive there. For example, three
            // picked files give a three-element array in their clip order, and getData is used
            // only for a single pick.
            if (clipData != null && clipData.getItemCount() > 0) {
                result = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    result[i] = clipData.getItemAt(i).getUri();
                }
            } else if (data.getData() != null) {
                result = new Uri[]{data.getData()};
            }
        }
        // Delivery happens before the field is cleared, so the page always receives a value,
        // either null or the array, before a new chooser can be stored.
        filePathCallback.onReceiveValue(result);
        filePathCallback = null;
    }

    /**
     * Passing null stops the forwarding.
     */
    public void setCallback(WebCallback callback) {
        this.callback = callback;
    }

    /**
     * The page's close calls (backToGame, doBack, switchAccount) go to this listener.
     */
    public void setOnCloseListener(JsInterface.OnCloseListener listener) {
        jsInterface.setOnCloseListener(listener);
    }

    /**
     * This is the same instance the page calls through the "android" bridge object.
     */
    public JsInterface getJsInterface() {
        return jsInterface;
    }

    /**
     * 从Context中取出所在的Activity，没有则返回null
     */
    private static Activity findActivity(Context context) {
        // The loop walks the chain of base contexts. For example, a theme wrapper around an
        // activity yields that activity, while an Application context ends the loop at its
        // non-wrapper base and returns null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
