// Stand-in for the carrier one-tap sign-in SDK (com.mobile.auth.gatewayauth): the delegate of a
// custom layout placed on the authorization page.
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

public abstract class AbstractPnsViewDelegate {

    private View rootView;

    /**
     * Called by the page once it has inflated the delegate's layout.
     */
    public void setRootView(View rootView) {
        this.rootView = rootView;
        onViewCreated(rootView);
    }

    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    public abstract void onViewCreated(View view);
}
