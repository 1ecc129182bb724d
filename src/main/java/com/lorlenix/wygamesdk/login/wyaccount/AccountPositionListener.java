/*
 * Handles a row tap by copying the chosen entry of AppConfig.accountList into the fragment's
 * account field, then closing the list.
 */
package com.lorlenix.wygamesdk.login.wyaccount;

import com.lorlenix.wygamesdk.config.AppConfig;

class AccountPositionListener implements WyAccountLoginPresenter.PositionListener {
    final WyAccountRegisterOrLoginFragment fragment;

    AccountPositionListener(WyAccountRegisterOrLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPositionSelected(int position) {
        fragment.accountText.setText(AppConfig.accountList.get(position));
        fragment.hideAccountList();
    }
}
