package com.lorlenix.wygamesdk.subscribe.MqttPopup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.lorlenix.wygamesdk.common.WyGameManager;
import com.lorlenix.wygamesdk.utils.LogUtil;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

/**
 * A web page in a box over a shade on the current activity. The page closes or replaces the popup
 * by loading a popup URI (wygame://popup?..., see WyGameManager.openPopupFromUri), e.g.
 * wygame://popup?action=close.
 */
public final class PopupFrameView {

    private static PopupFrameView instance;

    private View root;
    private View box;
    private View closeButton;
    private WebView webView;
    private boolean shadeClose;
    /**
     * True while this popup keeps the float ball hidden.
     */
    private boolean dockerClosed;

    private PopupFrameView() {
    }

    public static synchronized PopupFrameView get() {
        if (instance == null) {
            instance = new PopupFrameView();
        }
        return instance;
    }

    /**
     * @param width        box width in px, 0 for the whole screen; height likewise
     * @param shade_close  a tap on the shade closes the popup
     * @param is_alpha     the page background is transparent (else white)
     * @param close_button shows the close button
     * @param action       passed to the page as its query parameter "action", as the popup dialog does
     * @param close_docker hides the float ball while the popup is up
     */
    public PopupFrameView add(int width, int height, String url, boolean shade_close, boolean is_alpha,
                              boolean close_button, String action, boolean close_docker) {
        Activity activity = WyGameManager.currentActivity;
        if (activity == null) {
            LogUtil.error("popup: no current activity");
            return this;
        }
        if (root != null && root.getContext() != activity) {
            remove(false);
            destroyViews();
        }
        if (root == null) {
            build(activity);
        }
        if (root.getParent() == null) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        box.setLayoutParams(new FrameLayout.LayoutParams(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
                height > 0 ? height : ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        shadeClose = shade_close;
        webView.setBackgroundColor(is_alpha ? Color.TRANSPARENT : Color.WHITE);
        closeButton.setVisibility(close_button ? View.VISIBLE : View.GONE);
        if (close_docker && !dockerClosed) {
            dockerClosed = true;
            WyGameManager.hideFloatBall();
        }
        webView.loadUrl(TextUtils.isEmpty(action) ? url
                : Uri.parse(url).buildUpon().appendQueryParameter("action", action).build().toString());
        return this;
    }

    /**
     * Takes the popup off screen; remove true also frees its page, and get builds a new popup.
     */
    public void remove(boolean remove) {
        if (root != null && root.getParent() != null) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
        if (dockerClosed) {
            dockerClosed = false;
            WyGameManager.showFloatBall();
        }
        if (remove) {
            destroyViews();
            synchronized (PopupFrameView.class) {
                if (instance == this) {
                    instance = null;
                }
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void build(Activity activity) {
        root = LayoutInflater.from(activity).inflate(ResourceUtils.getId("wy_popup_frame", "layout"),
                (ViewGroup) activity.findViewById(android.R.id.content), false);
        box = root.findViewById(ResourceUtils.getId("wy_popup_box_fl", "id"));
        closeButton = root.findViewById(ResourceUtils.getId("wy_popup_close_iv", "id"));
        webView = root.findViewById(ResourceUtils.getId("wy_popup_web", "id"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                if ("wygame".equals(uri.getScheme()) && "popup".equals(uri.getHost())) {
                    WyGameManager.openPopupFromUri(url);
                    return true;
                }
                return false;
            }
        });
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shadeClose) {
                    WyGameManager.hidePopup(false);
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WyGameManager.hidePopup(false);
            }
        });
    }

    private void destroyViews() {
        if (webView != null) {
            webView.destroy();
        }
        root = null;
        box = null;
        closeButton = null;
        webView = null;
    }
}
