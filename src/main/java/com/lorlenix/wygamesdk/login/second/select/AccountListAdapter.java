/*
 * Shows a list of AccountInfo entries in a RecyclerView, with one inflated row per account showing
 * its account name and login type. Taps on a row or on its clear button are passed back to an
 * AccountItemListener as the row's position, and the owner decides what to do.
 */
package com.lorlenix.wygamesdk.login.second.select;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.wanyugame.v7.widget.RecyclerView;

import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import java.util.List;

public class AccountListAdapter extends RecyclerView.Adapter {

	private List<AccountInfo> accounts;

	private AccountItemListener itemListener;

	public AccountListAdapter(List<AccountInfo> accounts, AccountItemListener listener) {
		this.accounts = accounts;
		this.itemListener = listener;
	}

	@Override
	public int getItemCount() {
		return this.accounts.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return this.createAccountItem(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		this.bindAccountItem((AccountViewHolder) holder, position);
	}

	/**
	 * The position is captured when the row is bound, so after a removal the owner must call
	 * notifyDataSetChanged, as the switch fragment does, to refresh the positions in the
	 * listeners.
	 */
	public void bindAccountItem(AccountViewHolder holder, final int position) {
		AccountInfo accountInfo = this.accounts.get(position);

		holder.bind(accountInfo.getAccount(), accountInfo.getLoginType());
		holder.rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				itemListener.onAccountSelected(position);
			}
		});
		holder.clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				itemListener.onAccountDeleted(position);
			}
		});

		// With exactly one account the clear button is hidden, so the last remaining entry cannot
		// be deleted from the list.
		holder.clearButton.setVisibility(accounts.size() == 1 ? View.GONE : View.VISIBLE);
	}

	/**
	 * Inflates from the SDK's own context with attachToRoot false, leaving it to the RecyclerView
	 * to attach the row.
	 */
	public AccountViewHolder createAccountItem(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(ResourceUtils.getContext())
				.inflate(ResourceUtils.getResourceId("wy_item_loggedin_account", "layout"), parent,
						false);
		return new AccountViewHolder(view);
	}

	interface AccountItemListener {

		void onAccountSelected(int position);

		void onAccountDeleted(int position);

	}

}
