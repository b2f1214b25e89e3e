/*
 * Receives drag moves and swipe dismissals as adapter positions from ItemTouchHelperCallback.
 */
package com.elrovik.attendanceRegister.biz;

public interface ItemTouchHelperAdapter {

    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);

}
