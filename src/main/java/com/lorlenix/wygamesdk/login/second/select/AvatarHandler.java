/*
 * Applies avatar bitmaps to the fragment's logoImage on the looper of the thread that created this
 * Handler; a message with what 0 carries the Bitmap in obj, and every other code is ignored.
 */
package com.lorlenix.wygamesdk.login.second.select;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

class AvatarHandler extends Handler {
    final SwitchLoggedinAccountFragment fragment;

    AvatarHandler(SwitchLoggedinAccountFragment switchLoggedinAccountFragment) {
        fragment = switchLoggedinAccountFragment;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            default:
                break;

            case 0:
                Bitmap bitmap = (Bitmap) message.obj;
                fragment.logoImage.setImageBitmap(bitmap);
                break;
        }
    }
}
