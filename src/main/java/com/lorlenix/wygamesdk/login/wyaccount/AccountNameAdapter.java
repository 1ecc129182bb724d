/*
 * Lists the saved account names under the account field. The count and the rows are read from
 * AppConfig.accountList at each call, so that list is shared state and a change to it shows once
 * the adapter is notified. Each row's holder gets the one shared listener and is bound with its
 * entry and position.
 */
package com.lorlenix.wygamesdk.login.wyaccount;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.wanyugame.v7.widget.RecyclerView;

import com.lorlenix.wygamesdk.config.AppConfig;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

/**
 * The saved account names of AppConfig.accountList under the account field; a tap goes to the
 * PositionListener.
 */
class AccountNameAdapter extends RecyclerView.Adapter {

    private final WyAccountLoginPresenter.PositionListener listener;

    AccountNameAdapter(WyAccountLoginPresenter.PositionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return AppConfig.accountList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row layout is found by name through ResourceUtils and inflated with the context
        // ResourceUtils holds.
        return new AccountItemViewHolder(LayoutInflater.from(ResourceUtils.getContext())
                .inflate(ResourceUtils.getId("wy_item_wy_account", "layout"), parent, false), listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((AccountItemViewHolder) holder).bind(AppConfig.accountList.get(position), position);
    }
}
