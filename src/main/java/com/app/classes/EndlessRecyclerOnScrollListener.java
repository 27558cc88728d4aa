package com.app.classes;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore on every downward scroll that brings the last rows into view. It keeps no
 * loading state of its own, so the caller must ignore calls while a page is still loading.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    /**
     * How many rows may still lie below the visible ones when the next page is asked for.
     */
    private int visibleThreshold = 2;

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Only scrolls towards the end count. The list must use a LinearLayoutManager.
        if (dy <= 0)
            return;
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        // For example, 20 rows with 5 visible from position 14 gives 19 >= 18, so more are asked
        // for.
        if ((firstVisibleItem + visibleItemCount) >= (totalItemCount - visibleThreshold)) {
            onLoadMore();
        }
    }

    public abstract void onLoadMore();
}
