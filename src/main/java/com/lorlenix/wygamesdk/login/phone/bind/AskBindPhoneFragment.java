/*
 * Shows a prompt after login asking whether to bind a phone number, with a bind button, a
 * continue-login button and a "don't remind again" toggle. onCreate reads the account info and the
 * real-name action string from the arguments, and initViews relies on that string already being
 * set. Choosing to bind swaps in BindPhoneFragment wired to a new presenter and model. Choosing to
 * continue routes by the action string to the real-name screen, the user agreement screen or the
 * login result callback. The toggle's state is written to shared preferences only when the
 * fragment is destroyed.
 */
package com.lorlenix.wygamesdk.login.phone.bind;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.common.WyGameManager;
import com.lorlenix.wygamesdk.login.realname.RealNameFragment;
import com.lorlenix.wygamesdk.login.wyaccount.UserAgreementFragment;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.RequestUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;

/**
 * 询问用户是否绑定手机号
 */

public class AskBindPhoneFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout bindPhoneLayout;
    private ImageView noRemindIcon;
    private TextView bindPhoneButton;
    private TextView continueLoginButton;
    private LinearLayout noRemindLayout;

    private AccountInfo accountInfo;
    /**
     * Action string from the arguments that decides the next screen. Here "mobile&real_name" and
     * "mobile&real_name_must" lead to real-name, and any value containing "mobile_must" skips the
     * prompt straight to binding.
     */
    private String realNameAction;
    /**
     * Current choice of the no-remind toggle; it starts false and onActivityCreated sets it back
     * to false whenever the fragment's activity is created.
     */
    private boolean noRemindAgain = false;

    private void initViews(View view) {
        bindPhoneLayout = view.findViewById(ResourceUtils.getResourceId("wy_bind_phone_rl", "id"));
        noRemindIcon = view.findViewById(ResourceUtils.getResourceId("wy_no_remind_again_iv", "id"));
        bindPhoneButton = view.findViewById(ResourceUtils.getResourceId("wy_bind_phone_btn", "id"));
        continueLoginButton = view.findViewById(ResourceUtils.getResourceId("wy_continue_login_btn", "id"));
        noRemindLayout = view.findViewById(ResourceUtils.getResourceId("wy_no_remind_again_ll", "id"));

        bindPhoneButton.setOnClickListener(this);
        continueLoginButton.setOnClickListener(this);
        noRemindLayout.setOnClickListener(this);

        if (realNameAction != null && realNameAction.contains("mobile_must")) { // 必须绑定手机号时直接进入绑定页面
            showBindPhone();
        }

        RequestUtils.adaptLayout(bindPhoneLayout);
        RequestUtils.adaptView(continueLoginButton);
        RequestUtils.adaptView(bindPhoneButton);
    }

    /**
     * Builds the bind screen and passes the same account info and action string under the same
     * resource-string keys this fragment read them from, so BindPhoneFragment.onCreate finds them.
     */
    private void showBindPhone() {
        // show bind phone view
        BindPhoneFragment bindPhoneFragment = BindPhoneFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ResourceUtils.getString(ResourceUtils.getResourceId("wy_key_account_info", "string")), accountInfo);
        bundle.putString(ResourceUtils.getString(ResourceUtils.getResourceId("wy_real_name_action", "string")), realNameAction);
        bindPhoneFragment.setArguments(bundle);
        BindPhoneModel model = new BindPhoneModel();
        // The presenter is not stored here: its constructor calls setPresenter on the fragment,
        // which then holds the only reference to it.
        new BindPhonePresenter(bindPhoneFragment, model);
        FragmentUtils.showFragment(getFragmentManager(), bindPhoneFragment, ResourceUtils.getResourceId("wy_content_fl", "id"));
    }

    /**
     * Decides where "continue login" leads. Null or empty actions, and any value other than the
     * two listed, go to handleAccountAction as a successful login; for example "mobile" falls to
     * the default branch. The two real-name values open RealNameFragment, with the coerce flag
     * true only for "mobile&real_name_must".
     */
    private void handleRealNameAction() {
        if (realNameAction == null || realNameAction.equals("")) {
            handleAccountAction(true, accountInfo, "");
        } else {
            switch (realNameAction) {
                case "mobile&real_name":
                    showRealName(accountInfo, false);
                    break;
                case "mobile&real_name_must":
                    showRealName(accountInfo, true);
                    break;
                default:
                    handleAccountAction(true, accountInfo, "");
                    break;
            }
        }
    }

    /**
     * Flips the flag and swaps the checkbox drawable in the same branch, so the icon always
     * matches noRemindAgain.
     */
    private void toggleNoRemindAgain() {
        if (noRemindAgain) {
            noRemindAgain = false;
            noRemindIcon.setImageResource(ResourceUtils.getResourceId("wy_iv_unselected", "drawable"));
        } else {
            noRemindAgain = true;
            noRemindIcon.setImageResource(ResourceUtils.getResourceId("wy_iv_selected", "drawable"));

        }
    }

    /**
     * Opens the user agreement screen only while the "wy_user_privacy_is_show" preference is false
     * (a missing value counts as false), passing the account and isUserPrivacy=true.
     */
    public void showUserAgreement(AccountInfo accountInfo) {
        if (!SpUtils.getInstance().getBoolean("wy_user_privacy_is_show", false)) {
            UserAgreementFragment userAgreementFragment = UserAgreementFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putParcelable(ResourceUtils.getString(ResourceUtils.getResourceId("wy_key_account_info", "string")), accountInfo);
            bundle.putBoolean("isUserPrivacy", true);
            userAgreementFragment.setArguments(bundle);
            FragmentUtils.showFragment(getFragmentManager(), userAgreementFragment, ResourceUtils.getResourceId("wy_content_fl", "id"));
        }
    }

    /**
     * Opens the real-name screen; isCoerce is stored under the wy_is_coerce key for
     * RealNameFragment to read.
     */
    public void showRealName(AccountInfo accountInfo, boolean isCoerce) {
        RealNameFragment realNameFragment = new RealNameFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ResourceUtils.getString(ResourceUtils.getResourceId("wy_key_account_info", "string")), accountInfo);
        bundle.putBoolean(ResourceUtils.getString(ResourceUtils.getResourceId("wy_is_coerce", "string")), isCoerce);
        realNameFragment.setArguments(bundle);
        FragmentUtils.showFragment(getFragmentManager(), realNameFragment, ResourceUtils.getResourceId("wy_content_fl", "id"));
    }

    /**
     * Ends this step of login. Until the privacy preference is true the agreement screen is shown
     * instead, and only after that is the result passed to WyGameManager.onLoginViewResult.
     */
    public void handleAccountAction(boolean isLoginSuccess, AccountInfo accountInfo,String errorMsg) {
        if (!SpUtils.getInstance().getBoolean("wy_user_privacy_is_show", false)) {
            showUserAgreement(accountInfo);
        } else {
            WyGameManager.onLoginViewResult(isLoginSuccess, accountInfo,errorMsg);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Resetting here means a recreated view always starts with the toggle off, so the flag and
        // the unselected icon agree.
        noRemindAgain = false;
        noRemindIcon.setImageResource(ResourceUtils.getResourceId("wy_iv_unselected", "drawable"));
    }

    @Override
    public void onClick(View view) {
        // Clicks are matched by view id resolved from names at runtime through ResourceUtils; a
        // view with any other id is ignored.
        if (view.getId() == ResourceUtils.getResourceId("wy_bind_phone_btn", "id")) {
            showBindPhone();
        } else if (view.getId() == ResourceUtils.getResourceId("wy_continue_login_btn", "id")) {
            handleRealNameAction();
        } else if (view.getId() == ResourceUtils.getResourceId("wy_no_remind_again_ll", "id")) {
            toggleNoRemindAgain();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Both values are read with the resource-string keys that the caller uses when writing
            // the arguments; if there are no arguments both stay null.
            accountInfo = getArguments().getParcelable(ResourceUtils.getString(ResourceUtils.getResourceId("wy_key_account_info", "string")));
            realNameAction = getArguments().getString(ResourceUtils.getString(ResourceUtils.getResourceId("wy_real_name_action", "string")));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceId("wy_fragment_ask_bind_phone", "layout"), container, false);
        // `this` is accepted as a touch listener through BaseFragment, since this class itself
        // only declares OnClickListener.
        view.setOnTouchListener(this);
        initViews(view);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 保存设置
        SpUtils.getInstance().putBoolean(ResourceUtils.getString(ResourceUtils.getResourceId("wy_key_no_remind_again", "string")), noRemindAgain);
        if (noRemindAgain) {
            SpUtils.getInstance().putLong("key_no_remind_again_time", System.currentTimeMillis());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Focus is requested so the key listener set below receives the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returns true only for the release (ACTION_UP, value 1) of the back key,
                // consuming it before the activity handles it; every other key event is passed on.
                return 1 == event.getAction() && KeyEvent.KEYCODE_BACK == keyCode;
            }
        });
    }

}
