/*
 * Click callback receiving the position of the tapped item in a horizontal list.
 */
package com.bellatec.facehub.interfaces;

public interface HorizontalListItemClickListener {
    void onItemClick(int position);
}
