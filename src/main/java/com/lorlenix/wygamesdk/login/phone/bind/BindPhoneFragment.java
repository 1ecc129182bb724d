/*
 * Collects a phone number and an SMS code, and drives binding through a
 * BindPhoneContract.Presenter that attaches itself via setPresenter. The send-code button asks the
 * presenter for a code; on success the presenter calls startCountDown, which disables and narrows
 * the button and starts an SmsCountDownTimer that later calls restoreSendCodeButton. The finish
 * button submits the bind for the account's uid. onBindSuccess and the close button both continue
 * login by routing the action string. When the action contains "mobile_must" the close button is
 * hidden, so binding cannot be skipped.
 */
package com.lorlenix.wygamesdk.login.phone.bind;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlenix.wygamesdk.config.AppConfig;
import com.lorlenix.wygamesdk.ball.FloatBallSidebarFrameLayout;
import com.lorlenix.wygamesdk.ball.FloatingMagnetView;
import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.common.WyGameManager;
import com.lorlenix.wygamesdk.login.realname.RealNameFragment;
import com.lorlenix.wygamesdk.login.wyaccount.UserAgreementFragment;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.MarqueTextView;
import com.lorlenix.wygamesdk.utils.RequestUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.lorlenix.wygamesdk.utils.ToastUtil;

/**
 * 绑定手机号
 */

public class BindPhoneFragment extends BaseFragment implements View.OnClickListener, BindPhoneContract.BindPhoneView {
    private TextView titleText;
    /**
     * Package-private so SmsCountDownTimer can write the remaining seconds into it on each tick.
     */
    Button sendCodeButton;
    private Button finishButton;
    private View splitLine;
    private ImageView closeButton;
    private ImageView backButton;
    private EditText phoneNumberInput;
    private EditText verificationCodeInput;
    /**
     * Set only through setPresenter/bindPresenter; onClick uses it without a null check, so it
     * must be attached before any button is clicked.
     */
    private BindPhoneContract.Presenter presenter;
    private AccountInfo accountInfo;
    private String realNameAction;
    private LinearLayout contentLayout;
    private ImageView gameIcon;

    /**
     * Undoes startCountDown: it re-enables the button, puts back the width saved before the
     * countdown, restores the green selector and the shared button style, and shows the re-get
     * text. requestLayout is needed because the width is changed on the existing LayoutParams
     * object.
     */
    private void resetSendCodeButton(final int restoreWidth) {
        sendCodeButton.setEnabled(true);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sendCodeButton.getLayoutParams();
        params.width = restoreWidth;
        sendCodeButton.setBackground(ResourceUtils.getContext().getResources().getDrawable(ResourceUtils.getResourceId("wy_selector_btn_deep_green", "drawable")));
        RequestUtils.adaptView(sendCodeButton);
        sendCodeButton.setTextColor(Color.WHITE);
        sendCodeButton.requestLayout();
        sendCodeButton.setText(ResourceUtils.getString(ResourceUtils.getResourceId("wy_re_get_verification_code", "string")));
        splitLine.setVisibility(View.GONE);
    }

    private void initViews(View view) {
        titleText = view.findViewById(ResourceUtils.getResourceId("wy_title_tv", "id"));
        sendCodeButton = view.findViewById(ResourceUtils.getResourceId("wy_get_verification_code_btn", "id"));
        finishButton = view.findViewById(ResourceUtils.getResourceId("wy_finish_btn", "id"));
        splitLine = view.findViewById(ResourceUtils.getResourceId("wy_split_line_view", "id"));
        closeButton = view.findViewById(ResourceUtils.getResourceId("wy_close_bing_phone_iv", "id"));
        phoneNumberInput = view.findViewById(ResourceUtils.getResourceId("wy_phone_num_et", "id"));
        verificationCodeInput = view.findViewById(ResourceUtils.getResourceId("wy_verification_code_et", "id"));
        contentLayout = view.findViewById(ResourceUtils.getResourceId("wy_fragment_bind_phone_ly", "id"));
        gameIcon = view.findViewById(ResourceUtils.getResourceId("wk_game_iv", "id"));

        finishButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        MarqueTextView.applyTo(verificationCodeInput);

        // When AppConfig.showGameIcon equals "1", the content area gets the common fixed height
        // and the game icon is shown; any other value keeps the layout's own height and icon
        // visibility.
        if (AppConfig.showGameIcon.equals("1")) {
            ViewGroup.LayoutParams params =contentLayout.getLayoutParams();
            params.height= (int) ResourceUtils.getDimension(ResourceUtils.getResourceId("wy_fragment_common_height", "dimen"));
            gameIcon.setVisibility(View.VISIBLE);
        }

        // 必须绑定手机号时，不允许关闭
        if (realNameAction != null && realNameAction.contains("mobile_must")) {
            closeButton.setVisibility(View.GONE);
        }
        // The back button is only looked up here; onActivityCreated hides it if the layout
        // contains one.
        backButton = view.findViewById(ResourceUtils.getResourceId("wy_back_iv", "id"));
        RequestUtils.adaptLayout(contentLayout);
        RequestUtils.adaptView(sendCodeButton);
        RequestUtils.adaptView(finishButton);
    }

    // 倒计时结束后恢复获取验证码按钮
    static void restoreSendCodeButton(BindPhoneFragment fragment, int restoreWidth) {
        fragment.resetSendCodeButton(restoreWidth);
    }

    public static BindPhoneFragment newInstance() {
        return new BindPhoneFragment();
    }

    /**
     * Routes after binding or closing. Both the "mobile" and "mobile_must" variants open
     * RealNameFragment, with coerce true only when the real-name part is "real_name_must"; for
     * example "mobile_must&real_name" shows it uncoerced. Null, empty and any other value finish
     * through handleAccountAction as a successful login.
     */
    private void handleContinueLogin() {
        if (realNameAction == null || realNameAction.equals("")) {
            handleAccountAction(true, accountInfo, "");
        } else {
            switch (realNameAction) {
                case "mobile&real_name":
                    showRealName(accountInfo, false);
                    break;
                case "mobile_must&real_name":
                    showRealName(accountInfo, false);
                    break;
                case "mobile&real_name_must":
                    showRealName(accountInfo, true);
                    break;
                case "mobile_must&real_name_must":
                    showRealName(accountInfo, true);
                    break;
                default:
                    handleAccountAction(true, accountInfo, "");
                    break;
            }
        }
    }

    /**
     * Shown only while the privacy preference is false; passes the account and isUserPrivacy=true
     * to the agreement screen.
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

    public void showRealName(AccountInfo accountInfo, boolean isCoerce) {
        RealNameFragment realNameFragment = new RealNameFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ResourceUtils.getString(ResourceUtils.getResourceId("wy_key_account_info", "string")), accountInfo);
        bundle.putBoolean(ResourceUtils.getString(ResourceUtils.getResourceId("wy_is_coerce", "string")), isCoerce);
        realNameFragment.setArguments(bundle);
        FragmentUtils.showFragment(getFragmentManager(), realNameFragment, ResourceUtils.getResourceId("wy_content_fl", "id"));
    }

    public void bindPresenter(BindPhoneContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showMessage(String msg) {
        ToastUtil.show(msg);
    }

    /**
     * Before the privacy preference is true, the agreement screen is shown instead. After that the
     * login result is reported, and the float ball sidebar is shown again if
     * FloatBallSidebarFrameLayout.isShowBingPhone is set.
     */
    public void handleAccountAction(boolean isLoginSuccess, AccountInfo accountInfo,String errorMsg) {
        if (!SpUtils.getInstance().getBoolean("wy_user_privacy_is_show",false)){
            showUserAgreement(accountInfo);
        }else {
            WyGameManager.onLoginViewResult(isLoginSuccess, accountInfo,errorMsg);
            if (FloatBallSidebarFrameLayout.isShowBingPhone) {
                FloatingMagnetView.showFloatBallSidebar();
            }
        }
    }

    @Override
    public String getPhoneNumber() {
        // Trimmed so leading or trailing spaces do not fail the presenter's phone number check;
        // input of only spaces becomes an empty string.
        return phoneNumberInput.getText().toString().trim();
    }

    @Override
    public String getVerificationCode() {
        // Trimmed; the presenter treats an empty result as no code entered.
        return verificationCodeInput.getText().toString().trim();
    }

    @Override
    public void onBindSuccess() {
        // The static flag is raised before routing, so code reading FloatBallSidebarFrameLayout
        // afterwards sees that binding succeeded.
        FloatBallSidebarFrameLayout.isShowBingPhoneSuccess=true;
        handleContinueLogin();
    }

    /**
     * Switches the send button into countdown mode: disabled, black on white, showing the full
     * count from the wy_sms_count_down integer, and narrowed to wy_btn_count_down_width. For
     * example, a count of 60 makes the timer run 60000 ms, ticking every 1000 ms.
     */
    @Override
    public void startCountDown() {
        splitLine.setVisibility(View.VISIBLE);
        sendCodeButton.setEnabled(false);
        sendCodeButton.setTextColor(Color.BLACK);
        sendCodeButton.setBackgroundColor(Color.WHITE);
        sendCodeButton.setText("" + ResourceUtils.getInteger(ResourceUtils.getResourceId("wy_sms_count_down", "integer")));
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sendCodeButton.getLayoutParams();
        // Must be read before the next line overwrites params.width; otherwise the reset would
        // restore the countdown width.
        final int restoreWidth = params.width;
        params.width = (int) ResourceUtils.getDimension(ResourceUtils.getResourceId("wy_btn_count_down_width", "dimen"));
        sendCodeButton.requestLayout();
        countDownTimer = new SmsCountDownTimer(
                this,
                ResourceUtils.getInteger(ResourceUtils.getResourceId("wy_sms_count_down", "integer")) * 1000,
                1000,
                restoreWidth
        );
        countDownTimer.start();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setText with a resource id resolves the string itself, so no getString call is needed
        // here.
        titleText.setText(ResourceUtils.getResourceId("wy_bind_phone", "string"));
        // The null check covers layouts without the back view, since findViewById returns null
        // when the id is absent.
        if (backButton != null) {
            backButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceUtils.getResourceId("wy_finish_btn", "id")) {
            // The uid is the only account field sent from here; the presenter reads the phone and
            // code back from the inputs.
            presenter.bindPhone(accountInfo.getUid());
        } else if (view.getId() == ResourceUtils.getResourceId("wy_get_verification_code_btn", "id")) {
            // The presenter validates the number before any request; the button stays enabled
            // until a successful response starts the countdown.
            presenter.sendVerificationCode();
        } else if (view.getId() == ResourceUtils.getResourceId("wy_close_bing_phone_iv", "id")) {
            // Closing skips binding but continues login along the same route as a successful bind,
            // without setting the success flag.
            handleContinueLogin();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            accountInfo = getArguments().getParcelable(ResourceUtils.getString(ResourceUtils.getResourceId("wy_key_account_info", "string")));
            // Read with the same keys AskBindPhoneFragment.showBindPhone writes; without arguments
            // both stay null.
            realNameAction = getArguments().getString(ResourceUtils.getString(ResourceUtils.getResourceId("wy_real_name_action", "string")));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceId("wy_fragment_bind_phone", "layout"), container, false);
        view.setOnTouchListener(this);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes only the back key's ACTION_UP (value 1), so back does not leave the
                // bind screen; other keys pass through.
                return 1 == event.getAction() && KeyEvent.KEYCODE_BACK == keyCode;
            }
        });
    }


    /**
     * Called from the BindPhonePresenter constructor.
     */
    @Override
    public void setPresenter(BindPhoneContract.Presenter presenter) {
        bindPresenter((BindPhoneContract.Presenter) presenter);
    }
}
