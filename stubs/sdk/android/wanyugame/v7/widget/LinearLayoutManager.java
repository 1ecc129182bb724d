/*
 * Stand-in for the relocated RecyclerView's LinearLayoutManager (android.wanyugame.v7.widget):
 * it only gives the list its orientation, vertical.
 */
package android.wanyugame.v7.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class LinearLayoutManager {

    private final int orientation;

    public LinearLayoutManager(Context context) {
        this.orientation = LinearLayout.VERTICAL;
    }

    public int getOrientation() {
        return orientation;
    }
}
