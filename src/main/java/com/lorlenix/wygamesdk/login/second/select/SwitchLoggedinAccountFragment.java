/*
 * Shows the current or last logged-in account and lets the user log in with it, pick or delete
 * another stored account from a drop-down, or move to the first-login screen. accountInfo starts
 * from the fragment arguments and is replaced when the user picks an account or deletes the one in
 * use. The presenter, given through setPresenter, loads accounts and performs the login. It calls
 * back into this view through showAccounts, showBindDialog, showRealNameDialog, showLoginResult
 * and the loading methods. The account popup is built only the first time showAccounts runs. After
 * that, togglePopup just shows or hides it.
 */
package com.lorlenix.wygamesdk.login.second.select;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.wanyugame.v7.widget.DefaultItemAnimator;
import android.wanyugame.v7.widget.LinearLayoutManager;
import android.wanyugame.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorlenix.wygamesdk.config.AppConfig;
import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.common.WyGameManager;
import com.lorlenix.wygamesdk.login.first.FirstLoginFragment;
import com.lorlenix.wygamesdk.login.visitor.LoginRepository;
import com.lorlenix.wygamesdk.login.visitor.VisitorPresenter;
import com.lorlenix.wygamesdk.login.phone.bind.AskBindPhoneFragment;
import com.lorlenix.wygamesdk.login.realname.RealNameFragment;
import com.lorlenix.wygamesdk.utils.AdUtil;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.ImageLoader;
import com.lorlenix.wygamesdk.utils.RequestUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.lorlenix.wygamesdk.utils.ToastUtil;
import com.lorlenix.wygamesdk.view.LoggingInDialog;
import com.lorlenix.wygamesdk.view.RecyclerViewDivider;

import java.util.List;

public class SwitchLoggedinAccountFragment extends BaseFragment implements AccountSwitchContract.AccountSwitchView,
        View.OnClickListener {

    private LinearLayout switchLayout;
    private TextView accountText;
    private ImageView accountTypeIcon;
    private TextView otherLoginView;
    private Button loginButton;
    /**
     * logo/标题
     */
    ImageView logoImage;
    private TextView titleText;
    private LinearLayout rootLayout;

    private RecyclerView accountRecyclerView;
    AccountListAdapter accountAdapter;
    private PopupWindow accountPopup;

    /**
     * The account shown and used for login: set from the arguments in onCreate, then changed by
     * selection or deletion in the popup.
     */
    AccountInfo accountInfo;

    AccountSwitchContract.AccountSwitchPresenter presenter;
    private LoggingInDialog loadingDialog;
    Bitmap logoBitmap = null;
    /**
     * A message with what equal to 0 must carry a Bitmap in obj, which is set as the logo. Any
     * other what is ignored.
     */
    private Handler logoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Bitmap logoBit = (Bitmap) msg.obj;
                    logoImage.setImageBitmap(logoBit);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A non-empty defValue wins. Otherwise the value stored under acctType in SpUtils is used, and
     * "" if none is stored. For example, with AppConfig.logoUrl empty and a URL stored under
     * "wyLogoImUrl", the stored URL is returned.
     */
    private String resolveAccountValue(String acctType, String defValue) {
        String account = "";
        if (TextUtils.isEmpty(defValue)) {
            if (!TextUtils.isEmpty(SpUtils.getInstance().getString(acctType))) {
                account = SpUtils.getInstance().getString(acctType);
            }
        } else {
            account = defValue;
        }
        return account;
    }

    private void initViews(View view) {
        switchLayout = (LinearLayout) view.findViewById(ResourceUtils.getResourceId("wy_switch_account_ll", "id"));
        accountText = (TextView) view.findViewById(ResourceUtils.getResourceId("xx_account_tv", "id"));
        accountTypeIcon = (ImageView) view.findViewById(ResourceUtils.getResourceId("wy_account_type_icon_iv", "id"));
        otherLoginView = (TextView) view.findViewById(ResourceUtils.getResourceId("wy_other_login_way_iv", "id"));
        loginButton = (Button) view.findViewById(ResourceUtils.getResourceId("wy_login_btn", "id"));
        rootLayout = (LinearLayout) view.findViewById(ResourceUtils.getResourceId("wy_fragment_switch_loggedin_account_ly", "id"));
        logoImage = (ImageView) view.findViewById(ResourceUtils.getResourceId("wk_game_iv", "id"));
        titleText = (TextView) view.findViewById(ResourceUtils.getResourceId("wy_title_tv", "id"));

        switchLayout.setOnClickListener(this);
        otherLoginView.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        titleText.setText(AdUtil.getTitleText());
        String logoUrl = resolveAccountValue("wyLogoImUrl", AppConfig.logoUrl);
        // A logo URL replaces the title text with the loaded image. Without one, only the title
        // text is shown.
        if (!TextUtils.isEmpty(logoUrl)) {
            logoImage.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
            ImageLoader.loadImage(logoUrl, logoImage);
        } else {
            logoImage.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            RequestUtils.adaptView(titleText);
        }

        RequestUtils.adaptLayout(rootLayout);
        RequestUtils.adaptView(accountTypeIcon);
        RequestUtils.adaptView(loginButton);
        RequestUtils.adaptView(otherLoginView);
    }

    public static SwitchLoggedinAccountFragment newInstance() {
        return new SwitchLoggedinAccountFragment();
    }

    /**
     * Does nothing while accountInfo is null. A login type that matches none of the four strings
     * leaves the icon as it was.
     */
    final void refreshAccountView() {
        if (accountInfo != null) {
            accountText.setText(accountInfo.getAccount());
            String loginType = accountInfo.getLoginType();

            if (ResourceUtils.getString(ResourceUtils.getResourceId("wy_login_type_visitor", "string"))
                    .equals(loginType)) {
                accountTypeIcon.setImageResource(ResourceUtils.getResourceId("wy_iv_visitor_login_small", "drawable"));
            } else if (ResourceUtils.getString(ResourceUtils.getResourceId("wy_login_type_wk_account", "string"))
                    .equals(loginType)) {
                accountTypeIcon.setImageResource(ResourceUtils.getResourceId("wy_iv_wk_account_login_small", "drawable"));
            } else if (ResourceUtils.getString(ResourceUtils.getResourceId("wy_login_type_wx", "string"))
                    .equals(loginType)) {
                accountTypeIcon.setImageResource(ResourceUtils.getResourceId("wy_iv_wx_login_small", "drawable"));
            } else if (ResourceUtils.getString(ResourceUtils.getResourceId("wy_login_type_phone_verification_code", "string"))
                    .equals(loginType)) {
                accountTypeIcon.setImageResource(ResourceUtils.getResourceId("wy_iv_phone_login_small", "drawable"));
            }
        }

    }

    private void togglePopup() {

        // The popup is created only by showAccounts. Until the presenter delivers the list,
        // every click asks it to load again; after that, clicks just toggle visibility.
        if (accountPopup != null) {
            // 存在popupWindow
            if (accountPopup.isShowing()) {
                accountPopup.dismiss();
            } else { // 没展开
                accountPopup.showAsDropDown(switchLayout, 0, (int) ResourceUtils
                        .getDimension(ResourceUtils.getResourceId("wy_popup_window_drop_distance", "dimen")));
            }
        } else { // 不存在
            presenter.loadAccounts();
        }
    }

    /**
     * Reads accountInfo when it runs, not when it is posted, so a selection made during the delay
     * is the one logged in.
     */
    private Runnable delayedLoginTask = new Runnable() {
        @Override
        public void run() {
            presenter.loginWithAccount(accountInfo);
        }
    };

    /**
     * Shows the loading state first, then posts the login after the delay held in the
     * "wy_delayed_login_duration" integer resource.
     */
    private void startDelayedLogin() {
        showLoading();

        handler.postDelayed(delayedLoginTask, ResourceUtils
                .getInteger(ResourceUtils
                        .getResourceId("wy_delayed_login_duration", "integer")));
    }

    @Override
    public void showBindDialog(AccountInfo accountInfo, String flag) {
        AskBindPhoneFragment fragment = new AskBindPhoneFragment();
        Bundle bnd = new Bundle();
        bnd.putParcelable(ResourceUtils
                        .getString(ResourceUtils
                                .getResourceId("wy_key_account_info", "string")),
                accountInfo);
        bnd.putString(ResourceUtils
                        .getString(ResourceUtils
                                .getResourceId("wy_real_name_action", "string")),
                flag);
        fragment.setArguments(bnd);
        FragmentUtils.showFragment(getFragmentManager(), fragment, ResourceUtils.getResourceId("wy_content_fl", "id"));
    }

    @Override
    public void showRealNameDialog(AccountInfo accountInfo, boolean isFCM) {
        RealNameFragment fragment = new RealNameFragment();
        Bundle bnd = new Bundle();
        bnd.putParcelable(ResourceUtils.getString(ResourceUtils.getResourceId("wy_key_account_info", "string")), accountInfo);
        bnd.putBoolean(ResourceUtils.getString(ResourceUtils.getResourceId("wy_is_coerce", "string")), isFCM);
        fragment.setArguments(bnd);
        FragmentUtils.showFragment(getFragmentManager(), fragment, ResourceUtils.getResourceId("wy_content_fl", "id"));
    }

    @Override
    public void setPresenter(AccountSwitchContract.AccountSwitchPresenter presenter) {
        AccountSwitchContract.AccountSwitchPresenter currentPresenter = (AccountSwitchContract.AccountSwitchPresenter) presenter;
        setAccountPresenter(currentPresenter);
    }

    public void setAccountPresenter(AccountSwitchContract.AccountSwitchPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showMessage(String toastText) {
        ToastUtil.show(toastText);
    }

    @Override
    public void showAccounts(final List<AccountInfo> accounts) {
        accountAdapter = new AccountListAdapter(accounts, new AccountListAdapter.AccountItemListener() {

            @Override
            public void onAccountSelected(int position) {
                accountInfo = accounts.get(position);
                refreshAccountView();
                dismissPopup();
            }

            @Override
            public void onAccountDeleted(int position) {
                // The entry is read before removal, so its uid is still there to compare with the
                // current account and to pass to the presenter.
                AccountInfo deletedAccountInfo = accounts.get(position);
                accounts.remove(position);
                accountAdapter.notifyDataSetChanged();

                // Only deleting the current account changes it, to the new first entry. Deleting
                // any other row leaves accountInfo as it was.
                if (TextUtils.equals(deletedAccountInfo.getUid(), accountInfo.getUid()) && accounts.size() > 0) {
                    accountInfo = accounts.get(0);
                    refreshAccountView();
                }

                presenter.removeAccount(deletedAccountInfo.getUid());
            }

        });

        accountRecyclerView = new RecyclerView(ResourceUtils.getContext());
        accountRecyclerView.setBackgroundResource(ResourceUtils
                .getResourceId("wy_shape_popup_window", "drawable"));
        accountRecyclerView.setPadding(
                (int) ResourceUtils.getDimension(
                        ResourceUtils.getResourceId("wy_rv_padding", "dimen")),
                (int) ResourceUtils.getDimension(
                        ResourceUtils.getResourceId("wy_rv_padding", "dimen")),
                (int) ResourceUtils.getDimension(
                        ResourceUtils.getResourceId("wy_rv_padding", "dimen")),
                (int) ResourceUtils.getDimension(
                        ResourceUtils.getResourceId("wy_rv_padding", "dimen")));
        accountRecyclerView.setLayoutManager(new LinearLayoutManager(ResourceUtils.getContext()));
        accountRecyclerView.setAdapter(accountAdapter);
        accountRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A one-pixel divider in opaque light grey, given in ARGB form.
        RecyclerViewDivider divider = new RecyclerViewDivider(1);
        divider.setSize(1);
        divider.setColor(0xffdddddd);
        accountRecyclerView.addItemDecoration(divider);
        // The width comes from the "wy_right_common_width" dimension, and the height wraps the
        // rows.
        accountPopup = new PopupWindow(accountRecyclerView,
                (int) ResourceUtils.getDimension(
                        ResourceUtils.getResourceId("wy_right_common_width", "dimen")),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        accountPopup.showAsDropDown(switchLayout, 0, (int) ResourceUtils
                .getDimension(ResourceUtils.getResourceId("wy_popup_window_drop_distance", "dimen")));
    }

    @Override
    public void showLoginResult(boolean isSuccess, AccountInfo accountInfo, String msg) {
        // Passes the presenter's result straight to WyGameManager, with no UI change here.
        WyGameManager.onLoginViewResult(isSuccess, accountInfo, msg);
    }

    /**
     * Opens the first-login screen in switch-account mode. Its VisitorPresenter is built with a
     * new LoginRepository and is not kept by this fragment.
     */
    public void openFirstLogin() {
        FirstLoginFragment loginFragment = FirstLoginFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSwitchAccount", true);
        loginFragment.setArguments(bundle);
        LoginRepository listener = new LoginRepository();
        new VisitorPresenter(loginFragment, listener);
        FragmentUtils.showFragment(getFragmentManager(), loginFragment,
                ResourceUtils.getResourceId("wy_content_fl", "id"));
    }

    public void dismissPopup() {
        if (accountPopup != null && accountPopup.isShowing()) {
            accountPopup.dismiss();
        }
    }

    @Override
    public void hideLoading() {
        // The dialog is dismissed only if it exists and is showing. The base hideLoading still runs in
        // every case.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.hideLoading();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the account views exist by the time accountInfo, read in
        // onCreate, is shown.
        refreshAccountView();
    }

    @Override
    public void onClick(View view) {
        // 切换当前登录账号
        if (view.getId() == ResourceUtils.getResourceId("wy_switch_account_ll", "id")) {
            togglePopup();
        } else if (view.getId() == ResourceUtils.getResourceId("wy_other_login_way_iv", "id")) {// 第一次登陆界面
            // 其他登录方式
            openFirstLogin();
        } else if (view.getId() == ResourceUtils.getResourceId("wy_login_btn", "id")) { // 快速登录
            startDelayedLogin();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            this.accountInfo = (AccountInfo) bundle
                    .getParcelable(ResourceUtils
                            .getString(ResourceUtils
                                    .getResourceId("wy_key_account_info", "string")));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceId("wy_fragment_switch_loggedin_account", "layout"), container, false);
        view.setOnTouchListener(this);

        initViews(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the popup when the view goes away, so it is not left showing after its anchor
        // switchLayout is gone.
        dismissPopup();
    }

    @Override
    public void onResume() {
        super.onResume();

        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes only the key-up of Back. The key-down and every other key are not
                // handled here.
                return (KeyEvent.ACTION_UP == event.getAction()) &&
                        (KeyEvent.KEYCODE_BACK == keyCode);
            }
        });
    }

}
