/*
 * Stand-in for the relocated RecyclerView's DefaultItemAnimator (android.wanyugame.v7.widget):
 * rows that come and go fade, through the platform's LayoutTransition.
 */
package android.wanyugame.v7.widget;

import android.animation.LayoutTransition;

public class DefaultItemAnimator {

    LayoutTransition createTransition() {
        return new LayoutTransition();
    }
}
