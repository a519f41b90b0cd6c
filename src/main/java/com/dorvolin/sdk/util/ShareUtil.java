/*
 * Shares text or an image straight to one activity of a chosen app by an explicit ACTION_SEND
 * intent. Each public method picks a package, a target activity and a not-installed message.
 * checkInstalled gates every share. shareText sends at once, while shareImage first downloads the
 * image with Downloader and sends its file Uri from the main-thread success callback. Start
 * failures and download failures are shown as toasts.
 */
package com.dorvolin.sdk.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 分享工具：用 ACTION_SEND 直接调起微信（好友 / 朋友圈）或 QQ 的分享页。
 * 图片先下载到缓存目录，再以文件 Uri 分享；应用未安装时只提示。
 */
public final class ShareUtil {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String WECHAT_FRIEND_UI = "com.tencent.mm.ui.tools.ShareImgUI";
    private static final String WECHAT_MOMENT_UI = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String QQ_SHARE_UI = "com.tencent.mobileqq.activity.JumpActivity";

    private static final String WECHAT_NOT_INSTALLED = "未安装微信";
    private static final String QQ_NOT_INSTALLED = "未安装QQ";

    private ShareUtil() {
    }

    public static void shareTextToWechat(Activity activity, String text) {
        shareText(activity, WECHAT_PACKAGE, WECHAT_FRIEND_UI, WECHAT_NOT_INSTALLED, text);
    }

    public static void shareImageToWechat(Activity activity, String imageUrl) {
        shareImage(activity, WECHAT_PACKAGE, WECHAT_FRIEND_UI, WECHAT_NOT_INSTALLED, null, imageUrl);
    }

    public static void shareToWechatMoment(Activity activity, String title, String imageUrl) {
        shareImage(activity, WECHAT_PACKAGE, WECHAT_MOMENT_UI, WECHAT_NOT_INSTALLED, title, imageUrl);
    }

    public static void shareTextToQQ(Activity activity, String text) {
        shareText(activity, QQ_PACKAGE, QQ_SHARE_UI, QQ_NOT_INSTALLED, text);
    }

    public static void shareImageToQQ(Activity activity, String imageUrl) {
        shareImage(activity, QQ_PACKAGE, QQ_SHARE_UI, QQ_NOT_INSTALLED, null, imageUrl);
    }

    /**
     * A launch intent counts as proof of installation. Without one, the not-installed message is
     * shown and the share stops.
     */
    private static boolean checkInstalled(Activity activity, String pkg, String notInstalledMsg) {
        if (IntentUtil.getLaunchIntent(activity, pkg) == null) {
            ToastUtil.show(activity, notInstalledMsg);
            return false;
        }
        return true;
    }

    private static void shareText(Activity activity, String pkg, String cls, String notInstalledMsg, String text) {
        if (activity == null || !checkInstalled(activity, pkg, notInstalledMsg)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // setComponent makes the intent explicit, so no chooser appears and only the named
        // activity receives it.
        intent.setComponent(new ComponentName(pkg, cls));
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        start(activity, intent);
    }

    private static void shareImage(final Activity activity, final String pkg, final String cls,
                                   String notInstalledMsg, final String text, String imageUrl) {
        if (activity == null || !checkInstalled(activity, pkg, notInstalledMsg)) {
            return;
        }
        // The download is asynchronous, so this method returns before anything is shared. The
        // callback captures the activity until the download ends.
        new Downloader(activity).download(imageUrl, new Downloader.DownloadCallback() {
            @Override
            public void onProgress(float fraction) {
            }

            @Override
            public void onSuccess(String filePath) {
                // The download may finish after the user has left the screen. In that case the
                // share is dropped rather than started from a finishing activity.
                if (activity.isFinishing()) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setComponent(new ComponentName(pkg, cls));
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
                if (text != null) {
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                    // The caption goes into both EXTRA_TEXT and the "Kdescription" extra, so a
                    // receiver reading either key gets it. Only the moment share passes text.
                    intent.putExtra("Kdescription", text);
                }
                start(activity, intent);
            }

            @Override
            public void onFail(String cause) {
                ToastUtil.show(activity, "图片下载失败");
            }
        });
    }

    /**
     * startActivity can throw, for example ActivityNotFoundException when the named activity is
     * missing. The error is logged and a toast is shown instead.
     */
    private static void start(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e("share failed: " + e);
            ToastUtil.show(activity, "分享失败");
        }
    }
}
