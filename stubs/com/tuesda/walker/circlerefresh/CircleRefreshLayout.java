/*
 * Replacement for CircleRefreshLayout (com.tuesda.walker.circlerefresh, not served): hands on to
 * the support library's SwipeRefreshLayout. A pull calls refreshing(); finishRefreshing() ends it
 * and calls completeRefresh().
 */
package com.tuesda.walker.circlerefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class CircleRefreshLayout extends SwipeRefreshLayout {

    private OnCircleRefreshListener onCircleRefreshListener;

    public interface OnCircleRefreshListener {
        void completeRefresh();

        void refreshing();
    }

    public CircleRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnCircleRefreshListener listener) {
        onCircleRefreshListener = listener;
        super.setOnRefreshListener(listener::refreshing);
    }

    public void finishRefreshing() {
        setRefreshing(false);
        if (onCircleRefreshListener != null) {
            onCircleRefreshListener.completeRefresh();
        }
    }
}
