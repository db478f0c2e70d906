/*
 * Contract for an indicator that stores a total page count and one selected index, exposed through
 * getters.
 */
package com.garmerex.views.banner;

public interface PagerIndicator{

    int getCurrentIndex();

    int getTotal();

    void setNum(int total);

    void setSelected(int index);
}
