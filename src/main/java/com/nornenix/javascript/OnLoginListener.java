/*
 * Two callbacks reporting whether a login succeeded or failed.
 */
package com.nornenix.javascript;

public interface OnLoginListener
{
    public void loginSuccess();

    public void loginFailed();
}
