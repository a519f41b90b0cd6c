/*
 * Shows a draggable floating ball in the current activity's window through WindowManager, snaps it
 * to a screen edge, and slides it half off that edge after a few idle seconds. A tap opens a web
 * user center in a dialog. showFloatBall first clears any earlier state through destroy, then
 * inflates and sizes the ball, restores a saved position, adds the window and installs the touch
 * listener. It also creates the one Handler that every delayed action posts to. showBubble needs
 * that Handler; it schedules either a text and icon tip beside the ball, with a Timer that
 * re-requests bubble data, or a pulsing finger guide, and the auto-hide waits while either is
 * attached. Opening the user center removes the ball window; closing the dialog adds it back and
 * refreshes the red-point count.
 */
package com.dorvolin.sdk.module.usercenter.floatball;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvolin.sdk.callback.ApiCallback;
import com.dorvolin.sdk.callback.UserCenterCallback;
import com.dorvolin.sdk.callback.WebCallback;
import com.dorvolin.sdk.core.lifecycle.ContextHolder;
import com.dorvolin.sdk.jsbridge.JsInterface;
import com.dorvolin.sdk.module.statistics.StatisticsReporter;
import com.dorvolin.sdk.module.usercenter.UserCenterManager;
import com.dorvolin.sdk.net.bean.response.BaseResult;
import com.dorvolin.sdk.net.bean.response.BubbleDataResponse;
import com.dorvolin.sdk.util.DensityUtil;
import com.dorvolin.sdk.util.DeviceUtil;
import com.dorvolin.sdk.util.KeyboardListener;
import com.dorvolin.sdk.util.LogUtil;
import com.dorvolin.sdk.util.ResUtil;
import com.dorvolin.sdk.util.ScreenUtil;
import com.dorvolin.sdk.util.SpUtil;
import com.dorvolin.sdk.util.UrlUtil;
import com.dorvolin.sdk.widget.dialog.FloatContentDialogFragment;
import com.dorvolin.sdk.widget.dialog.FloatDialog;
import com.dorvolin.sdk.widget.x5.X5WebView;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class FloatBallManager {

    /**
     * Lazily created singleton using double-checked locking; volatile makes other threads see the
     * instance only after it is fully constructed.
     */
    private static volatile FloatBallManager instance;
    /**
     * Held weakly so the singleton does not keep the activity alive; set by showFloatBall and read
     * with get() where an activity is needed.
     */
    private WeakReference<Activity> activityRef;
    private LinearLayout tipLayout;
    private WindowManager.LayoutParams tipLayoutParams;
    private TextView tipTextView;
    private String bubbleTitle;
    private String bubbleIconUrl;
    private String bubbleJson;
    private Application application;

    /**
     * Fraction of the free span along the chosen edge used for the default position; static, so it
     * applies to the next showFloatBall and to every instance.
     */
    private static float mRate = 0.3f;
    /**
     * Configured edge, one of the LOCATION_ constants. It picks the default position and decides
     * whether a drag snaps to left/right or to top/bottom, while edgePosition tracks the edge the
     * ball is actually on.
     */
    private static int showLocation = 0;
    public static final int LOCATION_LEFT = 0;
    public static final int LOCATION_RIGHT = 1;
    public static final int LOCATION_TOP = 2;
    public static final int LOCATION_BOTTOM = 3;


    /**
     * Characters per line used to size the tip text; loadTipContent fixes the TextView width to
     * the widest 12-character run so longer text wraps at about that length.
     */
    private static final int MAX_TIP_CHARS = 12;
    private ViewGroup floatView;
    private ImageView redPointImage;
    private ImageView logoImage;
    private Timer bubbleTimer;
    private TimerTask bubbleTimerTask;
    private X5WebView webView;
    private FloatDialog floatDialog;
    private ImageView fingerImage;
    /**
     * Width of the decor view's visible rectangle as set in initFloatParams; clamping, snapping,
     * tip placement and the hide and reveal targets all use it and screenHeight instead of the
     * display size.
     */
    private int screenWidth;   // 获取屏幕宽度
    private int screenHeight;  // 获取屏幕高度
    /**
     * Created in setupTouchListener and set to null in destroy; showBubble returns early while it
     * is null, so bubbles can only be scheduled after a ball is shown.
     */
    private Handler mHandler;
    private Runnable hideRunnable;  // 用于隐藏悬浮球的Runnable
    private Runnable removeTipRunnable;  // 用于隐藏气泡图文弹窗的Runnable
    private Runnable showTipRunnable;  // 用于显示气泡图文弹窗的Runnable
    /**
     * Set on each ACTION_DOWN: true when the ball was fully visible, false when the press only
     * brought a hidden ball back; handleTouchUp opens the user center directly only when it is
     * true.
     */
    private boolean showUserCenter;  // 是否显示点击弹窗
    private WindowManager.LayoutParams floatParams;  // 布局参数
    private WindowManager.LayoutParams fingerParams;  // 指引布局参数
    private WindowManager mWindowManager;   // 窗口管理器
    /**
     * This is true from a click's ACTION_UP until the next ACTION_DOWN; a drag's release leaves it
     * false.
     */
    private boolean isClicked;  // 是否点击
    /**
     * Set by the web page's close callback and reset to true by showFloatBall; when false,
     * onUserCenterClosed leaves the ball off screen.
     */
    private boolean canShowFloatBall = true;

    /**
     * When true, the ball, tip and finger windows get FLAG_LAYOUT_NO_LIMITS; it is read only while
     * those layout params are built, so set it before showFloatBall.
     */
    private boolean cutoutAdapted = false;  //游戏是否进行了刘海屏适配

    //记录悬浮球是否已贴边隐藏
    private boolean isHidden = false;
    // 最近一次显示悬浮球的动画
    private AnimatorSet revealAnimator;
    //用户中心是否从左侧弹出
    private boolean isLeftSide = true;
    //记录贴在哪一边(0左, 1右, 2上, 3下)
    private int edgePosition = LOCATION_LEFT;
    // 状态栏高度
    private int statusBarHeight;
    // 指引或气泡是否已被点击移除
    private boolean fingerClicked = false;
    /**
     * Looping finger animation; cancelled on the ball's ACTION_DOWN and in destroy.
     */
    private AnimatorSet fingerAnimator;
    private int redPointCount;
    /**
     * Enables the finger guide in showBubble and makes a press on the ball record it as seen
     * through SpUtil, so later sessions skip it.
     */
    private boolean tipEnabled;
    /**
     * True from openUserCenter until onUserCenterClosed; the bubble timer task waits while it is
     * set, so no bubble request runs while the user center is open.
     */
    private boolean isUserCenterOpen = false;
    private String logoUrl;

    private FloatBallManager() {
    }

    /**
     * The first check avoids locking once the instance exists; the second, inside the lock, stops
     * two threads that both saw null from creating two managers.
     */
    public static FloatBallManager getInstance() {
        if (instance == null) {
            synchronized (FloatBallManager.class) {
                if (instance == null) {
                    instance = new FloatBallManager();
                }
            }
        }
        return instance;
    }

    //设置悬浮球的显示位置
    public void setShowLocation(int location, float rate) {
        // Both values are static and are read only by showFloatBall and updateDefaultPosition, so
        // a change takes effect the next time the ball is shown.
        showLocation = location;
        mRate = rate;
    }

    //设置是否显示手指指引
    public void setTipEnabled(boolean enabled) {
        // Read when showBubble takes the non-bubble branch and on the ball's ACTION_DOWN.
        tipEnabled = enabled;
    }


    public void setCutoutAdapted(boolean adapted) {
        // Only the field is stored; windows already added keep the flags they were created with.
        LogUtil.d("setGameAdapteCutout ：" + adapted);
        this.cutoutAdapted = adapted;
    }

    public void setLogoUrl(String url) {
        // Loaded into the logo by initFloatView; when empty, the logo keeps the drawable from the
        // layout.
        this.logoUrl = url;
    }

    public boolean isCutoutAdapted() {
        return this.cutoutAdapted;
    }

    public void showFloatBall() {
        // Clears the Handler callbacks, Timer, dialog and windows of an earlier session, so
        // calling this twice does not leave a second ball or stale delayed tasks behind.
        destroy();

        Activity act = ContextHolder.getCurrentActivity();
        if (act == null) {
            LogUtil.e("showUserCenter error : act == null || act.isFinishing()");
            return;
        }
        this.activityRef = new WeakReference<>(act);
        this.application = act.getApplication();
        this.canShowFloatBall = true;
        // Starts from the configured edge; initFloatParams replaces it with the side a saved
        // position lies on.
        this.edgePosition = showLocation;

        try {
            // Order matters: the view must be measured before the params are built, mWindowManager
            // must be set before addView, and setupTouchListener creates mHandler only after the
            // window is added. If any step throws, the error is only logged and mHandler may stay
            // null, so later showBubble calls do nothing.
            initFloatView(act);
            initFloatParams(act);
            // 添加悬浮球到 WindowManager
            mWindowManager = act.getWindowManager();
            mWindowManager.addView(floatView, floatParams);
            LogUtil.d("显示悬浮窗：" + act);
            setupTouchListener();
            Log.i("tester", "初始化悬浮球监听");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogUtil.w("显示悬浮球异常:" + throwable.getMessage());
        }
    }

    //type -> 1：显示气泡文案
    //message -> 文案
    //iconUrl -> 图文弹窗显示的图片 为空不显示
    //refreshTime -> 隔多久再次请求气泡文案 单位分钟
    //displayTime -> 悬浮窗展示多久后显示气泡文案 单位分钟
    //duration -> 气泡文案显示多久自动消失 单位秒
    //json -> 打开用户中心时附带的气泡数据
    public void showBubble(int type, String message, String iconUrl, int refreshTime, int displayTime, int duration, String json) {
        // Stored before the Handler check, so bubbleJson still reaches the next openUserCenter
        // even when no bubble can be scheduled.
        this.bubbleTitle = message;
        this.bubbleIconUrl = iconUrl;
        this.bubbleJson = json;

        if(mHandler == null){
            return;
        }

        // Type 1 waits displayTime minutes (2 gives 120000 ms), brings the ball back, shows the
        // tip one second later and arms the refresh timer. Any other type shows the finger guide
        // only if it is enabled and SpUtil has not recorded it as clicked.
        if (type == 1) {
            showBubbleRunnable = new Runnable() {
                @Override
                public void run() {
                    // With show set to false the reveal only brings the ball back and opens
                    // nothing; it returns at once if the ball window is not attached.
                    animateBackToEdge(floatView, false);
                    if (!TextUtils.isEmpty(bubbleIconUrl)) {
                        // Preloads the icon so Glide usually has it cached when the tip is
                        // inflated a second later.
                        Glide.with(floatView.getContext()).load(bubbleIconUrl).preload();
                    }

                    showTipRunnable = new Runnable() {
                        @Override
                        public void run() {
                            showBubbleTip(bubbleTitle, duration);
                        }
                    };
                    // The one-second delay starts after the 300 ms reveal begins, so the tip is
                    // placed next to the ball at its final edge position.
                    mHandler.postDelayed(showTipRunnable, 1000);
                    scheduleBubbleRequest(refreshTime);
                }
            };
            mHandler.postDelayed(showBubbleRunnable, displayTime * 60 * 1000);
        } else {
            if (tipEnabled) {
                if (!SpUtil.isFingerTipClicked(ContextHolder.getCurrentActivity())) {
                    showFinger(true);
                }
            }

        }
    }

    private Runnable showBubbleRunnable;

    public void updateRedPoint(int count) {
        LogUtil.i("tester", "控制小红点的显示与隐藏");
        if (redPointImage != null) {
            if (count > 0) {
                LogUtil.i("tester", "小红点的显示");
                redPointImage.setVisibility(View.VISIBLE);
            } else {
                LogUtil.i("tester", "小红点隐藏");
                redPointImage.setVisibility(View.GONE);
            }
        }
        redPointCount = count;
    }

    /**
     * Inflates a new tip on each call, fills and sizes it, places its window beside the ball, then
     * binds the click and the timed removal. It adds nothing while the user center dialog is
     * showing, and any exception is only logged.
     */
    private void showBubbleTip(String message, int duration) {
        try {
            if (mWindowManager == null) {
                return;
            }
            Activity activity = this.activityRef.get();
            tipLayout = (LinearLayout) LayoutInflater.from(activity)
                    .inflate(ResUtil.getLayoutId(activity, "com_dorvolin_floatball_tip"), null);
            tipTextView = tipLayout.findViewById(ResUtil.getId(activity, "tv_describe"));
            ImageView tipIcon = tipLayout.findViewById(ResUtil.getId(activity, "iv_describe_logo"));

            // Content must be set before initTipLayoutParams, which measures the filled layout to
            // get the window's width and height.
            loadTipContent(activity, message, tipIcon);
            initTipLayoutParams();

            if (tipLayout.getParent() == null) {
                // 用户中心弹窗显示时不显示气泡
                boolean isShowingDialog = (floatDialog != null) && floatDialog.isDialogShowing();
                if (isShowingDialog) {
                    return;
                }

                mWindowManager.addView(tipLayout, tipLayoutParams);
                // Bound only after the window is added, so the removal timer is never started for
                // a tip that was skipped.
                bindTipClick(duration);
            }
        } catch (Throwable throwable) {
            LogUtil.e("显示悬浮球提示文案异常");
            throwable.printStackTrace();
        }
    }

    //开启线程定时请求图文信息
    //refreshTime -> 隔多久再次请求气泡文案
    public void scheduleBubbleRequest(int refreshTime) {
        // A refresh time of zero or less turns periodic requests off.
        if (refreshTime <= 0) {
            return;
        }
        Activity activity = this.activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Cancels any earlier Timer so only one request is pending; the new Timer is a daemon and
        // does not keep the process alive.
        if ((bubbleTimer != null) && (bubbleTimerTask != null)) {
            bubbleTimer.cancel();
        }
        bubbleTimer = new Timer(true);
        bubbleTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread and checks every second, so a request that falls due
                // while the user center is open is held back until onUserCenterClosed clears the
                // flag.
                while (isUserCenterOpen) {
                    try {
                        LogUtil.d("气泡文案定时请求休眠一秒：" + Thread.currentThread().toString());
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // On a type 1 answer showBubble is called with displayTime 0, which shows the new
                // tip almost at once and schedules the next request with the refresh time just
                // returned, so requests repeat as a chain.
                UserCenterManager.getInstance().requestBubbleData(activityRef.get(), new ApiCallback() {
                    @Override
                    public void onSuccess(BaseResult baseResult) {

                        if (ContextHolder.getCurrentActivity() == null) {
                            LogUtil.e("showBubble error : act == null || act.isFinishing()");
                            return;
                        }

                        BubbleDataResponse result = (BubbleDataResponse) baseResult;
                        if (result.getType() == 1) {
                            getInstance().showBubble(result.getType(), result.getMessage(), result.getIconUrl(), result.getRefreshTime(), 0, result.getDuration(), result.getBubbleJson()); //显示气泡动画及文案
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        LogUtil.d("定时---气泡文案请求失败：" + msg);
                    }
                });
            }
        };
        // Single-shot delay in minutes turned into milliseconds, for example 5 gives 300000;
        // repetition comes only from the chain through showBubble.
        bubbleTimer.schedule(bubbleTimerTask, refreshTime * 60 * 1000);
    }

    /**
     * A click opens the user center and removes the tip; otherwise the tip is removed after
     * duration seconds (5 gives 5000 ms). Both paths re-arm the one-second hide, because
     * hideRunnable does nothing while the tip is attached.
     */
    private void bindTipClick(int duration) {
        // 为气泡图文弹窗添加点击事件监听器
        tipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs before removeTip(false) so the bubble JSON is still present to append to
                // the URL; openUserCenter clears it afterwards.
                openUserCenter();
                // 点击后移除气泡图文弹窗
                removeTip(false);
                if (floatView.getVisibility() == View.VISIBLE) {
                    // 重新开始计时1秒后隐藏悬浮球
                    mHandler.postDelayed(hideRunnable, 1000);
                }
                if ((mHandler != null) && (removeTipRunnable != null)) {
                    mHandler.removeCallbacks(removeTipRunnable);
                    removeTipRunnable = null;
                }
            }
        });

        // 设置定时器，时间到后隐藏气泡图文弹窗
        removeTipRunnable = new Runnable() {
            @Override
            public void run() {
                LogUtil.d("定时器移除悬浮球的气泡图文弹窗");
                removeTip(true);
                if (floatView.getVisibility() == View.VISIBLE) {
                    // 重新开始计时1秒后隐藏悬浮球
                    mHandler.postDelayed(hideRunnable, 1000);
                }
            }
        };
        mHandler.postDelayed(removeTipRunnable, duration * 1000);
    }

    /**
     * Only an attached tip is removed, so a second call does nothing. Removal also sets
     * fingerClicked, which stops later showFinger calls in this session.
     */
    private void removeTip(boolean clearJson) {
        // 移除气泡图文弹窗
        if (tipLayout != null && tipLayout.getParent() != null) {
            mWindowManager.removeView(tipLayout);
            fingerClicked = true;
            tipLayout = null;
            tipLayoutParams = null;
        }
        if (clearJson) {
            bubbleJson = "";
        }
    }

    private void loadTipContent(Activity activity, String message, ImageView tipIcon) {
        // The icon is shown only when a URL exists, with a bundled drawable as the placeholder
        // while it loads.
        if (!TextUtils.isEmpty(bubbleIconUrl)) {
            tipIcon.setVisibility(View.VISIBLE);
            Glide.with(activity)
                    .load(bubbleIconUrl)
                    .placeholder(ResUtil.getDrawableId(activity, "com_dorvolin_icon_notify"))
                    .into(tipIcon);
        } else {
            tipIcon.setVisibility(View.GONE);
        }
        // 加载气泡图文另一部分的文案信息
        if (!TextUtils.isEmpty(bubbleTitle)) {
            tipTextView.setVisibility(View.VISIBLE);
            // 将 HTML 格式的字符串解析为 Spanned 对象
            Spanned spanned = Html.fromHtml(message);
            // For single-line text longer than 12 characters, the width is the wider of the first
            // and second 12-character runs. A 20-character text has no full second run, so the
            // width is that of characters 0 to 11 and the remaining 8 wrap. A 30-character text
            // also measures characters 12 to 23. Text of 12 characters or fewer keeps its natural
            // width.
            if (!spanned.toString().contains("\n")) {
                if (spanned.length() > MAX_TIP_CHARS) {
                    // 动态设置TextView的宽度
                    tipTextView.setText(spanned.subSequence(0, MAX_TIP_CHARS));
                    // measure(0, 0) uses unspecified specs, so getMeasuredWidth returns the width
                    // the current text wants.
                    tipTextView.measure(0, 0);
                    int width1 = tipTextView.getMeasuredWidth();
                    int width2;
                    if (spanned.length() >= MAX_TIP_CHARS * 2) {
                        tipTextView.setText(spanned.subSequence(MAX_TIP_CHARS, MAX_TIP_CHARS * 2));
                        tipTextView.measure(0, 0);
                        width2 = tipTextView.getMeasuredWidth();
                    } else {
                        width2 = width1;
                    }
                    int width = Math.max(width1, width2);
                    tipTextView.setWidth(width);
                }
            } else {
                // Html.fromHtml turns line breaks in the markup into newlines, so this splits the
                // text into its lines. Only the first two lines are measured: if both fit in 12
                // characters the wider one sets the width, otherwise the first line that is too
                // long sets it from its first 12 characters.
                String[] lines = spanned.toString().split("\n");
                if (lines.length >= 2) {
                    if ((lines[0].length() <= MAX_TIP_CHARS) && (lines[1].length() <= MAX_TIP_CHARS)) {
                        tipTextView.setText(lines[0]);
                        tipTextView.measure(0, 0);
                        int width1 = tipTextView.getMeasuredWidth();
                        tipTextView.setText(lines[1]);
                        tipTextView.measure(0, 0);
                        int width2 = tipTextView.getMeasuredWidth();
                        int width = Math.max(width1, width2);
                        tipTextView.setWidth(width);
                    } else if (lines[0].length() > MAX_TIP_CHARS) {
                        tipTextView.setText(lines[0].substring(0, MAX_TIP_CHARS));
                        tipTextView.measure(0, 0);
                        int width = tipTextView.getMeasuredWidth();
                        tipTextView.setWidth(width);
                    } else if (lines[1].length() > MAX_TIP_CHARS) {
                        tipTextView.setText(lines[1].substring(0, MAX_TIP_CHARS));
                        tipTextView.measure(0, 0);
                        int width = tipTextView.getMeasuredWidth();
                        tipTextView.setWidth(width);
                    }
                }
            }
            // The full text is set only after measuring; the fixed width set above stays and makes
            // longer lines wrap.
            tipTextView.setText(spanned);
        } else {
            tipTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Window size comes from measuring the filled layout. Position depends on edgePosition: on the
     * left the tip sits to the right of the ball with a 10 dp gap and is centered vertically, for
     * example ball y 283, ball height 135 and tip height 60 give y 283 + 37 = 320.
     */
    private void initTipLayoutParams() {
        // 设置气泡图文弹窗的布局参数
        tipLayoutParams = new WindowManager.LayoutParams();
        tipLayoutParams.type = 1998;
        tipLayoutParams.format = PixelFormat.RGBA_8888;  // 支持透明背景
        tipLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // 设置FLAG_NOT_FOCUSABLE标志，这样文本框不会获得输入焦点
        // 设置FLAG_NOT_TOUCH_MODAL标志，这样文本框外的触摸事件会传递到其他窗口处理
        if (cutoutAdapted) {
            tipLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        } else {
            tipLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        }

        // 测量LinearLayout
        tipLayout.measure(0, 0);

        // 获取LinearLayout的宽度和高度测量值
        int width = tipLayout.getMeasuredWidth();
        int height = tipLayout.getMeasuredHeight();

        // 设置WindowManager.LayoutParams的宽度和高度
        tipLayoutParams.width = width;
        tipLayoutParams.height = height;

        // 根据悬浮球的位置设置气泡图文弹窗的位置
        switch (edgePosition) {
            case LOCATION_LEFT:
                // 将气泡图文弹窗显示在 悬浮球的右边
                tipLayoutParams.x = floatParams.x + floatParams.width + DensityUtil.dip2px(activityRef.get(), 10);
                tipLayoutParams.y = floatParams.y + (floatParams.height - tipLayoutParams.height) / 2;
                break;
            case LOCATION_RIGHT:
                // 将气泡图文弹窗显示在 悬浮球左边
                tipLayoutParams.x = floatParams.x - tipLayoutParams.width - DensityUtil.dip2px(activityRef.get(), 10);
                tipLayoutParams.y = floatParams.y + (floatParams.height - tipLayoutParams.height) / 2;
                break;
            case LOCATION_TOP:
            case LOCATION_BOTTOM:
                // For top and bottom the tip goes right of the ball unless it would pass the right
                // border; for example with screen width 1920, ball x 1800, ball width 135 and tip
                // width 300, 1935 is at least 1620, so x becomes 1500.
                int rightSpace = floatParams.x + floatParams.width;
                if (rightSpace >= screenWidth - tipLayoutParams.width) {
                    // 右侧空间不足 显示到图标左边
                    rightSpace = floatParams.x - tipLayoutParams.width;
                }
                tipLayoutParams.x = rightSpace;
                tipLayoutParams.y = floatParams.y + (floatParams.height - tipLayoutParams.height) / 2;
                break;
            default:
                LogUtil.e("无法识别mShowLocation = " + showLocation);
                break;
        }
    }

    /**
     * Shows the guide only while fingerClicked is false and first is true. The icon is mirrored
     * for the right and bottom edges, and the image view and its params are created once per
     * session and reused. Exceptions are only logged.
     */
    private void showFinger(boolean first) {
        try {
            LogUtil.i("tester", "mIsClicked:---" + fingerClicked);
            if (!fingerClicked && first) {
                if (fingerImage == null) {
                    fingerImage = new ImageView(activityRef.get());
                }
                String imageName = "com_dorvolin_icon_finger";
                if (edgePosition == LOCATION_RIGHT || edgePosition == LOCATION_BOTTOM) {
                    imageName = "com_dorvolin_icon_finger_right";
                }
                fingerImage.setImageResource(ResUtil.getDrawableId(activityRef.get(), imageName));
                // Params are computed from the ball's position at the first show and kept until
                // destroy clears them, so a ball moved later still has the guide at its old place.
                if (fingerParams == null) {
                    initFingerParams(activityRef.get());
                }

                // Adds the window and starts the animation only when the guide is not already
                // attached, so repeated calls do not stack windows or animations.
                if (fingerImage.getParent() == null) {
                    mWindowManager.addView(fingerImage, fingerParams);
                    startFingerAnimation(fingerImage);
                }
            }

        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogUtil.e("显示悬浮窗指引异常:" + throwable.getMessage());
        }
    }

    private void initFloatView(Activity activity) {
        // Inflated with a null root so it can be added directly as its own window.
        floatView = (ViewGroup) LayoutInflater.from(activity)
                .inflate(ResUtil.getLayoutId(activity, "com_dorvolin_float_ball"), null);
        logoImage = floatView.findViewById(ResUtil.getId(activity, "iv_logo"));
        redPointImage = floatView.findViewById(ResUtil.getId(activity, "iv_red_point"));
        // Measured here so animateToEdge can read getMeasuredWidth and getMeasuredHeight for the
        // hide offset.
        floatView.measure(0, 0);
        if (!TextUtils.isEmpty(logoUrl)) {
            int defaultResId = ResUtil.getDrawableId(activity, "com_dorvolin_float_icon_logo");
            // The bundled logo is used as both placeholder and error image, so a failed load still
            // shows an icon.
            Glide.with(activity)
                    .load(logoUrl)
                    .error(defaultResId)
                    .placeholder(defaultResId)
                    .into(logoImage);
        }
    }

    //设置悬浮球布局参数
    private void initFloatParams(Activity activity) {
        // Builds the ball window's params: size from the screen, position from the saved point or
        // the default.
        floatParams = new WindowManager.LayoutParams();
        floatParams.type = 1999;
        floatParams.format = PixelFormat.RGBA_8888; //设置为透明背景
        if (cutoutAdapted) {
            floatParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        } else {
            floatParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        floatParams.gravity = Gravity.TOP | Gravity.LEFT;  // 从左上角开始定位

        // 获取屏幕的宽度和高度
        Rect frame = new Rect();
        // Uses the decor view's visible rectangle, so the size is the area the activity window
        // actually occupies.
        activity.getWindow().getDecorView().getGlobalVisibleRect(frame);
        screenWidth = frame.right - frame.left;  // 获取矩形的宽度
        screenHeight = frame.bottom - frame.top;  // 获取矩形的高度
        LogUtil.d("floatball w = " + (frame.right - frame.left) + " ,h =  " + (frame.bottom - frame.top));

        // Side is one eighth of the shorter dimension, for example 1080 x 1920 gives a 135 px
        // square in either orientation.
        if (screenWidth < screenHeight) {
            floatParams.width = screenWidth / 8;
            floatParams.height = screenWidth / 8;
        } else {
            floatParams.width = screenHeight / 8;
            floatParams.height = screenHeight / 8;
        }

        // 获取状态栏高度
        statusBarHeight = getStatusBarHeight(activity);

        // The saved point is kept as a SparseArray keyed by x with y as the value; key -1 is taken
        // to mean nothing was saved.
        SparseArray<Integer> floatBallPoints = SpUtil.getFloatBallPosition(application);
        int key = floatBallPoints.keyAt(0);
        if (key != -1) {
            floatParams.x = key;
            floatParams.y = floatBallPoints.get(floatParams.x);
            // A saved point is used only if it lies inside the current screen. The side is then
            // taken from which half it lies in along the configured axis, for example x 1700 on a
            // 1920-wide screen with a left or right location gives LOCATION_RIGHT.
            if (floatParams.x >= 0 && floatParams.x <= screenWidth
                    && floatParams.y >= 0 && floatParams.y <= screenHeight) {
                // 记录悬浮球位置
                if (showLocation == LOCATION_LEFT || showLocation == LOCATION_RIGHT) {
                    if (floatParams.x < screenWidth / 2) {
                        edgePosition = LOCATION_LEFT;
                    } else {
                        edgePosition = LOCATION_RIGHT;
                    }
                } else {
                    if (floatParams.y < screenHeight / 2) {
                        edgePosition = LOCATION_TOP;
                    } else {
                        edgePosition = LOCATION_BOTTOM;
                    }
                }

            } else {
                updateDefaultPosition();
            }
        } else {
            updateDefaultPosition();
        }
    }

    //悬浮球默认位置
    private void updateDefaultPosition() {
        // The free span leaves room for the ball. For example on the left with height 1080 and
        // ball 135, y = 945 * 0.3 = 283; on the top with width 1920, x = 1785 * 0.3 = 535.
        int showYHeight = screenHeight - floatParams.height;
        int showXWidth = screenWidth - floatParams.width;
        switch (showLocation) {
            case LOCATION_LEFT:
                floatParams.x = 0;
                floatParams.y = (int) (showYHeight * mRate);
                break;
            case LOCATION_RIGHT:
                floatParams.x = screenWidth - floatParams.width;
                floatParams.y = (int) (showYHeight * mRate);
                break;
            case LOCATION_TOP:
                floatParams.x = (int) (showXWidth * mRate);
                floatParams.y = 0;
                break;
            case LOCATION_BOTTOM:
                floatParams.x = (int) (showXWidth * mRate);
                floatParams.y = screenHeight - floatParams.height;
                break;
            default:
                LogUtil.e("无法识别mShowLocation = " + showLocation);
                break;
        }
    }

    /**
     * The guide is one seventh of the shorter screen side (1080 gives 154 px) and is placed next
     * to the ball on the side facing the screen. For top and bottom it calls
     * fingerImage.setRotation, so showFinger must create fingerImage before this runs.
     */
    private void initFingerParams(Activity activity) {
        // 设置指引图标的布局参数
        fingerParams = new WindowManager.LayoutParams();
        fingerParams.type = 1998;
        fingerParams.format = PixelFormat.RGBA_8888;  // 支持透明背景
        fingerParams.gravity = Gravity.TOP | Gravity.LEFT;
        // 设置FLAG_NOT_FOCUSABLE标志，这样指引图标不会获得输入焦点
        // 设置FLAG_NOT_TOUCH_MODAL标志，这样指引图标外的触摸事件会传递到其他窗口处理
        if (cutoutAdapted) {
            fingerParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        } else {
            fingerParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        }
        // 根据悬浮球的位置设置指引图片的位置
        // 设置指引图片的宽度和高度
        if (screenWidth < screenHeight) {
            fingerParams.width = screenWidth / 7;
            fingerParams.height = screenWidth / 7;
        } else {
            fingerParams.width = screenHeight / 7;
            fingerParams.height = screenHeight / 7;
        }
        switch (edgePosition) {
            case LOCATION_LEFT:
                fingerParams.x = floatParams.x + floatParams.width;
                fingerParams.y = floatParams.y;
                break;
            case LOCATION_RIGHT:
                fingerParams.x = floatParams.x - fingerParams.width;
                fingerParams.y = floatParams.y;
                break;
            case LOCATION_TOP:
                fingerImage.setRotation(90);
                fingerParams.x = floatParams.x;
                fingerParams.y = floatParams.y + floatParams.height;
                break;
            case LOCATION_BOTTOM:
                fingerImage.setRotation(90);
                fingerParams.x = floatParams.x;
                fingerParams.y = floatParams.y - floatParams.height;
                break;
            default:
                LogUtil.e("无法识别mShowLocation = " + showLocation);
                break;
        }
    }

    // 设置触摸监听器，拖动和点击
    // 设置手势监听
    private void setupTouchListener() {
        // A Handler built without a Looper binds to the calling thread's looper, so showFloatBall
        // must run on a thread that has one; the hide runnable, tip runnables and bubble runnables
        // all post here.
        mHandler = new Handler();  // 创建 Handler 实例
        hideRunnable = new Runnable() {   // 初始化隐藏悬浮球的Runnable
            @Override
            public void run() {
                // Hiding is skipped while the finger guide or the tip is attached, so neither is
                // left pointing at a ball that slid away; their removal paths re-post this
                // runnable.
                if (fingerImage != null && fingerImage.getParent() != null) {
                    return;
                }

                if (tipLayout != null && tipLayout.getParent() != null) {
                    return;
                }

                animateToEdge(floatView);   // 执行隐藏动画
            }
        };

        // 在显示悬浮球时启动计时器
        mHandler.postDelayed(hideRunnable, 3000);   // 启动定时器

        // Every event is consumed. DOWN resets state and snaps the ball to its edge, MOVE drags it
        // with clamping, and UP decides between click and drag using a 5 px threshold.
        floatView.setOnTouchListener(new View.OnTouchListener() {
            // x and y hold the last raw position for drag deltas; mDownRawX and mDownRawY keep the
            // press point for the click test.
            private int x;
            private int y;
            private int mDownRawX;
            private int mDownRawY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:  // 按下时记录坐标
                        // 移除手指指引
                        if (fingerImage != null && fingerImage.getParent() != null) {
                            if (fingerAnimator != null && fingerAnimator.isRunning()) {
                                fingerAnimator.cancel();
                            }
                            mWindowManager.removeView(fingerImage);
                            fingerClicked = true;
                            if (tipEnabled) {
                                // 第一次点击手指提示 记录点击
                                SpUtil.setFingerTipClicked(floatView.getContext(), true);
                            }
                        }

                        // 移除气泡图文弹窗
                        removeTip(false);

                        // 取消气泡图文弹窗的定时器
                        if ((mHandler != null) && (removeTipRunnable != null)) {
                            mHandler.removeCallbacks(removeTipRunnable);
                            removeTipRunnable = null;
                        }

                        // Clearing isClicked makes a reveal already running open nothing until
                        // this press ends as a click. The coordinate on the current edge is put
                        // back to the edge itself, which undoes the half-off-screen offset of a
                        // hidden ball before the reveal animates.
                        isClicked = false;
                        floatParams.alpha = 1f; // 恢复正常透明度
                        switch (edgePosition) {
                            case LOCATION_LEFT:
                                floatParams.x = 0; // 回到屏幕左侧
                                break;
                            case LOCATION_RIGHT:
                                floatParams.x = screenWidth - floatParams.width; // 回到屏幕右侧
                                break;
                            case LOCATION_TOP:
                                floatParams.y = 0; // 回到屏幕上侧
                                break;
                            case LOCATION_BOTTOM:
                                floatParams.y = screenHeight - floatParams.height; // 回到屏幕下侧
                                break;
                        }
                        x = (int) event.getRawX();
                        mDownRawX = x;
                        y = (int) event.getRawY();
                        mDownRawY = y;

                        // updateFloatLayout also saves the position, so the snapped position is
                        // persisted at once.
                        updateFloatLayout(floatView, floatParams);

                        // isHidden becomes true as soon as the slide-out starts, not when
                        // it ends. A press during that slide is handled as a press on a hidden
                        // ball: it brings the ball back instead of arming a tap.
                        if (isHidden) {   // 如果正在隐藏，则显示悬浮球
                            animateBackToEdge(floatView, true); // 执行显示动画
                            showUserCenter = false;
                        } else {
                            showUserCenter = true;
                        }

                        // Stops the idle hide during the touch; handleTouchUp re-arms it after
                        // release.
                        mHandler.removeCallbacks(hideRunnable);  // 停止隐藏悬浮球的计时
                        break;
                    case MotionEvent.ACTION_UP:  // 抬起时处理点击事件
                        int rawX = (int) event.getRawX();  // 获取触点坐标
                        int rawY = (int) event.getRawY();

                        handleTouchUp(event, rawX, rawY);
                        break;
                    // Moves by the change since the last event, for example last x 100 and now 112
                    // move the ball 12 px. The result is clamped to 0 through screenWidth minus
                    // the ball width, and the same for y, and is saved on each move.
                    case MotionEvent.ACTION_MOVE:  // 移动时处理拖动事件
                        // 计算移动的距离
                        int nowX = (int) event.getRawX();
                        int nowY = (int) event.getRawY();
                        int movedX = nowX - x;
                        int movedY = nowY - y;
                        x = nowX;
                        y = nowY;

                        // 更新悬浮球的位置
                        floatParams.x += movedX;
                        floatParams.y += movedY;

                        // 限制悬浮球在屏幕内
                        floatParams.x = floatParams.x < 0 ? 0 : floatParams.x;
                        floatParams.x = floatParams.x > screenWidth - floatParams.width ? screenWidth - floatParams.width : floatParams.x;
                        floatParams.y = floatParams.y < 0 ? 0 : floatParams.y;
                        floatParams.y = floatParams.y > screenHeight - floatParams.height ? screenHeight - floatParams.height : floatParams.y;

                        // 更新悬浮球的位置
                        updateFloatLayout(floatView, floatParams);
                        break;
                }
                return true;  // 消费触摸事件
            }

            // A release within 5 px of the press on both axes is a click: a press at (500, 300)
            // released at (503, 304) is a click, one released at (506, 304) is a drag.
            private void handleTouchUp(MotionEvent event, int rawX, int rawY) {
                // 处理抬起事件
                // 检测位移距离小于5，则触发点击事件
                if ((Math.abs(rawX - mDownRawX) < 5) && (Math.abs(rawY - mDownRawY) < 5)) {
                    LogUtil.e("悬浮球被点击， mShowUserCenter：" + showUserCenter);
                    // 触发点击事件
                    StatisticsReporter.getInstance().reportEvent(application, "float_ball");
                    isClicked = true;
                    // When the user center opens now or at the end of a running reveal, disabling
                    // the ball stops its touch listener from getting events until
                    // onUserCenterClosed enables it again, so a quick second tap cannot open a
                    // second dialog. Otherwise it stays enabled.
                    if (showUserCenter || (revealAnimator != null && revealAnimator.isRunning())) {
                        floatView.setEnabled(false);
                    }
                    // When the press revealed a hidden ball, showUserCenter is false and the
                    // reveal's end listener opens the user center instead, if isClicked is still
                    // true then.
                    if (showUserCenter) {
                        LogUtil.e("显示悬浮球内容");
                        openUserCenter();
                    }
                } else {
                    // A running reveal is ended first, so its frames cannot move the ball after
                    // the snap below.
                    if (revealAnimator != null) {
                        revealAnimator.end();
                    }
                    // 判断当前位置离哪边比较近，贴边到最近的一边
                    if ((showLocation == LOCATION_TOP) || (showLocation == LOCATION_BOTTOM)) {
                        if (event.getRawY() < screenHeight / 2) {
                            floatParams.y = 0; // 回到屏幕上侧
                            edgePosition = LOCATION_TOP;
                        } else {
                            floatParams.y = screenHeight - floatParams.height; // 回到屏幕下侧
                            edgePosition = LOCATION_BOTTOM;
                        }
                        // 强制限制x坐标在可用的屏幕范围内
                        if (floatParams.x < 0) {
                            floatParams.x = 0;
                        } else if (floatParams.x > screenWidth - floatParams.width) {
                            floatParams.x = screenWidth - floatParams.width;
                        }
                    } else {
                        if (event.getRawX() < screenWidth / 2) {
                            floatParams.x = 0; // 回到屏幕左侧
                            edgePosition = LOCATION_LEFT;
                        } else {
                            floatParams.x = screenWidth - floatParams.width; // 回到屏幕右侧
                            edgePosition = LOCATION_RIGHT;
                        }
                        if (floatParams.y < 0) {
                            floatParams.y = 0;
                        } else if (floatParams.y > screenHeight - floatParams.height) {
                            floatParams.y = screenHeight - floatParams.height;
                        }
                    }
                    updateFloatLayout(floatView, floatParams);
                }

                // Re-arms the three-second hide after every release.
                if (floatView.getVisibility() == View.VISIBLE) {
                    // 重新开始计时3秒后隐藏悬浮球
                    mHandler.postDelayed(hideRunnable, 3000);
                }
            }

        });
    }

    //更新悬浮球位置参数
    private void updateFloatLayout(View floatView, WindowManager.LayoutParams floatParams) {
        // Applies the params to the window and saves the position, so the ball comes back at the
        // same place in the next session.
        mWindowManager.updateViewLayout(floatView, floatParams);
        SpUtil.saveFloatBallPosition(application, floatParams.x, floatParams.y);
    }

    /**
     * Marks the user center open, removes the ball window, and sizes the dialog by orientation. In
     * landscape it opens from the left at full height; in portrait it opens from the bottom at
     * full width.
     */
    private void openUserCenter() {
        LogUtil.d("打开悬浮窗");
        if (mWindowManager == null) {
            return;
        }
        isUserCenterOpen = true;
        // 显示内容
        if (activityRef.get() == null || activityRef.get().isFinishing()) {
            return;
        }

        // Stops an animated logo while the ball is off screen; onUserCenterClosed starts it again.
        if (logoImage.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) logoImage.getDrawable()).stop();
        }

        if (floatView != null) {
            if (floatView.getParent() != null) {
                // 移除悬浮球
                mWindowManager.removeView(floatView);
            }
        }

        String url;
        int width;
        int height;
        int gravity;
        url = UrlUtil.getInstance().getLandscapeUserCenterUrl(activityRef.get());
        boolean isCutout = DeviceUtil.isCutoutScreen(application);
        // Landscape width at screen height 1080: a cutout screen gives 799, a full-screen device
        // gives 900. Otherwise 5/6 of the width is raised to at least 1700 and capped at the
        // screen width, so 1920 gives 1700 and 1280 gives 1280.
        if (screenWidth > screenHeight) { //横屏
            isLeftSide = true;
            gravity = Gravity.LEFT | Gravity.TOP;
            height = screenHeight;
            if (isCutout) { //异形屏
                width = (int) (screenHeight * 0.74);
            } else if (ScreenUtil.isFullScreenDevice()) { //全面屏
                width = (int) (screenHeight * 900.0 / 1080);
            } else {
                width = Math.min(Math.max(screenWidth * 5 / 6, 1700), screenWidth);
            }
        } else { //竖屏
            isLeftSide = false;
            gravity = Gravity.LEFT | Gravity.BOTTOM;
            width = screenWidth;
            url = UrlUtil.getInstance().getPortraitUserCenterUrl(activityRef.get());
            // Portrait height on a cutout screen is the width divided by 0.97, so 1080 gives 1113.
            // Other screens use the full height, or 5/6 of it raised to at least 1700 and capped
            // at the screen height.
            if (isCutout) {//异形屏
                height = (int) (screenWidth / 0.97);
            } else if (ScreenUtil.isFullScreenDevice()) { //全面屏
                height = screenHeight;
            } else {
                height = Math.min(Math.max(screenHeight * 5 / 6, 1700), screenHeight);
            }
        }

        // 构建URL参数部分
        StringBuilder urlBuilder = new StringBuilder(url);
        // Bubble data is appended as a bubble_json parameter and cleared after the dialog is
        // shown, so it is sent with only one open.
        if (!TextUtils.isEmpty(bubbleJson)) {
            urlBuilder.append("&bubble_json=" + bubbleJson);
        }

        // The cutout result is passed as the fullScreen argument, which showWebContent uses only
        // to choose the keyboard mode.
        showWebContent(width, height, gravity, urlBuilder.toString(), isCutout, isLeftSide ? ResUtil.getAnimId(activityRef.get(), "com_dorvolin_left_anim") : ResUtil.getAnimId(activityRef.get(), "com_dorvolin_bottom_anim"));
        bubbleJson = "";
    }

    //创建铺满父组件的弹窗
    private void showDialogContent(int width, int height, int gravity, String url, int animId) {
        // Passes size, URL, animation and gravity to the dialog fragment through its arguments
        // Bundle; its dismissal goes through onUserCenterClosed just like the web dialog.
        FloatContentDialogFragment dialog = new FloatContentDialogFragment();
        Bundle args = new Bundle();
        args.putInt("width", width);
        args.putInt("height", height);
        args.putString("url", url);
        args.putInt("anim_id", animId);
        args.putInt("gravity", gravity);
        dialog.setArguments(args);
        dialog.setOnDismissListener(new FloatContentDialogFragment.OnDismissListener() {
            @Override
            public void onDismiss() {
                onUserCenterClosed();
            }
        });
        dialog.show(ContextHolder.getCurrentActivity().getFragmentManager(), "floatContentView2");
    }

    //创建不满父组件的弹窗 可监听键盘的弹出与收起状态并对应回调给h5
    private void showWebContent(int width, int height, int gravity, String url, boolean fullScreen, int animId) {
        // Inflates the web view layout, loads the URL, shows it in a FloatDialog of the given size
        // and gravity, and links back press, close requests from the page, dismissal and keyboard
        // changes to this manager.
        ViewGroup childrenRootView = (ViewGroup) LayoutInflater.from(activityRef.get())
                .inflate(ResUtil.getLayoutId(activityRef.get(), "com_dorvolin_float_webview"), null);
        LinearLayout webViewLayout = childrenRootView.findViewById(
                ResUtil.getId(activityRef.get(), "ll_wv"));
        webView = childrenRootView.findViewById(ResUtil.getId(activityRef.get(), "wv"));
        webView.setCallback(new WebCallback() {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
            }
        });
        webView.setOnCloseListener(new JsInterface.OnCloseListener() {
            @Override
            public void onClose(boolean canShowFloatBall) {
                // The page decides whether the ball comes back. The flag is stored before the
                // dismiss is posted, so onUserCenterClosed already sees it.
                FloatBallManager.this.canShowFloatBall = canShowFloatBall;
                // 如果在非主线程调用，需要切换到主线程
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // 关闭弹窗
                        if (floatDialog != null) {
                            floatDialog.dismiss();
                        }
                    }
                });
            }
        });

        webView.loadUrl(url);
        LogUtil.d("width = " + width + " ,height =" + height);
        floatDialog = new FloatDialog(activityRef.get(), 0, 0, width, height, gravity, true);
        childrenRootView.setBackground(null);
        floatDialog.setOnBackPressedListener(new FloatDialog.OnBackPressedListener() {

            @Override
            public void onBackPressed() {
                // Back presses go to the page's android_back function, so the page decides whether
                // to navigate back or close.
                webView.loadUrl("javascript:android_back()");
            }
        });
        // The web container gets the same explicit size as the dialog.
        webViewLayout.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        floatDialog.showContent(childrenRootView, animId);
        // Dismissal, whether from the page, the dialog or destroy, goes through
        // onUserCenterClosed, which restores the ball.
        floatDialog.setOnDismissListener(new FloatDialog.OnDismissListener() {
            @Override
            public void onDismiss() {
                onUserCenterClosed();
            }
        });
        // 添加键盘监听器
        boolean fullKeyboard = !fullScreen && !ScreenUtil.isFullScreenDevice();
        // Keyboard changes are forwarded to the page as onKeyboardShow and OnBlur calls. The
        // full-keyboard mode is used only when the screen is neither a cutout screen nor a
        // full-screen device.
        KeyboardListener.register(activityRef.get(), webViewLayout, true, fullKeyboard, new KeyboardListener.OnKeyboardChangeListener() {
            @Override
            public void onKeyboardShow() {
                // 键盘显示
                webView.loadUrl("javascript:onKeyboardShow()");
                LogUtil.d("键盘显示");
            }

            @Override
            public void onKeyboardHide() {
                // 键盘消失
                webView.loadUrl("javascript:OnBlur()");
                LogUtil.d("键盘消失");
            }
        });
    }

    private void onUserCenterClosed() {
        LogUtil.e("悬浮窗消失");

        // Adds the ball back only if it is detached, the page allowed it and destroy has not
        // cleared the window manager. It is enabled again to undo the disable from handleTouchUp.
        if ((floatView.getParent() == null) && canShowFloatBall && mWindowManager != null) {
            mWindowManager.addView(floatView, floatParams);
            floatView.setEnabled(true);
            // Posted so the animated logo starts after the re-added view is attached.
            logoImage.post(new Runnable() {
                @Override
                public void run() {
                    if (logoImage.getDrawable() instanceof AnimationDrawable) {
                        AnimationDrawable animation = (AnimationDrawable) logoImage.getDrawable();
                        animation.start();
                        animation.setOneShot(false);
                    }
                }
            });
        }

        // Clearing the flag lets a waiting timer task send its bubble request; the user info
        // request then refreshes the red point from the coupon count.
        isUserCenterOpen = false;
        // 更新红点数据
        UserCenterManager.getInstance().requestUserInfo(activityRef.get(), new UserCenterCallback() {
            @Override
            public void onSuccess(int mbCouponCount, int mbDigitalCount, String unionAcc, String isBindPhone, String isVerifyIdNumOrFaceBy, String isVerifyIdNum, String isVerifyFaceBy) {
                updateRedPoint(mbCouponCount);
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Forwards activity results, such as file picks started by the page, to the web view if
        // one was created.
        if (webView != null) {
            webView.onActivityResult(requestCode, resultCode, intent);
        }
    }

    // 隐藏悬浮球的动画
    private void animateToEdge(final View view) {
        // Slides the ball half off its edge: with a 135 px ball, left goes to x -67 and right goes
        // to 1920 - 67 = 1853. The view also rotates and fades to half alpha over 300 ms with a
        // bounce. isHidden is set as soon as the animation starts.
        ValueAnimator animator = null;
        ObjectAnimator rotationAnimator = null;
        ObjectAnimator alphaAnimator = null;
        switch (edgePosition) {
            case LOCATION_LEFT:
                animator = ValueAnimator.ofInt(floatParams.x, -view.getMeasuredWidth() / 2); // 动画到屏幕左侧
                // 添加更新监听器
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // 获取当前的动画值
                        int currentValue = (int) animation.getAnimatedValue();

                        // 更新浮动图标位置
                        floatParams.x = currentValue;
                        // Frames are skipped while the ball is detached, for example while the
                        // user center is open, but floatParams still changes.
                        if (view.getParent() != null) {
                            mWindowManager.updateViewLayout(view, floatParams);
                        }
                    }
                });
                // 执行旋转动画
                rotationAnimator = ObjectAnimator.ofFloat(view, "rotation", 0, 90);
                // 执行透明度渐变动画
                alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0.5f);
                break;
            case LOCATION_RIGHT:
                animator = ValueAnimator.ofInt(floatParams.x, screenWidth - floatParams.width / 2); // 动画到屏幕右侧
                // 添加更新监听器
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // 获取当前的动画值
                        int currentValue = (int) animation.getAnimatedValue();

                        // 更新浮动图标位置
                        floatParams.x = currentValue;
                        if (view.getParent() != null) {
                            mWindowManager.updateViewLayout(view, floatParams);
                        }
                    }
                });
                // 执行旋转动画
                rotationAnimator = ObjectAnimator.ofFloat(view, "rotation", 0, -90);
                // 执行透明度渐变动画
                alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0.5f);
                break;
            case LOCATION_TOP:
                animator = ValueAnimator.ofInt(floatParams.y, -view.getMeasuredHeight() / 2);// 动画到屏幕上侧
                // 添加更新监听器
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // 获取当前的动画值
                        int currentValue = (int) animation.getAnimatedValue();

                        // 更新浮动图标位置
                        floatParams.y = currentValue;
                        if (view.getParent() != null) {
                            mWindowManager.updateViewLayout(view, floatParams);
                        }
                    }
                });
                // 执行旋转动画
                rotationAnimator = ObjectAnimator.ofFloat(view, "rotation", 0, 180);
                // 执行透明度渐变动画
                alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0.5f);
                break;
            case LOCATION_BOTTOM:
                animator = ValueAnimator.ofInt(floatParams.y, screenHeight - floatParams.height / 2); // 动画到屏幕下侧
                // 添加更新监听器
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // 获取当前的动画值
                        int currentValue = (int) animation.getAnimatedValue();

                        // 更新浮动图标位置
                        floatParams.y = currentValue;
                        if (view.getParent() != null) {
                            mWindowManager.updateViewLayout(view, floatParams);
                        }
                    }
                });
                // 执行旋转动画
                rotationAnimator = ObjectAnimator.ofFloat(view, "rotation", 0, -90);
                // 执行透明度渐变动画
                alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0.5f);
                break;
        }

        // animator stays null only for an edgePosition outside the four constants; the ball then
        // stays put and isHidden stays unchanged.
        if (animator != null) {
            // 执行移动和旋转动画
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(animator).with(rotationAnimator).with(alphaAnimator);
            animatorSet.setDuration(300);
            animatorSet.setInterpolator(new BounceInterpolator());
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    LogUtil.d("开始动画");
                    // Replaces the flags with FLAG_LAYOUT_NO_LIMITS so the window may extend past
                    // the screen edge; they take effect with the next updateViewLayout from the
                    // update listener.
                    floatParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    LogUtil.d("结束动画");
                }
            });
            animatorSet.start();

            // 标记悬浮球已隐藏
            isHidden = true;
        }

    }

    // 显示悬浮球的动画
    private void animateBackToEdge(final View view, final boolean show) {
        // Moves the ball back onto its edge while the view rotates from 0 to 360 degrees and fades
        // from 0.5 to full alpha. It ends upright whatever angle the hide left it at, and does
        // nothing when the ball is detached.
        if (mWindowManager == null || view.getParent() == null) {
            return;
        }

        ValueAnimator animator = null;
        ObjectAnimator alphaAnimator = null;
        ObjectAnimator rotationAnimator = null;

        switch (edgePosition) {
            case LOCATION_LEFT:
                // 计算从当前位置回到屏幕左侧的动画
                animator = ValueAnimator.ofInt(floatParams.x, 0);
                // 添加更新监听器
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // 获取当前的动画值
                        int currentValue = (int) animation.getAnimatedValue();

                        // 更新浮动图标位置
                        floatParams.x = currentValue;
                        if (view.getParent() != null) {
                            mWindowManager.updateViewLayout(view, floatParams);
                        }
                    }
                });

                rotationAnimator = ObjectAnimator.ofFloat(view, "rotation", 0, 360);
                alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0.5f, 1f);
                break;
            case LOCATION_RIGHT:
                // 计算从当前位置回到屏幕右侧的动画
                animator = ValueAnimator.ofInt(floatParams.x, screenWidth - floatParams.width);
                // 添加更新监听器
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // 获取当前的动画值
                        int currentValue = (int) animation.getAnimatedValue();

                        // 更新浮动图标位置
                        floatParams.x = currentValue;
                        if (view.getParent() != null) {
                            mWindowManager.updateViewLayout(view, floatParams);
                        }
                    }
                });

                rotationAnimator = ObjectAnimator.ofFloat(view, "rotation", 0, 360);
                alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0.5f, 1f);
                break;
            case LOCATION_TOP:
                // 计算从当前位置回到屏幕上侧的动画
                animator = ValueAnimator.ofInt(floatParams.y, 0);
                // 添加更新监听器
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // 获取当前的动画值
                        int currentValue = (int) animation.getAnimatedValue();

                        // 更新浮动图标位置
                        floatParams.y = currentValue;
                        if (view.getParent() != null) {
                            mWindowManager.updateViewLayout(view, floatParams);
                        }
                    }
                });

                rotationAnimator = ObjectAnimator.ofFloat(view, "rotation", 0, 360);
                alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0.5f, 1f);
                break;
            case LOCATION_BOTTOM:
                // 计算从当前位置回到屏幕下侧的动画
                animator = ValueAnimator.ofInt(floatParams.y, screenHeight - floatParams.height);
                // 添加更新监听器
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // 获取当前的动画值
                        int currentValue = (int) animation.getAnimatedValue();

                        // 更新浮动图标位置
                        floatParams.y = currentValue;
                        if (view.getParent() != null) {
                            mWindowManager.updateViewLayout(view, floatParams);
                        }
                    }
                });

                rotationAnimator = ObjectAnimator.ofFloat(view, "rotation", 0, 360);
                alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0.5f, 1f);
                break;
        }

        // 执行移动和旋转动画
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animator).with(alphaAnimator).with(rotationAnimator);
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(new LinearInterpolator());
        // Kept so handleTouchUp can tell whether a reveal is running and end it before snapping a
        // drag.
        revealAnimator = animatorSet;

        // Only a reveal started by a press opens the user center, and only if that press has ended
        // as a click by the time the animation finishes.
        if (show) {
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // isClicked is set on a click's ACTION_UP and cleared on the next ACTION_DOWN.
                    // The user center opens here only if the finger was already lifted, without a
                    // drag, when the 300 ms reveal finished.
                    if (isClicked) {
                        LogUtil.i("tester", "显示用户中心");
                        openUserCenter();
                    }
                }
            });
        }

        animatorSet.start();

        // 标记悬浮球已显示
        isHidden = false;
    }

    /**
     * Moves the guide half its size toward the screen interior and back, repeating. On the left
     * with x 135 and width 154 it moves from 135 to 212 and back to 135, 800 ms per cycle. Update
     * errors are caught so a detached window cannot end the loop with a crash.
     */
    private void startFingerAnimation(final View view) {
        // 使用ValueAnimator创建晃动的视觉效果
        ValueAnimator animator = null;
        switch (edgePosition) {
            case LOCATION_LEFT:
                // 指引图标向右晃动
                animator = ValueAnimator.ofInt(fingerParams.x,
                        (int) (fingerParams.x + fingerParams.width * 0.5),
                        fingerParams.x);
                // 添加更新监听器
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        try {
                            // 获取当前的动画值
                            int currentValue = (int) animation.getAnimatedValue();

                            // 更新浮动图标位置
                            fingerParams.x = currentValue;
                            if (view.getParent() != null) {
                                mWindowManager.updateViewLayout(view, fingerParams);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case LOCATION_RIGHT:
                // 指引图标向左晃动
                animator = ValueAnimator.ofInt(fingerParams.x,
                        (int) (fingerParams.x - fingerParams.width * 0.5),
                        fingerParams.x);
                // 添加更新监听器
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        try {
                            // 获取当前的动画值
                            int currentValue = (int) animation.getAnimatedValue();

                            // 更新浮动图标位置
                            fingerParams.x = currentValue;
                            if (view.getParent() != null) {
                                mWindowManager.updateViewLayout(view, fingerParams);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case LOCATION_TOP:
                // 指引图标向下晃动
                animator = ValueAnimator.ofInt(fingerParams.y,
                        (int) (fingerParams.y + fingerParams.height * 0.5),
                        fingerParams.y);
                // 添加更新监听器
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        try {
                            // 获取当前的动画值
                            int currentValue = (int) animation.getAnimatedValue();

                            // 更新浮动图标位置
                            fingerParams.y = currentValue;
                            if (view.getParent() != null) {
                                mWindowManager.updateViewLayout(view, fingerParams);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case LOCATION_BOTTOM:
                // 指引图标向上晃动
                animator = ValueAnimator.ofInt(fingerParams.y,
                        (int) (fingerParams.y - fingerParams.height * 0.5),
                        fingerParams.y);
                // 添加更新监听器
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        try {
                            // 获取当前的动画值
                            int currentValue = (int) animation.getAnimatedValue();

                            // 更新浮动图标位置
                            fingerParams.y = currentValue;
                            if (view.getParent() != null) {
                                mWindowManager.updateViewLayout(view, fingerParams);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
        }

        // 循环执行动画
        animator.setRepeatCount(ValueAnimator.INFINITE);
        fingerAnimator = new AnimatorSet();
        fingerAnimator.play(animator);
        fingerAnimator.setDuration(800);
        fingerAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        fingerAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        fingerAnimator.start();

    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        //获取status_bar_height资源的ID
        Resources resources = context.getResources();
        // Reads the platform's status_bar_height dimension through the system resources, in
        // pixels.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int height = resources.getDimensionPixelSize(resourceId);
        LogUtil.d("getStatusBarHeight height:" + height);
        return height;
    }

    //销毁悬浮球窗口
    public void destroy() {
        // Tears down in dependency order: Handler callbacks first so no delayed task fires, then
        // the Timer, the dialog and the three windows. The window manager is cleared last because
        // the removals need it. fingerClicked is reset so the guide can show again unless SpUtil
        // recorded it.
        LogUtil.e("builder", "onDestroyFloatView...");

        if (mHandler != null) {
            if (hideRunnable != null) {
                mHandler.removeCallbacks(hideRunnable); // 释放Handler资源
                hideRunnable = null;
            }

            if (showTipRunnable != null) {
                mHandler.removeCallbacks(showTipRunnable); // 释放Handler资源
                showTipRunnable = null;
            }

            if (showBubbleRunnable != null) {
                mHandler.removeCallbacks(showBubbleRunnable); // 释放Handler资源
                showBubbleRunnable = null;
            }

            if (removeTipRunnable != null) {
                mHandler.removeCallbacks(removeTipRunnable); // 释放Handler资源
                removeTipRunnable = null;
            }
            // With mHandler null, showBubble returns at once until the next showFloatBall.
            mHandler = null;
        }

        if ((bubbleTimer != null) && (bubbleTimerTask != null)) {
            bubbleTimer.cancel();  // 使用完毕后记得取消Timer，释放资源
            bubbleTimer = null;
            bubbleTimerTask = null;
        }

        // The dialog is dismissed only while it is showing; this happens while mWindowManager is
        // still set.
        if ((floatDialog != null) && floatDialog.isDialogShowing()) {
            floatDialog.dismiss();
            floatDialog = null;
        }

        if (mWindowManager != null) {
            if (floatView != null) {
                if (floatView.getParent() != null) {
                    // Stops an animated logo before its window goes away.
                    if (logoImage.getDrawable() instanceof AnimationDrawable) {
                        ((AnimationDrawable) logoImage.getDrawable()).stop();
                    }
                    // removeViewImmediate detaches the window right away, so a following
                    // showFloatBall can add a new ball without the old one still attached.
                    mWindowManager.removeViewImmediate(floatView);
                }
            }
        }

        if (fingerImage != null) {
            if (fingerImage.getParent() != null) {
                if (fingerAnimator != null) {
                    // 停止动画
                    fingerAnimator.cancel();
                    fingerAnimator = null; // 释放动画资源
                }
                mWindowManager.removeViewImmediate(fingerImage);
                fingerParams = null;
            }
        }

        if (tipLayout != null) {
            if (tipLayout.getParent() != null) {
                mWindowManager.removeViewImmediate(tipLayout);
                tipLayout = null;
                tipLayoutParams = null;
            }
        }
        fingerClicked = false;
        // A new ball starts whole, not as a half-hidden one.
        isHidden = false;
        mWindowManager = null;
    }
}
