/*
 * Screen where the player enters a phone number and an SMS code; its two buttons forward to the
 * presenter, which calls back through the PhoneLoginContract.View methods here. After a successful
 * code request, the code button becomes a narrow countdown of the remaining seconds and is
 * restored when the timer ends. Follow-up screens (bind phone, real-name, user agreement) are
 * shown in wy_content_fl and carry the AccountInfo under the wy_key_account_info string key. A
 * phone number passed in the arguments is read in onCreate and written into the input once the
 * view exists.
 */
package com.lorlenix.wygamesdk.login.phone;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.common.WyGameManager;
import com.lorlenix.wygamesdk.login.phone.bind.AskBindPhoneFragment;
import com.lorlenix.wygamesdk.login.realname.RealNameFragment;
import com.lorlenix.wygamesdk.login.wyaccount.UserAgreementFragment;
import com.lorlenix.wygamesdk.utils.MarqueTextView;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.lorlenix.wygamesdk.utils.ToastUtil;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.RequestUtils;

/**
 * 手机号登录页面
 */

public class PhoneLoginFragment extends BaseFragment implements View.OnClickListener, PhoneLoginContract.View {
    private EditText phoneEt;
    private EditText codeEt;
    private Button getCodeButton;
    private Button loginButton;
    private LinearLayout fragmentLayout;
    private View splitLine;
    /**
     * Phone number from the fragment arguments; null when none was given, and then the input stays
     * empty.
     */
    private String phoneNum;
    /**
     * Assigned by PhoneLoginPresenterImpl's constructor through setPresenter; it must be set
     * before either button is clicked.
     */
    private PhoneLoginContract.Presenter presenter;

    public static PhoneLoginFragment newInstance() {
        return new PhoneLoginFragment();
    }

    /**
     * Shows the agreement screen only while the wy_user_privacy_is_show preference is false,
     * passing the account and isUserPrivacy true; otherwise it does nothing.
     */
    public void showUserAgreement(AccountInfo accountInfo) {
        //是否需要显示用户协议和隐私协议
        if (!SpUtils.getInstance().getBoolean("wy_user_privacy_is_show", false)) {
            UserAgreementFragment userAgreementFragment = UserAgreementFragment.newInstance();
            Bundle b = new Bundle();
            b.putParcelable(ResourceUtils.getString(ResourceUtils.getId("wy_key_account_info", "string")), accountInfo);
            b.putBoolean("isUserPrivacy", true);
            userAgreementFragment.setArguments(b);
            FragmentUtils.showFragment(getFragmentManager(), userAgreementFragment, ResourceUtils.getId("wy_content_fl", "id"));
        }
    }

    /**
     * The combined action from handleLoginActions, such as "mobile_must&real_name", goes under the
     * wy_real_name_action key.
     */
    @Override
    public void showAskBindPhone(AccountInfo accountInfo, String action) {
        AskBindPhoneFragment bindPhoneFragment = new AskBindPhoneFragment();
        Bundle b = new Bundle();
        b.putParcelable(ResourceUtils.getString(ResourceUtils.getId("wy_key_account_info", "string")), accountInfo);
        b.putString(ResourceUtils.getString(ResourceUtils.getId("wy_real_name_action", "string")), action);
        bindPhoneFragment.setArguments(b);
        FragmentUtils.showFragment(getFragmentManager(), bindPhoneFragment, ResourceUtils.getId("wy_content_fl", "id"));
    }

    @Override
    public void showRealName(AccountInfo accountInfo, boolean isMustRealName) {
        RealNameFragment realNameFragment = new RealNameFragment();
        Bundle b = new Bundle();
        b.putParcelable(ResourceUtils.getString(ResourceUtils.getId("wy_key_account_info", "string")), accountInfo);
        b.putBoolean(ResourceUtils.getString(ResourceUtils.getId("wy_is_coerce", "string")), isMustRealName);
        realNameFragment.setArguments(b);
        FragmentUtils.showFragment(getFragmentManager(), realNameFragment, ResourceUtils.getId("wy_content_fl", "id"));
    }

    @Override
    public void setPresenter(PhoneLoginContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Until the privacy preference is true, the result is held back and the agreement screen gets
     * the account instead; afterwards the flag, the account and the third argument go to
     * WyGameManager.onLoginViewResult. The presenter always passes an empty string as that
     * argument.
     */
    @Override
    public void handleLoginVerified(boolean isSuccess, AccountInfo accountInfo, String token) {
        if (!SpUtils.getInstance().getBoolean("wy_user_privacy_is_show", false)) {
            //显示用户协议
            showUserAgreement(accountInfo);
        } else {
            WyGameManager.onLoginViewResult(isSuccess, accountInfo, token);
        }
    }

    /**
     * Trimmed, so surrounding spaces never reach validation or the request; this needs initViews
     * to have run.
     */
    @Override
    public String getPhoneNumber() {
        return phoneEt.getText().toString().trim();
    }

    @Override
    public void showToast(String msg) {
        ToastUtil.show(msg);
    }

    @Override
    public void showWarning(String msg) {
        ToastUtil.show(msg);
    }

    @Override
    public String getVerificationCode() {
        return codeEt.getText().toString().trim();
    }

    /**
     * Shrinks the button to wy_btn_count_down_width and shows the full count; the original width
     * is captured first so onFinish can restore it.
     */
    @Override
    public void startCountDown() {
        splitLine.setVisibility(View.VISIBLE);
        getCodeButton.setEnabled(false);
        getCodeButton.setTextColor(Color.BLACK);
        getCodeButton.setBackgroundColor(Color.WHITE);
        getCodeButton.setText(ResourceUtils.getInteger(ResourceUtils.getId("wy_sms_count_down", "integer")) + "");
        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getCodeButton.getLayoutParams();
        final int width = layoutParams.width;
        float countDownWidth = ResourceUtils.getDimension(ResourceUtils.getId("wy_btn_count_down_width", "dimen"));
        layoutParams.width = (int) countDownWidth;
        getCodeButton.requestLayout();
        // The wy_sms_count_down integer is in seconds and is multiplied by 1000 for the timer; for
        // example, 60 becomes 60,000 ms with a tick every 1,000 ms.
        int smsCountDown = ResourceUtils.getInteger(ResourceUtils.getId("wy_sms_count_down", "integer")) * 1000;
        countDownTimer = new CountDownTimer(smsCountDown, 1000) {
            @Override
            public void onTick(long l) {
                // Integer division truncates, so 59,400 ms left shows 59.
                getCodeButton.setText((l / 1000) + "");
            }

            @Override
            public void onFinish() {
                resetCodeButton(width);
            }
        };
        countDownTimer.start();
    }

    /**
     * Undoes startCountDown: it re-enables the button and restores the saved width, the green
     * selector background and the white text, then sets the re-get label and hides the split line.
     */
    private void resetCodeButton(int btnWidth) {
        getCodeButton.setEnabled(true);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getCodeButton.getLayoutParams();
        layoutParams.width = btnWidth;
        getCodeButton.setBackground(ResourceUtils.getContext()
                .getResources().getDrawable(ResourceUtils.getId("wy_selector_btn_deep_green", "drawable")));
        RequestUtils.adaptView(getCodeButton);
        getCodeButton.setTextColor(Color.WHITE);
        getCodeButton.requestLayout();
        getCodeButton.setText(ResourceUtils.getString(ResourceUtils.getId("wy_re_get_verification_code", "string")));
        splitLine.setVisibility(View.GONE);
    }

    /**
     * Every widget is looked up by a runtime resource id, so the names must match the inflated
     * layout; both buttons share this fragment's onClick.
     */
    private void initViews(View v) {
        phoneEt = v.findViewById(ResourceUtils.getId("wy_phone_num_et", "id"));
        codeEt = v.findViewById(ResourceUtils.getId("wy_verification_code_et", "id"));
        loginButton = v.findViewById(ResourceUtils.getId("wy_login_btn", "id"));
        fragmentLayout = v.findViewById(ResourceUtils.getId("wy_fragment_phone_login_ly", "id"));
        getCodeButton = v.findViewById(ResourceUtils.getId("wy_get_verification_code_btn", "id"));
        splitLine = v.findViewById(ResourceUtils.getId("wy_split_line_view", "id"));
        MarqueTextView.applyTo(codeEt);
        loginButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        RequestUtils.adaptLayout(fragmentLayout);
        RequestUtils.adaptView(getCodeButton);
        RequestUtils.adaptView(loginButton);
    }

    /**
     * Runs after onCreateView, so phoneEt exists; the number read in onCreate is written in only
     * when it is non-empty.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!TextUtils.isEmpty(phoneNum)) {
            phoneEt.setText(phoneNum);
        }
    }

    /**
     * Ids are resolved at runtime and compared with the clicked view; clicks on any other view are
     * ignored.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceUtils.getId("wy_login_btn", "id")) {
            presenter.login();
        } else if (view.getId() == ResourceUtils.getId("wy_get_verification_code_btn", "id")) {
            presenter.requestVerificationCode();
        }
    }

    /**
     * Reads the prefill number from the arguments under the wy_key_phone_num string key, before
     * the view is built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            phoneNum = b.getString(ResourceUtils.getString(ResourceUtils.getId("wy_key_phone_num", "string")));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceUtils.getId("wy_fragment_phone_login", "layout"), container, false);
        root.setOnTouchListener(this);
        initViews(root);
        return root;
    }
}
