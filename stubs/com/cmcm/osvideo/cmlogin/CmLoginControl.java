package com.cmcm.osvideo.cmlogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.cmcm.osvideo.OApplication;

import java.util.UUID;

/**
 * Stand-in for the account sign-in service, which this project cannot have. The login (nickname,
 * token, avatar, e-mail) is kept in the SharedPreferences "cm_login"; a token there means logged
 * in.
 */
public final class CmLoginControl {
    static final String KEY_NICKNAME = "nickname";
    static final String KEY_TOKEN = "token";
    static final String KEY_AVATAR = "avatar";
    static final String KEY_EMAIL = "email";

    private static CmLoginControl instance;

    public static synchronized CmLoginControl getInstance() {
        if (instance == null) {
            instance = new CmLoginControl();
        }
        return instance;
    }

    private static SharedPreferences prefs() {
        return OApplication.getInstance().getSharedPreferences("cm_login", Context.MODE_PRIVATE);
    }

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(prefs().getString(KEY_TOKEN, null));
    }

    /**
     * Null when logged out.
     */
    public LoginInfoProvider getLoginInfo() {
        return isLoggedIn() ? new LoginInfoProvider(prefs()) : null;
    }

    /**
     * Keeps a login with a fresh token; the stand-in has no avatar to keep.
     */
    void logIn(String nickname, String email) {
        prefs().edit()
                .putString(KEY_NICKNAME, nickname)
                .putString(KEY_TOKEN, UUID.randomUUID().toString())
                .putString(KEY_EMAIL, email)
                .commit();
    }

    /**
     * The login is dropped at once; the callback runs afterwards on the main thread.
     */
    public void logOut(Activity activity, final LogoutCallback callback) {
        prefs().edit().clear().commit();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onLogoutFinished();
            }
        });
    }

    /**
     * The login screen answers RESULT_OK once logged in.
     */
    public void startLoginPrompt(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), CmLoginActivity.class), requestCode);
    }

    public void startLoginPrompt(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, CmLoginActivity.class), requestCode);
    }
}
