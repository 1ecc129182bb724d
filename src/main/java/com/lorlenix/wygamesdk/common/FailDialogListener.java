/*
 * OK-button listener for the debug dialog InitCallback shows after a failed init; the click takes
 * no further action.
 */
package com.lorlenix.wygamesdk.common;

import android.content.DialogInterface;

class FailDialogListener implements DialogInterface.OnClickListener {
    final InitCallback outer;

    FailDialogListener(InitCallback callback) {
        outer = callback;
    }

    @Override
    public void onClick(DialogInterface dia, int which) {
    }
}
