/*
 * Runs after a web login: it parses the user JSON with Gson into an Entity.User and stores it on
 * the binding activity. It then returns that user, the session code as "cookie" and the isClose
 * flag as the activity's RESULT_OK data. Only when isClose is 1 does it also finish the activity
 * with the exit animation.
 */
package com.nornenix.login;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.nornenix.ActivityHelper;
import com.nornenix.app.webservice.Entity;

import java.lang.reflect.Type;

class UserLoginRunnable implements Runnable {
    final String userJson;
    final int isClose;
    final XXSYWebBindingActivity activity;
    final String sessionCode;

    UserLoginRunnable(XXSYWebBindingActivity activity, String userJson, String sessionCode, int isClose) {
        super();
        this.activity = activity;
        this.userJson = userJson;
        this.sessionCode = sessionCode;
        this.isClose = isClose;
    }

    @Override
    public void run() {
        // Resets the user to an empty object first; if fromJson throws on malformed JSON, that
        // empty user remains.
        XXSYWebBindingActivity.setUser(activity, new Entity.User());

        Gson gson = new Gson();
        Type type = new UserTypeToken(this).getType();
        XXSYWebBindingActivity.setUser(activity, (Entity.User) gson.fromJson(userJson, type));
        Intent data = new Intent();
        data.putExtra("user", XXSYWebBindingActivity.getUser(activity));
        data.putExtra("cookie", sessionCode);
        data.putExtra("isClose", isClose);
        activity.setResult(Activity.RESULT_OK, data);
        // Any other value, for example 0, leaves the screen open with the result already set for
        // when it later finishes.
        if (isClose == 1) {
            activity.finish();
            ActivityHelper.applyExitAnimation(activity);
        }
    }
}
