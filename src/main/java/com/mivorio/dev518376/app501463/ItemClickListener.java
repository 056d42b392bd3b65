package com.mivorio.dev518376.app501463;

/**
 * Told the adapter position of a tapped list item.
 */
public interface ItemClickListener {
    void onItemClick(int position);
}
