/*
 * Shows the login choices inside the login dialog and starts whichever login the user picks.
 * onCreate turns the arguments into at most one pending action, and onActivityCreated runs it
 * once: either the presenter's token check with the choices hidden, or one-tap through
 * FastLoginManager. Taps on visitor or WeChat go to the presenter, while the phone, account and
 * agreement screens are pushed over this one. The presenter answers through the LoginContract.View
 * methods, which either reveal the choices again or hand the outcome to LoginViewDialogFrame.
 */
package com.lorlenix.wygamesdk.login.first;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.login.LoginViewDialogFrame;
import com.lorlenix.wygamesdk.login.fast.FastLoginManager;
import com.lorlenix.wygamesdk.login.visitor.LoginContract;
import com.lorlenix.wygamesdk.login.wyaccount.UserAgreementFragment;
import com.lorlenix.wygamesdk.utils.RequestUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.ToastUtil;

/**
 * The login choices: visitor, WeChat, phone, account, one-tap (once the carrier SDK has a token
 * for this device) and the user agreement. Opened plainly it first signs in again with the newest
 * saved account's token and shows the choices only when there is none or the check fails.
 */
public class FirstLoginFragment extends BaseFragment implements LoginContract.View, View.OnClickListener {

    /**
     * Set by the VisitorPresenter constructor through setPresenter, which newFirstLoginFragment
     * runs before the fragment is shown; start, visitorLogin and weixinAuth all go through it.
     */
    private LoginContract.Presenter presenter;

    /**
     * Hidden while the token check runs, and made visible by showLoginDialog when no account is
     * saved or the check fails.
     */
    private LinearLayout choicesLayout;

    /** Set until the token check or the one-tap start has run once. */
    private boolean checkToken;
    /**
     * Set only by the isFastLogin argument.
     */
    private boolean startFastLogin;

    public static FirstLoginFragment newInstance() {
        return new FirstLoginFragment();
    }

    @Override
    public void setPresenter(LoginContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // At most one flag ends up true: no arguments give checkToken alone, isSwitchAccount gives
        // neither, and isFastLogin gives startFastLogin alone.
        startFastLogin = args != null && args.getBoolean("isFastLogin", false);
        checkToken = !startFastLogin && (args == null || !args.getBoolean("isSwitchAccount", false));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getId("wy_fragment_first_login", "layout"), container, false);
        view.setOnTouchListener(this);
        choicesLayout = view.findViewById(ResourceUtils.getId("wy_login_choices_ll", "id"));
        for (String id : new String[]{"wy_visitor_login_btn", "wy_wx_login_btn", "wy_phone_login_btn",
                "wy_account_login_btn", "wy_fast_login_btn", "wy_user_agreement_tv"}) {
            view.findViewById(ResourceUtils.getId(id, "id")).setOnClickListener(this);
        }
        // Checked once when the view is made, so a token that arrives later shows the button only
        // when the view is next created.
        view.findViewById(ResourceUtils.getId("wy_fast_login_btn", "id"))
                .setVisibility(FastLoginManager.getInstance().tokenObtained ? View.VISIBLE : View.GONE);
        RequestUtils.adaptLayout(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The flag is cleared before acting because returning from a pushed screen builds the view
        // and calls this method again without running onCreate, so the check or one-tap happens
        // only once per fragment.
        if (checkToken) {
            checkToken = false;
            choicesLayout.setVisibility(View.INVISIBLE);
            presenter.start();
        } else if (startFastLogin) {
            startFastLogin = false;
            FastLoginManager.getInstance().startLogin(getActivity(), this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtils.getId("wy_visitor_login_btn", "id")) {
            presenter.visitorLogin();
        } else if (v.getId() == ResourceUtils.getId("wy_wx_login_btn", "id")) {
            presenter.weixinAuth();
        } else if (v.getId() == ResourceUtils.getId("wy_phone_login_btn", "id")) {
            // showScreen pushes onto the fragment manager that holds this screen, so BACK in the
            // dialog pops back to these choices.
            LoginViewDialogFrame.showScreen(getFragmentManager(), LoginViewDialogFrame.newPhoneLoginFragment());
        } else if (v.getId() == ResourceUtils.getId("wy_account_login_btn", "id")) {
            LoginViewDialogFrame.showScreen(getFragmentManager(), LoginViewDialogFrame.newAccountLoginFragment());
        } else if (v.getId() == ResourceUtils.getId("wy_fast_login_btn", "id")) {
            FastLoginManager.getInstance().startLogin(getActivity(), this);
        } else if (v.getId() == ResourceUtils.getId("wy_user_agreement_tv", "id")) {
            LoginViewDialogFrame.showScreen(getFragmentManager(), UserAgreementFragment.newInstance());
        }
    }

    @Override
    public void dismissLoading() {
        hideLoading();
    }

    @Override
    public void showLoginDialog(String msg) {
        // VisitorPresenter.start passes an empty message when no account is saved, so the choices
        // appear without a toast; a failed WeChat request passes a message that is shown.
        hideLoading();
        if (choicesLayout != null) {
            choicesLayout.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(msg)) {
            ToastUtil.show(msg);
        }
    }

    @Override
    public void onLoginViewResult(boolean success, AccountInfo accountInfo, String msg) {
        hideLoading();
        // After a first successful login this shows the privacy text before the result reaches
        // WyGameManager.
        LoginViewDialogFrame.finishLogin(getFragmentManager(), success, accountInfo, msg);
    }

    @Override
    public void showAskBindPhone(AccountInfo accountInfo, String action) {
        LoginViewDialogFrame.showAskBindPhone(getFragmentManager(), accountInfo, action);
    }

    @Override
    public void showRealName(AccountInfo accountInfo, boolean isMustRealName) {
        LoginViewDialogFrame.showRealName(getFragmentManager(), accountInfo, isMustRealName);
    }
}
