/*
 * Row holder for an account list: it shows one account name in the view found by the
 * "wk_account_tv" id, and it reports the row's bound position to a PositionListener when the row
 * is tapped.
 */
package com.lorlenix.wygamesdk.login.wyaccount;

import android.view.View;
import android.wanyugame.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lorlenix.wygamesdk.utils.ResourceUtils;

public class AccountItemViewHolder extends RecyclerView.ViewHolder {
    private TextView accountText;
    private WyAccountLoginPresenter.PositionListener listener;
    private int position;

    public AccountItemViewHolder(final View itemView, final WyAccountLoginPresenter.PositionListener listener) {
        super(itemView);
        this.listener = listener;
        itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This reads the position field when the tap happens, so it reports the index from
                // the latest bind call, not the one from construction.
                listener.onPositionSelected(position);
            }
        });
        this.accountText = (TextView)itemView.findViewById(ResourceUtils.getId("wk_account_tv", "id"));
    }

    public void bind(String name, int position) {
        this.position = position;
        this.accountText.setText(name);
    }
}
