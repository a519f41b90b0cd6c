/*
 * Drives play-time reporting and the prompts that follow from it, through one shared singleton.
 * reportPlayTime clears the once-only flags and reads stored settings. If reporting is enabled, it
 * sends a first request on the main thread after one second. A successful first response is
 * handled, and its interval starts a repeating Timer that keeps requesting with the same type.
 * handleReportResult compares the remaining play time with zero and with a threshold, then either
 * opens CertificationActivity or shows an AntiAddictionDialog. Four flags keep each kind of prompt
 * to a single showing per reportPlayTime call, and dialogRef lets a new dialog replace the current
 * one.
 */
package com.dorvolin.sdk.module.antiaddction;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dorvolin.sdk.core.lifecycle.ContextHolder;
import com.dorvolin.sdk.callback.ApiCallback;
import com.dorvolin.sdk.config.Constants;
import com.dorvolin.sdk.net.bean.request.PlayTimeRequest;
import com.dorvolin.sdk.net.bean.response.PlayTimeResult;
import com.dorvolin.sdk.net.bean.response.BaseResult;
import com.dorvolin.sdk.net.http.RequestTask;
import com.dorvolin.sdk.net.http.RequestCallback;
import com.dorvolin.sdk.util.LogUtil;
import com.dorvolin.sdk.util.SpUtil;
import com.dorvolin.sdk.module.antiaddction.dialog.AntiAddictionDialog;
import com.dorvolin.sdk.module.antiaddction.activity.CertificationActivity;
import com.dorvolin.sdk.module.antiaddction.tracker.PlayTimeTracker;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

//提醒类型为2或9时跳转实名认证，其余弹出防沉迷提示
public class AntiAddictionManager {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_ONE = 1;
    /**
     * handleReportResult compares remind types only with TYPE_TWO and TYPE_NINE to choose the
     * certification path; every other type gets the dialog.
     */
    public static final int TYPE_TWO = 2;
    public static final int TYPE_NINE = 9;

    private static volatile AntiAddictionManager instance;
    /**
     * There are four flags, for normal and forced prompts of each kind. Each is set once its
     * prompt is shown and cleared only by resetShownFlags, so a prompt does not repeat on later
     * timer ticks.
     */
    private boolean isRemindShown = false;
    private boolean isForceRemindShown = false;
    private boolean isCertShown = false;
    private boolean isForceCertShown = false;
    /**
     * Read from preferences in reportPlayTime and forwarded to CertificationActivity as an extra.
     */
    private boolean showExperienceRemind;
    /**
     * At most one timer runs at a time: scheduleReport cancels the old one before replacing it,
     * and cancelTimer stops it.
     */
    private Timer timer;
    /**
     * Held weakly so that the manager does not keep a dismissed dialog, and its activity, alive.
     */
    private WeakReference<Dialog> dialogRef;


    private AntiAddictionManager() {
    }

    public static AntiAddictionManager getInstance() {
        if (instance == null) {
            synchronized (AntiAddictionManager.class) {
                if (instance == null) {
                    instance = new AntiAddictionManager();
                }
            }
        }
        return instance;
    }

    /**
     * 上报游戏时长，并按服务器返回的间隔启动定时上报
     */
    public void reportPlayTime(Context context, int type) {
        //重置提示状态
        resetShownFlags();

        //读取上次保存的游戏体验提醒设置
        SharedPreferences sp = SpUtil.getPreferences(context);
        // Defaults to false when the setting has never been saved.
        showExperienceRemind = sp.getBoolean(Constants.PrefKeys.showGameExperienceRemind, false);

        // Defaults to false, so nothing is reported, and no timer starts, until the flag has been
        // stored as true.
        boolean isReport = sp.getBoolean(Constants.PrefKeys.isReport, false);
        if (isReport) {
            //延迟1秒后在主线程发起上报
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The timer is scheduled only from this success path; if the first request
                    // fails, no periodic reporting starts.
                    requestPlayTime(context, type, new ApiCallback() {
                        @Override
                        public void onSuccess(BaseResult result) {
                            PlayTimeResult playTimeResult = (PlayTimeResult) result;
                            handleReportResult(playTimeResult);
                            // The interval from this first response sets the period for every
                            // later report until the next reportPlayTime call.
                            scheduleReport(type, playTimeResult.getReportInterval());
                        }

                        @Override
                        public void onError(int code, String message) {

                        }
                    });
                }
            }, 1000);
        }
    }

    /**
     * 启动定时器上传游戏时长，间隔单位为分钟
     */
    private void scheduleReport(final int type, int reportInterval) {
        // An interval of zero or less only logs and leaves any existing timer running.
        if (reportInterval > 0) {
            // Cancelling first keeps repeated reportPlayTime calls from stacking several timers.
            if (timer != null) {
                timer.cancel();
            }
            // A daemon timer, so its background thread does not keep the process alive; each
            // tick's request starts from that thread.
            timer = new Timer(true);
            // The first tick comes one interval after scheduling, then one every interval; for
            // example, 5 minutes gives 5 * 1000 * 60 = 300000 ms.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The current activity is used rather than the original context; when there is
                    // none, or it is finishing, the tick is skipped and not retried before the
                    // next period.
                    Activity activity = ContextHolder.getCurrentActivity();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    requestPlayTime(activity, type, new ApiCallback() {
                        @Override
                        public void onSuccess(BaseResult result) {
                            PlayTimeResult playTimeResult = (PlayTimeResult) result;
                            handleReportResult(playTimeResult);
                        }

                        @Override
                        public void onError(int code, String message) {

                        }
                    });
                }
            }, reportInterval * 1000 * 60, reportInterval * 1000 * 60);
        } else {
            LogUtil.d("不开启时长上报");
        }
    }

    /**
     * 处理上报结果
     */
    private void handleReportResult(final PlayTimeResult playTimeResult) {
        // With no current activity, nothing is shown and the tracker is not updated either.
        Activity curActivity = ContextHolder.getCurrentActivity();
        if (curActivity != null) {
            // A play time of -1 resets the tracker and returns before any prompt.
            if (playTimeResult.getPlayTime() == -1) {
                PlayTimeTracker.getInstance().reset();
                return;
            }
            int remindType = playTimeResult.getRemindType();
            PlayTimeTracker.getInstance().update(playTimeResult.getPlayTime(), remindType);
            //可玩时长为0，强制提示或强制认证
            if (playTimeResult.getPlayTime() == 0) {
                if (playTimeResult.getRemindType() == TYPE_TWO || playTimeResult.getRemindType() == TYPE_NINE) {
                    if (!isForceCertShown) {
                        startCertification(curActivity, true, false, showExperienceRemind, playTimeResult.getPlayTime(), playTimeResult.getMessage());
                        isForceCertShown = true;
                    }
                } else {
                    if (!isForceRemindShown) {
                        showRemindDialog(curActivity, playTimeResult.getMessage(), true);
                        isForceRemindShown = true;
                    }
                }
            }
            else if (playTimeResult.getPlayTime() != -1 && playTimeResult.getPlayTime() <= playTimeResult.getRemindThreshold()) {
                if (playTimeResult.getRemindType() == TYPE_TWO || playTimeResult.getRemindType() == TYPE_NINE) {
                    if (!isCertShown) {
                        // Both calls pass isLogin as false.
                        startCertification(curActivity, false, false, showExperienceRemind, playTimeResult.getPlayTime(), playTimeResult.getMessage());
                        isCertShown = true;
                    }
                } else {
                    if (!isRemindShown) {
                        showRemindDialog(curActivity, playTimeResult.getMessage(), false);
                        isRemindShown = true;
                    }
                }
            }
        } else {
            LogUtil.e("handleReportPlayTimeResult curActivity = null");
        }
    }

    /**
     * 上报游戏时长
     */
    public void requestPlayTime(final Context context, int type, final ApiCallback callback) {

        // Caching and the loading indicator are turned off so that each report reaches the server
        // quietly. The callback is called without a null check, so it must not be null.
        PlayTimeRequest request = new PlayTimeRequest(context, type);
        RequestTask dispatcher = new RequestTask(context, request,
                new RequestCallback() {
                    @Override
                    public void onResponse(String response) {

                        PlayTimeResult result = new PlayTimeResult(response);
                        if (Constants.ResultKeys.successCode == result.getState()) {
                            callback.onSuccess(result);
                        } else {
                            callback.onError(result.getCode(), result.getErrorMessage());
                        }
                    }
                }).setShowLoading(false).setCache(false);
        dispatcher.execute();
    }

    /**
     * 防沉迷提示弹框
     */
    public void showRemindDialog(Activity activity, String message, boolean isForce) {
        // Falls back to the tracked current activity when the given one is missing or finishing.
        if (activity == null || activity.isFinishing()) {
            activity = ContextHolder.getCurrentActivity();
        }
        // A visible earlier dialog is dismissed first, so at most one reminder dialog is showing.
        if (dialogRef != null && dialogRef.get() != null && dialogRef.get().isShowing()) {
            dialogRef.get().dismiss();
            dialogRef.clear();
        }

        // An empty message still dismisses the earlier dialog, but shows nothing in its place.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        AntiAddictionDialog dialog = new AntiAddictionDialog(activity, message, isForce);
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The identity check keeps a late dismissal of an old dialog from clearing the
                // reference to a newer one.
                if (dialogRef != null && dialogRef.get() == dialog) {
                    dialogRef.clear();
                    dialogRef = null;
                }
            }
        });
        dialogRef = new WeakReference<Dialog>(dialog);
    }

    /**
     * 实名认证提醒
     */
    public void startCertification(Activity activity, boolean isForce, boolean isLogin, boolean isShowExperience, int playTime, String message) {
        // A finishing or destroyed activity skips the launch silently, but the caller still sets
        // its shown flag, so the prompt is not retried until resetShownFlags runs.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            Intent intent = new Intent(activity, CertificationActivity.class);
            intent.putExtra("is_force", isForce);
            intent.putExtra("is_login", isLogin);
            intent.putExtra("is_show_experience", isShowExperience);
            intent.putExtra("play_time", playTime);
            intent.putExtra("game_experience_msg", message);
            activity.startActivity(intent);
        }
    }

    /**
     * Called at the start of each reportPlayTime, so prompts can appear again after a new login.
     */
    public void resetShownFlags() {
        isRemindShown = false;
        isForceRemindShown = false;
        isCertShown = false;
        isForceCertShown = false;
    }

    public void cancelTimer() {
        if (timer != null) {
            LogUtil.d("取消游戏时长上报定时器");
            timer.cancel();
            // Nulling the field lets the next scheduleReport build a fresh Timer, since a
            // cancelled Timer cannot be reused.
            timer = null;
        }
    }
}
