/*
 * Closes the one-tap authorization page on click, reaching the helper through the delegate's
 * manager, so setupAuthHelper must have run before the click.
 */
package com.lorlenix.wygamesdk.login.fast;

import android.view.View;

class BackButtonClickListener implements View.OnClickListener {
    final LoginPageViewDelegate loginPageViewDelegate;

    BackButtonClickListener(LoginPageViewDelegate loginPageViewDelegate){
        this.loginPageViewDelegate=loginPageViewDelegate;
    }

    @Override
    public void onClick(View v) {
        loginPageViewDelegate.manager.authHelper.quitLoginPage();
    }
}
