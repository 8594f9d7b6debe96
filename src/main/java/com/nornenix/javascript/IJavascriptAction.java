/*
 * Declares one callback per outcome: closing the activity, history and favourites changes,
 * bookshelf refresh, and success or failure of login, purchase and recharge.
 */
package com.nornenix.javascript;

public interface IJavascriptAction
{
    public void closeActivity();

    public void addBookToHistory();

    public void addBookToFavorites();

    public void removeBookFromFavorites();

    public void refreshBookshelf();

    public void loginSuccess();

    public void loginFailed();

    public void purchaseSuccess();

    public void purchaseFailed();

    public void rechargeSuccess();

    public void rechargeFailed();
}
