/*
 * Puts a RecyclerView inside a SwipeRefreshLayout inside this FrameLayout, and turns two gestures
 * into calls on one listener. A pull down fires onRefresh. A downward scroll that reaches the
 * bottom of the list fires onLoadMore. The loadingMore flag and the refresh spinner both gate
 * load-more, so only one onLoadMore call is made until complete() clears the flag and hides the
 * spinner. Callers give the list its layout manager and adapter through the setters here, or reach
 * it through getRecyclerView().
 */
package com.evterel.component.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A RecyclerView with pull-to-refresh and load-more at the end of the list. setRefreshing(true)
 * starts a refresh (onRefresh); complete() ends a refresh or a load.
 */
public class SwipeRecyclerView extends FrameLayout {

    public interface OnLoadListener {
        void onRefresh();

        void onLoadMore();
    }

    private final SwipeRefreshLayout refreshLayout;
    private final RecyclerView recyclerView;
    private OnLoadListener onLoadListener;
    /**
     * Load-more starts enabled; the flag is only read in the scroll check, so turning it off does
     * not end a load already under way.
     */
    private boolean loadMoreEnable = true;
    /**
     * Set when onLoadMore fires and cleared only by complete(); while it is set, further scrolls
     * to the bottom do nothing.
     */
    private boolean loadingMore;

    public SwipeRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshLayout = new SwipeRefreshLayout(context);
        recyclerView = new RecyclerView(context);
        // The list fills the refresh layout, which fills this view, so the pull gesture covers the
        // whole widget.
        refreshLayout.addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(refreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The pull gesture only forwards to the listener; the spinner stays on until complete() or
        // setRefreshing(false) turns it off.
        refreshLayout.setOnRefreshListener(() -> {
            if (onLoadListener != null) {
                onLoadListener.onRefresh();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                // A positive dy means the content moved toward its end, and canScrollVertically(1)
                // being false means the last row is reached; a load is also skipped while a
                // refresh is running.
                if (dy > 0 && loadMoreEnable && !loadingMore && !refreshLayout.isRefreshing()
                        && !rv.canScrollVertically(1) && onLoadListener != null) {
                    loadingMore = true;
                    onLoadListener.onLoadMore();
                }
            }
        });
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public void setLoadMoreEnable(boolean enable) {
        this.loadMoreEnable = enable;
    }

    public void setRefreshEnable(boolean enable) {
        refreshLayout.setEnabled(enable);
    }

    /**
     * true shows the spinner and calls onRefresh; false only hides the spinner.
     */
    public void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
        // Unlike the pull gesture, starting a refresh from code calls onRefresh here, because
        // SwipeRefreshLayout.setRefreshing does not notify its own listener.
        if (refreshing && onLoadListener != null) {
            onLoadListener.onRefresh();
        }
    }

    /**
     * Goes to the list, which is what scrolls (null while the base constructor runs).
     */
    @Override
    public void setOverScrollMode(int overScrollMode) {
        super.setOverScrollMode(overScrollMode);
        if (recyclerView != null) {
            recyclerView.setOverScrollMode(overScrollMode);
        }
    }

    public void complete() {
        refreshLayout.setRefreshing(false);
        // Clearing the flag re-arms load-more for the next scroll to the bottom; a call with
        // nothing in progress changes nothing visible.
        loadingMore = false;
    }
}
