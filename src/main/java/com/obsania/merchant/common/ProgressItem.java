/*
 * Gives FlexibleAdapter a row that just shows the progress_item layout. It draws from nothing and
 * binds nothing.
 */
package com.obsania.merchant.common;

import android.view.View;

import com.obsania.merchant.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

/**
 * Row that FlexibleAdapter shows at the end of the list while the next page loads.
 */
public class ProgressItem extends AbstractFlexibleItem<FlexibleViewHolder> {

    /**
     * Equal only to the same instance, so two progress rows are never treated as the same item.
     */
    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.progress_item;
    }

    @Override
    public FlexibleViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new FlexibleViewHolder(view, adapter);
    }

    /**
     * Left empty because the row has no data. The inflated layout is all it shows.
     */
    @Override
    public void bindViewHolder(FlexibleAdapter adapter, FlexibleViewHolder holder, int position, List payloads) {
    }
}
