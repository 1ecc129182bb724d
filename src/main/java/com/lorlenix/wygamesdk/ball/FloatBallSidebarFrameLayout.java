package com.lorlenix.wygamesdk.ball;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.config.AppConfig;
import com.lorlenix.wygamesdk.login.phone.bind.BindPhoneFragment;
import com.lorlenix.wygamesdk.login.phone.bind.BindPhoneModel;
import com.lorlenix.wygamesdk.login.phone.bind.BindPhonePresenter;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

/**
 * The float ball's sidebar over a shade: the logged-in account and a bind-phone entry. The entry
 * opens BindPhoneFragment in this layout's wy_content_fl (through the activity's fragment manager);
 * when that screen ends it calls FloatingMagnetView.showFloatBallSidebar, which brings the panel
 * back. A tap on the shade closes the sidebar and shows the ball again.
 */
public class FloatBallSidebarFrameLayout extends FrameLayout implements View.OnClickListener {

    /**
     * True while the bind-phone screen opened from the sidebar is up.
     */
    public static boolean isShowBingPhone = false;
    /**
     * Set by BindPhoneFragment when a bind succeeds; the entry then reads as bound. Cleared on each
     * login (FloatingView.add).
     */
    public static boolean isShowBingPhoneSuccess = false;

    private final FloatingMagnetView ball;
    private final View panel;
    private final TextView accountText;
    private final TextView bindPhoneText;
    /**
     * Back-stack size before the bind-phone screen was opened, -1 when it is not open.
     */
    private int backStackBase = -1;

    FloatBallSidebarFrameLayout(Context context, FloatingMagnetView ball) {
        super(context);
        this.ball = ball;
        LayoutInflater.from(context).inflate(ResourceUtils.getId("wy_float_ball_sidebar", "layout"), this, true);
        panel = findViewById(ResourceUtils.getId("wy_sidebar_panel_ly", "id"));
        accountText = findViewById(ResourceUtils.getId("wy_sidebar_account_tv", "id"));
        bindPhoneText = findViewById(ResourceUtils.getId("wy_sidebar_bind_phone_tv", "id"));
        setBackgroundColor(getResources().getColor(ResourceUtils.getId("wy_overlay_shade", "color"), null));
        setOnClickListener(this);
        bindPhoneText.setOnClickListener(this);
    }

    /**
     * Shows the panel on the ball's side, closing the bind-phone screen if it is up.
     */
    void show(boolean onRight) {
        closeBindPhone();
        isShowBingPhone = false;
        ((FrameLayout.LayoutParams) panel.getLayoutParams()).gravity = onRight ? Gravity.END : Gravity.START;
        panel.requestLayout();
        accountText.setText(TextUtils.isEmpty(AppConfig.account) ? AppConfig.uid : AppConfig.account);
        bindPhoneText.setText(ResourceUtils.getString(ResourceUtils.getId(
                isShowBingPhoneSuccess ? "wy_bind_phone_succcess" : "wy_bind_phone", "string")));
        bindPhoneText.setEnabled(!isShowBingPhoneSuccess);
        panel.setVisibility(VISIBLE);
    }

    void close() {
        closeBindPhone();
        isShowBingPhone = false;
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        ball.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v == bindPhoneText) {
            openBindPhone();
        } else if (v == this) {
            close();
        }
    }

    private void openBindPhone() {
        isShowBingPhone = true;
        panel.setVisibility(GONE);
        FragmentManager fm = ((Activity) getContext()).getFragmentManager();
        backStackBase = fm.getBackStackEntryCount();
        BindPhoneFragment fragment = BindPhoneFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ResourceUtils.getString(ResourceUtils.getId("wy_key_account_info", "string")),
                new AccountInfo(AppConfig.uid, AppConfig.account, "", AppConfig.token, "", "", System.currentTimeMillis()));
        // No follow-up action: the screen ends with the login result, then the sidebar.
        bundle.putString(ResourceUtils.getString(ResourceUtils.getId("wy_real_name_action", "string")), "");
        fragment.setArguments(bundle);
        new BindPhonePresenter(fragment, new BindPhoneModel());
        FragmentUtils.showFragment(fm, fragment, ResourceUtils.getId("wy_content_fl", "id"));
    }

    private void closeBindPhone() {
        if (backStackBase < 0) {
            return;
        }
        FragmentManager fm = ((Activity) getContext()).getFragmentManager();
        if (fm.getBackStackEntryCount() > backStackBase) {
            fm.popBackStack(fm.getBackStackEntryAt(backStackBase).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        backStackBase = -1;
    }
}
