/*
 * Single no-argument callback asking the implementer to load more items.
 */
package com.bellatec.facehub.interfaces;

public interface LoadMoreListener {
    void onLoadMore();
}
