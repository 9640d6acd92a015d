/*
 * On every scroll callback, tells the subclass the first and last visible positions, decides
 * whether to ask for the next page, and updates a clamped distance. Paging uses loading and
 * previousTotal as a latch: a request for more sets loading, which clears only when the item count
 * grows past the last total seen. Only a LinearLayoutManager works; any other manager fails the
 * cast in the constructor.
 */
package com.garvenor.mid_dermacon.helperclasses;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Reports list scrolling: the first and last visible rows, the next page when the end is near, and
 * how far the list has moved down, kept between 0 and about the height of a floating button.
 */
public abstract class MyScrollListener extends RecyclerView.OnScrollListener {
    private static final int VISIBLE_THRESHOLD = 5;

    private final LinearLayoutManager layoutManager;
    private final int maxDistance;
    private int distance = 0;
    private int currentPage = 1;
    private int previousTotal = 0;
    private boolean loading = true;

    public MyScrollListener(Context ctx, RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = (LinearLayoutManager) layoutManager;
        // 80dp in pixels: at density 2.0 this is 160.
        maxDistance = (int) (80 * ctx.getResources().getDisplayMetrics().density);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int first = layoutManager.findFirstVisibleItemPosition();
        int total = layoutManager.getItemCount();
        onFirstVisibleItem(first);
        onVisibleItem(layoutManager.findLastVisibleItemPosition());

        if (loading && total > previousTotal) {
            loading = false;
            previousTotal = total;
        }
        // Example: with 20 items, 8 attached rows and first at 7, 20 - 8 = 12 and 7 + 5 = 12, so
        // 12 <= 12 and page 2 is requested, because currentPage starts at 1.
        if (!loading && total - recyclerView.getChildCount() <= first + VISIBLE_THRESHOLD) {
            currentPage++;
            onLoadMore(currentPage);
            loading = true;
        }

        // Kept between 0 and maxDistance: from 150 with dy 30 and a max of 160 the result is 160,
        // and dy -200 gives 0.
        distance = Math.max(0, Math.min(maxDistance, distance + dy));
        onMoved(distance);
    }

    public abstract void onVisibleItem(int currentVisibleItem);

    public abstract void onFirstVisibleItem(int currentVisibleItem);

    public abstract void onLoadMore(int current_page);

    public abstract void onMoved(int distance);
}
