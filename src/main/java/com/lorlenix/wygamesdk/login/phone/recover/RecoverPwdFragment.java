/*
 * Password-recovery screen acting as the RecoverView: it collects the phone number, SMS code and
 * new password, forwards button taps to the presenter, and after a successful reset swaps the
 * input rows for the recovered account and password. Layouts, ids, strings, integers and drawables
 * are all looked up by name through ResourceUtils at run time. Requesting a code turns the code
 * button into a disabled countdown that restores itself when the timer ends; the return button
 * opens the account login screen with the recovered account prefilled.
 */
package com.lorlenix.wygamesdk.login.phone.recover;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.login.wyaccount.AccountRemoteSource;
import com.lorlenix.wygamesdk.login.wyaccount.WyAccountLoginPresenter;
import com.lorlenix.wygamesdk.login.wyaccount.WyAccountRegisterOrLoginFragment;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.MarqueTextView;
import com.lorlenix.wygamesdk.utils.RequestUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.ToastUtil;

public class RecoverPwdFragment extends BaseFragment implements View.OnClickListener, RecoverContract.RecoverView {
    /**
     * Set only by showAccountInfo; gotoLogin passes it to the login screen, so it is null until a
     * reset succeeds.
     */
    private String account;
    private TextView accountText;
    private EditText codeEdit;
    private LinearLayout enterCodeLayout;
    private LinearLayout enterPhoneLayout;
    private LinearLayout enterPwdLayout;
    private Button finishButton;
    private Button getCodeButton;
    private TextView passwordText;
    private EditText phoneEdit;
    /**
     * Optional phone number from the fragment arguments, used only to prefill the phone field.
     */
    private String phoneNum;
    private EditText pwdEdit;
    private RecoverContract.Presenter presenter;
    /**
     * Whether the password field currently shows plain text; flipped on each tap of the eye image.
     */
    private boolean pwdVisible = false;
    private Button returnLoginButton;
    private LinearLayout rootLayout;
    private View splitLine;
    private TextView titleView;
    private ImageView togglePwdImage;
    private LinearLayout accountLayout;
    private LinearLayout passwordLayout;

    public static RecoverPwdFragment newInstance() {
        return new RecoverPwdFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The argument key is itself the value of the wy_key_phone_num string resource, so the
            // caller must store the number under that same text.
            this.phoneNum = getArguments().getString(ResourceUtils.getString(ResourceUtils.getResId("wy_key_phone_num", "string")));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResId("wy_fragment_recover_pwd", "layout"), container, false);
        view.setOnTouchListener(this);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Done here rather than in onCreate because phoneEdit only exists after onCreateView has
        // run initViews.
        if (!TextUtils.isEmpty(this.phoneNum)) {
            this.phoneEdit.setText(this.phoneNum);
        }
    }

    private void initViews(View view) {
        this.rootLayout = (LinearLayout) view.findViewById(ResourceUtils.getResId("wy_revocer_pwd_ll", "id"));
        this.titleView = (TextView) view.findViewById(ResourceUtils.getResId("wy_title_tv", "id"));
        this.enterPhoneLayout = (LinearLayout) view.findViewById(ResourceUtils.getResId("wy_enter_phone_num_ll", "id"));
        this.enterPwdLayout = (LinearLayout) view.findViewById(ResourceUtils.getResId("wy_enter_pwd_ll", "id"));
        this.enterCodeLayout = (LinearLayout) view.findViewById(ResourceUtils.getResId("wy_enter_verification_code_ll", "id"));
        this.accountLayout = (LinearLayout) view.findViewById(ResourceUtils.getResId("wy_account_ll", "id"));
        this.passwordLayout = (LinearLayout) view.findViewById(ResourceUtils.getResId("wy_wy_password_ll", "id"));
        this.togglePwdImage = (ImageView) view.findViewById(ResourceUtils.getResId("wy_iv_psd_un_look", "id"));
        this.pwdEdit = (EditText) view.findViewById(ResourceUtils.getResId("wy_pwd_et", "id"));
        this.returnLoginButton = (Button) view.findViewById(ResourceUtils.getResId("wy_return_login_btn", "id"));
        this.finishButton = (Button) view.findViewById(ResourceUtils.getResId("wy_finish_btn", "id"));
        this.phoneEdit = (EditText) view.findViewById(ResourceUtils.getResId("wy_phone_num_et", "id"));
        this.codeEdit = (EditText) view.findViewById(ResourceUtils.getResId("wy_verification_code_et", "id"));
        this.getCodeButton = (Button) view.findViewById(ResourceUtils.getResId("wy_get_verification_code_btn", "id"));
        this.splitLine = view.findViewById(ResourceUtils.getResId("wy_split_line_view", "id"));
        this.accountText = (TextView) view.findViewById(ResourceUtils.getResId("wy_account_tv", "id"));
        this.passwordText = (TextView) view.findViewById(ResourceUtils.getResId("wy_password_tv", "id"));
        this.returnLoginButton.setOnClickListener(this);
        this.finishButton.setOnClickListener(this);
        this.getCodeButton.setOnClickListener(this);
        this.togglePwdImage.setOnClickListener(this);
        MarqueTextView.applyTo(this.pwdEdit);
        MarqueTextView.applyTo(this.codeEdit);
        RequestUtils.adaptLayout(this.rootLayout);
        RequestUtils.adaptView(this.getCodeButton);
        RequestUtils.adaptView(this.finishButton);
        RequestUtils.adaptView(this.returnLoginButton);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and hold focus for its key listener to receive the back
        // key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // Consume the release of the back key so it does not leave this screen.
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Action 1 is ACTION_UP and key code 4 is KEYCODE_BACK; every other event,
                // including the back key's ACTION_DOWN, returns false so normal handling
                // continues.
                if (1 != keyEvent.getAction() || 4 != i) {
                    return false;
                }
                return true;
            }
        });
    }

    /**
     * Builds the login fragment in login mode with the recovered account, pairs it with a
     * presenter, and shows it in the wy_content_fl container.
     */
    private void gotoLogin() {
        WyAccountRegisterOrLoginFragment mLoginFragment = WyAccountRegisterOrLoginFragment.newInstance();
        Bundle args = new Bundle();
        args.putBoolean(ResourceUtils.getString(ResourceUtils.getResId("wy_key_is_login_view", "string")), true);
        args.putString(ResourceUtils.getString(ResourceUtils.getResId("wy_key_wk_account", "string")), this.account);
        mLoginFragment.setArguments(args);
        // The presenter is not stored here; it is only constructed with the new fragment as its
        // view and an AccountRemoteSource.
        new WyAccountLoginPresenter(mLoginFragment, new AccountRemoteSource());
        FragmentUtils.showFragment(getFragmentManager(), mLoginFragment, ResourceUtils.getResId("wy_content_fl", "id"));
    }

    @Override
    public String getPhone() {
        // Trimmed, so surrounding spaces never reach the phone check or the request.
        return this.phoneEdit.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        // Trimmed before the presenter's length check, so leading or trailing spaces neither count
        // toward the minimum nor end up in the hashed password.
        return this.pwdEdit.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name on each click and compared in turn; the first match handles the
        // tap.
        if (v.getId() == ResourceUtils.getResId("wy_finish_btn", "id")) {
            this.presenter.submit();
        } else if (v.getId() == ResourceUtils.getResId("wy_return_login_btn", "id")) {
            gotoLogin();
        } else if (v.getId() == ResourceUtils.getResId("wy_get_verification_code_btn", "id")) {
            this.presenter.requestCode();
        } else if (v.getId() == ResourceUtils.getResId("wy_iv_psd_un_look", "id")) {
            // HideReturnsTransformationMethod shows the text plainly and
            // PasswordTransformationMethod masks it; the icon is switched to match before the flag
            // flips.
            if (!this.pwdVisible) {
                this.togglePwdImage.setImageResource(ResourceUtils.getResId("wy_iv_psd_look", "drawable"));
                this.pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                this.togglePwdImage.setImageResource(ResourceUtils.getResId("wy_iv_psd_unlook", "drawable"));
                this.pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            this.pwdVisible = !this.pwdVisible;
        }
    }

    /**
     * Undoes startCountDown: re-enables the button, restores its saved width, green selector
     * background, white text (-1 is opaque white) and the re-get label, and hides the split line
     * (8 is GONE).
     */
    private void resetGetCodeButton(int originalWidth) {
        this.getCodeButton.setEnabled(true);
        ((LinearLayout.LayoutParams) this.getCodeButton.getLayoutParams()).width = originalWidth;
        this.getCodeButton.setBackground(ResourceUtils.getContext().getResources().getDrawable(ResourceUtils.getResId("wy_selector_btn_deep_green", "drawable")));
        RequestUtils.adaptView(this.getCodeButton);
        this.getCodeButton.setTextColor(-1);
        this.getCodeButton.requestLayout();
        this.getCodeButton.setText(ResourceUtils.getString(ResourceUtils.getResId("wy_re_get_verification_code", "string")));
        this.splitLine.setVisibility(8);
    }

    @Override
    public void startCountDown() {
        // 0 is VISIBLE; the split line shows only while counting down and is hidden again by
        // resetGetCodeButton.
        this.splitLine.setVisibility(0);
        this.getCodeButton.setEnabled(false);
        // -16777216 is opaque black, so the disabled button shows black text on a white background
        // while counting.
        this.getCodeButton.setTextColor(-16777216);
        this.getCodeButton.setBackgroundColor(-1);
        // The first label is the full count from wy_sms_count_down, shown before the timer's first
        // tick.
        this.getCodeButton.setText(ResourceUtils.getInteger(ResourceUtils.getResId("wy_sms_count_down", "integer")) + "");
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.getCodeButton.getLayoutParams();
        // Read before the width is overwritten so onFinish can put the original back; reading it
        // later would restore the countdown width.
        final int originalWidth = params.width;
        params.width = (int) ResourceUtils.getDimension(ResourceUtils.getResId("wy_btn_count_down_width", "dimen"));
        this.getCodeButton.requestLayout();
        // Runs the resource count in seconds times 1000 ms, ticking each second; e.g. a count of
        // 60 runs 60000 ms, and a tick with 4500 ms left shows 4 because of integer division. The
        // timer is kept in countDownTimer.
        countDownTimer = new CountDownTimer((long) (ResourceUtils.getInteger(ResourceUtils.getResId("wy_sms_count_down", "integer")) * 1000), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                RecoverPwdFragment.this.getCodeButton.setText((millisUntilFinished / 1000) + "");
            }

            @Override
            public void onFinish() {
                RecoverPwdFragment.this.resetGetCodeButton(originalWidth);
            }
        }.start();
    }

    @Override
    public void goBack() {
        getFragmentManager().popBackStack();
    }

    @Override
    public String getVerificationCode() {
        return this.codeEdit.getText().toString().trim();
    }

    @Override
    public void setPresenter(RecoverContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showToast(String text) {
        ToastUtil.show(text);
    }

    @Override
    public void showAccountInfo(String phone, String password) {
        // Receives the account name from the reset reply through notifyRecovered; stored so
        // gotoLogin can prefill it.
        this.account = phone;
        // Hides (8 is GONE) the finish button and all three input rows, then shows (0 is VISIBLE)
        // the account row, password row and return-to-login button.
        this.finishButton.setVisibility(8);
        this.enterPhoneLayout.setVisibility(8);
        this.enterPwdLayout.setVisibility(8);
        this.enterCodeLayout.setVisibility(8);
        this.accountLayout.setVisibility(0);
        this.passwordLayout.setVisibility(0);
        this.returnLoginButton.setVisibility(0);
        this.accountText.setText(phone);
        this.passwordText.setText(password);
    }
}
