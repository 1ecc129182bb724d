/*
 * Stores the title and button texts set by the chained setters. If onCreate has already found the
 * views, the setters also push the text straight to them; otherwise onCreate applies the stored
 * texts once the layout is inflated. The layout and every view are looked up by resource name
 * through ResourceUtils, so that layout must define all four ids. A click is reduced to a confirm
 * flag for the listener.
 */
package com.lorlenix.wygamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorlenix.wygamesdk.utils.ResourceUtils;

/**
 * A confirm dialog: a title, a message and two buttons. Both buttons report to the listener,
 * which closes the dialog; with no listener the dialog closes itself.
 */
public class CommonDialog extends Dialog implements View.OnClickListener {

    private final String content;
    private final OnCloseListener listener;
    /**
     * Null until set; onCreate leaves a null button text as the layout's own, and a null title
     * hides the title line.
     */
    private String title;
    private String positiveText;
    private String negativeText;

    /**
     * Null until onCreate, which is how the setters tell whether the views exist yet.
     */
    private TextView titleText;
    private TextView contentText;
    private Button positiveButton;
    private Button negativeButton;

    public CommonDialog(Context context, boolean cancelable, int themeId, String content,
                        OnCloseListener listener) {
        super(context, themeId);
        this.content = content;
        this.listener = listener;
        // Controls whether the back key can cancel the dialog.
        setCancelable(cancelable);
    }

    public CommonDialog setTitle(String title) {
        this.title = title;
        if (titleText != null) {
            showTitle();
        }
        return this;
    }

    public CommonDialog setPositiveButton(String text) {
        this.positiveText = text;
        if (positiveButton != null) {
            positiveButton.setText(text);
        }
        return this;
    }

    public CommonDialog setNegativeButton(String text) {
        this.negativeText = text;
        if (negativeButton != null) {
            negativeButton.setText(text);
        }
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getId("wy_dialog_common", "layout"));
        // A name missing from the layout resolves to id 0, findViewById then returns null, and the
        // setOnClickListener calls below throw.
        titleText = (TextView) findViewById(ResourceUtils.getId("wy_dialog_title_tv", "id"));
        contentText = (TextView) findViewById(ResourceUtils.getId("wy_dialog_content_tv", "id"));
        positiveButton = (Button) findViewById(ResourceUtils.getId("wy_dialog_confirm_btn", "id"));
        negativeButton = (Button) findViewById(ResourceUtils.getId("wy_dialog_cancel_btn", "id"));
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);

        showTitle();
        // The message is set only here, since content is final and has no setter.
        contentText.setText(content);
        // A button without a text of its own keeps the layout's.
        if (positiveText != null) {
            positiveButton.setText(positiveText);
        }
        if (negativeText != null) {
            negativeButton.setText(negativeText);
        }
    }

    /**
     * An empty title hides the title line.
     */
    private void showTitle() {
        titleText.setText(title);
        titleText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Any clicked view other than the positive button counts as a cancel, so the negative
        // button reports false.
        boolean confirm = v == positiveButton;
        if (listener != null) {
            // With a listener the dialog stays open until the listener dismisses it.
            listener.onClick(this, confirm);
        } else {
            dismiss();
        }
    }

    public interface OnCloseListener {

        void onClick(Dialog dialog, boolean confirm);
    }
}
