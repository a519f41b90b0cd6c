/*
 * Exposes methods to page scripts in a WebView or X5WebView through @JavascriptInterface and turns
 * each call into an Android action. These actions include closing the host activity, copying text,
 * showing toasts, sharing, opening other apps or URLs, saving account and verification data, and
 * signing parameters. It also drives downloads and pushes their progress back by calling the
 * page's onProgress function. The activity and views are held weakly, and each method checks
 * activityRef.get() again before using it, doing nothing once the activity is gone. Close requests
 * go to the OnCloseListener when one is set and otherwise finish the activity. Work that must
 * touch the main thread is posted to a main-looper Handler, because bridge calls arrive on a
 * background thread.
 */
package com.dorvolin.sdk.jsbridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.dorvolin.sdk.core.AccountManager;
import com.dorvolin.sdk.core.lifecycle.ContextHolder;
import com.dorvolin.sdk.module.antiaddction.tracker.PlayTimeTracker;
import com.dorvolin.sdk.util.AccountKeyUtil;
import com.dorvolin.sdk.util.AppUtil;
import com.dorvolin.sdk.util.ClipboardUtil;
import com.dorvolin.sdk.util.CryptoUtil;
import com.dorvolin.sdk.util.Downloader;
import com.dorvolin.sdk.util.IntentUtil;
import com.dorvolin.sdk.util.KeyUtil;
import com.dorvolin.sdk.util.LogUtil;
import com.dorvolin.sdk.util.NumberUtil;
import com.dorvolin.sdk.util.ShareUtil;
import com.dorvolin.sdk.util.SpUtil;
import com.dorvolin.sdk.util.ToastUtil;
import com.dorvolin.sdk.module.download.DownloadManager;
import com.dorvolin.sdk.module.download.model.DownloadInfo;
import com.dorvolin.sdk.module.download.db.DownloadDao;
import com.dorvolin.sdk.module.usercenter.UserCenterActivity;
import com.dorvolin.sdk.thirdsdk.PhonePayManager;
import com.dorvolin.sdk.module.statistics.StatisticsReporter;
import com.dorvolin.sdk.widget.x5.X5WebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Js接口类
 */
public class JsInterface {

  private static final String TAG = "min77_JsInteraction";

  /**
   * Platform codes for shareGame; only SHARE_TYPE_QQ is compared against, so 2 and every other
   * positive value select the second package.
   */
  private static final int SHARE_TYPE_QQ = 1;
  private static final int SHARE_TYPE_WECHAT = 2;

  /**
   * Only one of webViewRef and x5WebViewRef is set, depending on the constructor, and the other
   * stays null, which is why the download callbacks check the reference itself before calling
   * get().
   */
  private WeakReference<Activity> activityRef;
  private WeakReference<WebView> webViewRef;
  private WeakReference<X5WebView> x5WebViewRef;

  /**
   * 监听返回回调
   */
  private OnCloseListener closeListener;

  /**
   * Scratch map that each buildSortedQuery call clears and refills, so after a call it holds only
   * the keys of the last parsed JSON.
   */
  private Map<String, String> map = new HashMap<String, String>();

  /**
   * Time of the last prompting press in goBack; starting at 0 means the first press always shows
   * the prompt.
   */
  private long lastBackPressTime = 0L;

  /**
   * Bridge for a standard WebView; x5WebViewRef stays null, so the two-argument download never
   * reports progress to this view.
   */
  public JsInterface(Activity act, WebView webView) {
    activityRef = new WeakReference<>(act);
    webViewRef = new WeakReference<>(webView);
  }

  /**
   * Bridge for an X5WebView; webViewRef stays null, so only the X5 branches of the download
   * callbacks fire.
   */
  public JsInterface(Activity act, X5WebView x5WebView) {
    activityRef = new WeakReference<>(act);
    x5WebViewRef = new WeakReference<>(x5WebView);
  }

  /**
   * A gone activity makes the call a no-op; otherwise the code is copied and a toast echoes it
   * back.
   */
  @JavascriptInterface
  public void copyTheCode(String code) {
    LogUtil.i(TAG, "copyTheCode : code = " + code);

    if (activityRef.get() != null) {
      ClipboardUtil.copyToClipboard(activityRef.get(), code);
      Toast.makeText(activityRef.get(), code + "已复制到剪贴板", Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * With a listener set, the listener alone handles closing. Otherwise a task-root activity starts
   * the launch intent of its own package and then finishes, and it stays open if no launch intent
   * is found. Any other activity just finishes. Exceptions are caught and printed, so none
   * propagate back to the page.
   */
  @JavascriptInterface
  public void backToGame() {
    LogUtil.i(TAG, "backToGame");
    try {
      if (closeListener != null) {
        closeListener.onClose(true);
      } else {
        if (activityRef.get() != null) {
          // 检查是否为首个Activity
          if (activityRef.get().isTaskRoot()) {
            Intent launcherIntent = IntentUtil.getLaunchIntent(activityRef.get(), activityRef.get().getPackageName());
            if (launcherIntent != null) {
              activityRef.get().startActivity(launcherIntent);
              activityRef.get().finish();
            } else {
              LogUtil.e("launcherIntent == null");
            }
          } else {
            activityRef.get().finish();// 直接finish当前Activity
          }
          LogUtil.e("回到游戏");
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Only logs the call and does nothing else.
   */
  @JavascriptInterface
  public void doQuery() {
    LogUtil.e("--------> JavascriptInterface doQuery");
  }

  /**
   * data is only logged, and unlike the no-argument form this finishes the activity without the
   * task-root check.
   */
  @JavascriptInterface
  public void backToGame(String data) {
    LogUtil.i(TAG, "backToGame data: " + data);
    if (closeListener != null) {
      closeListener.onClose(true);
    } else {
      if (activityRef.get() != null) {
        activityRef.get().finish();
        LogUtil.e("回到游戏" + ": data = " + data);
      }
    }
  }

  /**
   * Returns the encryption, under the app key, of the page's parameters in sorted key=value form.
   * For example, {"b":"2","a":"1"} encrypts "a=1&b=2". The literal {} is encrypted as the empty
   * string, the same text buildSortedQuery yields for an empty object.
   */
  @JavascriptInterface
  public String getKey(String json) {
    LogUtil.i(TAG, "getKey: " + json);

    if (json.equals("{}")) {
      return CryptoUtil.encrypt(ContextHolder.getContext(), KeyUtil.getAppKey(ContextHolder.getContext()), "");
    } else {
      return CryptoUtil.encrypt(ContextHolder.getContext(), KeyUtil.getAppKey(ContextHolder.getContext()), buildSortedQuery(json));
    }
  }

  /**
   * 上报事件
   */
  @JavascriptInterface
  public void statistics(String event) {
    LogUtil.i(TAG, "statistics: " + event);

    LogUtil.d("js statistics:" + event);
    if (activityRef.get() != null) {
      StatisticsReporter.getInstance().reportEvent(activityRef.get(), event);
    }
  }

  /**
   * 改变自动登录的状态
   */
  @JavascriptInterface
  public void changeAutoLoginState(String state) {
    LogUtil.i(TAG, "changeAutoLoginState: " + state);

    if (activityRef.get() != null) {
      SharedPreferences autoLoginInfoLocal = activityRef.get().getSharedPreferences("autoLoginInfo", Context.MODE_PRIVATE);
      SharedPreferences.Editor autoLoginEditor = autoLoginInfoLocal.edit();
      autoLoginEditor.putString(AccountKeyUtil.getAccountKey(activityRef.get()), state);
      autoLoginEditor.commit();
    }
  }

  /**
   * 返回游戏
   */
  @JavascriptInterface
  public void doBack() {
    LogUtil.i(TAG, "doBack");
    goBack();
  }

  /**
   * 保存实名认证信息接口
   */
  @JavascriptInterface
  public void saveIdCardInfo(final int age, final int underage, int isVerified, int playTime) {
    LogUtil.i(TAG, "js saveIdCardInfo: age = " + age + ", underage = " + underage + ", isVerified = " +
        isVerified + ", playTime = " + playTime);

    SpUtil.saveIdCardInfo(ContextHolder.getContext(), age, underage, isVerified, playTime);

    Handler handler = new Handler(Looper.getMainLooper());
    handler.post(new Runnable() {
      @Override
      public void run() {
        PlayTimeTracker.getInstance().update(playTime, 0);
      }
    });
  }

  /**
   * 调起Android原生里的Toast
   */
  @JavascriptInterface
  public void showToast(String msg) {
    LogUtil.i(TAG, "showToast: msg = " + msg);

    if (activityRef.get() != null) {
      ToastUtil.show(activityRef.get(), msg);
    } else {
      LogUtil.e("mActivityRef.get() == null");
    }
  }

  /**
   * 切换账号
   */
  @JavascriptInterface
  public void switchAccount() {
    LogUtil.i(TAG, "switchAccount");

    if (activityRef.get() != null) {
      Handler handler = new Handler(Looper.getMainLooper());
      handler.post(new Runnable() {
        @Override
        public void run() {
          AccountManager.getInstance().logout(activityRef.get());
          if (closeListener != null) {
            closeListener.onClose(false);
          }
        }
      });
    }
  }

  /**
   * 绑定手机成功
   */
  @JavascriptInterface
  public void boundPhoneSuccess(String phoneNumber) {
    LogUtil.i(TAG, "boundPhoneSuccess : phoneNumber = " + phoneNumber);

    if (activityRef.get() != null) {
      SharedPreferences accountInfoLocal = activityRef.get().getSharedPreferences("AccountInfo", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = accountInfoLocal.edit();
      editor.putString("phone", phoneNumber);
      editor.commit();
      LogUtil.e("js boundPhoneSuccess：" + phoneNumber);

      SharedPreferences userInfoLocal = SpUtil.getUserInfoPreferences(activityRef.get());
      SharedPreferences.Editor userInfoEditor = userInfoLocal.edit();
      userInfoEditor.putString("userinfo_phone", phoneNumber);
      userInfoEditor.putBoolean("bind_phone", !TextUtils.isEmpty(phoneNumber));
      userInfoEditor.apply();
    }
  }

  /**
   * 关注微信公众号
   */
  @JavascriptInterface
  public void openWxOfficalAccounts(String officialAccount) {
    LogUtil.i(TAG, "微信公众号: " + officialAccount);

    if (activityRef.get() != null && !activityRef.get().isFinishing()) {
      if (!TextUtils.isEmpty(officialAccount)) {
        ClipboardUtil.copyToClipboard(activityRef.get(), officialAccount);
        ToastUtil.show(activityRef.get(), "微信公众号名称已复制到剪切板，请打开微信粘贴搜索即可");
      }
      Intent intent = IntentUtil.getLaunchIntent(activityRef.get(), "com.tencent.mm");
      if (intent != null) {
        activityRef.get().startActivity(intent);
      } else {
        ToastUtil.show(activityRef.get(), "打开微信失败，您的手机还没有安装微信哦~");
      }
    }
  }

  /**
   * @param platform 1-qq 分享 2-微信分享
   * @param gameUrl  分享游戏的下载链接
   */
  @JavascriptInterface
  public void shareGame(int platform, String gameUrl) {
    LogUtil.i(TAG, "分享游戏: " + gameUrl + " , 分享类型：" + platform);

    if (activityRef.get() != null && !activityRef.get().isFinishing()) {
      if (!TextUtils.isEmpty(gameUrl)) {
        ClipboardUtil.copyToClipboard(activityRef.get(), gameUrl);
        ToastUtil.show(activityRef.get(), "游戏链接已复制到剪切板，快去粘贴发给你的好友吧~");
      }
      if (platform <= 0) {
        return;
      }
      String pkgName;
      if (platform == SHARE_TYPE_QQ) {
        pkgName = "com.tencent.mobileqq";
      } else {
        pkgName = "com.tencent.mm";
      }

      Intent intent = IntentUtil.getLaunchIntent(activityRef.get(), pkgName);
      if (intent != null) {
        activityRef.get().startActivity(intent);
      } else {
        ToastUtil.show(activityRef.get(), "打开应用失败，您的手机没有安装对应的应用哦~");
      }
    }
  }

  /**
   * 微信文本分享
   */
  @JavascriptInterface
  public void shareTextToWechat(String msg) {
    LogUtil.i(TAG, "shareTextToWechat :" + msg);

    if (activityRef.get() != null && !activityRef.get().isFinishing()) {
      ShareUtil.shareTextToWechat(activityRef.get(), msg);
    }
  }

  /**
   * 微信图片分享
   */
  @JavascriptInterface
  public void shareImageToWechat(String url) {
    LogUtil.i(TAG, "shareImageToWechat :" + url);

    if (activityRef.get() != null && !activityRef.get().isFinishing()) {
      ShareUtil.shareImageToWechat(activityRef.get(), url);
    }
  }

  /**
   * 分享微信图文
   */
  @JavascriptInterface
  public void shareToWechatMoment(String title, String url) {
    LogUtil.i(TAG, "shareToWechatMoment : text=" + title + " , imageUrl=" + url);

    if (activityRef.get() != null && !activityRef.get().isFinishing()) {
      ShareUtil.shareToWechatMoment(activityRef.get(), title, url);
    }
  }

  /**
   * QQ图片分享
   */
  @JavascriptInterface
  public void shareImageToQQ(String url) {
    LogUtil.i(TAG, "shareImageToQQ :" + url);

    if (activityRef.get() != null && !activityRef.get().isFinishing()) {
      ShareUtil.shareImageToQQ(activityRef.get(), url);
    }
  }

  /**
   * qq文本分享
   */
  @JavascriptInterface
  public void shareTextToQQ(String msg) {
    LogUtil.i(TAG, "shareTextToQQ :" + msg);

    if (activityRef.get() != null && !activityRef.get().isFinishing()) {
      ShareUtil.shareTextToQQ(activityRef.get(), msg);
    }
  }

  /**
   * QQ群功能
   */
  @JavascriptInterface
  public void joinQQGroup(String key) {
    LogUtil.i(TAG, "群链接: " + key);

    if (activityRef.get() == null || activityRef.get().isFinishing()) {
      return;
    }
    if (TextUtils.isEmpty(key)) {
      return;
    }
    Intent intent = new Intent();
    intent.setData(Uri.parse(key));
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    if (activityRef.get().getPackageManager().resolveActivity(intent, PackageManager.MATCH_ALL) != null) {
      activityRef.get().startActivity(intent);
    } else {
      ToastUtil.show(activityRef.get(), "没有安装QQ或者无法打开群链接：" + intent.getData().toString());
      LogUtil.e("没有安装QQ或者无法打开群链接：" + intent.getData().toString());
    }
  }

  /**
   * 打开浏览器
   */
  @JavascriptInterface
  public void openBrower(String url) {
    LogUtil.i(TAG, "openBrower : url = " + url);

    if (activityRef.get() != null && !activityRef.get().isFinishing()) {
      if (TextUtils.isEmpty(url)) {
        return;
      }
      LogUtil.d("openBrower: " + url);
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      activityRef.get().startActivity(intent);
    }
  }

  /**
   * 打开竖屏的网页，在新的Activity中
   */
  @JavascriptInterface
  public void jumpToPortraitWebpage(String url) {
    LogUtil.i(TAG, "jumpToPortraitWebpage : url = " + url);

    if (activityRef.get() != null && !activityRef.get().isFinishing()) {
      if (TextUtils.isEmpty(url)) {
        return;
      }
      LogUtil.d("jumpToPortraitWebpage: " + url);
      Intent intent = new Intent(activityRef.get(), UserCenterActivity.class);
      intent.putExtra("url", url);
      activityRef.get().startActivity(intent);
    }
  }

  /**
   * 打开竖屏的网页，在新的Activity中
   */
  @JavascriptInterface
  public void jumpToPortraitWebpage(String url, boolean showCloseIcon, boolean showAtRight) {
    LogUtil.i(TAG, "jumpToPortraitWebpage : url = " + url + ", isShowCloseIcon = " + showCloseIcon +
        ", isShowAtRight = " + showAtRight);

    if (activityRef.get() != null && !activityRef.get().isFinishing()) {
      if (TextUtils.isEmpty(url)) {
        return;
      }
      Intent intent = new Intent(activityRef.get(), UserCenterActivity.class);
      intent.putExtra("url", url);
      intent.putExtra("show_close_icon", showCloseIcon);
      intent.putExtra("show_at_right", showAtRight);
      activityRef.get().startActivity(intent);
    }
  }

  /**
   * 拨打电话
   */
  @JavascriptInterface
  public void callPhoneNum(String phoneNum) {
    LogUtil.i(TAG, "callPhoneNum : " + phoneNum);

    if (activityRef.get() != null && !activityRef.get().isFinishing()) {
      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_DIAL);
      intent.setData(Uri.parse("tel:" + phoneNum));
      activityRef.get().startActivity(intent);
    }
  }

  /**
   * 真实话费充值
   */
  @JavascriptInterface
  public void realPhonePay(String orderId) {
    LogUtil.i(TAG, "realPhonePay : " + orderId);
    PhonePayManager.pay(ContextHolder.getCurrentActivity(), orderId);
  }

  /**
   * 下载
   */
  @Deprecated
  @JavascriptInterface
  public void download(String downloadUrl) {
    LogUtil.i(TAG, "download : " + downloadUrl);

    if (activityRef.get() != null && !activityRef.get().isFinishing()) {
      Downloader downloader = new Downloader(activityRef.get().getApplication());
      downloader.download(downloadUrl, new Downloader.DownloadCallback() {
        @Override
        public void onProgress(float value) {
          if (webViewRef != null && webViewRef.get() != null) {
            webViewRef.get().loadUrl("javascript:onProgress('" + value + "')");
          }
          if (x5WebViewRef != null && x5WebViewRef.get() != null) {
            x5WebViewRef.get().loadUrl("javascript:onProgress('" + value + "')");
          }
        }

        @Override
        public void onSuccess(String filePath) {
          if (webViewRef != null && webViewRef.get() != null) {
            webViewRef.get().loadUrl("javascript:onProgress('1')");
          }
          if (x5WebViewRef != null && x5WebViewRef.get() != null) {
            x5WebViewRef.get().loadUrl("javascript:onProgress('1')");
          }
        }

        @Override
        public void onFail(String cause) {
          if (webViewRef != null && webViewRef.get() != null) {
            webViewRef.get().loadUrl("javascript:onProgress('-1')");
          }
          if (x5WebViewRef != null && x5WebViewRef.get() != null) {
            x5WebViewRef.get().loadUrl("javascript:onProgress('-1')");
          }
        }
      });
    }
  }

  @JavascriptInterface
  public void download(String packageName, String downloadUrl) {
    LogUtil.i(TAG, "download : pkgName = " + packageName + ", downloadUrl = " + downloadUrl);
    DownloadManager.getInstance().startDownload(packageName, downloadUrl, new DownloadManager.DownloadCallback() {
      @Override
      public void onStart() {
      }

      @Override
      public void onProgress(long current, long max) {
        if (x5WebViewRef != null && x5WebViewRef.get() != null) {
          String progress = NumberUtil.formatProgress(current, max, 2);
          x5WebViewRef.get().evaluateJavascript("javascript:onProgress('" + progress + "')", null);
        }
      }

      @Override
      public void onFinish(DownloadInfo downloadInfo) {
      }

      @Override
      public void onCancel(DownloadInfo downloadInfo) {
      }
    });
  }

  @JavascriptInterface
  public void pauseDownload(String packageName) {
    LogUtil.i(TAG, "pauseDownload : pkgName = " + packageName);
    DownloadManager.getInstance().cancelPackage(packageName);
  }

  @JavascriptInterface
  public void installApk(String packageName) {
    LogUtil.i(TAG, "installApk : pkgName = " + packageName);
    DownloadDao downloadDao = DownloadDao.getInstance();
    DownloadInfo downloadInfo = downloadDao.findByPackageName(packageName);
    if (downloadInfo != null) {
      AppUtil.installApk(downloadInfo.getFilePath(), null);
    } else {
      ToastUtil.show("没有找到对应的安装包，无法安装！");
    }
  }

  @JavascriptInterface
  public String getDownloadList() {
    LogUtil.i(TAG, "getDownloadList");
    JSONArray jsonArray = new JSONArray();
    try {
      DownloadDao downloadDao = DownloadDao.getInstance();
      List<DownloadInfo> downloadInfos = downloadDao.findAll();
      if (downloadInfos != null && downloadInfos.size() > 0) {
        JSONObject jsonObject;
        for (DownloadInfo downloadInfo : downloadInfos) {
          jsonObject = new JSONObject();
          jsonObject.put("packageName", downloadInfo.getPackageName());
          jsonObject.put("downloadUrl", downloadInfo.getDownloadUrl());
          jsonObject.put("downloadSize", downloadInfo.getCurrentPosition());
          jsonObject.put("totalSize", downloadInfo.getTotalLength());
          jsonObject.put("status", downloadInfo.getStatus());
          jsonArray.put(jsonObject);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    LogUtil.i(TAG, "getDownloadList = " + jsonArray.toString());
    return jsonArray.toString();
  }

  @JavascriptInterface
  public String queryInstalledAppList() {
    LogUtil.i(TAG, "queryInstalledAppList");
    JSONArray jsonArray = new JSONArray();
    try {
      List<String> appList = AppUtil.getInstalledPackages(ContextHolder.getContext());
      if (appList != null && appList.size() > 0) {
        JSONObject jsonObject;
        for (String packageName : appList) {
          jsonObject = new JSONObject();
          jsonObject.put("packageName", packageName);
          jsonArray.put(jsonObject);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    LogUtil.d("queryInstalledAppList = " + jsonArray.toString());
    return jsonArray.toString();
  }

  /**
   * Flattens a JSON object into key=value pairs joined by & in ascending key order.
   * String.compareTo is used, so uppercase keys sort before lowercase ones. Values come from
   * optString, so nested objects appear as their JSON text. For example, {"b":2,"a":"x"} gives
   * a=x&b=2, and invalid JSON is caught and returns the empty string.
   */
  public String buildSortedQuery(String jsonString) {
    String paramsString = "";
    try {
      map.clear();

      JSONObject object = new JSONObject(jsonString);
      Iterator<String> ite = object.keys();
      while (ite.hasNext()) {
        String name = ite.next();
        String value = object.optString(name);
        map.put(name, value);
      }

      List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>(map.entrySet());
      Collections.sort(list, new Comparator<Map.Entry<String, String>>() {
        public int compare(Map.Entry<String, String> e1, Map.Entry<String, String> e2) {
          return e1.getKey().compareTo(e2.getKey());
        }
      });

      for (Map.Entry<String, String> mapping : list) {
        System.out.println(mapping.getKey() + ":" + mapping.getValue());
        paramsString += mapping.getKey() + "=" + mapping.getValue() + "&";
      }
      // Drops the trailing &; Math.max keeps an empty object, which adds no pairs, from calling
      // substring with an end of -1.
      paramsString = paramsString.substring(0, Math.max(0, paramsString.length() - 1));
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return paramsString;
  }

  /**
   * A press more than 2000 ms after the recorded time only shows the prompt and records the new
   * time, while a press within 2000 ms closes. For example, presses at 10000 and 11500 ms close on
   * the second press. Presses at 10000 and 12500 ms only prompt again. A closing press leaves
   * lastBackPressTime unchanged.
   */
  public void goBack() {
    if (activityRef.get() != null) {
      long currentTimeMillis = System.currentTimeMillis();
      if (currentTimeMillis - lastBackPressTime > 2000L) {
        Toast.makeText(activityRef.get(), "再按一次返回", Toast.LENGTH_SHORT).show();
        lastBackPressTime = currentTimeMillis;
      } else {
        if (closeListener != null) {
          closeListener.onClose(true);
        } else {
          activityRef.get().finish();
        }
      }
    }
  }

  public OnCloseListener getOnCloseListener() {
    return closeListener;
  }

  public void setOnCloseListener(OnCloseListener onCloseListener) {
    closeListener = onCloseListener;
  }

  /**
   * isFromJS is true from backToGame and the closing back press, and false from switchAccount
   * after logout.
   */
  public interface OnCloseListener {
    void onClose(boolean isFromJS);
  }
}
