package com.elrovik.attendanceRegister.biz;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets list rows start a drag explicitly, since long press is off.
 */
public interface ItemStartDragListener {

    /**
     * Called when a view is requesting a start of a drag.
     *
     * @param viewHolder The holder of the view to drag.
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);

}
