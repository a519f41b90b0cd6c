package com.dorvolin.example;

import android.app.Activity;
import android.os.Bundle;

import com.dorvolin.sdk.callback.ApiCallback;
import com.dorvolin.sdk.config.Constants;
import com.dorvolin.sdk.core.SdkManager;
import com.dorvolin.sdk.module.account.AccountApi;
import com.dorvolin.sdk.module.usercenter.floatball.FloatBallManager;
import com.dorvolin.sdk.net.bean.response.BaseResult;
import com.dorvolin.sdk.net.bean.response.LoginResult;

import java.util.TreeMap;

/**
 * A game's one screen: starts the SDK, logs in with a user name and password, shows the float ball
 * and prints what came back.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkManager.getInstance().init(this);

        TreeMap<String, String> params = new TreeMap<>();
        params.put(Constants.ParamKeys.usernameParam, "player01");
        params.put(Constants.ParamKeys.passwordParam, "secret01");
        AccountApi.getInstance().login(this, params, new ApiCallback() {
            @Override
            public void onSuccess(BaseResult result) {
                LoginResult login = (LoginResult) result;
                System.out.println("login answer: " + login.getRaw());
                System.out.println("logged in as " + login.getUserName() + " (user id " + login.getUserId() + ")");
                FloatBallManager.getInstance().showFloatBall();
            }

            @Override
            public void onError(int code, String msg) {
                System.out.println("login refused: " + code + " " + msg);
            }
        });
    }
}
