package com.lorlenix.wygamesdk.subscribe.MqttPopup.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorlenix.wygamesdk.common.WyGameManager;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

/**
 * A web page in a dialog that answers its caller. The page answers by loading
 * wygame://popup_dialog?result=... (onSuccess with the result) or wygame://popup_dialog with no
 * result (closed); the close button, the back key and (with shade_close) a tap outside also close
 * it. The page gets action and good_index as query parameters. Every end goes through
 * WyGameManager.closePopupDialog, which brings the float ball back.
 */
public class PopupDialogFrame extends DialogFragment {

    /**
     * Only one dialog is found and replaced under this tag.
     */
    private static final String TAG = "wy_popup_dialog";

    private int width;
    private int height;
    private String url;
    private boolean shadeClose;
    private boolean isAlpha;
    private boolean closeButton;
    private IResult<String> result;
    /**
     * Several paths can end the same instance, for example onCancel followed by closePopupDialog;
     * this flag stops a second answer.
     */
    private boolean answered;
    private WebView webView;

    /**
     * @param width        in px, 0 for the whole screen; height likewise
     * @param close_docker hides the float ball while the dialog is up
     * @param ir           hears the page's result, or onFail when the dialog is closed without one
     */
    public void showPopupDialog(Activity ac, int width, int height, String url, boolean shade_close,
                                boolean is_alpha, boolean close_button, String action,
                                boolean close_docker, String goodIndex, IResult<String> ir) {
        this.width = width;
        this.height = height;
        // appendQueryParameter encodes each value. With action "buy" and goodIndex "3", a URL with
        // no query gains ?action=buy&good_index=3, and empty values add no parameter.
        Uri.Builder page = Uri.parse(url).buildUpon();
        if (!TextUtils.isEmpty(action)) {
            page.appendQueryParameter("action", action);
        }
        if (!TextUtils.isEmpty(goodIndex)) {
            page.appendQueryParameter("good_index", goodIndex);
        }
        this.url = page.build().toString();
        this.shadeClose = shade_close;
        this.isAlpha = is_alpha;
        this.closeButton = close_button;
        this.result = ir;

        FragmentManager fm = ac.getFragmentManager();
        Fragment old = fm.findFragmentByTag(TAG);
        // The old dialog's caller hears the closed message before that dialog is dismissed.
        // onRemove only dismisses a dialog that is added.
        if (old instanceof PopupDialogFrame) {
            ((PopupDialogFrame) old).answer(false, closedMessage());
            ((PopupDialogFrame) old).onRemove();
        }
        setStyle(STYLE_NO_TITLE, ResourceUtils.getId("wy_my_dialog", "style"));
        show(fm, TAG);
        // The float ball is hidden only on request. finish, through closePopupDialog, is the path
        // that brings it back.
        if (close_docker) {
            WyGameManager.hideFloatBall();
        }
    }

    public void onRemove() {
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getId("wy_popup_dialog", "layout"), container, false);
        View close = view.findViewById(ResourceUtils.getId("wy_popup_close_iv", "id"));
        close.setVisibility(closeButton ? View.VISIBLE : View.GONE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(false, closedMessage());
            }
        });
        webView = view.findViewById(ResourceUtils.getId("wy_popup_web", "id"));
        webView.setBackgroundColor(isAlpha ? Color.TRANSPARENT : Color.WHITE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String pageUrl) {
                Uri uri = Uri.parse(pageUrl);
                // Only the wygame scheme with the popup_dialog host is handled here; returning
                // false lets any other link load in the WebView.
                if ("wygame".equals(uri.getScheme()) && "popup_dialog".equals(uri.getHost())) {
                    String data = uri.getQueryParameter("result");
                    if (TextUtils.isEmpty(data)) {
                        finish(false, closedMessage());
                    } else {
                        finish(true, data);
                    }
                    return true;
                }
                return false;
            }
        });
        webView.loadUrl(url);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Set in onStart because the dialog and its window exist only by then. Width 600 with
        // height 0, for example, gives a 600 px wide dialog at full height.
        dialog.setCanceledOnTouchOutside(shadeClose);
        dialog.getWindow().setLayout(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
                height > 0 ? height : ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Reached by the back key, or by an outside tap when shadeClose is on; both report closed.
        finish(false, closedMessage());
    }

    @Override
    public void onDestroyView() {
        // The WebView is destroyed before the base class tears down the view.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    private void finish(boolean success, String data) {
        // The caller is answered before the dialog is closed.
        answer(success, data);
        WyGameManager.closePopupDialog();
    }

    private void answer(boolean success, String data) {
        // Does nothing after the first answer or when no listener was given.
        if (answered || result == null) {
            return;
        }
        answered = true;
        if (success) {
            result.onSuccess(data);
        } else {
            result.onFail(data);
        }
    }

    private static String closedMessage() {
        return ResourceUtils.getString(ResourceUtils.getId("wy_popup_closed", "string"));
    }
}
