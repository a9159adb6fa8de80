package com.cyrero.movebond.view.widget.dragitem;

/**
 * Row side of drag and swipe: told when it is picked up and when it is let go.
 */
public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();
}
