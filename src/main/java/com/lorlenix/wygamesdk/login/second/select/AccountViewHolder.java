/*
 * Holds the views of one row in the saved-account list, looking them up by resource name through
 * ResourceUtils, and fills the row with an account name and an icon chosen from the login type.
 */
package com.lorlenix.wygamesdk.login.second.select;

import android.view.View;
import android.wanyugame.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlenix.wygamesdk.utils.RequestUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

/**
 *   已登录的账号管理
 */

public class AccountViewHolder extends RecyclerView.ViewHolder {
    /**
     * rootLayout and clearButton are public so code outside the holder can reach the row and its
     * clear button.
     */
    public RelativeLayout rootLayout;
    private ImageView accountTypeIcon;
    private TextView accountNameText;
    public Button clearButton;

    public AccountViewHolder(View itemView) {
        super(itemView);
        // The row's root view itself must be a RelativeLayout, otherwise this cast throws.
        rootLayout = (RelativeLayout) itemView;
        accountTypeIcon = (ImageView) itemView.findViewById(ResourceUtils.getResourceId("wy_account_type_icon_iv", "id"));
        accountNameText = (TextView) itemView.findViewById(ResourceUtils.getResourceId("wy_logged_in_account_tv", "id"));
        clearButton = (Button) itemView.findViewById(ResourceUtils.getResourceId("wy_clear_btn", "id"));
    }

    /**
     * 数据绑定
     */
    public void bind(String account, String loginType) {
        // Each comparison calls equals on the localized resource string, so a null loginType
        // matches none and, like any unknown type, falls through to the phone icon.
        if (ResourceUtils.getString(ResourceUtils.getResourceId("wy_login_type_visitor", "string")).equals(loginType)) {
            //如果为游客登录
            accountTypeIcon.setImageResource(ResourceUtils.getResourceId("wy_iv_visitor_login_small", "drawable"));
        } else if (ResourceUtils.getString(ResourceUtils.getResourceId("wy_login_type_wk_account", "string")).equals(loginType)) {
            //账号登录
            accountTypeIcon.setImageResource(ResourceUtils.getResourceId("wy_iv_wk_account_login_small", "drawable"));
        } else if (ResourceUtils.getString(ResourceUtils.getResourceId("wy_login_type_wx", "string")).equals(loginType)) {
            //微信登录
            accountTypeIcon.setImageResource(ResourceUtils.getResourceId("wy_iv_wx_login_small", "drawable"));
        } else {
            //手机号登录
            accountTypeIcon.setImageResource(ResourceUtils.getResourceId("wy_iv_phone_login_small", "drawable"));
        }
        RequestUtils.adaptView(accountTypeIcon);
        accountNameText.setText(account);

    }

}
