/*
 * Shows either the user agreement or the privacy policy, chosen by the "isUserPrivacy" argument.
 * When the matching AppConfig URL is set, the text is downloaded on a new thread and posted to
 * messageHandler, which falls back to the bundled text if the download comes back empty. Without a
 * URL, the bundled text is shown at once. The back button works differently in each mode: in
 * privacy mode it stores a shown flag in SpUtils and reports a successful login with the account
 * taken from the arguments; otherwise it calls goBack.
 */
package com.lorlenix.wygamesdk.login.wyaccount;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.common.WyGameManager;
import com.lorlenix.wygamesdk.config.AppConfig;
import com.lorlenix.wygamesdk.utils.AdUtil;
import com.lorlenix.wygamesdk.utils.MarqueTextView;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.RequestUtils;

public class UserAgreementFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout rootLayout;

    private TextView titleView;

    private TextView agreementTitleView;

    private Button backButton;

    private TextView agreementView;

    /**
     * This stays false when no arguments are supplied, so the user agreement is the default.
     */
    private boolean showPrivacy = false;

    /**
     * It is only set from the arguments and stays null if they are missing. It is passed as-is to
     * onLoginViewResult when the privacy view is closed.
     */
    private AccountInfo accountInfo;

    // what 0 carries the user agreement text, what 1 the privacy text; empty falls back to the bundled text
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String agreementTxt = ((String) msg.obj);
                    if (!TextUtils.isEmpty(agreementTxt)) {
                        // ScrollingMovementMethod is set on every path so that long texts scroll
                        // inside the TextView.
                        agreementView.setMovementMethod(ScrollingMovementMethod.getInstance());
                        agreementView.setText(agreementTxt);
                    } else {
                        agreementView.setMovementMethod(ScrollingMovementMethod.getInstance());
                        agreementView.setText(MarqueTextView.loadLocalText("wy_user_agreement"));
                    }
                    break;
                case 1:
                    String privacyTxt = ((String) msg.obj);
                    if (!TextUtils.isEmpty(privacyTxt)) {
                        agreementView.setMovementMethod(ScrollingMovementMethod.getInstance());
                        agreementView.setText(privacyTxt);
                    } else {
                        agreementView.setMovementMethod(ScrollingMovementMethod.getInstance());
                        agreementView.setText(MarqueTextView.loadLocalText("wy_user_privacy"));
                    }
                    break;
            }
        }
    };

    /**
     * This must run after onCreateView has read the arguments, because showPrivacy decides which
     * text and title load.
     */
    private void initViews(View view) {
        rootLayout = (LinearLayout) view.findViewById(ResourceUtils.getResId("wy_root_ll", "id"));
        agreementTitleView = (TextView) view.findViewById(ResourceUtils.getResId("wy_user_agreement_title_tv", "id"));
        titleView = (TextView) view.findViewById(ResourceUtils.getResId("wy_title_tv", "id"));
        agreementView = (TextView) view.findViewById(ResourceUtils.getResId("wy_user_agreement_tv", "id"));
        backButton = (Button) view.findViewById(ResourceUtils.getResId("wy_back_login_btn", "id"));
        backButton.setOnClickListener(this);
        if (showPrivacy) {
            agreementTitleView.setText(ResourceUtils.getString(ResourceUtils.getResId("wk_user_privacy", "string")));
            if (!TextUtils.isEmpty(AppConfig.userPrivacyUrl)) {
                // The download runs off the calling thread. A null or empty result is handled by
                // TextUtils.isEmpty in the handler, which then shows the local text.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String result = MarqueTextView.loadRemoteText(AppConfig.userPrivacyUrl);
                        Message message = new Message();
                        message.what = 1;
                        message.obj = result;
                        messageHandler.sendMessage(message);
                    }
                }).start();
            } else {
                agreementView.setMovementMethod(ScrollingMovementMethod.getInstance());
                agreementView.setText(MarqueTextView.loadLocalText("wy_user_privacy"));
            }
        } else {
            agreementTitleView.setText(ResourceUtils.getString(ResourceUtils.getResId("wy_user_agreement", "string")));
            if (!TextUtils.isEmpty(AppConfig.userAgreementUrl)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String result = MarqueTextView.loadRemoteText(AppConfig.userAgreementUrl);
                        Message message = new Message();
                        // The value 0 makes the handler treat the result as agreement text and
                        // pick the agreement fallback.
                        message.what = 0;
                        message.obj = result;
                        messageHandler.sendMessage(message);
                    }
                }).start();
            } else {
                agreementView.setMovementMethod(ScrollingMovementMethod.getInstance());
                agreementView.setText(MarqueTextView.loadLocalText("wy_user_agreement"));
            }
        }
        // The title text and layout adaptation apply in both modes.
        titleView.setText(AdUtil.getTitleText());
        RequestUtils.adaptLayout(rootLayout);
        RequestUtils.adaptView(backButton);
    }

    /**
     * No arguments are set here. The caller must attach a Bundle with "isUserPrivacy" and the
     * account to get privacy mode; otherwise the agreement is shown.
     */
    public static UserAgreementFragment newInstance() {
        return new UserAgreementFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceUtils.getResId("wy_back_login_btn", "id")) {
            if (showPrivacy) {
                // The shown flag is written before the login result is delivered. Only privacy
                // mode finishes the login; agreement mode just goes back.
                SpUtils.getInstance().putBoolean("wy_user_privacy_is_show", true);
                WyGameManager.onLoginViewResult(true, accountInfo, "");
            } else {
                goBack();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResId("wy_fragment_user_agreement", "layout"), container, false);
        view.setOnTouchListener(this);
        if (getArguments() != null) {
            // Arguments are read before initViews, which branches on showPrivacy. A missing key
            // defaults to the agreement view.
            showPrivacy = getArguments().getBoolean("isUserPrivacy", false);
            accountInfo = getArguments().getParcelable(ResourceUtils.getString(ResourceUtils.getResId("wy_key_account_info", "string")));
        }
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
