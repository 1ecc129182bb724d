/*
 * Stand-in for the RecyclerView the SDK's maker relocated into android.wanyugame.v7.widget: a
 * plain list that makes and binds one ViewHolder per item of its adapter (no recycling, no
 * scrolling of its own), with only the members the SDK calls.
 */
package android.wanyugame.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends LinearLayout {

    private Adapter<?> adapter;
    private final List<ItemDecoration> decorations = new ArrayList<>();

    public RecyclerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        setOrientation(layoutManager.getOrientation());
        rebuild();
    }

    public void setAdapter(Adapter<?> adapter) {
        if (this.adapter != null) {
            this.adapter.recyclerView = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.recyclerView = this;
        }
        rebuild();
    }

    /**
     * Rows added or removed are animated; null turns that off.
     */
    public void setItemAnimator(DefaultItemAnimator animator) {
        setLayoutTransition(animator == null ? null : animator.createTransition());
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        rebuild();
    }

    /**
     * Drops every row and makes and binds one holder per item again.
     */
    void rebuild() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        int count = adapter.getItemCount();
        for (int position = 0; position < count; position++) {
            addRow(adapter, position);
        }
        // Offsets are asked once all rows are in, so a decoration can tell the last row.
        Rect offsets = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            for (ItemDecoration decoration : decorations) {
                offsets.setEmpty();
                decoration.getItemOffsets(offsets, child, this);
                lp.leftMargin += offsets.left;
                lp.topMargin += offsets.top;
                lp.rightMargin += offsets.right;
                lp.bottomMargin += offsets.bottom;
            }
            child.setLayoutParams(lp);
        }
    }

    private <VH extends ViewHolder> void addRow(Adapter<VH> rowAdapter, int position) {
        VH holder = rowAdapter.onCreateViewHolder(this, 0);
        rowAdapter.onBindViewHolder(holder, position);
        addView(holder.itemView);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Rows of a vertical list are as wide as the list.
        if (getOrientation() == VERTICAL) {
            return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return super.generateDefaultLayoutParams();
    }

    /**
     * Decorations draw over the rows, in the space their offsets left.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (ItemDecoration decoration : decorations) {
            decoration.onDraw(canvas, this);
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        RecyclerView recyclerView;

        public abstract int getItemCount();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        /**
         * The list shows the items again as they are now.
         */
        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.rebuild();
            }
        }
    }

    /**
     * Space around each row (the list adds it as the row's margins) and drawing in that space.
     */
    public abstract static class ItemDecoration {

        public abstract void getItemOffsets(Rect outRect, View view, RecyclerView parent);

        public abstract void onDraw(Canvas c, RecyclerView parent);
    }
}
