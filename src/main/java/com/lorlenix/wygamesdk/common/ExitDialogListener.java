/*
 * Handles the answer to the SDK's quit-game confirmation dialog. On confirm it reports an event
 * stamped with the current time and, if the game registered an exit listener, shuts the SDK down
 * and ends the process. The dialog is dismissed in every case.
 */
package com.lorlenix.wygamesdk.common;

import android.app.Activity;
import android.app.Dialog;

import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.subscribe.WyMqttService;
import com.lorlenix.wygamesdk.utils.AdUtil;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.view.CommonDialog;
import com.lorlenix.wygamesdk.view.WyActivityManager;

final class ExitDialogListener implements CommonDialog.OnCloseListener {
    final Activity activity;

    ExitDialogListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(Dialog dialog, boolean confirm) {
        if (confirm) {
            AdUtil.reportEvent("", String.valueOf(System.currentTimeMillis()));

            // Without a registered WyGame.sOnExitListener, confirming only reports the event and
            // closes the dialog. killProcess runs last because nothing after it executes.
            if (WyGame.sOnExitListener != null) {
                WyGame.sOnExitListener.onExit();
                WyGameManager.removeFloatBall();
                FusionUtil.getInstance().exitGame(activity);
                WyMqttService.getInstance().disconnect();
                WyActivityManager.getInstance().appExit(ResourceUtils.getContext());
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
        dialog.dismiss();
    }
}
