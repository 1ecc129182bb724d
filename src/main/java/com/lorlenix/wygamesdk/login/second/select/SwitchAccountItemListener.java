/*
 * Reacts to taps in the saved-account popup list, changing which account the fragment shows and
 * deleting accounts from both the list and local storage.
 */
package com.lorlenix.wygamesdk.login.second.select;

import android.text.TextUtils;

import com.lorlenix.wygamesdk.bean.AccountInfo;

import java.util.List;

/**
 * 账号管理列表
 */
class SwitchAccountItemListener implements AccountListAdapter.AccountItemListener {

    final SwitchLoggedinAccountFragment fragment;
    final List accounts;

    SwitchAccountItemListener(SwitchLoggedinAccountFragment switchLoggedinAccountFragment, List accountInfos) {
        fragment = switchLoggedinAccountFragment;
        accounts = accountInfos;
    }

    @Override
    public void onAccountSelected(int position) {
        //选中账号后更新显示并关闭列表
        fragment.accountInfo = (AccountInfo) accounts.get(position);
        fragment.refreshAccountView();
        fragment.dismissPopup();
    }

    @Override
    public void onAccountDeleted(int position) {
        //删除账号并刷新列表
        AccountInfo accountInfo = (AccountInfo) accounts.get(position);
        // The entry is read before it is removed, so its uid is still available for the
        // current-account check and the storage delete below.
        accounts.remove(position);
        fragment.accountAdapter.notifyDataSetChanged();

        //删除的是当前账号时，改为显示新的第一个账号
        if (TextUtils.equals(accountInfo.getUid(), fragment.accountInfo.getUid())&&accounts.size()>0){
            fragment.accountInfo=(AccountInfo)accounts.get(0);
            fragment.refreshAccountView();
        }

        //删除本地保存的账号
        fragment.presenter.removeAccount(accountInfo.getUid());
    }
}
