/*
 * Reads and writes SharedPreferences for the SDK. The account name, password, user id,
 * floating-ball position and a tip flag go to the SDK file, and real-name verification results go
 * to the user-info file. Every write uses apply, so it reaches disk asynchronously while a read
 * right after already sees the new value in memory.
 */
package com.dorvolin.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.dorvolin.sdk.config.Constants;

/**
 * SharedPreferences 工具：SDK 设置文件 "dorvolin_sdk" 与用户信息文件 "dorvolin_userinfo" 的读写。
 */
public final class SpUtil {

    private static final String SP_SDK = "dorvolin_sdk";
    private static final String SP_USER_INFO = "dorvolin_userinfo";

    private static final String KEY_PASSWORD = "password";
    private static final String KEY_FLOAT_BALL_X = "float_ball_x";
    private static final String KEY_FLOAT_BALL_Y = "float_ball_y";
    private static final String KEY_FINGER_TIP_CLICKED = "finger_tip_clicked";

    private SpUtil() {
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(SP_SDK, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getUserInfoPreferences(Context context) {
        return context.getSharedPreferences(SP_USER_INFO, Context.MODE_PRIVATE);
    }

    public static void saveUserName(Context context, String userName, String password) {
        // The name and password go into one edit, so they are applied together.
        getPreferences(context).edit()
                .putString(Constants.PrefKeys.sysdkUsername, userName)
                .putString(KEY_PASSWORD, password)
                .apply();
    }

    public static void saveUserId(Context context, String userId) {
        getPreferences(context).edit().putString(Constants.ParamKeys.userId, userId).apply();
    }

    /**
     * 保存 H5 实名认证结果
     */
    public static void saveIdCardInfo(Context context, int age, int underage, int isVerified, int playTime) {
        getUserInfoPreferences(context).edit()
                .putInt(Constants.PrefKeys.age, age)
                .putInt(Constants.PrefKeys.underage, underage)
                .putInt(Constants.PrefKeys.isVerified, isVerified)
                .putInt(Constants.PrefKeys.playTime, playTime)
                .apply();
    }

    /**
     * 悬浮球位置：唯一一项 x -> y；未保存过时为 -1 -> -1。
     */
    public static SparseArray<Integer> getFloatBallPosition(Context context) {
        SharedPreferences sp = getPreferences(context);
        // The array holds a single entry whose key is x and whose value is y, read with keyAt(0)
        // and valueAt(0). For example, a saved (30, 400) gives key 30 with value 400, and nothing
        // saved gives -1 with -1.
        SparseArray<Integer> position = new SparseArray<>(1);
        position.put(sp.getInt(KEY_FLOAT_BALL_X, -1), sp.getInt(KEY_FLOAT_BALL_Y, -1));
        return position;
    }

    public static void saveFloatBallPosition(Context context, int x, int y) {
        // Both coordinates go into one edit, so they are applied together.
        getPreferences(context).edit().putInt(KEY_FLOAT_BALL_X, x).putInt(KEY_FLOAT_BALL_Y, y).apply();
    }

    public static boolean isFingerTipClicked(Context context) {
        // Stays false until setFingerTipClicked stores true.
        return getPreferences(context).getBoolean(KEY_FINGER_TIP_CLICKED, false);
    }

    public static void setFingerTipClicked(Context context, boolean clicked) {
        getPreferences(context).edit().putBoolean(KEY_FINGER_TIP_CLICKED, clicked).apply();
    }
}
