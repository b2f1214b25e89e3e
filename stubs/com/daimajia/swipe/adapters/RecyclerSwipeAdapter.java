// Stand-in for the RecyclerSwipeAdapter of the com.daimajia.swipe library, which is not served
// here. Only what the app uses: a RecyclerView adapter naming the SwipeLayout id of its rows.
package com.daimajia.swipe.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;

public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * The id of the SwipeLayout in the row at the given position.
     */
    public abstract int getSwipeLayoutResourceId(int position);

    /**
     * A recycled row comes back closed, so a reused holder never shows another row's buttons.
     */
    @Override
    public void onViewRecycled(VH holder) {
        super.onViewRecycled(holder);
        View swipeLayout = holder.itemView.findViewById(getSwipeLayoutResourceId(holder.getAdapterPosition()));
        if (swipeLayout instanceof SwipeLayout) ((SwipeLayout) swipeLayout).close();
    }
}
