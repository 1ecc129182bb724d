/*
 * Shows the account login or register form and hands the submit to a presenter set from outside
 * through setPresenter; that presenter must be attached before the first submit, since onClick
 * calls it directly. The presenter reads the trimmed name and password, and after its checks it
 * calls showLoading, which posts loginTask on the base class handler after a resource-defined
 * delay. Results return through onActionResult, onLoginSuccess and onNeedAction, each of which
 * hands the next screen to LoginViewDialogFrame. Each view creation refills the shared static
 * AppConfig.accountList with the saved account names.
 */
package com.lorlenix.wygamesdk.login.wyaccount;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.wanyugame.v7.widget.LinearLayoutManager;
import android.wanyugame.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.config.AppConfig;
import com.lorlenix.wygamesdk.db.AccountApi;
import com.lorlenix.wygamesdk.login.LoginViewDialogFrame;
import com.lorlenix.wygamesdk.login.phone.recover.RecoverPresenter;
import com.lorlenix.wygamesdk.login.phone.recover.RecoverPwdFragment;
import com.lorlenix.wygamesdk.login.phone.recover.RecoverRetrofitModel;
import com.lorlenix.wygamesdk.utils.MarqueTextView;
import com.lorlenix.wygamesdk.utils.RequestUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.ToastUtil;

/**
 * Login or registration by account name and password. The saved names of earlier account logins
 * drop down under the name field; "forgot password" opens the recovery screen. A submit that
 * passes the presenter's checks shows the loading view and goes out after a short delay.
 */
public class WyAccountRegisterOrLoginFragment extends BaseFragment implements AccountViewHolder.AccountViewContract,
        View.OnClickListener {

    /** Login form when true, registration form when false. */
    boolean isLogin = true;

    /** The name field; AccountPositionListener fills it with a saved name. */
    EditText accountText;

    private EditText pwdEdit;
    private TextView titleText;
    private Button submitButton;
    private TextView switchModeText;
    private TextView forgetPwdText;
    private PopupWindow accountListPopup;
    private String presetAccount;
    /**
     * A single runnable instance, so that onDestroyView can cancel exactly the post that
     * showLoading made.
     */
    private final FragmentLoginTask loginTask = new FragmentLoginTask(this);

    private AccountViewHolder.AccountPresenterContract presenter;

    public static WyAccountRegisterOrLoginFragment newInstance() {
        return new WyAccountRegisterOrLoginFragment();
    }

    /**
     * Static read of the presenter field for code in this package; it gives null until
     * setPresenter has run.
     */
    static AccountViewHolder.AccountPresenterContract getPresenter(WyAccountRegisterOrLoginFragment fragment) {
        return fragment.presenter;
    }

    @Override
    public void setPresenter(AccountViewHolder.AccountPresenterContract presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The argument keys are taken from string resources, so a caller must build the bundle
        // with the same resource strings. A missing login flag keeps the login form, and a missing
        // account leaves presetAccount null.
        Bundle args = getArguments();
        if (args != null) {
            isLogin = args.getBoolean(ResourceUtils.getString(ResourceUtils.getId("wy_key_is_login_view", "string")), true);
            presetAccount = args.getString(ResourceUtils.getString(ResourceUtils.getId("wy_key_wk_account", "string")));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getId("wy_fragment_wy_account", "layout"), container, false);
        view.setOnTouchListener(this);
        titleText = view.findViewById(ResourceUtils.getId("wy_title_tv", "id"));
        accountText = view.findViewById(ResourceUtils.getId("wy_account_et", "id"));
        pwdEdit = view.findViewById(ResourceUtils.getId("wy_pwd_et", "id"));
        submitButton = view.findViewById(ResourceUtils.getId("wy_submit_btn", "id"));
        switchModeText = view.findViewById(ResourceUtils.getId("wy_switch_mode_tv", "id"));
        forgetPwdText = view.findViewById(ResourceUtils.getId("wy_forget_pwd_tv", "id"));
        View accountListIcon = view.findViewById(ResourceUtils.getId("wy_account_list_iv", "id"));
        View backIcon = view.findViewById(ResourceUtils.getId("wy_back_iv", "id"));
        // All five views share one listener, and onClick tells them apart.
        for (View v : new View[]{submitButton, switchModeText, forgetPwdText, accountListIcon, backIcon}) {
            v.setOnClickListener(this);
        }
        MarqueTextView.applyTo(pwdEdit);

        // A preset name is written only when it is non-empty, so an empty argument leaves whatever
        // the layout holds.
        if (!TextUtils.isEmpty(presetAccount)) {
            accountText.setText(presetAccount);
        }
        // The list is cleared before addAll, so repeated view creations do not pile up duplicate
        // names. It holds only names saved under the account login type.
        AppConfig.accountList.clear();
        AppConfig.accountList.addAll(AccountApi.queryAccountNames(
                ResourceUtils.getString(ResourceUtils.getId("wy_login_type_wk_account", "string"))));
        // The drop-down icon is hidden when there are no saved names, so an empty popup cannot be
        // opened.
        accountListIcon.setVisibility(AppConfig.accountList.isEmpty() ? View.GONE : View.VISIBLE);
        // Runs after the views are found, because showMode writes to them.
        showMode();

        RequestUtils.adaptLayout(view);
        RequestUtils.adaptView(submitButton);
        return view;
    }

    /**
     * With isLogin false, for example, the title shows wy_account_register, the button shows
     * wy_register, the switch shows wy_go_login, and the forgot-password link is gone, since
     * recovery only makes sense when logging in.
     */
    private void showMode() {
        titleText.setText(ResourceUtils.getId(isLogin ? "wy_account_login" : "wy_account_register", "string"));
        submitButton.setText(ResourceUtils.getId(isLogin ? "wy_login" : "wy_register", "string"));
        switchModeText.setText(ResourceUtils.getId(isLogin ? "wy_go_register" : "wy_go_login", "string"));
        forgetPwdText.setVisibility(isLogin ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The submit button, the switch text and the forgot-password text are matched by reference
        // because they are fields. The list and back icons are local to onCreateView, so they are
        // matched by id.
        if (v == submitButton) {
            presenter.onLoginClick();
        } else if (v == switchModeText) {
            // Flips the form in place; text already typed in the name and password fields stays.
            isLogin = !isLogin;
            showMode();
        } else if (v == forgetPwdText) {
            RecoverPwdFragment fragment = RecoverPwdFragment.newInstance();
            // The presenter is built around the fragment, and no reference to it is kept here.
            new RecoverPresenter(fragment, new RecoverRetrofitModel());
            LoginViewDialogFrame.showScreen(getFragmentManager(), fragment);
        } else if (v.getId() == ResourceUtils.getId("wy_account_list_iv", "id")) {
            // The icon toggles: a tap while the popup is showing closes it, and any other tap
            // builds a new one.
            if (accountListPopup != null && accountListPopup.isShowing()) {
                hideAccountList();
            } else {
                showAccountList();
            }
        } else if (v.getId() == ResourceUtils.getId("wy_back_iv", "id")) {
            goBack();
        }
    }

    /**
     * Each call builds a fresh list and popup and overwrites the old popup reference; this is
     * reached only when no popup is showing. The popup is as wide as the name field and drops down
     * under it.
     */
    private void showAccountList() {
        RecyclerView list = new RecyclerView(ResourceUtils.getContext());
        list.setBackgroundResource(ResourceUtils.getId("wy_shape_popup_window", "drawable"));
        list.setLayoutManager(new LinearLayoutManager(ResourceUtils.getContext()));
        list.setAdapter(new AccountNameAdapter(new AccountPositionListener(this)));
        accountListPopup = new PopupWindow(list, accountText.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        accountListPopup.showAsDropDown(accountText);
    }

    /**
     * Package-private and null-tolerant, so it can be called before any popup exists.
     */
    void hideAccountList() {
        if (accountListPopup != null) {
            accountListPopup.dismiss();
        }
    }

    /**
     * The presenter's checks passed: the loading view covers the delay before the request.
     */
    @Override
    public void showLoading() {
        super.showLoading();
        // The request is posted after the loading view is up, so the delay runs with the loading
        // view visible.
        handler.postDelayed(loginTask, ResourceUtils.getInteger(ResourceUtils.getId("wy_delayed_login_duration", "integer")));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a login still waiting in its delay so that it cannot run after the view is gone,
        // and closes the popup anchored to the name field.
        handler.removeCallbacks(loginTask);
        hideAccountList();
    }

    @Override
    public String getAccount() {
        // Trimmed, so "  abc " becomes "abc".
        return accountText.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        // Leading and trailing spaces in the password are dropped in the same way.
        return pwdEdit.getText().toString().trim();
    }

    @Override
    public void showError(String msg) {
        ToastUtil.show(msg);
    }

    @Override
    public void onActionResult(boolean isSubscribe, AccountInfo accountInfo, String action) {
        LoginViewDialogFrame.finishLogin(getFragmentManager(), isSubscribe, accountInfo, action);
    }

    @Override
    public void onLoginSuccess(AccountInfo accountInfo, String isAdultResult) {
        LoginViewDialogFrame.showAskBindPhone(getFragmentManager(), accountInfo, isAdultResult);
    }

    @Override
    public void onNeedAction(AccountInfo accountInfo, boolean isSkip) {
        LoginViewDialogFrame.showRealName(getFragmentManager(), accountInfo, isSkip);
    }
}
