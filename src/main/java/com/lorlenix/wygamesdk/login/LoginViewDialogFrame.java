package com.lorlenix.wygamesdk.login;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.common.WyGameManager;
import com.lorlenix.wygamesdk.db.AccountApi;
import com.lorlenix.wygamesdk.login.first.FirstLoginFragment;
import com.lorlenix.wygamesdk.login.phone.PhoneLoginFragment;
import com.lorlenix.wygamesdk.login.phone.PhoneLoginModelImpl;
import com.lorlenix.wygamesdk.login.phone.PhoneLoginPresenterImpl;
import com.lorlenix.wygamesdk.login.phone.bind.AskBindPhoneFragment;
import com.lorlenix.wygamesdk.login.realname.RealNameFragment;
import com.lorlenix.wygamesdk.login.second.select.AccountDataSourceImpl;
import com.lorlenix.wygamesdk.login.second.select.SwitchAccountPresenterImpl;
import com.lorlenix.wygamesdk.login.second.select.SwitchLoggedinAccountFragment;
import com.lorlenix.wygamesdk.login.visitor.LoginRepository;
import com.lorlenix.wygamesdk.login.visitor.VisitorPresenter;
import com.lorlenix.wygamesdk.login.wyaccount.AccountRemoteSource;
import com.lorlenix.wygamesdk.login.wyaccount.UserAgreementFragment;
import com.lorlenix.wygamesdk.login.wyaccount.WyAccountLoginPresenter;
import com.lorlenix.wygamesdk.login.wyaccount.WyAccountRegisterOrLoginFragment;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;

/**
 * The login dialog. Its screens live in its FrameLayout wy_content_fl under its child fragment
 * manager, so each screen's getFragmentManager() is the one that holds it.
 */
public class LoginViewDialogFrame extends DialogFragment {

    /** A login is under way; WyGameManager refuses a second one until the result is reported. */
    public static boolean isLoggingIn = false;

    /** The dialog is open. */
    public static boolean isShowing = false;

    /** Whether the login result reaches the game; WyGameManager sets it back after a skip. */
    public static boolean callbackEnabled = true;

    private static final String KEY_TYPE = "wy_login_view_type";

    public static LoginViewDialogFrame newInstance() {
        return new LoginViewDialogFrame();
    }

    /**
     * Opens the dialog on the activity. type picks the first screen: "0" the login choices after
     * a token check of the newest saved account, "1" the saved accounts (the choices when none is
     * saved), "2" phone, "3" account, "4" one-tap over the choices.
     */
    public void show(Activity activity, String type) {
        Bundle args = new Bundle();
        args.putString(KEY_TYPE, type);
        setArguments(args);
        isShowing = true;
        show(activity.getFragmentManager(), KEY_TYPE);
    }

    public void close() {
        isShowing = false;
        if (getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, ResourceUtils.getId("wy_my_dialog", "style"));
        setCancelable(false);
    }

    /**
     * BACK returns to the screen before; on the first one it does nothing, as the dialog is not
     * cancelable. A screen that keeps BACK consumes it first.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                getChildFragmentManager().popBackStack();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceUtils.getId("wy_dialog_login_view", "layout"), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(ResourceUtils.getId("wy_content_fl", "id"), firstScreen(getArguments().getString(KEY_TYPE, "0")))
                    .commit();
        }
    }

    private static Fragment firstScreen(String type) {
        switch (type) {
            case "1":
                AccountInfo newest = AccountApi.queryNewestAccount();
                if (newest == null) {
                    return newFirstLoginFragment("isSwitchAccount");
                }
                SwitchLoggedinAccountFragment switchFragment = SwitchLoggedinAccountFragment.newInstance();
                Bundle args = new Bundle();
                args.putParcelable(ResourceUtils.getString(ResourceUtils.getId("wy_key_account_info", "string")), newest);
                switchFragment.setArguments(args);
                new SwitchAccountPresenterImpl(switchFragment, new AccountDataSourceImpl());
                return switchFragment;
            case "2":
                return newPhoneLoginFragment();
            case "3":
                return newAccountLoginFragment();
            case "4":
                return newFirstLoginFragment("isFastLogin");
            default:
                return newFirstLoginFragment(null);
        }
    }

    /**
     * The login choices; flag "isSwitchAccount" skips the token check, "isFastLogin" starts
     * one-tap at once.
     */
    public static FirstLoginFragment newFirstLoginFragment(String flag) {
        FirstLoginFragment fragment = FirstLoginFragment.newInstance();
        if (flag != null) {
            Bundle args = new Bundle();
            args.putBoolean(flag, true);
            fragment.setArguments(args);
        }
        new VisitorPresenter(fragment, new LoginRepository());
        return fragment;
    }

    public static PhoneLoginFragment newPhoneLoginFragment() {
        PhoneLoginFragment fragment = PhoneLoginFragment.newInstance();
        new PhoneLoginPresenterImpl(fragment, new PhoneLoginModelImpl());
        return fragment;
    }

    public static WyAccountRegisterOrLoginFragment newAccountLoginFragment() {
        WyAccountRegisterOrLoginFragment fragment = WyAccountRegisterOrLoginFragment.newInstance();
        new WyAccountLoginPresenter(fragment, new AccountRemoteSource());
        return fragment;
    }

    /**
     * Puts a screen over the current one in the dialog, so goBack returns to it.
     */
    public static void showScreen(FragmentManager fm, Fragment fragment) {
        FragmentUtils.showFragment(fm, fragment, ResourceUtils.getId("wy_content_fl", "id"));
    }

    public static void showAskBindPhone(FragmentManager fm, AccountInfo accountInfo, String action) {
        AskBindPhoneFragment fragment = new AskBindPhoneFragment();
        Bundle args = new Bundle();
        args.putParcelable(ResourceUtils.getString(ResourceUtils.getId("wy_key_account_info", "string")), accountInfo);
        args.putString(ResourceUtils.getString(ResourceUtils.getId("wy_real_name_action", "string")), action);
        fragment.setArguments(args);
        showScreen(fm, fragment);
    }

    public static void showRealName(FragmentManager fm, AccountInfo accountInfo, boolean isMustRealName) {
        RealNameFragment fragment = new RealNameFragment();
        Bundle args = new Bundle();
        args.putParcelable(ResourceUtils.getString(ResourceUtils.getId("wy_key_account_info", "string")), accountInfo);
        args.putBoolean(ResourceUtils.getString(ResourceUtils.getId("wy_is_coerce", "string")), isMustRealName);
        fragment.setArguments(args);
        showScreen(fm, fragment);
    }

    /**
     * Ends a login. A first successful login shows the privacy text first, which then reports.
     */
    public static void finishLogin(FragmentManager fm, boolean success, AccountInfo accountInfo, String msg) {
        if (success && !SpUtils.getInstance().getBoolean("wy_user_privacy_is_show", false)) {
            UserAgreementFragment fragment = UserAgreementFragment.newInstance();
            Bundle args = new Bundle();
            args.putParcelable(ResourceUtils.getString(ResourceUtils.getId("wy_key_account_info", "string")), accountInfo);
            args.putBoolean("isUserPrivacy", true);
            fragment.setArguments(args);
            showScreen(fm, fragment);
        } else {
            WyGameManager.onLoginViewResult(success, accountInfo, msg);
        }
    }
}
