package com.cyrero.movebond.view.widget.dragitem;

/**
 * Adapter side of drag and swipe: SimpleItemTouchHelperCallback reports the gestures here.
 */
public interface ItemTouchHelperAdapter {

    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);

    /**
     * The drag or swipe of the item at position has ended.
     */
    void onItemClear(int position);
}
