/*
 * OK-button listener for the debug dialog InitCallback shows after a successful init; the click
 * takes no further action.
 */
package com.lorlenix.wygamesdk.common;

import android.content.DialogInterface;

class SuccessDialogListener implements DialogInterface.OnClickListener {
    final InitCallback outer;

    SuccessDialogListener(InitCallback callback) {
        outer = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
