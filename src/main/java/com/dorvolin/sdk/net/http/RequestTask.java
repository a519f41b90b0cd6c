/*
 * Each instance is configured through setShowLoading and setCache, then execute shows the optional
 * dialog, runs request on EXECUTOR and posts the body back. request builds the signed form with
 * buildForm, POSTs it, and falls back to CACHE or failureBody; isGood decides which bodies are
 * cached. The loading dialog is created and dismissed only in code running on the main looper.
 */
package com.dorvolin.sdk.net.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dorvolin.sdk.config.Constants;
import com.dorvolin.sdk.module.download.HttpDownloader;
import com.dorvolin.sdk.net.bean.request.BaseRequest;
import com.dorvolin.sdk.util.AccountKeyUtil;
import com.dorvolin.sdk.util.CryptoUtil;
import com.dorvolin.sdk.util.KeyUtil;
import com.dorvolin.sdk.util.LogUtil;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One signed API call: POSTs the request's params (plus time, the session token and sign) as a
 * form to its URL on a shared background executor, and hands the body to the callback on the main
 * looper, whichever thread called execute. A network failure hands on a state-0 body with code
 * ResultKeys.NETWORK_UNAVAILABLE, or, with the cache on, the last good body of that URL and params.
 */
public class RequestTask {

    /**
     * Used for both connect and read; the read limit applies to each wait for data, not to the
     * whole body.
     */
    private static final int TIMEOUT_MS = 15 * 1000;
    /**
     * Any sign already in the params is dropped before signing and replaced by the computed one.
     */
    private static final String SIGN_KEY = "sign";

    /**
     * Daemon threads, so pending requests never keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        // A cached pool reuses idle threads and creates a new one whenever all are busy, so
        // concurrent requests do not queue behind each other.
        Thread thread = new Thread(r, "dorvolin-request");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * url + the request's own params -> last body whose state was 1. Shared by every task; only
     * tasks with the cache on write or read it.
     */
    private static final Map<String, String> CACHE = new ConcurrentHashMap<>();

    private final Context context;
    private final BaseRequest request;
    private final RequestCallback callback;
    /**
     * Both default to true, so a task built without the setters shows a dialog for an Activity and
     * uses the cache.
     */
    private boolean showLoading = true;
    private boolean cache = true;
    /**
     * Set and cleared only by code running on the main looper, so no lock is needed.
     */
    private ProgressDialog loadingDialog;

    public RequestTask(Context context, BaseRequest request, RequestCallback callback) {
        this.context = context;
        this.request = request;
        this.callback = callback;
    }

    /**
     * Loading shows only when the context is an Activity that is not finishing.
     */
    public RequestTask setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        return this;
    }

    /**
     * Turning it off skips both storing a good body and falling back to a stored one on failure.
     */
    public RequestTask setCache(boolean cache) {
        this.cache = cache;
        return this;
    }

    public void execute() {
        // Bound explicitly to the main looper, so posting works even when execute is called from a
        // thread without its own looper.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        if (showLoading && context instanceof Activity && !((Activity) context).isFinishing()) {
            // Posted before the request starts, so on the main looper it always runs before the
            // answer that dismisses it.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // On the main thread the dialog shows at once, before the request is queued.
                showLoadingDialog((Activity) context);
            } else {
                mainHandler.post(() -> showLoadingDialog((Activity) context));
            }
        }
        EXECUTOR.execute(() -> {
            // request never throws, so the post below always happens and the dialog is always
            // dismissed.
            final String body = request();
            mainHandler.post(() -> {
                // Dismissed before the callback runs, so a callback that throws still leaves no
                // dialog on screen.
                dismissLoadingDialog();
                // A null callback is allowed; the body is then dropped once the dialog closes.
                if (callback != null) {
                    callback.onResponse(body);
                }
            });
        });
    }

    /**
     * Runs on the executor. Never throws: any failure becomes the cached or the failure body.
     */
    private String request() {
        String url = request.getUrl();
        // Stays null on any failure, including a non-200 status; that null is what triggers the
        // fallback below.
        String body = null;
        HttpURLConnection conn = null;
        try {
            // Built before connecting so the fixed-length mode below gets the exact UTF-8 byte
            // count; if building throws, conn stays null and no connection is made.
            byte[] form = buildForm().getBytes(StandardCharsets.UTF_8);
            LogUtil.d("request: " + url);
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Sends a Content-Length header and streams the body without HttpURLConnection
            // buffering it.
            conn.setFixedLengthStreamingMode(form.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form);
            }
            int httpCode = conn.getResponseCode();
            // Any status other than 200, even another 2xx, becomes an exception and follows the
            // same fallback path as a dropped connection.
            if (httpCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + httpCode);
            }
            body = HttpDownloader.readResponseBody(conn);
            LogUtil.d("response: " + url + " -> " + body);
        } catch (Exception e) {
            LogUtil.e("request failed: " + url + " " + e);
        } finally {
            if (conn != null) {
                // Runs in every case; by this point the body is already held as a String.
                conn.disconnect();
            }
        }
        // A 200 body is returned even when its state is a failure, but only bodies isGood accepts
        // are cached, so a failure never replaces a good cached body.
        if (body != null) {
            if (cache && isGood(body)) {
                // The key is the URL followed by the TreeMap's text, for example url U with params
                // {u=x, v=} gives U + "{u=x, v=}"; it holds only the request's own params, without
                // time, token or sign, so repeat queries hit the same entry.
                CACHE.put(url + request.getParams(), body);
            }
            return body;
        }
        // With the cache off, or nothing stored under this key, the caller gets the failure body;
        // a cached body is handed on exactly like a fresh one.
        String cached = cache ? CACHE.get(url + request.getParams()) : null;
        return cached != null ? cached : failureBody();
    }

    /**
     * Params plus time, token (when there is one and the params carry none) and sign, the MD5 of
     * the raw sorted query with the app key; then the whole map URL-encoded.
     */
    private String buildForm() throws IOException {
        // The application context is preferred for the prefs and key lookups; if
        // getApplicationContext returns null, the given context is used.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Copied so time, token and sign never enter the request's own map, which is also the
        // cache key.
        TreeMap<String, String> params = new TreeMap<>(request.getParams());
        // Nulls can still be present if a caller wrote to getParams directly instead of through
        // put; they are signed and sent as "".
        params.replaceAll((k, v) -> v == null ? "" : v);
        params.remove(SIGN_KEY);
        // Seconds since the epoch, so two calls with the same params in the same second give the
        // same sign.
        params.put(Constants.ParamKeys.timeParam, String.valueOf(System.currentTimeMillis() / 1000));
        String token = AccountKeyUtil.getToken(appContext);
        // A token already in the request's params wins over the saved one; with no saved account,
        // no token is added.
        if (!TextUtils.isEmpty(token) && !params.containsKey(Constants.ParamKeys.tokenParam)) {
            params.put(Constants.ParamKeys.tokenParam, token);
        }
        // The signed text joins the sorted pairs as k=v with '&', unencoded: {a=1, b=x y, time=T}
        // gives "a=1&b=x y&time=T".
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(entry.getKey()).append('=').append(entry.getValue());
        }
        // The sign is computed by CryptoUtil from the query and the app key, and put only after
        // the query is built, so it never signs itself.
        params.put(SIGN_KEY, CryptoUtil.encrypt(appContext, KeyUtil.getAppKey(appContext), query.toString()));

        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            // Encoding happens only here, so a space is sent as '+' while the signed text kept the
            // raw space.
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return form.toString();
    }

    /**
     * Unparsable text or a missing state is never cached; only a body whose state equals
     * successCode is.
     */
    private static boolean isGood(String body) {
        try {
            return new JSONObject(body).optInt(Constants.ResultKeys.stateKey) == Constants.ResultKeys.successCode;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Uses the same keys BaseResult reads, so it parses as state 0 with code NETWORK_UNAVAILABLE
     * and a "network unavailable" message.
     */
    private static String failureBody() {
        try {
            return new JSONObject()
                    .put(Constants.ResultKeys.stateKey, 0)
                    .put(Constants.ResultKeys.codeKey, Constants.ResultKeys.NETWORK_UNAVAILABLE)
                    .put(Constants.ResultKeys.msgKey, "网络不可用")
                    .toString();
        } catch (Exception e) {
            // Reached only if put throws; "" then parses in BaseResult as state 0, code -1.
            return "";
        }
    }

    private void showLoadingDialog(Activity activity) {
        // Checked again because a posted show may run after the activity began finishing or was
        // destroyed.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        try {
            // A ProgressDialog needs a live Activity window; show throws if that window is already
            // gone.
            loadingDialog = new ProgressDialog(activity);
            loadingDialog.setMessage("加载中...");
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        } catch (Exception e) {
            // 窗口已失效时不显示加载框
            LogUtil.e("show loading failed: " + e);
            // Left null so dismissLoadingDialog has nothing to do.
            loadingDialog = null;
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            try {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } catch (Exception e) {
                // The activity may already be gone; nothing is left to dismiss then.
                LogUtil.e("dismiss loading failed: " + e);
            }
            // Cleared even when dismiss failed, so a later call never touches the old dialog.
            loadingDialog = null;
        }
    }
}
