/*
 * Triggers loading of more data when a RecyclerView stops scrolling at its last row. onScrolled
 * records the last visible adapter position on every scroll. When the scroll state turns idle,
 * onScrollStateChanged compares that position with the item count. At the end, it puts a
 * RecyLoadMoreAdapter into its loading state and then calls the subclass's loadMore.
 */
package com.live.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public abstract class LoadMoreScrollListener extends RecyclerView.OnScrollListener{

    /**
     * Starts at 0 and changes only in onScrolled, so an idle event before any scroll compares
     * against 0.
     */
    private int lastVisibleItemPosition;



    private int getLastVisiablePosition(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int position;
        if (layoutManager instanceof LinearLayoutManager) {
            position = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof GridLayoutManager) {
            position = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // Staggered grids report one last position per span, and the largest is taken; for
            // example, spans ending at 7 and 9 give 9.
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            int[] lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
            staggeredGridLayoutManager.findLastVisibleItemPositions(lastPositions);
            position = lastPositions[0];
            for (int lastPosition : lastPositions) {
                if (lastPosition > position) {
                    position = lastPosition;
                }
            }
        } else {
            // Any other layout manager fails here, on the first scroll.
            throw new RuntimeException("Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
        }
        return position;
    }
    
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        lastVisibleItemPosition = getLastVisiablePosition(recyclerView);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        // The list must extend past its attached children, so a list that fits on screen never
        // triggers, and only the idle state counts. For example, 20 items with 8 attached and a
        // last visible position of 19 trigger a load; with a RecyLoadMoreAdapter, row 19 is the
        // footer.
        if (totalItemCount > visibleItemCount && newState == RecyclerView.SCROLL_STATE_IDLE) {
            if (lastVisibleItemPosition >= totalItemCount - 1) {
                // 设置状态
                if (recyclerView.getAdapter() instanceof RecyLoadMoreAdapter) {
                    ((RecyLoadMoreAdapter) recyclerView.getAdapter()).setLoadingStatus();
                }
                // The footer is switched to loading before loadMore runs, so it shows the loading
                // line even if loadMore adds rows at once.
                loadMore();
            }
        }
    }

    public abstract void loadMore();
}
