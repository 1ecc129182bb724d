package com.lorlenix.wygamesdk.view;

import android.app.Dialog;
import android.content.Context;

import com.lorlenix.wygamesdk.utils.ResourceUtils;

/**
 * The "logging in" wait shown over a login screen while its request runs. The player cannot
 * dismiss it.
 */
public class LoggingInDialog extends Dialog {

    public LoggingInDialog(Context context) {
        super(context, ResourceUtils.getId("wy_my_dialog", "style"));
        setContentView(ResourceUtils.getId("wy_dialog_logging_in", "layout"));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
