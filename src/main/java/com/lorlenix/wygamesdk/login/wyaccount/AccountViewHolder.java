/*
 * Holds a row holder that shows one account name and reports the tapped row's bound position to a
 * PositionListener. It also holds the three contracts of the account screen. The presenter drives
 * the view contract and implements the presenter contract. It calls the model contract, which
 * AccountRemoteSource implements to send requests and save accounts.
 */
package com.lorlenix.wygamesdk.login.wyaccount;

import okhttp3.ResponseBody;

import android.view.View;
import android.wanyugame.v7.widget.RecyclerView;
import android.widget.TextView;

import io.reactivex.Observer;
import com.lorlenix.wygamesdk.base.BasePresenter;
import com.lorlenix.wygamesdk.base.BaseView;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

public class AccountViewHolder extends RecyclerView.ViewHolder {

    private TextView accountText;

    int position;

    WyAccountLoginPresenter.PositionListener listener;


    public AccountViewHolder(View itemView, WyAccountLoginPresenter.PositionListener listener) {
        super(itemView);
        this.listener = listener;
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position field as it stands at tap time, so rebinding a recycled row
                // changes the position that is reported.
                listener.onPositionSelected(position);
            }
        });
        accountText = (TextView) itemView.findViewById(ResourceUtils.getId("wk_account_tv", "id"));
    }


    public void bind(String account, int position) {
        this.position = position;
        accountText.setText(account);
    }

    public interface AccountViewContract extends BaseView<AccountPresenterContract> {

        /**
         * isAdultResult receives the action string chosen by the presenter, such as "mobile" or
         * "mobile_must&real_name".
         */
        void onLoginSuccess(AccountInfo accountInfo, String isAdultResult);

        void showError(String msg);

        void onActionResult(boolean isSubscribe, AccountInfo accountInfo, String action);

        /**
         * The presenter passes isSkip as true when a forced real-name step is pending and false
         * when the step is optional.
         */
        void onNeedAction(final AccountInfo accountInfo, final boolean isSkip);

        String getAccount();

        String getPassword();

        void showLoading();

        void hideLoading();
    }


    public interface AccountPresenterContract extends BasePresenter {


        void submitLoginOrRegister(boolean isLogin);

        void onLoginClick();
    }


    public interface AccountModelContract {

        void register(String account, String pw, Observer<ResponseBody> registerObserver);

        void saveAccount(String uid, String account, String pw, String token, String method, String nick);

        void login(String account, String pw, Observer<ResponseBody> loginObserver);
    }

}
