/*
 * Variant of LoginPageViewDelegate that looks up the back image id through ResourceUtils and
 * gives BackButtonClickListener a new LoginPageViewDelegate that wraps the same manager.
 */
package com.lorlenix.wygamesdk.login.fast;

import android.view.View;

import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

class BackButtonViewDelegate extends AbstractPnsViewDelegate {
    final FastLoginManager manager;
    BackButtonViewDelegate(FastLoginManager FastLoginManager){
       this.manager=FastLoginManager;
    }
    @Override
    public void onViewCreated(View view) {
        findViewById(ResourceUtils.getResId("wy_back_iv", "id")).setOnClickListener(new BackButtonClickListener(new LoginPageViewDelegate(manager)));
    }
}
