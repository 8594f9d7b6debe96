/*
 * Gson type token naming Entity.User as the target type for UserLoginRunnable's parse.
 */
package com.nornenix.login;

import com.google.gson.reflect.TypeToken;
import com.nornenix.app.webservice.Entity;

class UserTypeToken extends TypeToken<Entity.User> {
    final UserLoginRunnable runnable;

    UserTypeToken(UserLoginRunnable runnable) {
        super();
        this.runnable = runnable;
    }
}
