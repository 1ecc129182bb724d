/*
 * Custom view delegate for the title layout on the authorization page: once that layout is
 * created, it attaches a listener to the back image so that clicking it closes the page.
 */
package com.lorlenix.wygamesdk.login.fast;

import android.view.View;

import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

// 授权页回调的对象
 class LoginPageViewDelegate extends AbstractPnsViewDelegate {
   final FastLoginManager manager;
    LoginPageViewDelegate(FastLoginManager FastLoginManager){
        this.manager=FastLoginManager;
    }
    @Override
    public void onViewCreated(View view) {
            findViewById(ResourceUtils.getResId("wy_back_iv", "id")).setOnClickListener(new BackButtonClickListener(this));
    }
}
